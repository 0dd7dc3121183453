/*
 * Sends raw best-bid or best-ask changes for a tradable to its listeners. Each dispatch copies the
 * current quotes, writes the new prices and volumes into the first levels of the copy, and reports
 * the live old array and the updated copy. Nothing is copied when there are no listeners.
 */
package com.dorrovan.mmm.api.korea.feedhandler.player;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

public abstract class KoreaRawBidAskChangeDispatcher {

	public static void dispatchBid(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp,
			float[] bestBids, int[] bestBidVolumes) {
		if (listeners.isEmpty())
			return;
		NativeQuote[] oldNQuotes = tradable.getBids().nQuotes;
		// Depth is capped at 5 levels, so the arrays passed in need at least min(5, market depth)
		// entries.
		NativeQuote[] newNQuotes = updateCopyToNewNQuotes(tradable.getBids().copyNQuotes(), bestBids, bestBidVolumes, Math.min(5, tradable.getMarketDepth()));
		listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, false);
	}

	public static void dispatchAsk(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp,
			float[] bestAsks, int[] bestAskVolumes) {
		if (listeners.isEmpty())
			return;
		NativeQuote[] oldNQuotes = tradable.getAsks().nQuotes;
		NativeQuote[] newNQuotes = updateCopyToNewNQuotes(tradable.getAsks().copyNQuotes(), bestAsks, bestAskVolumes, Math.min(5, tradable.getMarketDepth()));
		listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, false);
	}

	/**
	 * Overwrites amount and price for levels 0 to depth-1 of the copy; deeper levels keep the
	 * values they were copied with.
	 */
	private static NativeQuote[] updateCopyToNewNQuotes(NativeQuote[] nQuotesCopy, float[] quotes,
			int[] quotesVolumes, int depth) {
		for (int i = 0; i < depth; i++) {
			NativeQuote quote = nQuotesCopy[i];
			quote.amount = quotesVolumes[i];
			quote.price = quotes[i];
		}

		return nQuotesCopy;
	}
}
