/*
 * Checks the order in which trades are reported when a strategy leg trade arrives before the
 * outright trade of its own tradable. A listener collects each ticker the parser reports. A parser
 * with an empty parse method is driven directly through updateTradableField on two stocks. The
 * outright trade of the other stock comes in between. The first reported ticker must be outright
 * and the second implied.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TickerMarker;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeMarketUpdateType;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LiffeAbstractMarketParserTest {

	@Test
	public void strategyLegTradeWaitsForAnOutrightTradeOfItsOwnTradable() {
		// Tickers are kept in the order the listener receives them; the assertions read them by
		// position.
		final List<Ticker> tickers = new ArrayList<Ticker>();
		FeedHandlerListeners listeners = new FeedHandlerListeners(null);
		listeners.tickerChange.registerLast(new TickerChangeListener() {
			@Override
			public void tickerChanged(Ticker ticker, BarakTimestamp when) {
				tickers.add(ticker);
			}
		});
		LiffeAbstractMarketParser parser = new LiffeAbstractMarketParser(null, null, listeners, FeedType.Delta, true) {
			@Override
			public void parse(Object packet) {
			}
		};
		Stock a = new Stock(new StockTradableIdentifier("A", "A", TradableType.stock, Exchange.TA));
		Stock b = new Stock(new StockTradableIdentifier("B", "B", TradableType.stock, Exchange.TA));
		BarakTimestamp timestamp = BarakTimestamp.now();
		// a bid on each book, so the trades are placed against the book
		parser.updateTradableField(a, LiffeMarketUpdateType.bid, 99f, 1, 1, 1, timestamp);
		parser.updateTradableField(b, LiffeMarketUpdateType.bid, 49f, 1, 1, 2, timestamp);
		// Dispatching makes the bids take effect on both books before any trade arrives.
		QuotesManager.dispatchEventsAndReflectChanges(listeners, a, timestamp, 1);
		QuotesManager.dispatchEventsAndReflectChanges(listeners, b, timestamp, 1);

		// The leg trade on a comes first. Next comes b's outright trade, then a's own outright
		// trade at the same price and size.
		parser.updateTradableField(a, LiffeMarketUpdateType.strategy_leg_conventional_trade, 100f, 5, 0, 3, timestamp);
		parser.updateTradableField(b, LiffeMarketUpdateType.trade, 50f, 5, 0, 4, timestamp);
		parser.updateTradableField(a, LiffeMarketUpdateType.trade, 100f, 5, 0, 5, timestamp);

		// An outright ticker first and an implied one second shows that the leg trade on a was not
		// reported ahead of b's outright trade.
		assertEquals(TickerMarker.Outright, tickers.get(0).marker);
		assertEquals(TickerMarker.Implied, tickers.get(1).marker);
	}
}
