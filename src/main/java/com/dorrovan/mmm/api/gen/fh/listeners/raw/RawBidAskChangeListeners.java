/*
 * Fans bid and ask book updates out to registered listeners and derives per-level events from
 * them. Each update first goes to every listener's snapshot method. analyzeAndDispatchToListeners
 * then compares the old and new quote arrays by price and sends one per-level call for each level
 * whose amount changed or that disappeared. A bid or ask Dispatcher constant picks the listener
 * method, so the comparison code serves both sides.
 */
package com.dorrovan.mmm.api.gen.fh.listeners.raw;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.Listeners;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

public class RawBidAskChangeListeners extends Listeners<RawBidAskChangeListener> implements ParsersRawBidAskChangeListener {

	/**
	 * Overload for callers without the implied flag; it passes false.
	 */
	public void bidChanged(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven) {
		bidChanged(t, exchangeTimestamp, oldQuotes, newQuotes, tickerDriven, false);
	}

	@Override
	public void bidChanged(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
		// Walks the listener ring from the header's successor until it comes back to the header.
		// Exceptions here are not caught, so a throwing listener stops both this loop and the
		// per-level dispatch below.
		for (Node<RawBidAskChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
			node.value.bidChanged(t, exchangeTimestamp, oldQuotes, newQuotes, tickerDriven, implied);
		}
		// Runs after every snapshot call; the implied flag is not carried into per-level events.
		analyzeAndDispatchToListeners(t, exchangeTimestamp, oldQuotes, newQuotes, tickerDriven, Dispatcher.bidDispatcher);
	}

	public void askChanged(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven) {
		askChanged(t, exchangeTimestamp, oldQuotes, newQuotes, tickerDriven, false);
	}

	@Override
	public void askChanged(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
		for (Node<RawBidAskChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
			node.value.askChanged(t, exchangeTimestamp, oldQuotes, newQuotes, tickerDriven, implied);
		}
		analyzeAndDispatchToListeners(t, exchangeTimestamp, oldQuotes, newQuotes, tickerDriven, Dispatcher.askDispatcher);
	}

	/**
	 * Two passes: the first matches each new quote to an old one at exactly the same float price
	 * and reports amount changes, and the second reports old prices absent from the new array. A
	 * null array throws NullPointerException.
	 */
	private void analyzeAndDispatchToListeners(Tradable t, BarakTimestamp exchangeTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean tickerDriven,
			Dispatcher dispatcher) {
		// price levels present in both books: dispatch the amount change
		int layer = 0;
		for (NativeQuote newQuote : newQuotes) {
			boolean foundMatch = false;
			for (NativeQuote oldQuote : oldQuotes) {
				if (oldQuote.price == newQuote.price) {
					foundMatch = true;
					// Example: old 100.5 x 10 and new 100.5 x 7 at index 0 give ChangeRemove,
					// layer 0, price 100.5, delta 3, newAmount 7. Equal amounts send nothing. The
					// delta is always positive and the action carries the direction.
					if (newQuote.amount > oldQuote.amount) {
						dispatcher.dispatch(listeners, t, exchangeTimestamp, QuoteAction.ChangeAdd, layer, newQuote.price, newQuote.amount - oldQuote.amount,
								newQuote.amount, tickerDriven, oldQuotes, newQuotes);
					} else if (newQuote.amount < oldQuote.amount) {
						dispatcher.dispatch(listeners, t, exchangeTimestamp, QuoteAction.ChangeRemove, layer, newQuote.price, oldQuote.amount - newQuote.amount,
								newQuote.amount, tickerDriven, oldQuotes, newQuotes);
					}
					// Stops at the first old quote with that price, so a repeated old price is
					// compared only once.
					break;
				}
			}
			if (!foundMatch && !newQuote.isVoid()) {// there is something there !!
			}
			layer++;
		}

		// case of remove
		layer = 0;
		// layer restarts at 0 and now counts positions in oldQuotes.
		for (NativeQuote oldQuote : oldQuotes) {
			boolean foundMatch = false;
			for (NativeQuote newQuote : newQuotes) {
				foundMatch = oldQuote.price == newQuote.price;
				if (foundMatch) {
					break;
				}
			}
			if (!foundMatch) {
				// Void old quotes are skipped; a live one reports its whole old amount as the
				// delta, with newAmount 0.
				if (!oldQuote.isVoid()) {
					dispatcher.dispatch(listeners, t, exchangeTimestamp, QuoteAction.Remove, layer, oldQuote.price, oldQuote.amount, 0, tickerDriven, oldQuotes,
							newQuotes);
				}
			}

			layer++;
		}
	}

	/**
	 * Chooses the per-level listener method, bid or ask, so the two-pass comparison is written
	 * once.
	 */
	private interface Dispatcher {

		void dispatch(final Header<RawBidAskChangeListener> listeners, Tradable tradable, BarakTimestamp exchangeTimestamp, QuoteAction qAction, int layer, float price,
				int amountDelta, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes);

		static final Dispatcher bidDispatcher = new Dispatcher() {
			@Override
			public void dispatch(Header<RawBidAskChangeListener> listeners, Tradable t, BarakTimestamp exchangeTimestamp, QuoteAction qAction, int layer, float price,
					int amountDelta, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
				for (Node<RawBidAskChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
					// Each listener's failure is reported under a side tag, and the loop goes on
					// to the next listener.
					try {
						node.value.bidChanged(t, exchangeTimestamp, qAction, layer, price, amountDelta, newAmount, tickerDriven, oldQuotes, newQuotes);
					} catch (Exception ex) {
						PlatformUIUtils.reportException(ex, "bidRawTCDispatcher");
					}
				}
			}
		};

		static final Dispatcher askDispatcher = new Dispatcher() {
			@Override
			public void dispatch(Header<RawBidAskChangeListener> listeners, Tradable t, BarakTimestamp exchangeTimestamp, QuoteAction qAction, int layer, float price,
					int amountDelta, int newAmount, boolean tickerDriven, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
				for (Node<RawBidAskChangeListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
					try {
						node.value.askChanged(t, exchangeTimestamp, qAction, layer, price, amountDelta, newAmount, tickerDriven, oldQuotes, newQuotes);
					} catch (Exception ex) {
						PlatformUIUtils.reportException(ex, "askRawTCDispatcher");
					}
				}
			}
		};
	}
}
