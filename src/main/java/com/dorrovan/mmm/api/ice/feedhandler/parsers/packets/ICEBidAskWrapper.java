/*
 * Keeps two kinds of bid or ask book up to date. updateQuotes edits a price-level book by
 * one-based level number on New, Change and Delete actions. The remaining public methods keep a
 * full order book: allOrders maps each order id to its quote, and auxFullOrderBook holds one
 * aggregated node per price. ICEBidWrapper keeps its full-order book sorted high to low and sends
 * changes to bidChanged. ICEAskWrapper sorts low to high and sends to askChanged.
 * updateWithFODTrade records a partial fill in partialFillQuote, and matchFODTradeVSFirstLayer
 * later uses up that recorded fill.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.packets;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedSource;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEUpdateType;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Map;

import org.apache.log4j.Logger;

@Deprecated
public abstract class ICEBidAskWrapper {
	/**
	 * The choice is made once, when the class is initialised, so ICEProperties must already hold
	 * its feed source by then. A Manager feed source gets the tolerant variants.
	 */
	public static final ICEBidAskWrapper bidWrapper = FeedSource.Manager.equals(ICEProperties.instance.getFeedSource()) ?
		new ICETolerantBidAskWrapper.ICETolerantBidWrapper() : new ICEBidWrapper(); 
	public static final ICEBidAskWrapper askWrapper = FeedSource.Manager.equals(ICEProperties.instance.getFeedSource()) ?
		new ICETolerantBidAskWrapper.ICETolerantAskWrapper() : new ICEAskWrapper();
	
	protected Logger log = Logger.getLogger(ICEBidAskWrapper.class);
	
	protected final int MAX_DEPTH = 5;
	
	protected final String name;
	
	/**
	 * There is one slot per wrapper instance. Because the wrappers are static singletons, this
	 * slot is shared by every Quotes and tradable passed in.
	 */
	protected NativeQuote partialFillQuote = null;
	
	ICEBidAskWrapper(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	/**
	 * Levels are one-based. Each action walks from the top until it reaches the requested level or
	 * the header.
	 */
	public void updateQuotes(Tradable tradable, float price, int amount, int orders, int level, ICEUpdateType action, 
			CHeader<NativeQuote> quotes, boolean tolerantParsing) {
		String tradableName = tradable.getName();
		CNode<NativeQuote> marker = quotes.next();
		int count = 1;
		String msg = null;
		
		switch (action) {
		
		case New:
			// level 3 -> go to the 3rd element, or stop at the header if there are no additional levels left 
			for (; marker.isNotHeader() && level > count; marker = marker.next(), count++);
			
			if (level == count) {
				marker.addBefore(new NativeQuote(amount, price, orders));
				// New shifts lower levels down, so the deepest level is dropped once the book is
				// deeper than MAX_DEPTH.
				if (quotes.size > MAX_DEPTH) quotes.prev().remove();
			} else {
				msg = new StringBuilder().append("ICE ").append(tradableName).append(" assimilate ").append(name).
						append(" order: type ").append(action.name()).append(" level ").append(level).
						append(" price ").append(price).append(" amount ").append(amount).
						append(", book is not deep enough (").append(count-1).append(")").toString();
				// Suppose the book has 2 levels and level is 4. Count ends at 3, so one
				// placeholder is added, followed by the real quote.
				if (tolerantParsing) {
					addLayerAfterEmptyLayers(level, amount, price, orders, marker, count);
				}
			}
			break;

		case Change:
			marker = quotes.next();
			count = 1;
			for (; marker.isNotHeader() && level > count; marker = marker.next(), count++);
			
			// Change only edits an existing node. Hitting the header means the level is past the
			// end of the book.
			if (marker.isHeader() || level != count) {
				msg = new StringBuilder().append("ICE ").append(tradableName).append(" assimilate ").append(name).
						append(" order: type ").append(action.name()).append(" level ").append(level).
						append(" price ").append(price).append(" amount ").append(amount).
						append(", book is not deep enough (").append(count-1).append(")").toString();
				if (tolerantParsing) {
					addLayerAfterEmptyLayers(level, amount, price, orders, marker, count);
				}				
			} else if (marker.value.price == price) {
				marker.value.amount = amount;
				marker.value.orders = orders;
			} else {
				msg = new StringBuilder().append("ICE ").append(tradableName).append(" assimilate ").append(name).
				append(" order: type ").append(action.name()).append(" level ").append(level).
				append(" price ").append(price).append(" amount ").append(amount).
				append(", price ").append(marker.value.price).append(" is different from expected ").append(price).toString();
				marker.value.price = price;
				marker.value.amount = amount;
				marker.value.orders = orders;
			}
			break;

		case Delete:
			marker = quotes.next();
			count = 1;
			for (; marker.isNotHeader() && level > count; marker = marker.next(), count++);
			
			// Delete never adds placeholders, even when tolerantParsing is set.
			if (marker.isNotHeader() && level == count) {
				marker.remove();
			} else {
				msg = new StringBuilder().append("ICE ").append(tradableName).append(" assimilate ").append(name).
						append(" order: type ").append(action.name()).append(" layer ").append(level).
						append(" price ").append(price).append(" amount ").append(amount).
						append(", book is not deep enough (").append(count-1).append(")").toString();
				
			}
			break;
		default:
			msg = new StringBuilder().append("ICE ").append(tradableName).append(" assimilate ").append(name).
			append(" order: illegal type ").append(action.name()).toString();
		}
		
		// One message is built at most per call. Non-tolerant parsing shows it to the user, and
		// tolerant parsing only logs it.
		if (msg != null) {
			// if non-tolerant parsing, prompt user with an error. Otherwise print as warning.
			if (!tolerantParsing) PlatformUIUtils.reportErrorMsg(msg);
			else log.warn(msg);
		}
	}
	
	public abstract void dispatchRawChange(RawBidAskChangeListeners rawChangeListeners, Tradable tradable,
			BarakTimestamp timestamp, NativeQuote[] quotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied);
	
	/**
	 * Conditions: new order for new price, or old order for new price
	 */
	public boolean addModifyFODQuotes(float price, int amount, final long orderId, Quotes quotes, final long orderEntryDateTime,
			final int sequenceWithinMillis) {
		
		// an order on the top price level with the same entry time and sequence gets its order id replaced
		CNode<OrderBasedNativeQuote<Long>> marker = quotes.auxFullOrderBook.next();
		// Only the best price level is checked for an order with the same entry time and sequence
		// within the millisecond.
		if (marker.isNotHeader() && marker.value.price == price) {
			ICEOrderBasedNativeQuote iceNativeQuote = (ICEOrderBasedNativeQuote)marker.value;
			Long prevOrderId = iceNativeQuote.getSameOrderId(orderEntryDateTime, sequenceWithinMillis);
			if (prevOrderId != null) {
				boolean tradeable;
				// order id was replaced and amount was changed
				if (iceNativeQuote.replaceOrderId(prevOrderId, orderId, amount, quotes)) {
					log.info("ICE warn - order id replaced after trade and amount changed, orderId="+orderId+", prevOrderId="+prevOrderId);
					tradeable = true;
				} else {
					log.info("ICE info - order id replaced after trade successfully, orderId="+orderId+", prevOrderId="+prevOrderId);
					tradeable = false;
				}
				
				return tradeable;
			}
		}
		
		// A move to a new price first takes the order out of its old level. Both branches then add
		// or update the order at the new price and replace its map entry.
		if (quotes.allOrders.containsKey(orderId)) {
			NativeQuote quote = quotes.allOrders.get(orderId);
			if (price != quote.price) {
				removeFODQuoteInner(orderId, quotes.auxFullOrderBook, quote.price);
			}
			addOrUpdateFODQuote(orderId, amount, price, quotes.auxFullOrderBook, quotes.allOrders, orderEntryDateTime, sequenceWithinMillis);
		} else {
			addOrUpdateFODQuote(orderId, amount, price, quotes.auxFullOrderBook, quotes.allOrders, orderEntryDateTime, sequenceWithinMillis);
		}
		
		return true;
	}
	
	/**
	 * This returns false when the id is unknown, or when no level at the stored price holds the
	 * order.
	 */
	public final boolean removeFODQuote(long orderId, Quotes quotes) {
		if (quotes.allOrders.containsKey(orderId)) {
			NativeQuote quoteToRemove = quotes.allOrders.remove(orderId);
			return removeFODQuoteInner(orderId, quotes.auxFullOrderBook, quoteToRemove.price);
		}
		else return false;
	}
	
	/**
	 * The traded amount is compared with the resting amount. Take a resting order of 10: a trade
	 * of 10 gives REMOVED, a trade of 4 gives PARTIAL, and a trade of 12 gives LARGER. In every
	 * case the order is fully removed from both structures. If no level at its price is found,
	 * NOT_FOUND is returned after the map entry has already been removed.
	 */
	public final TradeState updateWithFODTrade(long orderId, int amount, Quotes quotes) {
		if (quotes.allOrders.containsKey(orderId)) {
			NativeQuote tradeOrder = quotes.allOrders.get(orderId);
			if (tradeOrder.amount == amount) {
				NativeQuote quoteToRemove = quotes.allOrders.remove(orderId);
				if (removeFODQuoteInner(orderId, quotes.auxFullOrderBook, quoteToRemove.price)) return TradeState.REMOVED;
			} else if (tradeOrder.amount > amount) {
				NativeQuote quoteToRemove = quotes.allOrders.remove(orderId);
				log.info("Partial fill for order "+orderId+" with amount " + amount + " out of " + quoteToRemove.amount);
				if (removeFODQuoteInner(orderId, quotes.auxFullOrderBook, quoteToRemove.price)) {
					// The removed quote is kept so that later trades at its price can be matched
					// against it.
					partialFillQuote = quoteToRemove;
					return TradeState.PARTIAL;
				}
			} else {
				NativeQuote quoteToRemove = quotes.allOrders.remove(orderId);
				if (removeFODQuoteInner(orderId, quotes.auxFullOrderBook, quoteToRemove.price)) return TradeState.LARGER;
			}
		}

		return TradeState.NOT_FOUND;
	}
	
	public enum TradeState {REMOVED, PARTIAL, NOT_FOUND, LARGER}
	
	/**
	 * This consumes the recorded partial fill. Take a remaining amount of 6 at the same price: a
	 * trade of 4 leaves 2 and returns PARTIAL, and a trade of 6 clears the slot and returns
	 * REMOVED. A different price or a larger amount returns NOT_FOUND and leaves the slot
	 * unchanged.
	 */
	public TradeState matchFODTradeVSFirstLayer(int amount, float price, Quotes quotes) {
		log.info("Trying to match trade with partially filled order");
		if (partialFillQuote != null && price == partialFillQuote.price && partialFillQuote.amount >= amount) {
			partialFillQuote.amount -= amount;
			if (partialFillQuote.amount == 0) {
				partialFillQuote = null;
				return TradeState.REMOVED;
			}
			log.info("Removing amount from partially filled trade id");
			return TradeState.PARTIAL;
		}
		return TradeState.NOT_FOUND;
	}

	/**
	 * This scans from the top and acts only on the first level with a matching price. A level
	 * whose aggregated amount drops to 0 is unlinked. The result is that of deleteOrder, or false
	 * if no level matches.
	 */
	protected boolean removeFODQuoteInner(long orderId, CHeader<OrderBasedNativeQuote<Long>> quotes, float price) {
		for (CNode<OrderBasedNativeQuote<Long>> node = quotes.next(); node.isNotHeader(); node = node.next()) {
			if (price == node.value.price) {
				boolean orderDeleted = node.value.deleteOrder(orderId);
				if (node.value.amount == 0) node.remove();
				return orderDeleted;
			}
		}
		return false;
	}

	protected abstract void addOrUpdateFODQuote(long orderId, int amount, float price,
			CHeader<OrderBasedNativeQuote<Long>> auxOrderBook, Map<Long, NativeQuote> allOrders,
			long orderEntryDateTime, int sequenceWithinMillis);
	
	/**
	 * This inserts layer minus count placeholder levels, each with amount 0, price 0 and orders
	 * -1, then inserts the real quote, all before marker. This path does not apply the MAX_DEPTH
	 * trim.
	 */
	private void addLayerAfterEmptyLayers(int layer, int amount, float price, int orders, CNode<NativeQuote> marker, int count) {
		int layersToAdd = layer-count;
		for (int i = 0 ; i < layersToAdd; i++) marker.addBefore(new NativeQuote(0, 0, -1));
		marker.addBefore(new NativeQuote(amount, price, orders));
	}
	
	public static class ICEBidWrapper extends ICEBidAskWrapper {
		ICEBidWrapper() {
			super("Bid");
		}
		
		@Override
		public void dispatchRawChange(RawBidAskChangeListeners rawChangeListeners, Tradable tradable,
				BarakTimestamp timestamp, NativeQuote[] quotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
			rawChangeListeners.bidChanged(tradable, timestamp, quotes, newQuotes, tickerDriven, implied);
		}
		
		@Override
		protected void addOrUpdateFODQuote(long orderId, int amount, float price,
				CHeader<OrderBasedNativeQuote<Long>> auxOrderBook, Map<Long, NativeQuote> allOrders,
				long orderEntryDateTime, int sequenceWithinMillis) {
			CNode<OrderBasedNativeQuote<Long>> marker = auxOrderBook.next();
			// The walk skips higher prices, so the book stays in descending order. Inserting 99
			// into levels 101, 100, 98 stops at 98, giving 101, 100, 99, 98.
			for (; marker.isNotHeader() && price < marker.value.price; marker = marker.next());
			NativeQuote newNativeQuote;
			if (marker.isNotHeader() && marker.value.price == price) {
				newNativeQuote = ((ICEOrderBasedNativeQuote)marker.value).addOrUpdateOrder(orderId, amount, orderEntryDateTime, sequenceWithinMillis);
			} else {
				ICEOrderBasedNativeQuote nativeQuote = new ICEOrderBasedNativeQuote(price);
				newNativeQuote = nativeQuote.addOrUpdateOrder(orderId, amount, orderEntryDateTime, sequenceWithinMillis);
				marker.addBefore(nativeQuote);
			}
			// The map holds the quote returned by addOrUpdateOrder, which may differ from the
			// level node.
			allOrders.put(orderId, newNativeQuote);
		}
	}
	
	public static class ICEAskWrapper extends ICEBidAskWrapper {
		ICEAskWrapper() {
			super("Ask");
		}
		
		@Override
		public void dispatchRawChange(RawBidAskChangeListeners rawChangeListeners, Tradable tradable,
				BarakTimestamp timestamp, NativeQuote[] quotes, NativeQuote[] newQuotes, boolean tickerDriven, boolean implied) {
			rawChangeListeners.askChanged(tradable, timestamp, quotes, newQuotes, tickerDriven, implied);
		}
		
		@Override
		protected void addOrUpdateFODQuote(long orderId, int amount, float price,
				CHeader<OrderBasedNativeQuote<Long>> auxOrderBook, Map<Long, NativeQuote> allOrders,
				long orderEntryDateTime, int sequenceWithinMillis) {
			CNode<OrderBasedNativeQuote<Long>> marker = auxOrderBook.next();
			// The walk skips lower prices, so the book stays in ascending order. Inserting 99 into
			// levels 97, 98, 100 stops at 100 and places 99 before it.
			for (; marker.isNotHeader() && price > marker.value.price; marker = marker.next());
			NativeQuote newNativeQuote;
			if (marker.isNotHeader() && marker.value.price == price) {
				newNativeQuote = ((ICEOrderBasedNativeQuote)marker.value).addOrUpdateOrder(orderId, amount, orderEntryDateTime, sequenceWithinMillis);
			} else {
				ICEOrderBasedNativeQuote nativeQuote = new ICEOrderBasedNativeQuote(price);
				newNativeQuote = nativeQuote.addOrUpdateOrder(orderId, amount, orderEntryDateTime, sequenceWithinMillis);
				marker.addBefore(nativeQuote);
			}
			allOrders.put(orderId, newNativeQuote);
		}
	}
}
