/*
 * Limits orders with a one-second sliding window in market time. addMessage appends a timestamped
 * entry and raises the count. checkThrottle drops entries older than 1000 ms, lowers the count by
 * the number dropped, notes the oldest remaining timestamp and tests the limit. getTimeToWait uses
 * that oldest timestamp, so it depends on the last checkThrottle call.
 */
package com.dorrovan.mmm.api.eurex.eti.omsserver;

import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.guards.throttle.OrderThrottleEntry;
import com.dorrovan.mmm.utils.guards.throttle.RTOrdersThrottleData;

import org.apache.log4j.Logger;

public class ETIThrottleGuard {
	
	private Logger log = Logger.getLogger(ETIThrottleGuard.class);
	/**
	 * Read once, when the class loads.
	 */
	private static final int maxOrdersPerSecNormal = GlobalProperties.getInstance().getMaxOrdersPerSecond();
	private RTOrdersThrottleData rtOrdersThrottleData = new RTOrdersThrottleData();
	private long oldestOrder;
	
	public boolean checkThrottle()
	{
		long currTime = MarketTimeManager.instance.getMarketTime();
		long marker = currTime - 1000;
		int ordersExpired = 0;
		oldestOrder = Long.MAX_VALUE;
		
		// With currTime 5000 the marker is 4000, so an entry at 3999 is removed and one at 4000
		// stays.
		for (CNode<OrderThrottleEntry> node = rtOrdersThrottleData.throttleEntries.next(); node.isNotHeader(); node = node.next()) {
			long timestamp = node.value.timestamp; 
			if (timestamp < marker) {
				ordersExpired++;
				node.remove();
				continue;
			}
			if (timestamp < oldestOrder)
				oldestOrder = timestamp;
		}
		
		rtOrdersThrottleData.ordersPerSec = rtOrdersThrottleData.ordersPerSec - ordersExpired;
		
		// The comparison is strict, so exactly the maximum number of orders in the window still
		// passes.
		if (rtOrdersThrottleData.ordersPerSec > maxOrdersPerSecNormal) {
			log.error("Orders throttle exceeds maximum allowed (" + maxOrdersPerSecNormal + ")");
			return false;
		}
		return true;
	}

	public void addMessage()
	{
		long currTime = MarketTimeManager.instance.getMarketTime();
		rtOrdersThrottleData.throttleEntries.addLast(new OrderThrottleEntry(currTime));
		rtOrdersThrottleData.ordersPerSec++;				
	}

	public void clear() {
		rtOrdersThrottleData.ordersPerSec = 0;
		rtOrdersThrottleData.throttleEntries.clear();
		oldestOrder = Long.MAX_VALUE;
	}

	public long getTimeToWait() {
		// Milliseconds until the oldest kept entry leaves the window; for example, oldest 4200 and
		// now 5000 gives 200, and a time already past gives 0.
		return Math.max(0, oldestOrder + 1000 - MarketTimeManager.instance.getMarketTime());
	}
}
