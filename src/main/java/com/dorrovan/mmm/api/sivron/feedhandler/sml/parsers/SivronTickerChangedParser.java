/*
 * Turns one ticker record from Sivron into a Ticker and passes it to the ticker listeners. The
 * record is read as key/value properties, the tradable is looked up by its Security id, and the
 * timestamp comes from the market clock, not from the record.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.exception.SivronException;

import java.util.Properties;

public class SivronTickerChangedParser {
	private final MarketsManager marketsManager;
	private final TickerChangeListeners tickerListeners;

	public SivronTickerChangedParser(MarketsManager marketsManager, TickerChangeListeners tickerListeners) {
		this.marketsManager = marketsManager;
		this.tickerListeners = tickerListeners;
	}

	public void parse(String tickerString) {
		try {
			Properties p = SivronAgent.parseBufferUsingProperty(tickerString);
			String tradableId = p.get("Security").toString().trim();
			Tradable tradable = marketsManager.getTradable(tradableId); 
		
			// Records for ids the markets manager does not know are dropped with no listener call
			// and no error.
			if (tradable == null) {
				return;
			}
			
			int jumbo = Integer.parseInt(p.get("Jumbo").toString().trim());
		    
			int tradeNumber = Integer.parseInt(p.get("TradeNumber").toString().trim());
		    
			float price = (p.get("Price").toString().equals("")) ? 0f : Float.parseFloat(p.get(
					"Price").toString().trim());
			
			// Qty and Turnover are parsed as floats and cut to int, so "12.7" becomes 12; an empty
			// field becomes 0.
			int amount =  (p.get("Qty").toString().equals("")) ? 0 : (int) Float.parseFloat(p.get("Qty").toString().trim());
			
			int turnover =  (p.get("Turnover").toString().equals("")) ? 0 :(int) Float.parseFloat(p.get("Turnover").toString().trim());
			
			long timeInMillis = MarketTimeManager.instance.getMarketTime();
			
			Ticker ticker = new Ticker(tradeNumber, tradable, price, amount, timeInMillis, turnover, jumbo);
	
			tickerListeners.tickerChanged(ticker);
		} catch (Exception e) {
			String message = "error in parse ticker data from sivron";
			throw new SivronException(message + " " + e.getMessage(), ExceptionSeverity.error, e);
		}
	}
}
