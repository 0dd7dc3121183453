/*
 * Collects bid/ask changes for one tradable and module under a lock until a handler drains them.
 * Each added change is merged into the pending one; draining returns it, clears it and records the
 * handle time, giving BidAskChange.none when nothing was pending.
 */
package com.dorrovan.mmm.utils.tc;

import com.dorrovan.mmm.api.BidAskChange;

import java.util.concurrent.locks.ReentrantLock;

public class TCBidAskAndTime {
	private final ReentrantLock bidAskChangeRwl = new ReentrantLock();
	private BidAskChange bidAskChange;
	private long lastHandledTradableChangedTimestamp;
	
	public void addBidAskChange(BidAskChange gbac) {
		try {
			bidAskChangeRwl.lock();
			if(bidAskChange==null)
				bidAskChange=gbac;
			else
				bidAskChange = bidAskChange.add(gbac);
		} finally {
			bidAskChangeRwl.unlock();
		}
	}
	
	public BidAskChange getAndResetBidAskChange(long tcHandleTime) {
		try {
			bidAskChangeRwl.lock();
			BidAskChange toReturn = bidAskChange;
			bidAskChange = null;
			// Stamped under the same lock as the clear, so any change added after this drain gets
			// a later arrival time.
			lastHandledTradableChangedTimestamp = tcHandleTime;
			if(toReturn==null)
				toReturn = BidAskChange.none;
			return toReturn;
		} finally {
			bidAskChangeRwl.unlock();
		}
	}
	
	public long getLastHandledTradableChangedTimestamp() {
		return lastHandledTradableChangedTimestamp;
	}
}
