/*
 * Maintains price-level books stored as header-terminated linked lists of NativeQuote nodes, where
 * bids are kept best-first in descending price and asks in ascending price. Every traversal starts
 * at quotes.next() and stops when it comes back to the header. The two shared subclass instances
 * differ only in comparison direction and in which listener method receives a raw change. The base
 * class holds the order-independent removal helpers.
 */
package com.dorrovan.mmm.api.tt.marketData;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

public abstract class TTBidAskWrapper {

	/**
	 * Both instances hold only their name, so a single instance can serve every book on its side.
	 */
	public static final TTBidWrapper bidWrapper = new TTBidWrapper();
	public static final TTAskWrapper askWrapper = new TTAskWrapper();

	private final String name;

	TTBidAskWrapper(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public abstract void addOrUpdateQuote(int amount, float price, CHeader<NativeQuote> quotes);

	public abstract boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker ticker);

	/**
	 * Matches by exact float equality and removes only the first matching level; if no level
	 * matches, the list is left unchanged.
	 */
	public final void removeQuote(float price, CHeader<NativeQuote> quotes) {
		CNode<NativeQuote> currNode = quotes.next();
		while (currNode.isNotHeader()) {
			if (price == currNode.value.price) {
				currNode.remove();
				return;
			}
			currNode = currNode.next();
		}
	}

	// Keeps levels 0..levelIndex and removes every level after them
	public final void removeQuotesFrom(int levelIndex, CHeader<NativeQuote> quotes) {
		CNode<NativeQuote> currNode = quotes.next();
		int ind = 0;
		while (currNode.isNotHeader() && ind <= levelIndex) {
			ind++;
			currNode = currNode.next();
		}
		while (currNode.isNotHeader()) {
			currNode.remove();
			// The walk continues from the removed node's next(), so it reaches the remaining
			// levels.
			currNode = currNode.next();
		}
	}

	// Removes levels 0..levelIndex
	public final void removeQuotesThrough(int levelIndex, CHeader<NativeQuote> quotes) {
		CNode<NativeQuote> currNode = quotes.next();
		int ind = 0;
		while (currNode.isNotHeader() && ind <= levelIndex) {
			ind++;
			currNode.remove();
			currNode = currNode.next();
		}
	}

	public abstract void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven);

	// === Bid ===========================================================================================

	public static class TTBidWrapper extends com.dorrovan.mmm.api.tt.marketData.TTBidAskWrapper {
		TTBidWrapper() {
			super("Bid");
		}

		@Override
		public void addOrUpdateQuote(int amount, float price, CHeader<NativeQuote> quotes) {
			// Stops at the first level priced at or below the new price; e.g. bids 10, 9, 7 plus 8
			// stops at 7, giving 10, 9, 8, 7, and a price below all levels is inserted before the
			// header, at the end.
			CNode<NativeQuote> marker = quotes.next();
			while (marker.isNotHeader() && price < marker.value.price) {
				marker = marker.next();
			}
			if (marker.isNotHeader() && marker.value.price == price) {
				marker.value.amount = amount;
			} else {
				marker.addBefore(new NativeQuote(amount, price));
			}
		}

		@Override
		public boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker ticker) {
			float tickerPrice = ticker.getPrice();
			// A trade at an existing bid level reduces it, e.g. level 9×5 and ticker 9×3 leave
			// 9×2, while an equal amount removes the level. A larger amount or an unmatched price
			// changes nothing, and the result is true in every case.
			CNode<NativeQuote> marker = quotes.next();
			while (marker.isNotHeader() && tickerPrice < marker.value.price) {
				marker = marker.next();
			}
			if (marker.isNotHeader() && marker.value.price == tickerPrice) {
				NativeQuote nQuote = marker.value;
				int tickerAmount = ticker.getAmount();
				if (nQuote.amount == tickerAmount) {
					marker.remove();
				} else if (nQuote.amount > tickerAmount) {
					nQuote.amount -= tickerAmount;
				}
			}
			return true;
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven) {
			// Forwards to the bid-side listener method with the arguments unchanged.
			listeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven);
		}
	}

	// === Ask ============================================================================================

	public static class TTAskWrapper extends TTBidAskWrapper {
		TTAskWrapper() {
			super("Ask");
		}

		@Override
		public void addOrUpdateQuote(int amount, float price, CHeader<NativeQuote> quotes) {
			// Mirrors the bid case in ascending order, e.g. asks 11, 12, 14 plus 13 stops at 14,
			// giving 11, 12, 13, 14.
			CNode<NativeQuote> marker = quotes.next();
			while (marker.isNotHeader() && price > marker.value.price) {
				marker = marker.next();
			}
			if (marker.isNotHeader() && marker.value.price == price) {
				marker.value.amount = amount;
			} else {
				marker.addBefore(new NativeQuote(amount, price));
			}
		}

		@Override
		public boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker ticker) {
			float tickerPrice = ticker.getPrice();
			// Same consumption rule as the bid side, with the search running upward through
			// ascending prices.
			CNode<NativeQuote> marker = quotes.next();
			while (marker.isNotHeader() && tickerPrice > marker.value.price) {
				marker = marker.next();
			}
			if (marker.isNotHeader() && marker.value.price == tickerPrice) {
				NativeQuote nQuote = marker.value;
				int tickerAmount = ticker.getAmount();
				if (nQuote.amount == tickerAmount) {
					marker.remove();
				} else if (nQuote.amount > tickerAmount) {
					nQuote.amount -= tickerAmount;
				}
			}
			return true;
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven) {
			listeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven);
		}
	}
}
