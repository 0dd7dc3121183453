/*
 * Keeps the bid and ask sides of a tradable's order book behind one shared handler, so a caller
 * picks a side from a BuySell value and then adds, removes, reflects and dispatches price levels
 * without branching on the side itself. Each subclass works on its side's aux full order book, a
 * price-sorted list of levels that each hold orders by id: bids run from the highest price down
 * and asks from the lowest up. The reflect methods hand nQuotes or auxQuotesCopy to that side's
 * reflect call, and dispatchRawChange passes both of those views to the listeners.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.parsers;

import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.apache.log4j.Logger;

public abstract class OmnetBidAskWrapper {

	private static final Logger log = Logger.getLogger(OmnetBidAskWrapper.class);

	/**
	 * Two shared instances serve every tradable; they hold only their name, so all book state
	 * lives in the Tradable passed to each call.
	 */
	public static final OmnetBidAskWrapper bidWrapper = new OmnetBidWrapper();
	public static final OmnetBidAskWrapper askWrapper = new OmnetAskWrapper();
	
	/**
	 * A buy side maps to the bid wrapper and any other side to the ask wrapper.
	 */
	public static OmnetBidAskWrapper getWrapper(BuySell buySell)
	{
		return buySell.isBuy() ? bidWrapper : askWrapper;
	}

	private final String name;
	
	OmnetBidAskWrapper(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}

	public abstract boolean addOrUpdateQuote(long orderId, int amount, float price, Tradable series);
	
	public abstract void removeQuote(float price, long orderId, Tradable series);

	public abstract void dispatchRawChange(RawBidAskChangeListeners listenersCollection, Tradable series, BarakTimestamp time, boolean aux);
	
	public abstract void reflectFullOrderBookToNQuotes(Tradable series);
	
	public abstract void reflectFullOrderBookToNQuotesCopy(Tradable series);
	
	public static class OmnetBidWrapper extends OmnetBidAskWrapper {

		OmnetBidWrapper()
		{
			super("Bid");
		}
		
		@Override
		public boolean addOrUpdateQuote(long orderId, int amount, float price, Tradable series) {

			// Walks the bid levels, kept from highest price to lowest, and stops at the first
			// level whose price is not above the new one; with levels 10.5, 10.0, 9.5 and a price
			// of 10.2 the walk stops at 10.0.
			CNode<OrderBasedNativeQuote<Long>> node = series.getBids().auxFullOrderBook.next();

			while (node.isNotHeader() && price < node.value.price) {
				node = node.next();
			}

			// An exact float match adds or updates the order in the existing level; otherwise a
			// new level goes before the stop node, so 10.2 lands between 10.5 and 10.0, and when
			// the walk reaches the header the level goes after every existing level.
			if (node.isNotHeader() && node.value.price == price) {
				node.value.addOrUpdateOrder(orderId, amount);

			} else {
				OrderBasedNativeQuote<Long> nativeQuote = new OrderBasedNativeQuote<>(price);
				nativeQuote.addOrUpdateOrder(orderId, amount);
				node.addBefore(nativeQuote);
			}

			
			// Always reports success; nothing in this method returns false.
			return true;
		}

		@Override
		public void removeQuote(float price, long orderId, Tradable series) {
			// Scans the bid levels for an exact float match on price; if none matches, nothing is
			// changed or logged.
			CNode<OrderBasedNativeQuote<Long>> node = series.getBids().auxFullOrderBook.next();

			while (node.isNotHeader()) {
				if (price == node.value.price) {
					boolean result = node.value.deleteOrder(orderId);
					// The level is dropped once its total amount reaches zero, even when
					// deleteOrder reported failure, so empty levels do not stay in the book.
					if (node.value.amount == 0) {
						node.remove();
					}
					
					if (!result) {
						log.error("Bid Order not deleted for tradable " + series.getId() + " order id: " + orderId + " price: " + price);
					}

					// Only the first level with this price is touched, since addOrUpdateQuote
					// never creates two levels with the same price.
					return;
				}

				node = node.next();
			}
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listenersCollection, Tradable series, BarakTimestamp time, boolean aux) {
			// Passes both the nQuotes and auxQuotesCopy views of the bid side; the fifth argument
			// is always false here and aux is forwarded as given.
			listenersCollection.bidChanged(series, time, series.getBids().nQuotes, series.getBids().auxQuotesCopy, false, aux);
		}

		@Override
		public void reflectFullOrderBookToNQuotes(Tradable series) {
			
			// Reflects the bid full book into nQuotes here and into auxQuotesCopy in the Copy
			// variant below.
			series.getBids().reflectFullOrderBookToNQuotes(series.getBids().nQuotes);
		}

		@Override
		public void reflectFullOrderBookToNQuotesCopy(Tradable series) {

			series.getBids().reflectFullOrderBookToNQuotes(series.getBids().auxQuotesCopy);
		}
	}
	
	public static class OmnetAskWrapper extends OmnetBidAskWrapper {

		OmnetAskWrapper()
		{
			super("Ask");
		}
		
		@Override
		public boolean addOrUpdateQuote(long orderId, int amount, float price, Tradable series) {

			// Mirror of the bid walk for asks, kept from lowest price up: with levels 10.0, 10.5,
			// 11.0 a price of 10.2 passes 10.0 and stops at 10.5, where a new level is inserted
			// before it.
			CNode<OrderBasedNativeQuote<Long>> node = series.getAsks().auxFullOrderBook.next();

			while (node.isNotHeader() && price > node.value.price) {
				node = node.next();
			}

			if (node.isNotHeader() && node.value.price == price) {
				node.value.addOrUpdateOrder(orderId, amount);

			} else {
				OrderBasedNativeQuote<Long> nativeQuote = new OrderBasedNativeQuote<>(price);
				nativeQuote.addOrUpdateOrder(orderId, amount);
				node.addBefore(nativeQuote);
			}
			

			return true;
		}

		@Override
		public void removeQuote(float price, long orderId, Tradable series) {
			// Same exact-price scan and empty-level removal as the bid side, applied to the ask
			// book.
			CNode<OrderBasedNativeQuote<Long>> node = series.getAsks().auxFullOrderBook.next();
			

			while (node.isNotHeader()) {
				if (price == node.value.price) {
					boolean result = node.value.deleteOrder(orderId);
					if (node.value.amount == 0) {
						node.remove();
					}

					if (!result) {
						log.error("Ask Order not deleted for tradable " + series.getId() + " order id: " + orderId + " price: " + price);
					}

					return;
				}

				node = node.next();
			}
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners listenersCollection, Tradable series, BarakTimestamp time, boolean aux) {
			// Same arguments as the bid dispatch, drawn from the ask side and sent to askChanged.
			listenersCollection.askChanged(series, time, series.getAsks().nQuotes, series.getAsks().auxQuotesCopy, false, aux);
		}

		@Override
		public void reflectFullOrderBookToNQuotes(Tradable series) {
			series.getAsks().reflectFullOrderBookToNQuotes(series.getAsks().nQuotes);
		}

		@Override
		public void reflectFullOrderBookToNQuotesCopy(Tradable series) {
			series.getAsks().reflectFullOrderBookToNQuotes(series.getAsks().auxQuotesCopy);
		}
	}
}
