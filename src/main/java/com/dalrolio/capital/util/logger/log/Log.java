package com.dalrolio.capital.util.logger.log;

import com.dalrolio.capital.util.logger.LogIfc;
import com.dalrolio.capital.util.logger.LogType;

import org.apache.log4j.Logger;

/**
 * Base log entry. Every instance takes the next value of a shared counter as its id.
 */
public class Log implements LogIfc {
	/**
	 * This is a plain static int, so ids are unique only when construction happens on a single
	 * thread at a time.
	 */
	private static int logStaticCounter;
	private int logId; // sequential id taken from logStaticCounter
	private LogType logType;
	private Class clazz; // the class that created the log
	private String message;
	private static Logger logger = Logger.getLogger(Log.class);
	/**
	 * Leaves message null, so toString prints "null" for it.
	 */
	public Log(Class clazz, LogType logType) {
		this.clazz = clazz;
		this.logId = logStaticCounter;
		logStaticCounter++;
		this.logType = logType;
	}

	public Log(Class clazz, LogType logType, String message) {
		this.clazz = clazz;
		this.message = message;
		this.logId = logStaticCounter;
		logStaticCounter++;
		this.logType = logType;
	}

	@Override
	public LogType getLogType() {
		return logType;
	}

	/*
		implementing the logIfc methods
	 */
	@Override
	public int getId() {
		return logId;
	}

	@Override
	public String toString() {
		// Throws NullPointerException when logType is null. A null clazz prints as an empty name.
		String result = "";
		result += logType.name() + " " + message +
				" Calling class : " + (clazz == null ? "" : clazz.getSimpleName());
		return result;
	}

	/**
	 * Compares only clazz and logType. logId and message are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Log)) return false;
		Log log = (Log) o;
		if (clazz != null ? !clazz.equals(log.clazz) : log.clazz != null) {
			// A mismatch of calling class is written at error level before returning false.
			logger.error("Classes are not equal : "+clazz+" "+log.clazz);
			return false;
		}
		if (logType != log.logType) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// logId is not part of the hash, so two entries that are equal hash the same even when
		// their ids differ.
		int result = (logType != null ? logType.hashCode() : 0);
		result = 31 * result + (clazz != null ? clazz.hashCode() : 0);
		return result;
	}
}
