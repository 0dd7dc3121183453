/*
 * Keeps a market clock anchored to the last time reported by the feed and advanced by a local
 * relative clock. marketTimeChanged stores the reported time together with the current relative
 * reading, then notifies the registered listeners. The getters add the relative time elapsed since
 * that anchor. Until the first anchor they fall back to the system clock, unless the local-time
 * setting anchors the clock at construction.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.time;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MarketTimeManager implements MarketTimeChangeListener {
	/**
	 * Declared before instance so the flag is already read when the static instance's constructor
	 * runs, because static fields initialise in textual order.
	 */
	private static final boolean timeManagerOnLocalTime = GlobalProperties.getInstance().isTimeManagerOnLocalTime();
	
	public static final MarketTimeManager instance = new MarketTimeManager();
	
	public final Header<MarketTimeChangeListener> listeners = new Header<MarketTimeChangeListener>();
	/**
	 * Replace it before the first anchor: each anchor stores a reading from the provider in use at
	 * that moment, and later readings are subtracted from it.
	 */
	public RelativeTimestampProvider rtp = RelativeTimestampProvider.defaultRTP;
	
	private boolean initialized = false;
	private long initMarketTime; // holds the millis
	private DateTime initMarketTimeDate = new DateTime();
	private BarakTimestamp initRelativeTime;
	private DateTimeZone timeZone = GlobalProperties.getInstance().getTimeZone();
	
	public MarketTimeManager() {
		if (timeManagerOnLocalTime) {
			initialized = true;
			initMarketTime = System.currentTimeMillis();
			initMarketTimeDate = new DateTime(initMarketTime, timeZone);
			initRelativeTime = new BarakTimestamp(rtp.getRelativeTimeInMilis(), rtp.getRelativeTimeInNanos());
			
		}
	}
	
	@Override
	public void marketTimeChanged(long timestamp) {
		initMarketTime = timestamp;
		initMarketTimeDate = new DateTime(initMarketTime, timeZone);
		initRelativeTime = new BarakTimestamp(rtp.getRelativeTimeInMilis(), rtp.getRelativeTimeInNanos());
		if (!initialized) {
			initialized = true;
		}
		
		// Listeners are called in list order; an exception from one is reported and the rest are
		// still notified.
		for( Node<MarketTimeChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next() ){
			try {
				node.value.marketTimeChanged(timestamp);
			} catch (Exception ex) {
				PlatformUIUtils.reportException(ex, "Timestamp listener threw an exception");
			}
		}
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * E.g. anchored at 1,000,000 when the relative clock read 500; at a reading of 800 this
	 * returns 1,000,300.
	 */
	public long getMarketTime() {
		if (!initialized) {
			return System.currentTimeMillis();
		}
		
		long millisDiff = rtp.getRelativeTimeInMilis() - initRelativeTime.millis;
		return initMarketTime + millisDiff;
	}
	
	public long getMarketTimeNanos() {
		if (!initialized) {
			return System.nanoTime();
		}
		
		long nanosDiff = rtp.getRelativeTimeInNanos() - initRelativeTime.nanos;
		// The anchor is converted to nanoseconds, and the relative nanos elapsed since the anchor
		// are added to it.
		return TimeUnit.MILLISECONDS.toNanos(initMarketTime) + nanosDiff;
	}

	public Date getInitMarketTime() {
		return initMarketTimeDate.toDate();
	}

	public DateTimeZone getTimeZone() {
		return timeZone;
	}

	/**
	 * Affects getMarketDateTime and any anchor made afterwards.
	 */
	public void setTimeZone(DateTimeZone timeZone) {
		this.timeZone = timeZone;
	}
	
	public DateTime getMarketDateTime() {
		return new DateTime(getMarketTime(), timeZone);
	}
}
