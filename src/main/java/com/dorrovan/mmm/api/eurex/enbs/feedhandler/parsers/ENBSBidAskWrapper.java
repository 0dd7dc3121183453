package com.dorrovan.mmm.api.eurex.enbs.feedhandler.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

/**
 * Holds the side-specific book rules; bids are kept sorted by descending price and asks by
 * ascending price, so the best quote is always first after the header.
 */
public abstract class ENBSBidAskWrapper {
	/**
	 * Both wrappers are stateless apart from their name, so one shared instance per side serves
	 * every tradable.
	 */
	public static final ENBSBidWrapper bidWrapper = new ENBSBidWrapper();
	public static final ENBSAskWrapper askWrapper = new ENBSAskWrapper();
	
	private final String name;
	
	ENBSBidAskWrapper(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	public abstract boolean addOrUpdateQuote(int amount, float price, CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes);
	public abstract boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker ticker);
	
	/**
	 * Removes only the first node whose price matches exactly; an unknown price leaves the book
	 * unchanged.
	 */
	public final void removeQuote(float price, CHeader<NativeQuote> quotes) {
		for (CNode<NativeQuote> node = quotes.next(); node.isNotHeader(); node = node.next()) {
			if (price == node.value.price) {
				node.remove();
				break;
			}
		}
	}
	
	/**
	 * levelIndex is 0-based, so levelIndex 1 keeps the first two levels and removes everything
	 * after them; a negative index keeps nothing.
	 */
	public final void removeQuotesFrom(int levelIndex, CHeader<NativeQuote> quotes) {
		//skip quotes up to and including 'levelIndex'
		CNode<NativeQuote> currNode = quotes.next();
		// Stops early at the header, so an index past the end removes nothing.
		for (int i = 0; currNode.isNotHeader() && i <= levelIndex; i++, currNode = currNode.next());
		
		for (; currNode.isNotHeader(); currNode = currNode.next()) {
			currNode.remove();
		}
	}
	
	/**
	 * Removes levels 0 through levelIndex, e.g. levelIndex 1 removes the top two levels; a
	 * negative index removes nothing.
	 */
	public final void removeQuotesThrough(int levelIndex, CHeader<NativeQuote> quotes) {
		CNode<NativeQuote> currNode = quotes.next();
		// currNode.next() is called after currNode.remove(), so this loop relies on a removed node
		// still linking to its successor.
		for (int i = 0; currNode.isNotHeader() && i <= levelIndex; i++, currNode = currNode.next()) {
			currNode.remove();
		}
	}
	
	public abstract void dispatchRawChange(final RawBidAskChangeListeners l, final Tradable t, final BarakTimestamp bt, final NativeQuote[] oldNQuotes, final NativeQuote[] newNQuotes, final boolean tickerDriven);
	
	public static class ENBSBidWrapper extends ENBSBidAskWrapper {
		ENBSBidWrapper() {
			super("Bid");
		}
		
		@Override
		public boolean addOrUpdateQuote(int amount, float price, CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes) {
			//Add the bid(existing quotes remain untouched)
			CNode<NativeQuote> marker;
			// Walks past higher bids; the loop stops at the first bid priced at or below the new
			// one, or at the header.
			for (marker = quotes.next();
				marker.isNotHeader() && price < marker.value.price;
				marker = marker.next());
			
			// Exact float comparison: the price must equal the stored price bit for bit to count
			// as an update.
			if (marker.isNotHeader() && marker.value.price == price) {
				//Found the quote(same price). This is an update - change the current quote's amount
				marker.value.amount = amount;
			} else {
				//Didnt find an existing quote with the same price - create a new one
				marker.addBefore(new NativeQuote(amount, price));
			}
			
			//Remove conflicting opposite quotes(asks priced at or below the new bid)
			CNode<NativeQuote> oppositeTopNode = oppositeQuotes.next();
			// Checked before the removal loop, because only the top ask decides whether the
			// opposite side changed.
			final boolean oppositeChanged =  oppositeTopNode.isNotHeader() && oppositeTopNode.value.price <= price;
			
			// Asks are ascending, so every crossed ask sits at the front, and the loop can stop at
			// the first ask above the bid.
			for (CNode<NativeQuote> node = oppositeQuotes.next(); node.isNotHeader() && node.value.price <= price; node = node.next()) {
				node.remove();
			}
			
			return oppositeChanged;
		}
		
