/*
 * Routes trade ticks for the options of one strike group to a per-option OptionTicker and prunes
 * each option's history at a throttled rate. The set of options is fixed at construction from the
 * group's calls and puts. A second map records when each option was last pruned, and a tick for
 * that option triggers pruning once cleanupTimer has passed. Summaries are read through
 * getLastTicks, which returns null for options outside the group.
 */
package com.dorrovan.mmm.modules.utils.ticker;

import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.Put;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a repository for recent options transactions.
 * It holds a map of option to an OptionTicker instance which holds all the trades for
 * that option.
 * The method #tickerChanged is how you insert transactions into the ticker, usually 
 * as a listener to a ticker feed.  
 */
public class OptionsTimeFrameTicker implements TickerChangeListener {
	
	/**
	 * Keyed by the option's string ID; ticks for any other tradable are dropped in tickerChanged.
	 */
	private Map<String, OptionTicker> optionsTicker;
	/**
	 * Market time of the last prune for each option, with exactly the same keys as optionsTicker.
	 */
	private Map<String, Long> optionsLastCleanups;
	private long relevantTimeFrame;
	private final int deltaQuota;
	private final long cleanupTimer;
		
	public OptionsTimeFrameTicker(StrikeGroup sg) {
		// The configured frame is scaled by 1000 into the millisecond units used by market time.
		this(sg, (long) (GlobalProperties.getInstance().getSkewMakerTickerRelaventTimeFrame() * 1000));
	}
	
	public OptionsTimeFrameTicker(StrikeGroup sg, long timeFrame){
		this.deltaQuota = GlobalProperties.getInstance().getSkewMakerTickerDeltaQuota();
		// Scaled by 1000 like the time frame, because it is compared with differences in
		// market-time milliseconds.
		this.cleanupTimer = (long) (GlobalProperties.getInstance().getSkewMakerTickerCleanupTimer() * 1000);
		this.relevantTimeFrame = timeFrame;
		createAndInitTicksMaps(sg);
	}
	
	public long getRelevantTimeFrame() {
		return relevantTimeFrame;
	}
	
	public int getDeltaQuota() {
		return deltaQuota;
	}
	
	public long getCleanupTimer() {
		return cleanupTimer;
	}
	
	/**
	 * Both maps are filled locally and assigned only at the end, so the fields never hold a partly
	 * built map.
	 */
	private void createAndInitTicksMaps(StrikeGroup sg) {
		
		Map<String, OptionTicker> tickers = new HashMap<String, OptionTicker>();
		Map<String, Long> cleanupMap = new HashMap<String, Long>();
		List<Strike> strikes = sg.getStrikes();
		long now = MarketTimeManager.instance.getMarketTime();
		
		for(Strike strike : strikes){
			Call call = strike.getCall();
			if(call != null){
				tickers.put(call.getStringID(), new OptionTicker(call, relevantTimeFrame));
				// Seeding with the current time means the first prune happens only after
				// cleanupTimer has elapsed.
				cleanupMap.put(call.getStringID(), now);
			}
			Put put = strike.getPut();
			if(put != null){
				tickers.put(put.getStringID(), new OptionTicker(put, relevantTimeFrame));
				cleanupMap.put(put.getStringID(), now);
			}
		}
		
		this.optionsTicker = tickers;
		this.optionsLastCleanups = cleanupMap;
	}
	
	@Override
	public void tickerChanged(Ticker change, BarakTimestamp timestamp) {
		
		// Null ticks are ignored.
		if(change != null){
			String tid = change.getTradableId();
			OptionTicker optionTicker = optionsTicker.get(tid);
			
			if(optionTicker != null){
				optionTicker.tickerChanged(change, timestamp);
				// Unboxing cannot fail here, because every key in optionsTicker was also put into
				// optionsLastCleanups.
				long lastCleanup = optionsLastCleanups.get(tid);		
				long now = MarketTimeManager.instance.getMarketTime();					
				
				// Pruning runs only when a tick arrives for this option, so a quiet option keeps
				// its old ticks; getLastTicks still filters them out by age.
				if(now - lastCleanup > cleanupTimer){
					//cleanup ticks list per specific option
					optionTicker.truncateTickList(relevantTimeFrame);
					// The prune time is reset only when a prune actually happens.
					optionsLastCleanups.put(tid, now);
				}	
				
			}
		}
	}

	public OptionLastTicks getLastTicks(StockOption option){
		
		String tid = option.getId();
		OptionTicker optionTicker = optionsTicker.get(tid);
		
		if(optionTicker != null){
			return optionTicker.getLastTicks();	
		}

		// Callers must handle null for an option that was not in the strike group.
		return null;
	}
	
}
