/*
 * Applies order-book deltas and, optionally, trade tickers to a tradable's bid or ask Quotes, then
 * publishes the result. The public entry points pick the side and its TTBidAskWrapper, then change
 * that side's auxFullBook through the wrapper. Both paths end in
 * dispatchRawEventAndReflectChanges, which notifies raw bid/ask listeners when any are registered
 * and then reflects the full book into the side's quotes. A null tradable makes every entry point
 * return with no effect.
 */
package com.dorrovan.mmm.api.tt.marketData;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerSettings;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class TTTradableAndTickerHandlers {
	
	public static void handleOrderBookDeltaInformationAsk(Tradable tradable, BarakTimestamp msgDate, char updateAction, int quoteSize, float quotePrice, RawBidAskChangeListeners rawBidAskChangeListeners) {
		if (tradable == null) {
			return;
		}
		
		Quotes asks = tradable.getAsks();
		handleChange(tradable, msgDate, asks, TTBidAskWrapper.askWrapper, updateAction, quoteSize, quotePrice, rawBidAskChangeListeners);
	}
	
	public static void handleOrderBookDeltaInformationBid(Tradable tradable, BarakTimestamp msgDate, char updateAction, int quoteSize, float quotePrice, RawBidAskChangeListeners rawBidAskChangeListeners) {
		if (tradable == null) {
			return;
		}
		
		Quotes bids = tradable.getBids();
		handleChange(tradable, msgDate, bids, TTBidAskWrapper.bidWrapper, updateAction, quoteSize, quotePrice, rawBidAskChangeListeners);
	}
	
	public static void handleTicker(Tradable tradable, Ticker ticker, RawBidAskChangeListeners rawBidAskChangeListeners) {
		if (tradable == null) {
			return;
		}
		
		// The flag is read on every call, so a change to
		// FeedHandlerSettings.assimilateTickersInQuotes applies from the next ticker on. While it
		// is off, the ticker is left unmarked and the book is not touched.
		if (FeedHandlerSettings.assimilateTickersInQuotes) {
			assimilateTickerInQuotes(tradable, ticker, rawBidAskChangeListeners);
		}
	}
	
	private static void handleChange(Tradable tradable, BarakTimestamp msgDate, Quotes quotes, TTBidAskWrapper wrapper, char updateAction, int quoteSize, float quotePrice, RawBidAskChangeListeners rawBidAskChangeListeners) {
		CHeader<NativeQuote> fullBook = quotes.auxFullBook;
		
		// Actions '0' and '1' are handled the same way, as add-or-update at the price. '2' removes
		// the quote at the price and ignores the size. Any other action leaves the book as it is
		// but still falls through to the dispatch and reflect below.
		switch (updateAction) {
		case '0': // new
			wrapper.addOrUpdateQuote(quoteSize, quotePrice, fullBook);
			break;
		case '1': // change
			wrapper.addOrUpdateQuote(quoteSize, quotePrice, fullBook);
			break;
		case '2': // delete
			wrapper.removeQuote(quotePrice, fullBook);
			break;
		default:
			break;
		}
		
		dispatchRawEventAndReflectChanges(tradable, msgDate, quotes, wrapper, false, rawBidAskChangeListeners);
	}


	private static void dispatchRawEventAndReflectChanges(Tradable tradable,
			BarakTimestamp msgDate, Quotes quotes, TTBidAskWrapper wrapper, boolean tickerDriven, RawBidAskChangeListeners rawBidAskChangeListeners) {
		// The copy is filled and dispatched only when listeners exist. Listeners are called before
		// the no-argument reflect, so the nQuotes passed to them has not yet been refreshed by
		// that call, while auxQuotesCopy has just been rebuilt from the full book.
		if (!rawBidAskChangeListeners.isEmpty()) {
			quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
			
			wrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, msgDate, quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven);
		}
		
		quotes.reflectFullBookToNQuotes();
	}
	
	private static void assimilateTickerInQuotes(Tradable tradable, Ticker ticker, RawBidAskChangeListeners rawBidAskChangeListeners) {
		// The ticker is marked assimilated even when aggSide is null and no book change follows.
		ticker.assimilated = true;
		
		if (ticker.aggSide != null) {
			// A buy aggressor trades against resting offers, so the ask book absorbs the ticker,
			// and any other side goes to the bids. The event time is taken from the ticker and
			// tickerDriven is true, unlike in the delta path.
			if (ticker.aggSide.isBuy()) {
				TTBidAskWrapper.askWrapper.assimilateTicker(tradable.getAsks().auxFullBook, ticker);
				
				dispatchRawEventAndReflectChanges(tradable, new BarakTimestamp(ticker.getTimeInMillis()), tradable.getAsks(), TTBidAskWrapper.askWrapper, true, rawBidAskChangeListeners);
			} else {
				TTBidAskWrapper.bidWrapper.assimilateTicker(tradable.getBids().auxFullBook, ticker);
				
				dispatchRawEventAndReflectChanges(tradable, new BarakTimestamp(ticker.getTimeInMillis()), tradable.getBids(), TTBidAskWrapper.bidWrapper, true, rawBidAskChangeListeners);
			}
		}
	}
	

}
