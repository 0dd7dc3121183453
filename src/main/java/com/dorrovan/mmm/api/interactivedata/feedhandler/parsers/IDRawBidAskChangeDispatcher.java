/*
 * Turns one changed order-book layer into a bid or ask change event. It takes the side's current
 * quote array as the old state, writes the new amount and price into that layer of the array
 * returned by copyNQuotes, and sends both arrays with the current timestamp to the listeners.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

public abstract class IDRawBidAskChangeDispatcher {

	public static void dispatchBid(RawBidAskChangeListeners listeners, Tradable tradable, int layer, int amount, float price) {
		if (listeners.isEmpty()) return; // No listeners, no need to process
		
		NativeQuote[] oldNQuotes = tradable.getBids().nQuotes;
		NativeQuote[] newNQuotes = tradable.getBids().copyNQuotes();
		
		// The layer is used directly as an array index, so a layer outside the array's bounds
		// throws ArrayIndexOutOfBoundsException before any listener is called.
		NativeQuote layerWhoChanged = newNQuotes[layer];	
	
		layerWhoChanged.amount = amount;
		layerWhoChanged.price = price;

		listeners.bidChanged(tradable, BarakTimestamp.now(), oldNQuotes, newNQuotes, false);		
	}

	public static void dispatchAsk(RawBidAskChangeListeners listeners, Tradable tradable, int layer, int amount, float price) {
		if (listeners.isEmpty()) return; // No listeners, no need to process
		
		NativeQuote[] oldNQuotes = tradable.getAsks().nQuotes;
		NativeQuote[] newNQuotes = tradable.getAsks().copyNQuotes();
		
		NativeQuote layerWhoChanged = newNQuotes[layer];	
	
		layerWhoChanged.amount = amount;
		layerWhoChanged.price = price;

		listeners.askChanged(tradable, BarakTimestamp.now(), oldNQuotes, newNQuotes, false);	
	}

}
