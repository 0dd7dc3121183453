/*
 * Receives whole-side book updates for a tradable: the bid or ask quote arrays before and after a
 * change, with ticker-driven and implied flags. RawBidAskChangeListeners implements it and fans
 * each update out.
 */
package com.dorrovan.mmm.api.gen.fh.listeners.raw;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.utils.BarakTimestamp;

public interface ParsersRawBidAskChangeListener extends FeedHandlerListener {

	void bidChanged(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied);

	void askChanged(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied);

}
