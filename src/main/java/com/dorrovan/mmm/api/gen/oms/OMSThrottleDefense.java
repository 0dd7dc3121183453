/*
 * Counts the messages sent through one OMS over a sliding one-second window of market time. When
 * the count exceeds the per-OMS limit, it deletes open future and option orders across accounts
 * and reports an error. messageSent drops entries older than a second, adds one entry and adjusts
 * a running count. A market-time listener registered in the constructor removes entries stamped
 * after a new market time, which keeps the window consistent if market time moves backwards. The
 * lock guards the entry list and the count shared by these two paths.
 */
package com.dorrovan.mmm.api.gen.oms;

import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.SimpleSuspender;
import com.dorrovan.mmm.utils.guards.throttle.OrderThrottleEntry;
import com.dorrovan.mmm.utils.guards.throttle.RTOrdersThrottleData;

import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Can receive requests after request, count them according to time, and clean and delete
 * all orders if more than a certain number of requests were received within the same second.
 *
 */

public class OMSThrottleDefense {
	/**
	 * Loaded once at class initialization; OMS types absent from this map have no throttle, which
	 * useThrottleDefense reports.
	 */
	private static final Map<OMSType, Integer> messagesPerSecondByOMS = GlobalProperties.getInstance().getMessagesPerSecondByOMS();
	private final OMS oms; 
	private final int maxMessagesPerSecond;
	private final RTOrdersThrottleData rtOrdersThrottleData = new RTOrdersThrottleData();
	public static boolean useThrottleDefense(OMSType omsType){
		return messagesPerSecondByOMS.containsKey(omsType);
	}
	
	private final ReentrantLock lock = new ReentrantLock();

	private final SimpleSuspender suspender = new SimpleSuspender();
	
	public OMSThrottleDefense(OMS oms){
		this.oms = oms;
		// Build this only when useThrottleDefense returns true: for a missing type get returns
		// null, and unboxing it throws NullPointerException.
		this.maxMessagesPerSecond = messagesPerSecondByOMS.get(oms.getOMSType());
		
		// Without this listener, entries stamped after a backward market-time jump would inflate
		// the count.
		MarketTimeManager.instance.listeners.addLast(new MarketTimeChangeListener() {
			@Override
			public void marketTimeChanged(long timestamp) {
				clearFutureOrders(timestamp);
			}
		});
	}

	public void messageSent(){
		long currTime = MarketTimeManager.instance.getMarketTime();
		// Entries strictly older than the marker expire, so at currTime 5000 an entry at 3999 is
		// removed while one at 4000 still counts.
		long marker = currTime - 1000;
		
		int messagesExpired = 0;

		try{
			lock.lock();
			CNode<OrderThrottleEntry> node = rtOrdersThrottleData.throttleEntries.next();
			while(node.isNotHeader()){
				// if item expired, remove
				if (node.value.timestamp < marker){
					messagesExpired++;
					node.remove();
				}
				node = node.next();
			}
			rtOrdersThrottleData.throttleEntries.addLast(new OrderThrottleEntry(currTime));
			// A running count instead of a list size: with a count of 10 and 3 expired entries,
			// the new count is 10 + 1 - 3 = 8.
			rtOrdersThrottleData.ordersPerSec = rtOrdersThrottleData.ordersPerSec + 1 - messagesExpired;
		}finally{
			lock.unlock();
		}
		// Triggers only when the limit is strictly exceeded: with a limit of 50, the 51st message
		// in the window is the first to trip it.
		if (rtOrdersThrottleData.ordersPerSec > maxMessagesPerSecond){
			String errorMessage = oms.getOMSType() + " THROTTLE - exceeded " + maxMessagesPerSecond + " messages per second";
			
			// The suspender gate is set before deleting, so a burst of over-limit messages does
			// not repeat the mass deletion while it holds.
			if(!suspender.isFreeze(1.0F)){
				suspender.suspend();
			
				// delete all open future and option orders of every account
				for(Object account : oms.getAccounts()){
					OMSAccount omsAccount = (OMSAccount)account;
					// Bulk deletion runs only on executors that support it for the tradable type,
					// once for each market's base asset.
					if (omsAccount.getRealOrdersExecutor().isDeleteAllOpenOrdersForBaseAssetSupported(TradableType.future)){
						for(FutureMarket futureMarket : oms.getFeedHandler().getMarketsManager().getFutureMarkets()){
							omsAccount.getRealOrdersExecutor().deleteAllOpenOrdersForBaseAsset(omsAccount, TradableType.future, futureMarket.getBaseAsset());
						}
					}
					
					if (omsAccount.getRealOrdersExecutor().isDeleteAllOpenOrdersForBaseAssetSupported(TradableType.option)){
						for(OptionsMarket optionsMarket : oms.getFeedHandler().getMarketsManager().getOptionsMarkets()){
							omsAccount.getRealOrdersExecutor().deleteAllOpenOrdersForBaseAsset(omsAccount, TradableType.option, optionsMarket.getBaseAsset());
						}
					}
				}
			}
			// Reported on every over-limit message, whether or not the suspender allowed deletion.
			PlatformEnvironment.getInstance().handleException(new PlatformException(errorMessage, ExceptionSeverity.error));
		}
		
	}
	
	/**
	 * remove all items that are in the future from the given timestamp
	 * @param timestamp
	 */
	private void clearFutureOrders(long timestamp){
		int messagesExpired = 0;
		lock.lock();
		try{
		// Walks backward from the newest entry to the oldest until it reaches the header.
		CNode<OrderThrottleEntry> node = rtOrdersThrottleData.throttleEntries.prev();
		while(node.isNotHeader()){
			// if item is later than the given time, remove
			if (node.value.timestamp > timestamp){
				messagesExpired++;
				node.remove();
			}
			node = node.prev();
		}
		rtOrdersThrottleData.ordersPerSec-=messagesExpired;	
		}finally{
			lock.unlock();
		}
	}
}
