/*
 * Times code in two ways: with one global start/end pair held in static fields, and with named
 * TimerPair timers kept in a concurrent map. Named timers are recorded, flushed and removed only
 * when CommonProperties reports timing as active for their key. A named timer is started, ended
 * once, read, then flushed to the log, which also removes it.
 */
package com.dalrolio.capital.util.stopwatch;

import com.dalrolio.capital.util.CommonProperties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MyStaticStopWatch {

	private static final Logger log = Logger.getLogger(MyStaticStopWatch.class);
	
	/**
	 * Static and shared by all callers, so each start or end call replaces the previous value for
	 * everyone.
	 */
	private static long start;
	private static long end;
	
	private static final Map<String,TimerPair> timers = new ConcurrentHashMap<String, TimerPair>();
	
	//General timer names
	public static String SPREAD_TIMER = "spread";
	public static String PROCESS_TIMER = "process";
	public static String MULTIMESSAGE = "multiMessage";
	
	//Specific Timer Threads
	public static Thread threadMarker =null;
	
	public static long getStart() {
		return start;
	}

	public static long getEnd() {
		return end;
	}
	
	public static void start() {
		start(System.nanoTime());
	}
	
	public static void start(long timestamp) {
		start = timestamp;
		// With end reset to 0, getTime returns -start until end() is called; a start at 5000000 ns
		// reads as -5000000.
		end = 0;
	}
	
	public static void end() {
		end(System.nanoTime());
	}

	public static void end(long timestamp) {
		end = timestamp;
	}

	public static void start(String key) {
		if (CommonProperties.getInstance().timeActivated(key)) {
			// Starting a key again replaces its earlier timer and discards any recorded end.
			TimerPair tp = new TimerPair(System.nanoTime()); 
			timers.put(key,tp);
		}
	}
	
	public static void end(String key) {
		if (CommonProperties.getInstance().timeActivated(key)) {
			TimerPair tp = timers.get(key);
			// Only the first end counts: once the end no longer reads -999, later end calls are
			// ignored.
			if ((tp != null) && (tp.getEnd() == -999)) {
				tp.setEnd(System.nanoTime());
			}
		}
	}
 	
	public static long getTime() {
		return end-start;
	}
	
	public static long getTimeInNanos(String key) {
		TimerPair tp = timers.get(key);
		long time = 0;
		if (tp != null && tp.isStopped()) {
			time = tp.getDiffInNanos();
		}
		return time;
	}
	
	public static float getTimeInMilis(String key) {
		TimerPair tp = timers.get(key);
		float time = 0;
		if (tp != null && tp.isStopped()) {
			time = tp.getDiffInMilis();
		}
		return time;
	}
	
	public static void flush(String key) {
		if (CommonProperties.getInstance().timeActivated(key)) {
		    TimerPair tp = timers.get(key);
		    if (tp != null && tp.isStopped()) {
		      log.info("Start - " + tp.getStart() + ", End - " + tp.getEnd()+", Time diff for '" + key + "' is : " + tp.getDiffInMilis());
		    }
		    if (tp != null) {
		      timers.remove(key);
		    }
		}
	
	}
	
	public static void flushAll() {
		// ConcurrentHashMap iteration is weakly consistent, so flush can remove keys during this
		// loop without an exception.
		for (String key:timers.keySet()) {
			flush(key);
		}
	}

	public static void printTime() {
		// Dividing nanoseconds by 1000000f gives milliseconds; for example, 2500000 ns prints as
		// 2.5.
		System.out.println("Start - " + start +"End - " + end+ " Time -  "+ getTime()/1000000f);
	}

	public static void printTimeFromStart(String note) {	
		float time = (System.nanoTime() - getStart())/1000000f;
		log.info(note + " : " + time + " millis");
	}
	
	public static void printTime(String type) {
		log.info("Start - " + start +"End - " + end+ type+" -  "+ getTime()/1000000f);
	}
		
	public static void printTimeToCSVe(String category) {
	}

}
