/*
 * Receives bid and ask changes at two grains: whole-side snapshot overloads, and per-level
 * overloads carrying one price, its layer, the action, a positive amount change and the resulting
 * amount.
 */
package com.dorrovan.mmm.api.gen.fh.listeners.raw;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.utils.BarakTimestamp;

public interface RawBidAskChangeListener extends FeedHandlerListener {

	/**
	 * RawBidAskChangeListeners calls this once per changed price after the snapshot form; layer
	 * indexes newQuotes for ChangeAdd and ChangeRemove, and oldQuotes for Remove, where newAmount
	 * is 0.
	 */
	void bidChanged(Tradable t, BarakTimestamp exchangeTimestamp, QuoteAction qAction, int layer, float price, int amountDelta, int newAmount, boolean tickerDriven,
			NativeQuote[] oldQuotes, NativeQuote[] newQuotes);

	void bidChanged(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied);
	
	void askChanged(Tradable t, BarakTimestamp exchangeTimestamp, QuoteAction qAction, int layer, float price, int amountDelta, int newAmount, boolean tickerDriven,
			NativeQuote[] oldQuotes, NativeQuote[] newQuotes);
	
	void askChanged(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied);

}
