package com.dorrovan.mmm.api.gen.fh.feed.player;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.RelativeTimestampProvider;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide playback clock and pacing state for the feed player; it also serves as the relative
 * timestamp source.
 */
public class PlayerFeedState implements RelativeTimestampProvider {

	/**
	 * Last timestamp of feed in nanos since midnight, (Relative Time Stamp)
	 */
	public long lastTimeNano = -1;
	/**
	 * simple reached start time indication
	 */
	public boolean reachedStart = false;
	/**
	 * Current State - paused or not?
	 */
	public boolean paused = false;
	/**
	 * Current State - stopped or not?
	 */
	public boolean stopped = true;
	/**
	 * If false, don't start at given time, just play as soon as possible.
	 */
	public boolean shouldStartAtTime = true;
	/**
	 * HH:mm:ss format
	 */
	public String startAtTime = "09:30:00";
	/**
	 * Cached date resolved from startAtTime
	 */
	public Date startAtDate = null;
	/**
	 * Market time until which playback is skipped, notwithstanding startAtTime
	 */
	public long endSkipTime = 0L;
	/**
	 * Speed multiplication factor
	 */
	public float fastForwardFactor = GlobalProperties.getInstance().getK300FastForwardFactor();
	/**
	 * Set to true to synchronize trading day and real time.
	 * Replaces fastForwardFactor with lifeSpeedFFFactor
	 */
	public volatile boolean lifeSpeed = false;
	public static final float lifeSpeedFFFactor = GlobalProperties.getInstance().getK300LifeSpeedFFFactor();
	public boolean nosleep = false;

	private static PlayerFeedState instance;
	private static final ReentrantLock lock = new ReentrantLock();
	/**
	 * Double-checked locking; instance is not volatile, so the lock is what provides ordering for
	 * the thread that creates it.
	 */
	public static PlayerFeedState getInstance() {
		if (null == instance) {
			lock.lock();
			try {
				if (instance == null) {
					instance = new PlayerFeedState();
				}
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}

	/**
	 * Resets the playback state
	 */
	public void clear() {
		lastTimeNano = -1L;
		paused = false;
		// Clearing marks playback as running (stopped=false), unlike the initial state, where
		// stopped starts true.
		stopped = false;
		reachedStart = false;
		startAtDate = null;
	}

	public float getEffectiveFFFactor() {
		return lifeSpeed ? lifeSpeedFFFactor : fastForwardFactor;
	}
	/**
	 * lastTimeNano is -1 before any feed time arrives, which converts to 0 ms.
	 */
	@Override public long getRelativeTimeInMilis() {
		return TimeUnit.NANOSECONDS.toMillis(lastTimeNano);
	}
	@Override public long getRelativeTimeInNanos() {
		return lastTimeNano;
	}
	public boolean shouldUseSleep() {
		// While skipping, or before the start time is reached, this returns false so recorded data
		// plays back at full speed.
		if ((shouldStartAtTime && !reachedStart) || (endSkipTime != 0L)) {
			if (MarketTimeManager.instance.isInitialized()) {
	
				/*
				 * Skip through dates till the target?
				 */
				if ((endSkipTime != 0L) && (MarketTimeManager.instance.getMarketTime() >= endSkipTime)) {
					// Start processing!
					endSkipTime = 0L;
				}
				
				/*
				 * Process dates till target?
				 */
				if (null == startAtDate) {
					// Resolved lazily, because it needs the initial market time. If this returns
					// null, it is retried on the next call.
					Date startAt = DateUtils.timeStrToTargetDate(
							startAtTime,
							MarketTimeManager.instance.getInitMarketTime(),
							GlobalProperties.getInstance().getTimeZone());
					if (startAt != null) {
						startAtDate = startAt;
					}
				}
	
				if (null != startAtDate) {
					// reachedStart is recomputed on each call and can go false again if market
					// time moves back.
					reachedStart = MarketTimeManager.instance.getMarketTime() > startAtDate.getTime();
					return reachedStart && (endSkipTime == 0L);
				}
			}
			/*
			 * Still skipping or before the start time - play without sleeping
			 */
			return false;
		}
		/*
		 * Start at time isn't an issue, so sleep...
		 */
		return true;
	}
	/**
	 * Dispatch all the private queue events that match the time, and advance feed clock to timeNano
	 * 
	 * @param timeNano - Real, relative time in nanos from 00:00:00 of that day
	 */
	public void advanceFeedTimeAndDispatchMatureEvents(long timeNano) {
		// Queued events earlier than timeNano run first, each advancing the clock to its own time,
		// so the clock never moves backward past them.
		PrivateFeedQueue.getInstance().dispatchMaturePrivateFeedQueueItems(this, timeNano);
		advanceFeedTime(timeNano);
	}
	/**
	 * Update simulated feed time
	 * 
	 * @param timeNano - Real, relative time in nanos from 00:00:00 of that day
	 */
	public void advanceFeedTime(long timeNano) {
		/*
		 * Wait till the right time, if required
		 */
		sleepIfRequired(timeNano);
		lastTimeNano = timeNano;
	}
	private void sleepIfRequired(long timeNano) {
		if (!nosleep) {
			// No sleep happens on the first timestamp (lastTimeNano <= 0) or when time does not
			// move forward.
			if (lastTimeNano > 0 && timeNano - lastTimeNano > 0) {
				if (shouldUseSleep()) {
					// Nanos are divided by the factor and then converted to millis. For example, a
					// 50,000,000 ns gap at factor 2 gives 25 ms.
					float timeToSleep = ((float)(timeNano - lastTimeNano)) / getEffectiveFFFactor() / 1000000;
					// Gaps under 0.1 ms are skipped, and gaps of 30 s or more are skipped rather
					// than slept.
					if ((0.1 < timeToSleep) && (timeToSleep < TimeUnit.SECONDS.toMillis(30))) {
						Stuff.zzz((long) timeToSleep);
					}
				}
			}
		}
	}

}
