/*
 * Source of the relative clock readings that MarketTimeManager uses to advance market time between
 * feed updates; only differences between readings are used.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.time;

public interface RelativeTimestampProvider {
	final static RelativeTimestampProvider defaultRTP = new DefaultRelativeTimestampProvider();

	long getRelativeTimeInMilis();
	long getRelativeTimeInNanos();
	
	/**
	 * Uses wall-clock millis and System.nanoTime, whose origin is arbitrary, so its nanos mean
	 * something only as differences.
	 */
	class DefaultRelativeTimestampProvider implements RelativeTimestampProvider {
		@Override
		public long getRelativeTimeInMilis() {
			return System.currentTimeMillis();
		}
		
		@Override
		public long getRelativeTimeInNanos() {
			return System.nanoTime();
		}
	}
}
