/*
 * Keeps one side of a book as a linked list of NativeQuote nodes under a CHeader. The bid subclass
 * sorts from high to low and the ask subclass from low to high, and each is shared as the
 * singleton bidWrapper or askWrapper. Quotes can be placed by price, which also reports whether
 * the new price meets or crosses the opposite side's top. They can also be inserted, updated or
 * removed by 1-based level. dispatchRawChange routes a change to the listener callback for the
 * matching side.
 */
package com.dorrovan.mmm.api.nlx.marketdata;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

/**
 * 
 * @deprecated OBSOLETE
 *
 */
@Deprecated
public abstract class NLXBidAskWrapper {

	public static final NLXBidAskWrapper bidWrapper = new NLXBidWrapper();
	public static final NLXBidAskWrapper askWrapper = new NLXAskWrapper();
	
	private final String name;
	
	NLXBidAskWrapper(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
		
	protected abstract boolean checkOppositeAffected(float price, CHeader<NativeQuote> oppositeQuotes);

	public abstract boolean addQuote(int amount, float price, CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes);
	
	/**
	 * Walks to the node just above level priceLevel, padding with empty (0, 0.0) quotes when the
	 * list is shorter, then inserts there so existing quotes shift down. For example, priceLevel 3
	 * on a one-quote list adds one empty quote and the new quote becomes third. A priceLevel of 1
	 * or less inserts at the top.
	 */
	public void addQuote(int amount, float price, int priceLevel, CHeader<NativeQuote> quotes) {
		CNode<NativeQuote> node = quotes;
		for(int counter = 1; counter < priceLevel; ++counter) {
			if (node.next().isHeader()) {
				node.addAfter(new NativeQuote(0, 0.0F));
			}
			node = node.next();
		}
		node.addAfter(new NativeQuote(amount, price));
	}
	
	/**
	 * The level is 1-based; a level past the last quote leaves the list unchanged.
	 */
	public void updateQuote(int amount, float price, int priceLevel, CHeader<NativeQuote> quotes) {
		int counter = 0;		
		for(CNode<NativeQuote> node = quotes.next(); node.isNotHeader(); node = node.next()) {
			++counter;
			if(counter == priceLevel){
				node.value.price = price;
				node.value.amount = amount;
				break;
			}
		}
	}
	
	/**
	 * Uses the same 1-based walk as updateQuote; an out-of-range level removes nothing.
	 */
	public final void removeQuote(int priceLevel, CHeader<NativeQuote> quotes) {
		int counter = 0;
		for(CNode<NativeQuote> node = quotes.next(); node.isNotHeader(); node = node.next()) {
			++counter;
			if(counter == priceLevel){
				node.remove();
				break;
			}
		}
	}
	
	public abstract void dispatchRawChange(RawBidAskChangeListeners changeListeners, Tradable tradable, BarakTimestamp timestamp,
										   NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied);
	
	public static class NLXBidWrapper extends NLXBidAskWrapper {
		
		NLXBidWrapper() {
			super("Bid");
		}
		
		@Override
		public boolean addQuote(int amount, float price, CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes) {
			CNode<NativeQuote> marker;
			// Stops at the first level priced at or below the new bid, keeping the list in
			// descending order; if none qualifies the marker ends on the header.
			for(marker = quotes.next(); marker.isNotHeader(); marker = marker.next()) {
				if (price >= marker.value.price) {
					break;
				}
			}
			
			// An equal price replaces that level's amount instead of adding a second node at the
			// same price.
			if(marker.isNotHeader() && marker.value.price == price) {
				marker.value.amount = amount;
			} else {
				marker.addBefore(new NativeQuote(amount, price));
			}
			
			return checkOppositeAffected(price, oppositeQuotes);
		}
		
		@Override
		protected boolean checkOppositeAffected(float price, CHeader<NativeQuote> oppositeQuotes) {
			CNode<NativeQuote> oppositeTopNode = oppositeQuotes.next();
			// True when the best ask is at or below the new bid, for example a best ask of 10.5
			// and a bid of 10.5; an empty opposite side gives false.
			return oppositeTopNode.isNotHeader() && oppositeTopNode.value.price <= price;  
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners changeListeners, Tradable tradable, BarakTimestamp timestamp,
				NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
			changeListeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
		}
	}
	
	public static class NLXAskWrapper extends NLXBidAskWrapper {
		
		NLXAskWrapper() {
			super("Ask");
		}

		@Override
		public boolean addQuote(int amount, float price, CHeader<NativeQuote> quotes, CHeader<NativeQuote> oppositeQuotes) {
			CNode<NativeQuote> marker;

			// Mirrors the bid side: stops at the first level priced at or above the new ask,
			// keeping the list in ascending order.
			for(marker = quotes.next(); marker.isNotHeader(); marker = marker.next()) {
				if (price <= marker.value.price) {
					break;
				}
			}
			
			if(marker.isNotHeader() && marker.value.price == price) {
				marker.value.amount = amount;
			} else {
				marker.addBefore(new NativeQuote(amount, price));
			}
			
			return checkOppositeAffected(price, oppositeQuotes);
		}
		
		@Override
		protected boolean checkOppositeAffected(float price, CHeader<NativeQuote> oppositeQuotes) {
			CNode<NativeQuote> oppositeTopNode = oppositeQuotes.next();
			// True when the best bid is at or above the new ask; an empty opposite side gives
			// false.
			return oppositeTopNode.isNotHeader() && oppositeTopNode.value.price >= price;  
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners changeListeners, Tradable tradable, BarakTimestamp timestamp,
				NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean tickerDriven, boolean implied) {
			changeListeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, tickerDriven, implied);
		}

	}
	
}
