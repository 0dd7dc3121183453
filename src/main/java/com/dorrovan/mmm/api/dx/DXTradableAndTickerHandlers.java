/*
 * Applies order-book deltas and trade tickers to a tradable's bid and ask quotes and notifies raw
 * bid/ask listeners. The ask and bid entry points differ only in which side and wrapper they pass
 * as primary and which as opposite. handleChange edits the primary side's full book, and
 * dispatchRawEventAndReflectChanges then notifies listeners and refreshes that side's nQuotes. A
 * null tradable makes every public entry point a no-op.
 */
package com.dorrovan.mmm.api.dx;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerSettings;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class DXTradableAndTickerHandlers {
	public static void handleOrderBookDeltaInformationAsk(Tradable tradable,
	                                                      char updateAction, int entryAmount, float entryPrice,
	                                                      RawBidAskChangeListeners rawBidAskChangeListeners) {
		if (tradable == null) {
			return;
		}
		handleChange(tradable, tradable.getAsks(), tradable.getBids(), DXBidAskWrapper.askWrapper,
			DXBidAskWrapper.bidWrapper, updateAction, entryAmount, entryPrice, rawBidAskChangeListeners);
	}
	
	public static void handleOrderBookDeltaInformationBid(Tradable tradable,
	                                                      char updateAction, int entryAmount, float entryPrice,
	                                                      RawBidAskChangeListeners rawBidAskChangeListeners) {
		if (tradable == null) {
			return;
		}
		handleChange(tradable, tradable.getBids(), tradable.getAsks(), DXBidAskWrapper.bidWrapper,
			DXBidAskWrapper.askWrapper, updateAction, entryAmount, entryPrice, rawBidAskChangeListeners);
	}
	
	public static void handleTicker(Tradable tradable, Ticker ticker, RawBidAskChangeListeners rawBidAskChangeListeners) {
		if (tradable == null) {
			return;
		}
		// Tickers change the quotes only while this global setting is on; otherwise they are
		// ignored here.
		if (FeedHandlerSettings.assimilateTickersInQuotes) {
			assimilateTickerInQuotes(tradable, ticker, rawBidAskChangeListeners);
		}
	}
	
	private static void handleChange(Tradable tradable, Quotes quotes, Quotes oppositeQuotes,
	                                 DXBidAskWrapper bidAskWrapper, DXBidAskWrapper oppositeBidAskWrapper,
	                                 char updateAction, int entryAmount, float entryPrice,
	                                 RawBidAskChangeListeners rawBidAskChangeListeners) {
		CHeader<NativeQuote> fullBook = quotes.auxFullBook;
		CHeader<NativeQuote> oppositeFullBook = oppositeQuotes.auxFullBook;
		boolean oppositeChanged = false;
		// Actions 0 and 1 both add or update the quote at the given price, and 2 removes it. Any
		// other action leaves the book alone but still dispatches and reflects below.
		switch (updateAction) {
			case '0':
				oppositeChanged = bidAskWrapper.addOrUpdateQuote(entryAmount, entryPrice, fullBook, oppositeFullBook);
				break;
			case '1':
				oppositeChanged = bidAskWrapper.addOrUpdateQuote(entryAmount, entryPrice, fullBook, oppositeFullBook);
				break;
			case '2':
				bidAskWrapper.removeQuote(entryPrice, fullBook);
				break;
		}
		// addOrUpdateQuote reports when the opposite book was touched too. That side is dispatched
		// first, and then the primary side always is.
		if (oppositeChanged) {
			dispatchRawEventAndReflectChanges(tradable, oppositeQuotes, oppositeBidAskWrapper, false, rawBidAskChangeListeners);
		}
		dispatchRawEventAndReflectChanges(tradable, quotes, bidAskWrapper, false, rawBidAskChangeListeners);
	}
	
	private static void dispatchRawEventAndReflectChanges(Tradable tradable, Quotes quotes, DXBidAskWrapper bidAskWrapper,
	                                                      boolean tickerDriven, RawBidAskChangeListeners rawBidAskChangeListeners) {
		// With no listeners, the copy is skipped and only nQuotes is refreshed. Otherwise the full
		// book is first reflected into the auxiliary copy and dispatched together with nQuotes.
		// The final reflect has not yet updated nQuotes at that point, so listeners get nQuotes as
		// last reflected alongside the freshly built copy.
		if (!rawBidAskChangeListeners.isEmpty()) {
			quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
			bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable,
				BarakTimestamp.now(), quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven, false);
		}
		quotes.reflectFullBookToNQuotes();
	}
	
	
	private static void assimilateTickerInQuotes(Tradable tradable, Ticker ticker, RawBidAskChangeListeners rawBidAskChangeListeners) {
		// The ticker is marked assimilated even when it has no aggressor side and nothing else
		// happens.
		ticker.assimilated = true;
		if (ticker.aggSide != null) {
			// A buying aggressor is applied to the ask book and any other side to the bid book,
			// and the dispatch is flagged as ticker-driven.
			if (ticker.aggSide.isBuy()) {
				DXBidAskWrapper.askWrapper.assimilateTicker(tradable.getAsks().auxFullBook, ticker);
				dispatchRawEventAndReflectChanges(tradable, tradable.getAsks(), DXBidAskWrapper.askWrapper, true, rawBidAskChangeListeners);
			} else {
				DXBidAskWrapper.bidWrapper.assimilateTicker(tradable.getBids().auxFullBook, ticker);
				dispatchRawEventAndReflectChanges(tradable, tradable.getBids(), DXBidAskWrapper.bidWrapper, true, rawBidAskChangeListeners);
			}
		}
	}
}
