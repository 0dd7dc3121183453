/*
 * Receives each tradable change, merges its bid/ask change into the tradable's accumulator for
 * this module, then calls the wrapped listener. The call runs either inline or on this handler's
 * executor, chosen by a global flag read once when the class loads. The listener gets the whole
 * accumulated change, so a queued call whose arrival time is not later than the last drain does
 * nothing, and bursts collapse into fewer listener calls. Exceptions from the listener go to the
 * platform exception handler instead of propagating.
 */
package com.dorrovan.mmm.utils.tc;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Passes tradable changes to the given listener, optionally on a separate thread,
 * aggregating the bid/ask changes that arrived since the last handled change.
 */
public class TradableChangedHandler<T extends Tradable> implements TradableChangeListener<T> {
	private static final Logger log = Logger.getLogger(TradableChangedHandler.class);
	private static final boolean useThread = GlobalProperties.getInstance().useThread();
	private final ExecutorService tcExecutor;
	private int moduleId;
	private TradableChangeListener<T> listener;
	
	public TradableChangedHandler(int moduleId, String moduleName, TradableChangeListener<T> listener) {
		this.moduleId=moduleId;
		this.listener = listener;
		// A single worker thread runs this handler's queued calls one at a time in submission
		// order; the thread name carries the module id.
		tcExecutor = Executors.newFixedThreadPool(1, new ThreadFactoryBuilder().setNameFormat("TradableChangedHandler-" + moduleId + "-%d").build());
		log.info(moduleName+"="+moduleId);
	}
	
	@Override
	public void tradableChanged(T tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
		TCBidAskAndTime tcBidAskAndTime = tradable.getTCBidAskAndTime(moduleId);
		tcBidAskAndTime.addBidAskChange(bidAskChange);
		// Taken after the change is added, so a drain before the add does not skip this change.
		long tcArriveTime = System.nanoTime();
		if(useThread) {
			tcExecutor.submit(()->{callTcAndAddSample(tradable, timestamp, tcArriveTime, tcBidAskAndTime);});
		} else {
			callTcAndAddSample(tradable, timestamp, tcArriveTime, tcBidAskAndTime);
		}
	}
	
	protected void callTcAndAddSample(T tradable, BarakTimestamp timestamp, long tcArriveTime,
			TCBidAskAndTime tcBidAskAndTime) {
		try {
			// Read before draining, so a change added after the drain has a later arrival time and
			// still triggers its own call.
			long tcHandleTime = System.nanoTime();
			// skip changes already covered by an earlier aggregated call
			if(tcArriveTime > tcBidAskAndTime.getLastHandledTradableChangedTimestamp()) {
				BidAskChange aggregatedBidAskChange = tcBidAskAndTime.getAndResetBidAskChange(tcHandleTime);
				listener.tradableChanged(tradable, aggregatedBidAskChange, timestamp);
			}
		} catch (PlatformException e) {
			PlatformEnvironment.getInstance().handleException(e);
		} catch (Exception e) {
			PlatformEnvironment.getInstance().handleException(new PlatformException(e.getMessage(), ExceptionSeverity.error, e));
		}
	}
}
