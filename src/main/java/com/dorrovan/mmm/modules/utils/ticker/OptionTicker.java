/*
 * Collects every trade reported for one option in an append-only linked list, and summarizes the
 * trades that fall inside a time window measured against market time. Trades enter through
 * tickerChanged and are only dropped when truncateTickList is called. getLastTicks walks the whole
 * list, so its cost grows with the number of ticks kept since the last truncation.
 */
package com.dorrovan.mmm.modules.utils.ticker;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * Holds all relevant transactions for an option.
 * Provide methods for calculating summary of its recent trade history
 */
public class OptionTicker implements TickerChangeListener {
	
	private final StockOption option;
	private Header<Ticker> ticks;
	private long relevantTimeFrame;
	/**
	 * Read once from global properties and copied into every summary this ticker returns.
	 */
	private final int deltaQuota;
	
	public OptionTicker(StockOption option, long relevantTimeFrame){
		this.deltaQuota = GlobalProperties.getInstance().getSkewMakerTickerDeltaQuota();
		this.option = option;
		this.relevantTimeFrame = relevantTimeFrame;
		ticks = new Header<Ticker>();
	}
	/**
	 * Removes old transactions from the tick list
	 * 
	 * @param timeFrame - trades older than this time frame are removed
	 */
	public void truncateTickList(long timeFrame){
		
		// A zero or negative frame leaves the list untouched.
		if(timeFrame > 0){
			
			long currTime = MarketTimeManager.instance.getMarketTime();
			
			for(Node<Ticker> node = ticks.next(); node.isNotHeader(); node = node.next()){
							
				// Age is taken from market time, not the system clock, so it stays consistent with
				// the times on the ticks.
				long timeDiff = currTime - node.value.getTimeInMillis();
				
				// The comparison is strict: a tick whose age equals the frame exactly is kept.
				if( timeDiff > timeFrame){
					node.remove();
				}
			}
		}
	}

	@Override
	public void tickerChanged(Ticker change, BarakTimestamp timestamp) {

		// Appended at the tail with no age check; old entries stay until truncateTickList removes
		// them.
		ticks.addLast(change);	
	}
	
	public OptionLastTicks getLastTicks(){

		return getLastTicks(relevantTimeFrame);
	}
	
	/**
	 * Only ticks younger than relevantTime count. For example, ticks of 10 at 2.0 and 5 at 3.0
	 * give amount 15, a price sum of 35 and an average of about 2.33.
	 */
	public OptionLastTicks getLastTicks(long relevantTime){
		
		int amount = 0;
		float pricesSum = 0F;
		float delta = 0F;

		long now = MarketTimeManager.instance.getMarketTime();					
		
		try{
			for(Node<Ticker> node = ticks.next(); node.isNotHeader(); node = node.next()){
				Ticker tick = node.value;
				
				if( now - tick.getTimeInMillis() < relevantTime){
	
					int tickAmount = tick.getAmount();
					amount += tickAmount;
					
					pricesSum += tick.getPrice() * tickAmount;	
					// Uses the option's current delta for every tick rather than the delta at
					// trade time, and takes its absolute value so puts also add positively; a
					// delta of -0.4 over amount 15 adds 6.0.
					delta += Math.abs(option.getDelta()) * tickAmount;
				}
			}
		}catch(Exception e){
			// the list may change concurrently; the sums gathered so far are used
		}
		
		float averagePrice = 0F;					
		// With no qualifying ticks the average stays 0 instead of dividing by zero.
		if(amount > 0){
			averagePrice = pricesSum / amount;
		}
		
		return new OptionLastTicks(amount, averagePrice, delta, deltaQuota);
	}
}
