package com.dorrovan.mmm.modules.utils.throttle;

/**
 * small class that stores the time an event was received
 */
public class TimeForEventsNumThrottleEntry{
	
	/**
	 * Kept in milliseconds by the throttle, which subtracts timestamps directly.
	 */
	public final long timestamp;
	
	public TimeForEventsNumThrottleEntry(long timestamp){
		this.timestamp = timestamp;
	}
	
}