		@Override
		public boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker ticker) {
			float tickerPrice = ticker.getPrice();
			
			/*
			 * Try to find the quote with the ticker's price.
			 * If the quote is found we decrease its amount by the ticker's amount. If the amounts are equal, we remove that quote from the list.
			 */
			CNode<NativeQuote> marker;
			// Same descending walk as addOrUpdateQuote; a ticker price between levels finds no
			// match and leaves the book unchanged.
			for (marker = quotes.next();
					marker.isNotHeader() && tickerPrice < marker.value.price;
					marker = marker.next());
			
			if (marker.isNotHeader() && marker.value.price == tickerPrice) {
				NativeQuote nQuote = marker.value;
				int tickerAmount = ticker.getAmount();
				if (nQuote.amount == tickerAmount) {
					//The ticker consumed the whole quote
					marker.remove();
				} else if (nQuote.amount > tickerAmount) {
					//The ticker consumed part of the quote
					nQuote.amount -= tickerAmount;
				}
				//Otherwise the ticker is bigger than the quote - leave the book as it is
			}
			
			// Always true, whether or not a quote was found or changed.
			return true;
		}
		
		@Override
		public void dispatchRawChange(final RawBidAskChangeListeners l, final Tradable t, final BarakTimestamp bt, final NativeQuote[] oldNQuotes, final NativeQuote[] newNQuotes, final boolean tickerDriven) {
			l.bidChanged(t, bt, oldNQuotes, newNQuotes, tickerDriven);
		}
		
	}
	
	public static class ENBSAskWrapper extends ENBSBidAskWrapper {
		ENBSAskWrapper() {
			super("Ask");
		}
		
		@Override
		public boolean addOrUpdateQuote(int amount, float price, CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes) {
			//Add the ask(existing quotes remain untouched)
			CNode<NativeQuote> marker;
			// Walks past lower asks; the loop stops at the first ask priced at or above the new
			// one, or at the header.
			for (marker = quotes.next();
				marker.isNotHeader() && price > marker.value.price;
				marker = marker.next());
			
			if (marker.isNotHeader() && marker.value.price == price) {
				//Found the quote(same price). This is an update - change the current quote's amount
				marker.value.amount = amount;
			} else {
				//Didnt find an existing quote with the same price - create a new one
				marker.addBefore(new NativeQuote(amount, price));
			}
			
			//Remove conflicting opposite quotes(bids priced at or above the new ask)
			CNode<NativeQuote> oppositeTopNode = oppositeQuotes.next();
			// Evaluated before the removal loop so the crossing is detected while the top bid is
			// still present.
			final boolean oppositeChanged = oppositeTopNode.isNotHeader() && oppositeTopNode.value.price >= price;
			
			// Bids are descending, so every bid at or above the new ask is at the front of the
			// list.
			for (CNode<NativeQuote> node = oppositeQuotes.next(); node.isNotHeader() && node.value.price >= price; node = node.next()) {
				node.remove();
			}
			
			return oppositeChanged;
		}
		
		@Override
		public boolean assimilateTicker(CHeader<NativeQuote> quotes, Ticker ticker) {
			float tickerPrice = ticker.getPrice();
			
			/*
			 * Try to find the quote with the ticker's price.
			 * If the quote is found we decrease its amount by the ticker's amount. If the amounts are equal, we remove that quote from the list.
			 */
			CNode<NativeQuote> marker;
			for (marker = quotes.next();
					marker.isNotHeader() && tickerPrice > marker.value.price;
					marker = marker.next());
			
			if (marker.isNotHeader() && marker.value.price == tickerPrice) {
				NativeQuote nQuote = marker.value;
				int tickerAmount = ticker.getAmount();
				if (nQuote.amount == tickerAmount) {
					//The ticker consumed the whole quote
					marker.remove();
				} else if (nQuote.amount > tickerAmount) {
					//The ticker consumed part of the quote
					nQuote.amount -= tickerAmount;
				}
				//Otherwise the ticker is bigger than the quote - leave the book as it is
			}
			
			// Always true, whether or not a quote was found or changed.
			return true;
		}
		
		@Override
		public void dispatchRawChange(final RawBidAskChangeListeners l, final Tradable t, final BarakTimestamp bt, final NativeQuote[] oldNQuotes, final NativeQuote[] newNQuotes, final boolean tickerDriven) {
			l.askChanged(t, bt, oldNQuotes, newNQuotes, tickerDriven);
		}
		
	}
}
