/*
 * Checks that a level-1 bid update with a new price but no amount keeps the stock's existing bid
 * amount. The stock starts at bid 100 for 10, a listener captures the first quote of the new book,
 * and dispatching price 101 must deliver amount 10 at 101.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.parsers;

import static org.junit.Assert.assertEquals;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.junit.Test;

public class FNXLevel1RawBidAskChangeDispatcherTest {

	@Test
	public void bidPriceWithoutAmountKeepsOldAmount() {
		Stock stock = new Stock(new StockTradableIdentifier("TA", "TA", TradableType.stock, Exchange.TA));
		stock.setBid(0, 100f);
		stock.setBidAmount(0, 10);
		final NativeQuote[] received = new NativeQuote[1];
		RawBidAskChangeListeners listeners = new RawBidAskChangeListeners();
		// Only the whole-book bidChanged variant records anything; the per-layer and ask callbacks
		// are empty, so the captured value is the resulting layer-0 quote.
		listeners.registerLast(new RawBidAskChangeListener() {
			public void bidChanged(Tradable t, BarakTimestamp ts, QuoteAction a, int layer, float price, int delta, int newAmount, boolean td, NativeQuote[] o, NativeQuote[] n) {}
			public void bidChanged(Tradable t, BarakTimestamp ts, NativeQuote[] o, NativeQuote[] n, boolean td, boolean implied) {
				// Copying the quote keeps the captured value fixed even if the object passed in is
				// changed after the callback returns.
				received[0] = new NativeQuote(n[0]);
			}
			public void askChanged(Tradable t, BarakTimestamp ts, QuoteAction a, int layer, float price, int delta, int newAmount, boolean td, NativeQuote[] o, NativeQuote[] n) {}
			public void askChanged(Tradable t, BarakTimestamp ts, NativeQuote[] o, NativeQuote[] n, boolean td, boolean implied) {}
		});

		// the message carries a new bid price but no bid amount
		FNXLevel1RawBidAskChangeDispatcher.dispatchBid(listeners, stock, BarakTimestamp.now(), 0, -1, 101f, false);

		// The int argument is the amount and the float the price, so this expects the old amount
		// 10 at the new price 101.
		assertEquals(new NativeQuote(10, 101f), received[0]);
	}
}
