/*
 * Routes work to one side of a tradable's order book through two shared singletons, so a caller
 * holding a BidAsk value can act on bids or asks without branching. getWrapper picks the singleton
 * for a side. Each subclass then reads only that side's nQuotes and auxQuotesCopy arrays, either
 * refreshing one of them from the full order book or passing both to the matching listener
 * callback.
 */
package com.dorrovan.mmm.api.mx.feedHandler.util;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

@Deprecated
public abstract class MXHSVBidAskWrapper {
	public static final MXHSVBidAskWrapper bidWrapper = new MXHSVBidWrapper();
	public static final MXHSVBidAskWrapper askWrapper = new MXHSVAskWrapper();
	
	/**
	 * Any action whose isBid() is false gets the ask wrapper; a null action throws
	 * NullPointerException.
	 */
	public static MXHSVBidAskWrapper getWrapper(BidAsk action) {
		return action.isBid() ? MXHSVBidAskWrapper.bidWrapper : MXHSVBidAskWrapper.askWrapper;
	}
	/**
	 * Set to "Bid" or "Ask" by the two subclasses; the package-private constructor keeps other
	 * subclasses inside this package.
	 */
	private final String name;
	
	MXHSVBidAskWrapper(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	/** Notifies the listeners about a change in the order book. */
	public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp now);

	/** Synchronizes the N quotes array with the contents of the full order book. */
	public abstract void reflectFullOrderBookToNQuotes(Tradable tradable);

	/**
	 * Same refresh as reflectFullOrderBookToNQuotes, but it writes into auxQuotesCopy and leaves
	 * nQuotes untouched.
	 */
	public abstract void reflectFullOrderBookToNQuotesCopy(Tradable tradable);

	public static class MXHSVBidWrapper extends MXHSVBidAskWrapper {
		MXHSVBidWrapper() { super("Bid"); }

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp now) {
			// Passes nQuotes and auxQuotesCopy as they currently stand without refreshing them
			// first, so any reflect call has to happen before this; the trailing flag is always
			// false here.
			listeners.bidChanged(tradable, now, tradable.getBids().nQuotes, tradable.getBids().auxQuotesCopy, false);
		}

		@Override
		public void reflectFullOrderBookToNQuotes(Tradable tradable) {
			tradable.getBids().reflectFullOrderBookToNQuotes(tradable.getBids().nQuotes);
		}

		@Override
		public void reflectFullOrderBookToNQuotesCopy(Tradable tradable) {
			tradable.getBids().reflectFullOrderBookToNQuotes(tradable.getBids().auxQuotesCopy);
		}
	}

	public static class MXHSVAskWrapper extends MXHSVBidAskWrapper {
		MXHSVAskWrapper() { super("Ask"); }

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp now) {
			// Mirrors the bid dispatch, reading the ask side's arrays and calling askChanged.
			listeners.askChanged(tradable, now, tradable.getAsks().nQuotes, tradable.getAsks().auxQuotesCopy, false);
		}

		@Override
		public void reflectFullOrderBookToNQuotes(Tradable tradable) {
			tradable.getAsks().reflectFullOrderBookToNQuotes(tradable.getAsks().nQuotes);
		}

		@Override
		public void reflectFullOrderBookToNQuotesCopy(Tradable tradable) {
			tradable.getAsks().reflectFullOrderBookToNQuotes(tradable.getAsks().auxQuotesCopy);
		}
	}
}
