/*
 * Maps each market-data field name to a read of that value from an object passed in, so callers
 * can fetch a field by enum constant instead of a named getter. Bid and ask constants pick depth
 * level 0 to 4 on a Tradable, by price or volume. Ticker constants read a Ticker, option constants
 * read a StockOption, and the time constants read the shared market clock.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;

import org.joda.time.DateTime;

public enum FieldType {
	Bid0P, Bid1P, Bid2P, Bid3P, Bid4P, Bid0V, Bid1V, Bid2V, Bid3V, Bid4V, Ask0P, Ask1P, Ask2P, Ask3P, Ask4P, Ask0V, Ask1V, Ask2V, Ask3V, Ask4V, TickerP, TickerV, Date, Hour,
	Minute, Strike, ExpirationDate, isCall, Month, Last;
	
	/**
	 * Casts the argument to the type each constant needs, so an object of the wrong type throws
	 * ClassCastException; for example Strike given a plain Tradable fails on the cast.
	 */
	public Object resolve(Object o) {
		switch(this) {
		case Bid0P: return ((Tradable)o).getBid(0);
		case Bid1P: return ((Tradable)o).getBid(1);
		case Bid2P: return ((Tradable)o).getBid(2);
		case Bid3P: return ((Tradable)o).getBid(3);
		case Bid4P: return ((Tradable)o).getBid(4);
		case Bid0V: return ((Tradable)o).getBidAmount(0);
		case Bid1V: return ((Tradable)o).getBidAmount(1);
		case Bid2V: return ((Tradable)o).getBidAmount(2);
		case Bid3V: return ((Tradable)o).getBidAmount(3);
		case Bid4V: return ((Tradable)o).getBidAmount(4);
		case Ask0P: return ((Tradable)o).getAsk(0);
		case Ask1P: return ((Tradable)o).getAsk(1);
		case Ask2P: return ((Tradable)o).getAsk(2);
		case Ask3P: return ((Tradable)o).getAsk(3);
		case Ask4P: return ((Tradable)o).getAsk(4);
		case Ask0V: return ((Tradable)o).getAskAmount(0);
		case Ask1V: return ((Tradable)o).getAskAmount(1);
		case Ask2V: return ((Tradable)o).getAskAmount(2);
		case Ask3V: return ((Tradable)o).getAskAmount(3);
		case Ask4V: return ((Tradable)o).getAskAmount(4);
		case TickerP:  return ((Ticker)o).getPrice();
		case TickerV:  return ((Ticker)o).getAmount();
		// Date, Hour and Minute ignore the argument and read the current MarketTimeManager time,
		// so they may be passed any object, including null.
		case Date:  return new DateTime (MarketTimeManager.instance.getMarketTime());
		case Hour:  return new DateTime (MarketTimeManager.instance.getMarketTime()).hourOfDay().get();
		case Minute:  return new DateTime (MarketTimeManager.instance.getMarketTime()).minuteOfHour().get();
		case Strike:  return ((StockOption)o).getStrike().getStrikeValue();
		case Month:  return ((StockOption)o).getMonth();
		case ExpirationDate:  return ((StockOption)o).getStrikeGroup().getExpirationDate();
		case isCall:  return ((StockOption)o).isCall();
		case Last: return ((Tradable)o).getLastDealPrice();
		// Every current constant has its own case, so this branch runs only for a constant added
		// later without a case, and then yields Integer 0.
		default: return 0;
		}
	}

}
