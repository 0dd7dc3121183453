/*
 * Notifies raw bid/ask listeners of a price-level change on a tradable. Each dispatch method takes
 * the tradable's current nQuotes as the old levels, writes the incoming amounts and prices into a
 * quote array from the book to form the new levels, and passes both arrays to bidChanged or
 * askChanged. The list overloads fill the book's auxQuotesCopy, and the three-level overloads fill
 * the array that copyNQuotes() returns.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.List;

public abstract class SivronRawBidAskChangeDispatcher {
	public static void dispatchBid(RawBidAskChangeListeners rawBidAskChangeListeners,
			Tradable tradable, BarakTimestamp ts,
			List<Integer> amounts, List<Float> prices) {
		// With no listeners, the method returns before any quote array is read or filled.
		if (rawBidAskChangeListeners.isEmpty()) { return; }

		NativeQuote[] oldNQuotes = tradable.getBids().nQuotes;
		// auxQuotesCopy is filled in place, so whatever the previous dispatch on this side wrote
		// there is overwritten.
		NativeQuote[] newNQuotes = updateCopyToNewNQuotes(tradable.getBids().auxQuotesCopy,amounts,prices);

		rawBidAskChangeListeners.bidChanged(tradable, ts, oldNQuotes, newNQuotes,false,false);
	}
	
	public static void dispatchBid(RawBidAskChangeListeners rawBidAskChangeListeners,
			Tradable tradable, BarakTimestamp ts,
			int amount0, int amount1, int amount2, 	
			float price0, float price1, float price2) {
		if (rawBidAskChangeListeners.isEmpty()) { return; }
		
		NativeQuote[] oldNQuotes = tradable.getBids().nQuotes;
		NativeQuote[] newNQuotes = updateCopyToNewNQuotes(tradable.getBids().copyNQuotes(),amount0,amount1,amount2,price0,price1,price2);
		
		rawBidAskChangeListeners.bidChanged(tradable, ts, oldNQuotes, newNQuotes,false,false);
	}
	
	public static void dispatchAsk(RawBidAskChangeListeners rawBidAskChangeListeners,
			Tradable tradable, BarakTimestamp ts,
			List<Integer> amounts, List<Float> prices) {
		if (rawBidAskChangeListeners.isEmpty()) { return; }
		
		NativeQuote[] oldNQuotes = tradable.getAsks().nQuotes;
		NativeQuote[] newNQuotes = updateCopyToNewNQuotes(tradable.getAsks().auxQuotesCopy,amounts,prices);
		
		rawBidAskChangeListeners.askChanged(tradable, ts, oldNQuotes, newNQuotes,false,false);
	}
	
	public static void dispatchAsk(RawBidAskChangeListeners rawBidAskChangeListeners,
			Tradable tradable, BarakTimestamp ts,
			int amount0, int amount1, int amount2, 	
			float price0, float price1, float price2) {
		if (rawBidAskChangeListeners.isEmpty()) { return; }
		
		NativeQuote[] oldNQuotes = tradable.getAsks().nQuotes;
		NativeQuote[] newNQuotes = updateCopyToNewNQuotes(tradable.getAsks().copyNQuotes(),amount0,amount1,amount2,price0,price1,price2);
		
		rawBidAskChangeListeners.askChanged(tradable, ts, oldNQuotes, newNQuotes,false,false);
	}
	
	//
	// Private:
	//
	private static NativeQuote[] updateCopyToNewNQuotes(NativeQuote[] nQuotesCopy, 
			int amount0, int amount1, int amount2, 	
			float price0, float price1, float price2) {
		// Only levels 0, 1 and 2 are written, so the array needs at least three entries; any level
		// past index 2 keeps the value it had in the copy.
		int ii = 0;
		NativeQuote nQuote = nQuotesCopy[ii]; 
		nQuote.amount = amount0;
		nQuote.price   = price0;
		
		ii++;
		nQuote = nQuotesCopy[ii]; 
		nQuote.amount = amount1;
		nQuote.price   = price1;
		
		ii++;
		nQuote = nQuotesCopy[ii]; 
		nQuote.amount = amount2;
		nQuote.price   = price2;
		
		return nQuotesCopy;
	}
	
	/**
	 * Every slot of the copy is filled; slots past the end of the lists get amount 0 and price 0.
	 */
	private static NativeQuote[] updateCopyToNewNQuotes(NativeQuote[] nQuotesCopy, List<Integer> amounts, List<Float> prices) {
		int ii = 0;
		for (NativeQuote nQuote : nQuotesCopy) {
			nQuote.amount = (ii<amounts.size()) ? amounts.get(ii) : 0;
			// With lists of equal length, slot i pairs amounts[i] with prices[i]. For example,
			// amounts [10,20] and prices [1.5,1.6] on three slots give (10,1.5), (20,1.6), (0,0).
			nQuote.price   = (ii<prices.size()) ? prices.get(ii++) : 0;
		}
		return nQuotesCopy;
	}

}
