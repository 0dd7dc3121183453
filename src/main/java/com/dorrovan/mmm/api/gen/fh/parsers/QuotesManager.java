/*
 * Keeps each tradable's bid and ask books in step with a market feed and turns trades into
 * tickers. Updates arrive either per order, held in the order-based full book with id indexes, or
 * per price layer, held in the layer full book, where placeholder and void nodes keep layer
 * indexes in line with the feed. The side-specific price order comes from the side's action
 * through isWorse. Update methods edit a Quotes full book and mark its change. The static
 * dispatchEventsAndReflectChanges then copies each changed full book into the visible quotes,
 * fires raw bid/ask listeners in an order picked from the new ask and old bid, resets the marks
 * and notifies tradable and implied listeners; isTolerant decides whether inconsistent updates are
 * repaired or rejected with null.
 */
package com.dorrovan.mmm.api.gen.fh.parsers;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.OrderBasedNativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.CHeader;
import com.dalrolio.capital.model.entity.refactor.CNode;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TickerMarker;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.QuotesChange;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.TickerType;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Abstract base holding all book logic for one side; the two nested subclasses only choose which
 * Quotes to edit and which raw listener method to call, and are reached through the bidWrapper and
 * askWrapper singletons.
 */
public abstract class QuotesManager {

	private static Logger log = Logger.getLogger(QuotesManager.class);
	
	/**
	 * Read once when the class loads. When true, update methods pad, trim or skip nodes to carry
	 * on after an inconsistent update; when false they report the error and return null, which the
	 * public wrappers hand on to BidAskChange.fromQuoteChange.
	 */
	public static final boolean isTolerant = GlobalProperties.getInstance().tolerantParsing();
	
	/**
	 * Shared instance used by getWrapper and by the static dispatch and delete helpers; the nested
	 * constructors are not public, so these are the instances in use.
	 */
	public static final QuotesManager bidWrapper = new QuotesManager.BidsManager();
	
	public static final QuotesManager askWrapper = new QuotesManager.AsksManager();
	
	public static boolean isTolerant() {
		return isTolerant;
	}
	
	/**
	 * Side this manager edits; getName returns its name and getAction supplies the BuySell whose
	 * isWorse fixes the layer order and tags every BidAskChange.
	 */
	protected final BidAsk side;
	
	protected QuotesManager(BidAsk side) {
		this.side = side;
	}
	
	public final String getName() {
		return side.name();
	}
	
	/**
	 * Maps a side to its singleton: bid to bidWrapper, anything else to askWrapper.
	 */
	public static QuotesManager getWrapper(BidAsk side) {
		return side.isBid() ? bidWrapper : askWrapper; 
	}
	
	/**
	 * A buy maps to the bid manager and a sell to the ask manager, since buy orders rest on the
	 * bid.
	 */
	public static QuotesManager getWrapper(BuySell side) {
		return side.isBuy() ? bidWrapper : askWrapper; 
	}

	/**
	 * Forwards a reflected change to the side's raw listener method with the old and new visible
	 * quote arrays, the hold flag and whether the quotes are implied.
	 */
	public abstract void dispatchRawChange(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable,
			BarakTimestamp tradableChangeTimestamp, NativeQuote[] oldNQuotes, NativeQuote[] nQuotes,
			boolean holdDispatch, boolean implied);
	
	/**
	 * Regular, non-implied quotes of this side on the tradable.
	 */
	protected abstract Quotes getQuotes(Tradable tradable);
	
	/**
	 * Implied quotes of this side on the tradable.
	 */
	protected abstract Quotes getImpliedQuotes(Tradable tradable);
	
	/**
	 * Applies a trade of amount to the resting order orderId in this side's regular order-based
	 * book and returns the price of the layer holding it, or null with a warning when
	 * bookLayerByStringID has no entry for the id; implied books are not searched here.
	 */
	public Float handleTradeOrder(Tradable tradable, long orderId, int amount) {
		Quotes quotes = getQuotes(tradable);
		
		CNode<OrderBasedNativeQuote<Long>> bookLayer = quotes.bookLayerByStringID.get(orderId);
		
		if(bookLayer != null) {
			
			// When reduceSize reports true the order is dropped from both id indexes, so a later
			// delete for the same id finds nothing and returns none.
			if(bookLayer.value.reduceSize(orderId, amount)) {
				quotes.bookLayerByStringID.remove(orderId);
				quotes.allOrders.remove(orderId);
			}
			
			// The layer node leaves the book once its amount reaches zero or below, but its value
			// is still read afterwards for the returned price.
			if(bookLayer.value.amount <= 0) {
				bookLayer.remove();
			}
			
			// Marks the side changed so the next dispatch copies the book into the visible quotes.
			quotes.setChange(QuotesChange.order);
			
			return bookLayer.value.price;

		} else {
			log.warn(tradable.getExchange() + " " + tradable.getNameForDisplay() + " traded order " + orderId + " not found");
			return null;
		} 
		
	}
	
	/**
	 * Convenience overload that treats the trade as Outright.
	 */
	public static Ticker handleTrade(TickerChangeListener tickerChangeListeners, Tradable tradable, Float price, int amount, Integer id, BarakTimestamp timestamp, BuySell aggSide) {
		return handleTrade(tickerChangeListeners, tradable, price, amount, id, timestamp, aggSide, TickerMarker.Outright);
	}
	
	/**
	 * Builds a Ticker and updates the tradable's trade statistics; a null price is logged and
	 * yields null without touching the tradable. Indicative trades only set the last deal price
	 * and notify listeners: they get no aggressor, daily high or low, volume, tick direction or
	 * last ticker.
	 */
	public static Ticker handleTrade(TickerChangeListener tickerChangeListeners, Tradable tradable, Float price, int amount, Integer id, BarakTimestamp timestamp, BuySell aggSide, TickerMarker marker) {

		if(price == null) {
			log.error("Trade with null price, tradeId=" + id + ", tradable=" + tradable.getExchange() + " " +  tradable.getNameForDisplay() + ", seq=" + timestamp.exchangeTimestamp.getSequence());
			return null;
		}
		Ticker result = new Ticker(id, tradable, price, amount, timestamp.millis);
		result.marker = marker;
		
		if(!TickerMarker.Indicative.equals(marker)) {
			
			// An aggressor side supplied by the feed takes priority over inferring it from the
			// book.
			if(aggSide != null) {
				
				result.aggSide = aggSide;

			} else {

				// The aggressor is inferred from the best prices including implied: at or above
				// the ask is a buy, at or below the bid a sell, otherwise null. Example: bid 99.5
				// and ask 100 make a trade at 100 a buy, at 99.5 a sell, and at 99.75 neither,
				// which is logged for outright trades.
				Float ask = tradable.getAskWithImplied();
				Float bid = tradable.getBidWithImplied();
				
				// With no price on either side the trade is marked OffScreen and aggSide stays
				// unset.
				if(ask == null && bid == null) {
					result.marker = TickerMarker.OffScreen;
					//TODO: log
				} else {
					result.aggSide = (ask != null && price >= ask)
								   ? BuySell.buy
								   : (bid != null && price <= bid) ? BuySell.sell : null;

					if(result.aggSide == null && marker.isOutright() && log.isInfoEnabled()) {
						log.info("Could not determine aggression for " + result + ". Bid: " + bid + " / Ask: " + ask);
					}
				}
			}

			tradable.setLastDealVolume(amount);
			
			// A stored zero counts as no value yet, so the first trade sets high and low directly;
			// without this check the low would stay at zero. Example: low 0 and a trade at 101 set
			// 101, a later trade at 100 lowers it to 100.
			tradable.setHighDailyPrice(tradable.getHighDailyPrice() != 0 ? Math.max(tradable.getHighDailyPrice(), price) : price);  
			tradable.setLowDailyPrice(tradable.getLowDailyPrice() != 0 ? Math.min(tradable.getLowDailyPrice(), price) : price);  
			
			// Read before setLastDealPrice below, so the direction compares with the previous
			// trade: last 100 and a trade at 100.5 give Up, a trade at 100 gives Unchanged.
			float lastDealPrice = tradable.getLastDealPrice();
			result.type = price > lastDealPrice ? TickerType.Up : price < lastDealPrice ? TickerType.Down : TickerType.Unchanged;
		}

		// Set for every marker, Indicative included, and before listeners run, so they see the new
		// last deal price.
		tradable.setLastDealPrice(price);
		// Listeners run before the last ticker is replaced, so during the call the tradable still
		// holds the previous ticker.
		tickerChangeListeners.tickerChanged(result, timestamp);
		
		if(!TickerMarker.Indicative.equals(marker)) {
			tradable.setLastTicker(result);
		}
		
		// Uses the ticker's own marker, which may have been switched to OffScreen above.
		if(log.isDebugEnabled() && !result.marker.isIndicative()) {
			log.debug("New " + result);
		}
		
		return result;
	}
	
	/////////////////////////////////////////////////////////////////
	/// O R D E R   M A N A G E R   M O D E L ///////////////////////
	/////////////////////////////////////////////////////////////////
	
	public BidAskChange removeOrder(Tradable tradable, long orderId) {
		// Tries the regular book first and falls back to the implied book when the regular one
		// reports no change or null, so an id unknown to the regular book is looked up among
		// implied orders.
		BidAskChange result = updateOrders(tradable, UpdateAction.Delete, orderId, null, 0);
		if(result == null || result.isNone()) {
			result = updateImpliedOrders(tradable, UpdateAction.Delete, orderId, null, 0);
		}  
		
		return result;
	}
	
	/**
	 * Overload for updates that do not replace an earlier order id.
	 */
	public BidAskChange updateOrders(Tradable tradable, UpdateAction action, long orderId, Float price, int amount) {
		return updateOrders(tradable, action, orderId, null, price, amount);
	}
	
	/**
	 * Wraps the side-level QuotesChange into a BidAskChange tagged with this side's action; a null
	 * from a rejected update is handed to fromQuoteChange as well.
	 */
	public BidAskChange updateOrders(Tradable tradable, UpdateAction action, long orderId, Long prevOrderId, Float price, int amount) {
		return BidAskChange.fromQuoteChange(getAction(), updateOrders(tradable, action, getQuotes(tradable), orderId, prevOrderId, price, amount));
	}
	
	/**
	 * Implied counterpart of updateOrders without a previous order id.
	 */
	public BidAskChange updateImpliedOrders(Tradable tradable, UpdateAction action, long orderId, Float price, int amount) {
		return updateImpliedOrders(tradable, action, orderId, null, price, amount);
	}
	
	/**
	 * Same as updateOrders but edits the implied quotes of this side.
	 */
	public BidAskChange updateImpliedOrders(Tradable tradable, UpdateAction action, long orderId, Long prevOrderId, Float price, int amount) {
		return BidAskChange.fromQuoteChange(getAction(), updateOrders(tradable, action, getImpliedQuotes(tradable), orderId, prevOrderId, price, amount));
	}
	
	/**
	 * Order-based model: each order id maps to its layer node in bookLayerByStringID and to its
	 * quote in allOrders, and the layers of auxFullOrderBook follow isWorse order. Change with
	 * prevOrderId first removes the earlier order and then falls into New; New adds or updates at
	 * price; Delete removes.
	 */
	private QuotesChange updateOrders(Tradable tradable, UpdateAction action, Quotes quotes, long orderId, Long prevOrderId, Float price, int amount) {

		log.debug(orderId + " / " + prevOrderId);
		
		QuotesChange change = QuotesChange.none;

		if(log.isDebugEnabled()) {
			log.debug(quotes.auxFullOrderBook);
			log.debug(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + action
					+ " " + quotes.getName() + " " +
					"orderId " + orderId + ": " + quotes.allOrders.get(orderId) + " to " + amount + " @ " + price + " / " + MarketTimeManager.instance.getMarketTimeNanos());
		}

		switch(action) {
		
			// No break: after the old id is removed, control falls through to New to add the
			// replacement. An unknown prevOrderId is simply ignored, while a failed removal aborts
			// with null in strict mode before anything is added.
			case Change:
				if(prevOrderId != null) {
					NativeQuote nodeToRemove = quotes.allOrders.remove(prevOrderId);
					if(nodeToRemove != null) {
						change = removeOrder(quotes, prevOrderId);
						if(change == null && isTolerant == false) {
							return null;
						}
					}	
				}
			// price is unboxed for addOrUpdateOrder, so New and Change need a non-null price.
			case New:
				change = addOrUpdateOrder(orderId, amount, price, quotes);
				break;
				
			// allOrders is checked and cleared first; an unknown id returns none without marking
			// the quotes changed.
			case Delete:
				NativeQuote nodeToRemove = quotes.allOrders.remove(orderId);
				if(nodeToRemove != null) {
					change = removeOrder(quotes, orderId);
				} else {
					if(log.isDebugEnabled()) {
						log.debug(quotes.getTradable().getExchange() + " " + quotes.getTradable().getNameForDisplay()
								+ " orderId " + orderId +  " not found for deletion from " + quotes.getName() +  " / " + MarketTimeManager.instance.getMarketTimeNanos());
					}
					return QuotesChange.none;
				}
				break;
				
		}
		
		// Reached for every action that did not return early, including actions this switch does
		// not handle, which leave change at none.
		quotes.setChange(QuotesChange.order);

		if(log.isDebugEnabled()) {
			log.debug(change + ": " + quotes.auxFullOrderBook + "\n");
		}
		
		return change;
	}

	/****** Add Order ****/
	private QuotesChange addOrUpdateOrder(long orderId, int amount, float price, Quotes quotes) {

		// Walks from the first layer past every layer for which isWorse(layerPrice, price) holds
		// and stops at the first that does not, or at the header. If the stop node has exactly the
		// order's price the order joins it; otherwise the new layer goes before the stop node and
		// takes its position.
		CNode<OrderBasedNativeQuote<Long>> marker = quotes.auxFullOrderBook.next();

		while(marker.isNotHeader() && isWorse(marker.value.price, price)) {
			marker = marker.next();
		} 

		NativeQuote newNativeQuote;
		QuotesChange change;
		
		// Prices are matched by exact float equality; joining an existing layer only changes
		// amounts.
		if(marker.isNotHeader() && marker.value.price == price) {
			newNativeQuote = marker.value.addOrUpdateOrder(orderId, amount);
			change = QuotesChange.amount;
			quotes.bookLayerByStringID.put(orderId, marker);
		} else {
			// New price level: a node is created and inserted before marker, which appends at the
			// end when marker is the header; marker.prev() is then that new node, and the id is
			// indexed to it.
			OrderBasedNativeQuote<Long> nativeQuote = new OrderBasedNativeQuote<Long>(price);
			newNativeQuote = nativeQuote.addOrUpdateOrder(orderId, amount);
			marker.addBefore(nativeQuote);
			change = QuotesChange.quote;
			quotes.bookLayerByStringID.put(orderId, marker.prev());
		}

		// allOrders keeps the quote returned by addOrUpdateOrder for later id lookups.
		quotes.allOrders.put(orderId, newNativeQuote);

		return change;
	}

	/****** Remove Order ****/
	private QuotesChange removeOrder(Quotes quotes, long orderId) {
		
		// Removes the id from its layer: the layer node leaves the book once its amount reaches
		// zero, a quote change, otherwise only its amount changed. The caller has already dropped
		// the id from allOrders; a missing index entry is logged and gives none in tolerant mode,
		// null otherwise.
		CNode<OrderBasedNativeQuote<Long>> bookLayer = quotes.bookLayerByStringID.remove(orderId);
		
		if(bookLayer != null) {

			bookLayer.value.deleteOrder(orderId);
			
			if(bookLayer.value.amount == 0) {
				bookLayer.remove();
				return QuotesChange.quote;
			} else {
				return QuotesChange.amount;
			}

		} else {
			log.error(quotes.getTradable().getExchange() + " " + quotes.getTradable().getNameForDisplay() 
					+ " order " + orderId + " not found for deletion from " + quotes.getName() +  " / " + MarketTimeManager.instance.getMarketTimeNanos());
			return isTolerant ? QuotesChange.none : null;
		} 
	}
	
	/**
	 * Finds which of the four books holds orderId by checking allOrders of asks, bids, implied
	 * asks and implied bids in that order, and deletes it through the matching side's manager.
	 */
	public static BidAskChange deleteOrder(Tradable tradable, long orderId) {

		if(tradable.getAsks().allOrders.containsKey(orderId)) {
			return askWrapper.updateOrders(tradable, UpdateAction.Delete, orderId, null, 0);
		} else if(tradable.getBids().allOrders.containsKey(orderId)) {
			return bidWrapper.updateOrders(tradable, UpdateAction.Delete, orderId, null, 0);
		} if(tradable.getImpliedAsks().allOrders.containsKey(orderId)) {
			return askWrapper.updateImpliedOrders(tradable, UpdateAction.Delete, orderId, null, 0);
		} else if(tradable.getImpliedBids().allOrders.containsKey(orderId)) {
			return bidWrapper.updateImpliedOrders(tradable, UpdateAction.Delete, orderId, null, 0);
		} //TODO: else change nothing?
		
		if(log.isDebugEnabled()) {
			log.debug(tradable.getExchange() + " " + tradable.getNameForDisplay() + " orderId " 
		+ orderId +  " not found for deletion / " + MarketTimeManager.instance.getMarketTimeNanos());
		}
		
		// An id found in none of the books changes nothing.
		return BidAskChange.none;
	}
	
	/////////////////////////////////////////////////////////////////
	/// Q U O T E   M A N A G E R   M O D E L /////////////////////
	/////////////////////////////////////////////////////////////////
	
	public BidAskChange updateQuotes(QuotesManagerData qmd, Tradable tradable, UpdateAction action, Integer layer, Float price, int amount, int orders) {
		// The depth limit defaults to the tradable's feed depth.
		return updateQuotes(qmd, tradable, action, layer, price, amount, orders, tradable.getFeedDepth());
	}
	
	public BidAskChange updateQuotes(QuotesManagerData qmd, Tradable tradable, UpdateAction action, Integer layer, Float price, int amount, int orders, Integer maxDepth) {
		// Layer-model entry for the regular book, wrapped like updateOrders.
		return BidAskChange.fromQuoteChange(getAction(), updateQuotes(qmd, tradable, action, getQuotes(tradable), layer, price, amount, orders, maxDepth));
	}
	
	public BidAskChange updateImpliedQuotes(QuotesManagerData qmd, Tradable tradable, UpdateAction action, Integer layer, Float price, int amount, int orders) {
		// The implied depth limit defaults to the tradable's implied feed depth.
		return updateImpliedQuotes(qmd, tradable, action, layer, price, amount, orders, tradable.getFeedImpliedDepth());
	}
	
	/**
	 * Layer-model entry for the implied book of this side.
	 */
	public BidAskChange updateImpliedQuotes(QuotesManagerData qmd, Tradable tradable, UpdateAction action, Integer layer, Float price, int amount, int orders, Integer maxDepth) {
		return BidAskChange.fromQuoteChange(getAction(), 
				updateQuotes(qmd, tradable, action, getImpliedQuotes(tradable), layer, price, amount, orders, maxDepth));
	}
	
	/**
	 * Layer model: applies one feed update to auxFullBook, where the first node is layer 0, marker
	 * walks the list and count holds marker's layer index. Placeholder nodes from addDummyLayers
	 * (amount 0, price 0, orders -1) and void nodes keep indexes aligned with the feed when the
	 * book is thinner than it. Returns the kind of change, or null when strict mode rejects an
	 * update; after the switch the book is trimmed to maxDepth and validated.
	 */
	protected QuotesChange updateQuotes(QuotesManagerData qmd, Tradable tradable, UpdateAction update, Quotes quotes, Integer layer, Float price, int amount, int orders, Integer maxDepth) {
		
		if(log.isDebugEnabled()) {
		log.debug(quotes.auxFullBook);
			log.debug(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update + " " + quotes.getName() + " " +
					"layer " + layer + ": " + amount + " @ " + price + " # " + orders + " / " + MarketTimeManager.instance.getMarketTimeNanos());
		}

		QuotesChange qChange = QuotesChange.none; 
		
		/* Traverse the layer chain to know if (where) you need to add to it */
		CHeader<NativeQuote> fullBook = quotes.auxFullBook;
		// The header is a sentinel: its next() is the first layer, a walk ends when marker comes
		// back to a header, and addBefore on the header appends at the end.
		CNode<NativeQuote> marker = fullBook.next();
		int count = 0;
		
		switch(update) {

		// Change: set the layer at index layer, expected at price, to the new amount and orders.
		case Change:
			// With no price nothing can be placed; the book is left as is and not marked changed.
			if(price == null) {
				PlatformUIUtils.reportErrorMsg(update + " update missing price!");
				return isTolerant ? qChange : null;
			}
			
			// Advances over valid layers that come before price and over void nodes still below
			// the requested index, so count ends at the index where the update belongs.
			while(marker.isNotHeader() && (marker.value.isValid() && isWorse(marker.value.price, price) 
					|| marker.value.isVoid() && layer != null && count < layer.intValue())) {
				//scan quotes with void from addDummyLayers (New Order)
				marker = marker.next();
				count++;
			}
			
			// for missing {Normally bulls loaded for following profile quotes}, insert dummy quotes before marker to comply with orig layers 
			
			if(layer != null && count < layer.intValue()) {
				// The scan stopped short of the requested index, so the book holds fewer layers
				// than the feed expects; strict mode rejects, tolerant mode pads with
				// placeholders.
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price.toString() + " amount " + amount + ", count " + count + " is different from expected (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					return null;
				} 
				
				// At the end of the book every missing index is padded; otherwise the padding is
				// the price gap to marker in ticks, capped at the missing count. Example: layer 3,
				// count 1, marker at 100.0, price 99.5 and step 0.25 give round(0.5/0.25) = 2 and
				// min(2, 2) = 2 placeholders, so count becomes 3.
				int dummyLayersToAdd = marker.isHeader() ? (layer - count) 
						: Math.min(Math.abs(Math.round((marker.value.price - price) / tradable.getStep())), layer - count); // # of quotes presumably missing
				if(dummyLayersToAdd > 0) {
					count+= addDummyLayers(marker, dummyLayersToAdd, qmd);
				}
			}
	
			// scan through invalid quotes without advancing count if not worse
			
			if(marker.isNotHeader() && (count > layer || marker.value.isVoid() && marker.value.price != price)) {
				// Marker lies past the requested index, or is a void node at another price; the
				// condition above unboxes layer, so Change needs a non-null layer whenever marker
				// is a real node.
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
							+ " price " + price.toString() + " amount " + amount + ", count " + count + " is different from expected (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					return null;
				} 
				// Looks ahead past void nodes and nodes for which isWorse(..., true) holds; marker
				// moves to the last skipped node, and count grows by the skip, only when at least
				// one skipped node was not void.
				CNode<NativeQuote> searcher = marker;
				boolean found = false;
				int searchCount = 0;
				//searching for a valid quote afterwards, advancing if was invalid
				while(searcher.next().isNotHeader() && (searcher.next().value.isVoid() || isWorse(searcher.next().value.price, price, true))) {
					searcher = searcher.next();
					found |= !searcher.value.isVoid(); //Change found
					searchCount++;
				}
				if(found) {
					marker = searcher;
					count+= searchCount;
				}
			}
			
			// found the quote to change
			
			if(marker.isNotHeader() && (marker.value.price == price || marker.value.isVoid())) { 
				// The node to overwrite sits at another index than the feed says; tolerant mode
				// removes nodes in front of it until count equals layer.
				if(count != layer) { //level was previously messed up
					if(!isTolerant) {
						PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price.toString() + " amount " + amount + ", count " + count + " is different from expected (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
						return null;
					} 
					// Three passes over the nodes before marker, each stopping once count is back
					// to layer: void nodes first, then placeholders, then any node from the top.
					// Every removed node goes through qmd.recycleNode before it is unlinked.
					CNode<NativeQuote> remover;
					//attempt to remove invalid quotes
				    for(remover = fullBook.next(); count>layer && !remover.equals(marker); remover = remover.next()) {
				    	if(remover.value.isVoid()) {
				    		if(log.isInfoEnabled()) {
				    			log.info(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
					    				+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Too many layers (" + fullBook.toString() + "), removing " + remover.value + " / " + MarketTimeManager.instance.getMarketTimeNanos());
				    		}
					    	qmd.recycleNode(remover);
					    	remover.remove();
					    	count--;
				    	}
				    }
					    
					//if still above max -- remove dummy quotes
					    
					for(remover = fullBook.next(); count>layer && !remover.equals(marker); remover = remover.next()) {
				    	if(remover.value.isDummy()) {
				    		if(log.isInfoEnabled()) {
				    			log.info(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
				    				+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Too many layers (" + fullBook.toString() + "), removing " + remover.value + " / " + MarketTimeManager.instance.getMarketTimeNanos());
				    		}
	    					qmd.recycleNode(remover);
	    					remover.remove();
	    					count--;
	    		    	}
				    }
					
					//if still above max -- remove quotes from the first one
					
				    remover = fullBook.next();
					while(count>layer && !remover.equals(marker)) { //Should not happen!
						if(log.isInfoEnabled()) {
							log.info(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
				    				+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Too many layers (" + fullBook.toString() + "), removing " + remover.value + " / " + MarketTimeManager.instance.getMarketTimeNanos());
						}
						qmd.recycleNode(remover);
						remover.remove();
						remover = remover.next();
						count--;
					}
					
				}
				
				// In-place update; a void node becomes a real layer this way, and the result is
				// still reported as an amount change.
				marker.value.price = price;
				marker.value.amount = amount;
				marker.value.orders = orders;
				qChange = QuotesChange.amount;
			} else if(price != null) {
				if(!isTolerant) { // Layer not found in front of it
					PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
							+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Layer not found ("
							+ fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					return null;
				} 
				while(count>layer) { //Should not happen!
					if(log.isInfoEnabled()) {
						log.info(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Book is not deep enough ("
								+ fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					}
					CNode<NativeQuote> remover = fullBook.next();
					qmd.recycleNode(remover);
					remover.remove();
					count--;
				}
				
				marker.addBefore(qmd.getNode(amount, price, orders));
				qChange = QuotesChange.quote;
			}
			
			break;
			
		// New: insert a layer at index layer and price; scanning and placeholder padding follow
		// the same rules as Change.
		case New:


			if(price == null) {
				PlatformUIUtils.reportErrorMsg(update + " update missing price!");
				return isTolerant ? qChange : null;
			}

			while(marker.isNotHeader() && (marker.value.isValid() && isWorse(marker.value.price, price) 
					|| marker.value.isVoid() && layer != null && count < layer.intValue())) { 
				//scan quotes with void from addDummyLayers (New Order)
				marker = marker.next();
				count++;
			}
			
			// for missing {Normally bulls loaded for following profile quotes}, insert dummy quotes before marker to comply with orig layers 
			
			if(layer != null && count < layer.intValue()) {
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
							+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Book is not deep enough (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					return null;
				} 
				// Same padding rule as in Change: all missing indexes at the end of the book, else
				// the tick gap capped at the missing count.
				int dummyLayersToAdd = marker.isHeader() ? (layer - count) 
						: Math.min(Math.abs(Math.round((marker.value.price - price) / tradable.getStep())), layer - count);
				if(dummyLayersToAdd > 0) {
					count+= addDummyLayers(marker, dummyLayersToAdd, qmd);
				}
			}
	
			// Unlike Change, a null layer skips the overshoot test here, and a void marker alone
			// is enough to start the look-ahead.
			if(marker.isNotHeader() && (layer != null && count > layer || marker.value.isVoid())) {
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Book is not deep enough (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					return null;
				} 
				CNode<NativeQuote> searcher = marker;
				boolean found = false;
				int searchCount = 0;
				while(searcher.next().isNotHeader() && (searcher.next().value.isVoid() || isWorse(searcher.next().value.price, price, true))) {
					searcher = searcher.next();
					found |= !searcher.value.isVoid();
					searchCount++;
				}
				if(found) {
					marker = searcher;
					count+= searchCount;
				}
			}
			
			// A layer at that price already exists: strict mode rejects the duplicate New;
			// tolerant mode trims excess top layers and overwrites amount and orders in place, so
			// the node keeps its index.
			if(!marker.isHeader() && marker.value.price == price) {
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
							+ " price " + price.toString() + " amount " + amount + ", count " + count + ". New layer was already there (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					return null;
				} 
				
				while(layer != null && count > layer) { //Should not happen!
					if(log.isInfoEnabled()) {
						log.info(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Too many layers (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					}
					CNode<NativeQuote> remover = fullBook.next();
					qmd.recycleNode(remover);
					remover.remove();
					count--;
				}
				marker.value.amount = amount;
				marker.value.orders = orders;
			} else {
				// Misaligned insert point: tolerant mode removes void, then placeholder, then top
				// nodes before marker until count equals layer, as in Change.
				if(layer != null && count != layer) { //level was previously messed up
					if(!isTolerant) {
						PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Book is not deep enough (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
						return null;
					} 
					CNode<NativeQuote> remover;
				    for(remover = fullBook.next(); count>layer && !remover.equals(marker); remover = remover.next()) {
				    	if(remover.value.isVoid()) {
				    		if(log.isInfoEnabled()) {
					    		log.info(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
					    				+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Too many layers (" + fullBook.toString() + "), removing " + remover.value + " / " + MarketTimeManager.instance.getMarketTimeNanos());
				    			
				    		}
				    		qmd.recycleNode(remover);
					    	remover.remove();
					    	count--;
				    	}
				    }
				    
					//if still above max -- remove dummy quotes
				    
					for(remover = fullBook.next(); count>layer && !remover.equals(marker); remover = remover.next()) {
				    	if(remover.value.isDummy()) {
				    		if(log.isInfoEnabled()) {
					    		log.info(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
					    				+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Too many layers (" + fullBook.toString() + "), removing " + remover.value + " / " + MarketTimeManager.instance.getMarketTimeNanos());
				    			
				    		}
				    		qmd.recycleNode(remover);
					    	remover.remove();
					    	count--;
				    	}
				    }
				   
					//if still above max -- remove quotes from the first one
					
				    remover = fullBook.next();
					while(count>layer && !remover.equals(marker)) { //Should not happen!
						if(log.isInfoEnabled()) {
							log.info(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
				    				+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Too many layers (" + fullBook.toString() + "), removing " + remover.value + " / " + MarketTimeManager.instance.getMarketTimeNanos());
						}
						qmd.recycleNode(remover);
						remover.remove();
						remover = remover.next();
						count--;
					}
		
				}
				
				// The new node goes before marker and so takes index count, pushing marker down
				// one layer.
				marker.addBefore(qmd.getNode(amount, price, orders));
			}
			// Reported as a quote change even when an existing layer was only overwritten.
			qChange = QuotesChange.quote;
		
			break;
		
		// Delete: with a price, the node at that price is removed; with a null price, the node at
		// index layer is removed.
		case Delete:
			
			// With a price, walks past valid layers before it; with no price, or over void nodes,
			// walks by index until count reaches layer.
			while(marker.isNotHeader() && (marker.value.isValid() && price != null && isWorse(marker.value.price, price) 
					|| (marker.value.isVoid() || price == null) && layer != null && count < layer.intValue())) {
				marker = marker.next();
				count++;
			}
			
			// The scan ran past the index; strict mode rejects at once, tolerant mode removes top
			// layers, each lowering count, until they agree.
			while(layer != null && count > layer) { //Should not happen!
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
							+ " price " + price + " amount " + amount + ", count " + count + ". Layer to remove not found (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
					
					return null;
				} 
				CNode<NativeQuote> remover = fullBook.next();
				qmd.recycleNode(remover);
				remover.remove();
				count--;
			}
			
			// A match is either a valid node at exactly price, or, given a layer, the node at
			// exactly that index when no price is given or the node is void.
			if(marker.isNotHeader() && (price != null && marker.value.isValid() && marker.value.price == price
				|| layer != null && (price == null || marker.value.isVoid()) && count == layer)) {
				// Only a price match can sit at another index; tolerant mode still deletes the
				// matched node.
				if(layer != null && count != layer) { //level was previously messed up
					if(!isTolerant) {
						PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price + " amount " + amount + ", count " + count + ". Layer to remove not found (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
						return null;
					} 
					if(price != null || layer == null || layer.intValue() <= count) {
						qmd.recycleNode(marker);
						marker.remove();
						count--;
						qChange = QuotesChange.quote;
					} else {
						return QuotesChange.none;
					}
				} else {
					// Matched at the expected index: the node is recycled and unlinked.
					qmd.recycleNode(marker);
					marker.remove();
					count--;
					qChange = QuotesChange.quote;
				} 
			} else {
				// Nothing to delete: strict mode reports and returns null; tolerant mode logs and
				// carries on with qChange none, still trimming and validating below.
				String msg = tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
						+ " price " + price + " amount " + amount + ", count " + count + ". Layer to remove not found (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos();
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(msg);
					return null;
				}
				log.info(msg);
			}  
	
			break;
		
		// Overlay: set index layer to price and amount and repack what follows; the walk compares
		// count with layer by unboxing, so a layer is required.
		case Overlay:
			if(price == null) {
				PlatformUIUtils.reportErrorMsg(update + " update missing price!");
				return isTolerant ? qChange : null;
			} 

			// With amount 0 the walk goes by index alone; otherwise it also stops at the first
			// layer not before price.
			while(marker.isNotHeader() && count < layer 
					&& (amount == 0 || isWorse(marker.value.price, price))) {
				//scanning packed book, disregarding void gaps due to deletions in a
				//non-bulls order book prior to an overlay in an order book already packed 
				marker = marker.next();
				count++;
			}
			
			if(marker.isNotHeader()) {
				// Only an exact index match is edited; if the walk stopped early on a layer not
				// before price, nothing happens and the result stays none.
				if(layer == count) {
					boolean priceChange = marker.value.price != price;
					boolean amountChange = marker.value.amount != amount;
					// Only price and amount are compared, so an update differing in orders alone
					// is ignored.
					if(priceChange || amountChange) {
						//repacking the book in case the order book is out of sync due VOID quotes
						marker.value.price = price;
						marker.value.amount = amount;
						marker.value.orders = orders;
						// Removes the following nodes for which isWorse(..., true) holds against
						// the new price, so nothing behind the overwritten layer is left out of
						// order.
						while(marker.next().isNotHeader() && isWorse(marker.next().value.price, price, true)) {
							CNode<NativeQuote> remover = marker.next();
							qmd.recycleNode(remover);
							remover.remove();
						}
						// A price change is reported as a quote change, an amount-only change as
						// an amount change.
						qChange = priceChange ? QuotesChange.quote : QuotesChange.amount;
					}
				}
			} else { //hole beyond the book -- truncated
				// Past the end of the book a zero amount is dropped; otherwise placeholders fill
				// the missing indexes and the layer is appended. Example: layer 4 on a two-layer
				// book leaves count 2, inserts two placeholders and appends the layer at index 4.
				if(amount > 0) {
					if(count < layer) {
						log.warn(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Book is not deep enough (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
						count+= addDummyLayers(marker, (layer - count), qmd);
					}
					marker.addBefore(qmd.getNode(amount, price, orders));
					qChange = QuotesChange.quote;
				}
			}
			break;
			
		// Assimilate: merge a layer by price alone; layer only bounds the book length afterwards.
		case Assimilate:

			while(marker.isNotHeader() && isWorse(marker.value.price, price)) {
				marker = marker.next();
				count++;
			}
			
			// Existing price: amount and orders are overwritten in place; an amount of 0 is
			// reported as a quote change, but the node stays in the book.
			if(marker.isNotHeader() && marker.value.price == price) {
				marker.value.amount = amount;
				marker.value.orders = orders;
				qChange = amount == 0 ? QuotesChange.quote : QuotesChange.amount; 
			} else { //hole inside the book
				
				// A new price with a positive amount is inserted before marker at index count; a
				// zero amount for an absent price changes nothing.
				if(amount > 0) { //perhaps invalid from previous delete operation -- overlap it

					marker.addBefore(qmd.getNode(amount, price, orders));
					
					// While count exceeds layer, layers are removed from the top, so the new node
					// ends up at index layer.
					while(layer != null && count > layer) { //Should not happen!
						log.warn(tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer 
								+ " price " + price.toString() + " amount " + amount + ", count " + count + ". Too many layers (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos());
						CNode<NativeQuote> remover = fullBook.next();
						qmd.recycleNode(remover);
						remover.remove();
						count--;
					}
					
					qChange = QuotesChange.quote;
					
				}
			}
			
			break;
			
		// With a layer and no price the first layer nodes are removed; with a price, nodes are
		// removed while isWorse(..., true) holds against it. Example: layer 2 and no price on a
		// five-layer book remove the first two nodes and leave three.
		case DeleteUntil:
			//removes layers from the top of the book until the given layer or price is reached
			
			while(marker.isNotHeader() && (
						layer != null && price == null && count < layer || 
						price != null && isWorse(marker.value.price, price, true))) {
				qmd.recycleNode(marker);
				marker.remove();
				marker = marker.next();
				count++;
				qChange = QuotesChange.quote;
			}

			// No node was removed, so the update did not match the book.
			if(qChange.isNone()) {
				String msg = tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer
						+ " price " + price + " amount " + amount + ", count " + count + ". Layer to remove not found (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos();
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(msg);
					return null;
				}
				log.info(msg);
			}
			
			break;
		
		// DeleteFrom: find the start node by price, or by index when no price is given, then
		// remove it and every node after it. Example: layer 1 and no price on a four-layer book
		// keep the first layer and remove three.
		case DeleteFrom:  
			while(marker.isNotHeader() && (
					layer != null && price == null && count < layer || 
					price != null && isWorse(marker.value.price, price))) {
				marker = marker.next();
				count++;
			}
			
			if(marker.isNotHeader() && (price != null && marker.value.price == price
					|| layer != null && price == null && count == layer)) {
				// Runs until marker returns to the header; count is only used in the messages
				// below afterwards.
				while(marker.isNotHeader()) {
					qmd.recycleNode(marker);
					marker.remove();
					marker = marker.next();
					count--;
				}
				qChange = QuotesChange.quote;
			} else {
				String msg = tradable.getExchange() + " " + tradable.getNameForDisplay() + " " + update.name() + " " + quotes.getName() + ": layer " + layer
						+ " price " + price + " amount " + amount + ", count " + count + ". Layer to remove not found (" + fullBook.toString() + ") / " + MarketTimeManager.instance.getMarketTimeNanos();
				if(!isTolerant) {
					PlatformUIUtils.reportErrorMsg(msg);
					return null;
				}
				log.info(msg);
			}
			
			break;
			
		case Clear:
			//deleting all layers at once rather than recycling them
			fullBook.clear();
			qChange = QuotesChange.quote;
			break;
			
		// Actions this switch does not handle only log and leave qChange none.
		default:
			log.warn(tradable.getExchange() + " " + tradable.getNameForDisplay() + " assimilate " + quotes.getName() + " order: illegal type " + update.name());
			break;
				
		} // switch
		
		// Records the result, none included, on the quotes for the later dispatch.
		quotes.setChange(qChange);
		
		if(log.isDebugEnabled()) {
			log.debug(fullBook + "\n");
		}
		// Removes from the worst end, the header's prev(), until size fits maxDepth; a null
		// maxDepth keeps every node. Example: maxDepth 5 with seven nodes drops the last two.
		while(maxDepth != null && fullBook.size > maxDepth) {
			CNode<NativeQuote> invisibleQuote = fullBook.prev();
			qmd.recycleNode(invisibleQuote);
			invisibleQuote.remove();	
		}
		
		// A failed validate is only reported; the edit stays and qChange is still returned.
		if(!quotes.validate(price)) {
			PlatformUIUtils.reportErrorMsg(tradable.getExchange() + " " + tradable.getNameForDisplay() 
					+ " - " + quotes.getName() + " Invalid fullBook! count " + count + " / layer " + layer + ": " + fullBook + "\n"
					+ update + ": " + amount + " @ " + price + " # " + orders + " / " + MarketTimeManager.instance.getMarketTimeNanos());
		}

		// Checked after any tolerant repair, since count is the final marker index.
		if(layer != null && count > layer) {
			log.error(tradable.getExchange() + " " + tradable.getNameForDisplay() 
					+ " - " + quotes.getName() + " Too many layers! count " + count + " / layer " + layer + ": " + fullBook + "\n"
					+ update + ": " + amount + " @ " + price + " # " + orders + " / " + MarketTimeManager.instance.getMarketTimeNanos());
		}
		
		
		return qChange;
	}
	
	  /////////////////////////////////////////////////////////////////
	 /// B O O K   M A N A G E M E N T  //////////////////////////////
	/////////////////////////////////////////////////////////////////
	
	public static BidAskChange clearBook(Tradable tradable) {
		// Reinitialises both books through the tradable and reports a change on both sides.
		tradable.initBidAsk();	
		 
		if(log.isDebugEnabled()) {
			log.debug("Clearing " + tradable.getNameForDisplay() + " book");
		}
		return BidAskChange.both;
	}
	
	//Add dummy quotes before marker
	protected int addDummyLayers(CNode<NativeQuote> marker, int layersToInsert, QuotesManagerData qmd) {
		// Inserts layersToInsert nodes from qmd.getNode(0, 0, -1) before marker and returns how
		// many were added, which equals the request, or 0 for a non-positive request; callers add
		// the result to their count.
		int insertedLayers = 0;
		while(insertedLayers < layersToInsert) {
			marker.addBefore(qmd.getNode(0, 0, -1));
			insertedLayers++;
		}
		if(log.isInfoEnabled()) {
			log.info("Inserted " + insertedLayers + " dummy quotes out of " + layersToInsert + " requested before " + marker.value + ": " + marker.getHeader());
		}
		return insertedLayers;
	}

	/**
	 * Action of this side; it drives isWorse ordering and the BidAskChange tag.
	 */
	protected BuySell getAction() {
		return side.getAction();
	}
	
	/**
	 * Regular-book variant, used by the static dispatch helper for regular quotes.
	 */
	protected boolean dispatchRawEventAndReflectChanges(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, BarakTimestamp timestamp, boolean holdDispatch, int layersForTC) {
		return dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, getQuotes(tradable), timestamp, holdDispatch, false, layersForTC);
	}
	
	/**
	 * Implied-book variant, used by the static dispatch helper for implied quotes.
	 */
	protected boolean dispatchImpliedRawEventAndReflectChanges(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, BarakTimestamp timestamp, boolean holdDispatch, int layersForIC) {
		return dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, getImpliedQuotes(tradable), timestamp, holdDispatch, true, layersForIC);
	}
	
	/**
	 * Writes the full book into the visible quotes and dispatches the raw change.
	 * @return whether the first changed layer is within {@code layersForChange}
	 */
	protected boolean dispatchRawEventAndReflectChanges(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, Quotes quotes, BarakTimestamp timestamp, boolean holdDispatch, boolean implied, int layersForChange) {
		// The order-based book wins when it has layers; otherwise the layer book is used, filtered
		// by clearEmptyLayers in tolerant mode so placeholder and void nodes do not reach the
		// visible quotes.
		CHeader<? extends NativeQuote> fullBook = quotes.auxFullOrderBook.isEmpty()
				? (isTolerant ? clearEmptyLayers(tradable, quotes.auxFullBook) : quotes.auxFullBook)
				: quotes.auxFullOrderBook;
		
		// Copies the chosen book into nQuotes and gets the index of the first changed layer.
		int layerWhereFirstChangeOccurred = quotes.reflectFullBookToNQuotes(quotes.nQuotes, fullBook);
		
		// Listeners receive auxQuotesCopy as the old quotes and nQuotes as the new ones; with no
		// listener registered the copy is not refreshed.
		if(!rawBidAskChangeListeners.isEmpty()) {
			dispatchRawChange(rawBidAskChangeListeners, tradable, timestamp, quotes.auxQuotesCopy, quotes.nQuotes, holdDispatch, implied);
			//keep the copy in sync for the next dispatch
			quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy, fullBook);
		}
		
		// Clears the side's change mark, so a later dispatch sees no change unless the book is
		// edited again.
		quotes.resetChange();
		// Example: a first change at layer 2 is significant with layersForChange 3 and not with 2.
		return layerWhereFirstChangeOccurred < layersForChange;
	}
	
	/**
	 * Same source choice and copy as the dispatch, without listeners and without resetting the
	 * change mark; returns the first changed layer index.
	 */
	public int reflectChanges(Tradable tradable, boolean isImplied) {
		Quotes quotes = isImplied ? getImpliedQuotes(tradable) : getQuotes(tradable);
		CHeader<? extends NativeQuote> fullBook = quotes.auxFullOrderBook.isEmpty()
				? (isTolerant ? clearEmptyLayers(tradable, quotes.auxFullBook) : quotes.auxFullBook)
				: quotes.auxFullOrderBook;
		return quotes.reflectFullBookToNQuotes(quotes.nQuotes, fullBook);
	}
	
	/**
	 * Returns a new list of the valid quotes of fullBook in order, leaving out placeholders and
	 * other non-valid nodes. It also edits fullBook itself: where more placeholders lie between
	 * two valid prices than the tick gap leaves room for, nodes just before the later valid quote
	 * are removed.
	 */
	private static CHeader<NativeQuote> clearEmptyLayers(Tradable tradable, CHeader<? extends NativeQuote> fullBook) {
		
		CHeader<NativeQuote> clearQuotes = new CHeader<>();
		
		Float lastPrice = null;
		int dummiesInARow = 0;
		
		CNode<? extends NativeQuote> marker = fullBook.next();
		
		while(marker.isNotHeader()) {
			
			NativeQuote nq = marker.value;
			
			if(nq.isDummy()) {
				dummiesInARow++;
				
			} else if(nq.isValid()) {
				
				clearQuotes.addLast(nq);
				
				// Room between two valid prices is the tick gap minus one. Example: step 0.5,
				// previous valid price 100 and current 99 give round(1/0.5) - 1 = 1, so with three
				// placeholders in a row two are removed.
				while(lastPrice != null && (dummiesInARow > Math.abs(Math.round((nq.price - lastPrice) / tradable.getStep())) - 1)) {
					marker.prev().remove();
					dummiesInARow--;
				}
				dummiesInARow = 0;
				lastPrice = nq.price;
			}
			marker = marker.next();
		}
		
		return clearQuotes;
	}
	
	/**
	 * Compares prices according to this side's action.
	 * @param anchor the price to compare with
	 * @param priceToCompare
	 */
	protected boolean isWorse(float anchor, Float priceToCompare) {
		// Plain ordering test, with the third flag false.
		return isWorse(anchor, priceToCompare, false);
	}

	protected boolean isWorse(float anchor, Float priceToCompare, boolean atToBeDeleted) {
		// Delegates to the side's BuySell; the flag is true in the look-ahead, repack and
		// DeleteUntil walks.
		return getAction().isWorse(anchor, priceToCompare, atToBeDeleted);
	}
	
	public static boolean dispatchEventsAndReflectChanges(FeedHandlerListeners listeners, Tradable tradable, BarakTimestamp timestamp, int layersForTC) {
		// Implied changes are passed a threshold of 0 layers.
		return dispatchEventsAndReflectChanges(listeners, tradable, timestamp, layersForTC, 0);
	}
	
	/**
	 * Dispatches the raw book and implied changes, then notifies {@link FeedHandlerListeners#impliedChange}
	 * and {@link FeedHandlerListeners#tradableChange} of significant changes.
	 * @param layersForIC number of top implied layers in which a change is significant
	 * @return false if the book is crossed
	 */
	public static boolean dispatchEventsAndReflectChanges(FeedHandlerListeners listeners, Tradable tradable, BarakTimestamp timestamp, int layersForTC, int layersForIC) {
		// In tolerant mode crossing dirty quotes are stripped before anything is dispatched.
		if(isTolerant) validateCross(tradable);
		
		BidAskChange bookChange = tradable.getChange();
		// Both changes are read before the dispatch resets the marks. The implied raw dispatch
		// runs first and is held when the regular book also changed, since the regular dispatch
		// follows it.
		BidAskChange impliedChange = tradable.getImpliedChange();
		
		//Split dispatch between real book change and imps book change
		boolean significantImpl = impliedChange != null && !impliedChange.isNone() 
				&& dispatchImpliedRawEventAndReflectChanges(listeners.rawBidAskChange, tradable, timestamp, layersForIC, bookChange != null && !bookChange.isNone());
		
		// Regular raw dispatch, computed separately from the implied one so both run.
		boolean significantChange = bookChange != null && !bookChange.isNone() 
				&& dispatchRawEventAndReflectChanges(listeners.rawBidAskChange, tradable, timestamp, layersForTC);
	    //Cannot use || operator because of lazy evaluation enfholds impliedPriceChange coming before the bidAskChange!!!
		
		boolean crossing = false;
		// Crossing is checked only in the Normal phase; it is assigned inside the condition and
		// otherwise stays false.
		if(TradingPhase.Normal.equals(tradable.getTradingPhase()) && (crossing = isCrossing(tradable))) { 
			//Use only in normal phase
			log.error("Bid: " + tradable.getBidWithImplied() + " / " + " Ask: " + tradable.getAskWithImplied());
			log.error(tradable.getExchange() + " " +  tradable.getNameForDisplay() + " book cross at " + timestamp + ": " + "\nDirty: \n" + tradable.getDirtyImpliedsToString() + "\nClean: \n" + tradable.getImpliedsToString());
			log.error("\nBids:" + Arrays.toString(tradable.getBids().nQuotes) + "\nAsks: " + Arrays.toString(tradable.getAsks().nQuotes));
			log.error("\nIBids:" + Arrays.toString(tradable.getImpliedBids().nQuotes) + "\nIAsks: " + Arrays.toString(tradable.getImpliedAsks().nQuotes));
			//TODO: call multiple quotes glitcher
		}
		
		// Listeners are notified after both raw dispatches and the cross check, implied first.
		if(significantImpl) {
			listeners.impliedChange.impliedChanged(tradable, impliedChange, timestamp);
		}
		if(significantChange) {
			listeners.tradableChange.tradableChanged(tradable, bookChange, timestamp);
		}
		
		// Returns false when crossed, though listeners have already been notified.
		return !crossing;
	}
		
	/**
	 * Dispatches the raw book and implied changes, then notifies {@link IDFeedHandlerListeners#impliedChange}
	 * and {@link IDFeedHandlerListeners#tradableChange} of significant changes.
	 * @param layersForIC number of top implied layers in which a change is significant
	 * @return false if the book is crossed
	 */
	public static boolean dispatchEventsAndReflectChanges(IDFeedHandlerListeners listeners, Tradable tradable, BarakTimestamp timestamp, int layersForTC, int layersForIC) {
			
		// Unlike the FeedHandlerListeners variant, the cross check runs whatever isTolerant is,
		// and raw dispatch is attempted without testing the changes for null or none; the helpers
		// return false when no side is marked changed.
		validateCross(tradable);
		
		BidAskChange bookChange = tradable.getChange();
		BidAskChange impliedChange = tradable.getImpliedChange();
		
		//Split dispatch between real book change and imps book change
		boolean significantImpl = dispatchImpliedRawEventAndReflectChanges(listeners.rawBidAskChange, tradable, timestamp, layersForIC, bookChange != null && !bookChange.isNone());
		
		boolean significantChange = dispatchRawEventAndReflectChanges(listeners.rawBidAskChange, tradable, timestamp, layersForTC);
	    //Cannot use || operator because of lazy evaluation enfholds impliedPriceChange coming before the bidAskChange!!!
		
		boolean crossing = false;
		// Same Normal-phase cross check, logging the regular quotes only.
		if(TradingPhase.Normal.equals(tradable.getTradingPhase()) && (crossing = isCrossing(tradable))) { 
			 //Use only in normal phase
			log.error(tradable.getExchange() + " " +  tradable.getNameForDisplay() + " book cross at " + MarketTimeManager.instance.getMarketTimeNanos() + ": " + 
					"\nDirty: \n" + tradable.getDirtyImpliedsToString() + "\n" + "\nClean: \n" + tradable.getImpliedsToString());
			log.error(tradable.getNameForDisplay() + 
					"\nBids:" + Arrays.toString(tradable.getBids().nQuotes) + 
					"\nAsks: " + Arrays.toString(tradable.getAsks().nQuotes));
			//TODO: call multiple quotes glitcher
		}
		
		if(significantImpl) {
			listeners.impliedChange.impliedChanged(tradable, impliedChange, timestamp);
		}
		if(significantChange) {
			listeners.tradableChange.tradableChanged(tradable, bookChange, timestamp);
		}
		
		return !crossing;
	}
	
	/**
	 * Dispatches the changed implied sides. When the new implied ask is at or below the old
	 * implied bid the bid goes first, else the ask goes first; the first dispatch is held when the
	 * other side also changed. Returns whether either dispatch was significant.
	 */
	public static boolean dispatchImpliedRawEventAndReflectChanges(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, BarakTimestamp timestamp, int layersForIC, boolean holdDispatch) {
		boolean bidChanged = !tradable.getImpliedBids().getQuoteChange().isNone();
		boolean askChanged = !tradable.getImpliedAsks().getQuoteChange().isNone();
		if(!bidChanged && !askChanged) return false;

		boolean significantChange = false;
		Float newAsk = tradable.getImpliedAsks().getDirtyPrice(); 
		Float oldBid = tradable.getImpliedBids().getNullablePrice();
		// Example: old bid 100 with new ask 99.5 sends the bid first; with new ask 100.5 the ask
		// goes first.
		boolean updateBidFirst = (newAsk != null) && (oldBid != null) && (newAsk <= oldBid);
		
		if(updateBidFirst) { 
			// Held when the ask dispatch will follow, or when the caller asked to hold.
			if(bidChanged) significantChange = bidWrapper.dispatchImpliedRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, holdDispatch || askChanged, layersForIC);
			if(askChanged) significantChange|= askWrapper.dispatchImpliedRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, holdDispatch, layersForIC);
		} else {
			if(askChanged) significantChange = askWrapper.dispatchImpliedRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, holdDispatch || bidChanged, layersForIC);
			if(bidChanged) significantChange|= bidWrapper.dispatchImpliedRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, holdDispatch, layersForIC);
		}
		
		return significantChange;
	}
	
	private static boolean dispatchRawEventAndReflectChanges(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, BarakTimestamp timestamp, int layersForTC) {
		
		// Regular books follow the same order rule, but the second dispatch always passes false,
		// so only the first can be held.
		boolean bidChanged = !tradable.getBids().getQuoteChange().isNone();
		boolean askChanged = !tradable.getAsks().getQuoteChange().isNone();
		if(!bidChanged && !askChanged) return false;
		
		boolean significantChange = false;
		Float newAsk = tradable.getAsks().getDirtyPrice(); 
		Float oldBid = tradable.getBids().getNullablePrice();
		boolean updateBidFirst = (newAsk != null) && (oldBid != null) && (newAsk <= oldBid);
		if(updateBidFirst) {
			if(bidChanged) significantChange = bidWrapper.dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, askChanged, layersForTC);
			if(askChanged) significantChange|= askWrapper.dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, false, layersForTC);
		} else {
			if(askChanged) significantChange = askWrapper.dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, bidChanged, layersForTC);
			if(bidChanged) significantChange|= bidWrapper.dispatchRawEventAndReflectChanges(rawBidAskChangeListeners, tradable, timestamp, false, layersForTC);
		}

		return significantChange;
	}
	
	/**
	 * Includes implied prices when the feed sends them; equal prices count as crossing, so bid 100
	 * and ask 100 cross.
	 */
	public static boolean isCrossing(Tradable tradable) {
		Float bid = tradable.isImpliedSentFromFeed() ? tradable.getBidWithImplied() : tradable.getNullableBid(); 
		Float ask = tradable.isImpliedSentFromFeed() ? tradable.getAskWithImplied() : tradable.getNullableAsk();
		return bid != null && ask != null && bid >= ask;
	}
	
	/**
	 * @return Whether contains a best quote crossing with the other
	 */
	public static boolean isDirtyImpliedCross(Tradable tradable) {
		// Same test as isCrossing, on the dirty best prices including implied ones.
		Float bid = tradable.getDirtyBestPriceWithImplied(BidAsk.bid); 
		Float ask = tradable.getDirtyBestPriceWithImplied(BidAsk.ask);
		return bid != null && ask != null && bid >= ask;
	}
	
	/**
	 * Check for and remove crossing dirty quotes
	 * @param tradable
	 * @return whether any quote was removed
	 */
	public static boolean validateCross(Tradable tradable) {
		
		// Strips crossing quotes: only sides marked changed this cycle act as the reference, and
		// the opposite side's top regular and implied layers are removed when they cross it, so
		// the newer quote wins.
		boolean quoteRemoved = false;
		
		//Use only in normal phase
		if(tradable.getTradingPhase() != null && tradable.getTradingPhase().isNormal() && isDirtyImpliedCross(tradable)) {
			
			// Captured before the loop, so a side marked changed by a removal below does not
			// become a reference in later passes.
			boolean bidChanged = !tradable.getBids().getQuoteChange().isNone();
			boolean bidImplChanged = !tradable.getImpliedBids().getQuoteChange().isNone();
			boolean askChanged = !tradable.getAsks().getQuoteChange().isNone();
			boolean askImplChanged = !tradable.getImpliedAsks().getQuoteChange().isNone();
			
			boolean removedLayer;
			// Repeats until a full pass removes nothing. Example: if the dirty prices follow the
			// full books, a changed bid of 100 against asks 99, 99.5 and 101 removes 99 in the
			// first pass, 99.5 in the second, and nothing in the third.
			do {
				removedLayer = false;
				if(bidChanged) {
					float dirtyBestBid = tradable.getDirtyBestPrice(BidAsk.bid);
					if(dirtyBestBid >= tradable.getDirtyBestPrice(BidAsk.ask)) {
						// The first node is unlinked directly, without recycleNode, and the side
						// is marked with a quote change so it is dispatched.
						tradable.getAsks().getFullBook().next().remove();
						tradable.getAsks().setChange(QuotesChange.quote);
						removedLayer = true;
					}
					if(dirtyBestBid >= tradable.getDirtyBestImpliedPrice(BidAsk.ask)) {
						tradable.getImpliedAsks().getFullBook().next().remove();
						tradable.getImpliedAsks().setChange(QuotesChange.quote);
						removedLayer = true;
					}
				}
				if(bidImplChanged) {
					float dirtyBestBid = tradable.getDirtyBestImpliedPrice(BidAsk.bid); 
					if(dirtyBestBid >= tradable.getDirtyBestPrice(BidAsk.ask)) {
						tradable.getAsks().getFullBook().next().remove();
						tradable.getAsks().setChange(QuotesChange.quote);
						removedLayer = true;
					}
					if(dirtyBestBid >= tradable.getDirtyBestImpliedPrice(BidAsk.ask)) {
						tradable.getImpliedAsks().getFullBook().next().remove();
						tradable.getImpliedAsks().setChange(QuotesChange.quote);
						removedLayer = true;
					}
				}
				if(askChanged) {
					float dirtyBestAsk = tradable.getDirtyBestPrice(BidAsk.ask);
					if(dirtyBestAsk <= tradable.getDirtyBestPrice(BidAsk.bid)) {
						tradable.getBids().getFullBook().next().remove();
						tradable.getBids().setChange(QuotesChange.quote);
						removedLayer = true;
					}
					if(dirtyBestAsk <= tradable.getDirtyBestImpliedPrice(BidAsk.bid)) {
						tradable.getImpliedBids().getFullBook().next().remove();
						tradable.getImpliedBids().setChange(QuotesChange.quote);
						removedLayer = true;
					}
				}
				if(askImplChanged) {
					float dirtyBestAsk = tradable.getDirtyBestImpliedPrice(BidAsk.ask);
					if(dirtyBestAsk <= tradable.getDirtyBestPrice(BidAsk.bid)) {
						tradable.getBids().getFullBook().next().remove();
						tradable.getBids().setChange(QuotesChange.quote);
						removedLayer = true;
					}
					if(dirtyBestAsk <= tradable.getDirtyBestImpliedPrice(BidAsk.bid)) {
						tradable.getImpliedBids().getFullBook().next().remove();
						tradable.getImpliedBids().setChange(QuotesChange.quote);
						removedLayer = true;
					}
				}
				quoteRemoved|= removedLayer;
			} while(removedLayer);
		}
		
		return quoteRemoved;
	}
	
	///////////////////////////////////////////////////////
	/// B I D   /   A S K    W R A P P E R S  /////////////
	///////////////////////////////////////////////////////
	
	public static class BidsManager extends QuotesManager {

		/**
		 * Package-private; the instance in use is bidWrapper.
		 */
		BidsManager() {
			super(BidAsk.bid);
		}
		
		@Override
		public void dispatchRawChange(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean hold, boolean implied) {
			// Bid changes go to the listeners' bidChanged.
			rawBidAskChangeListeners.bidChanged(tradable, timestamp, oldNQuotes, newNQuotes, hold, implied);
		}
		
		@Override
		protected Quotes getQuotes(Tradable tradable) {
			// Regular bids of the tradable.
			return tradable.getBids();
		}
		
		@Override
		protected Quotes getImpliedQuotes(Tradable tradable) {
			// Implied bids of the tradable.
			return tradable.getImpliedBids();
		}	
		
	}
	
	/**
	 * Ask side: same logic as the bid side, bound to the ask quotes and askChanged.
	 */
	public static class AsksManager extends QuotesManager {
		
		AsksManager() {
			super(BidAsk.ask);
		}

		@Override
		public void dispatchRawChange(RawBidAskChangeListeners rawBidAskChangeListeners, Tradable tradable, BarakTimestamp timestamp, NativeQuote[] oldNQuotes, NativeQuote[] newNQuotes, boolean hold, boolean implied) {
			// Ask changes go to the listeners' askChanged.
			rawBidAskChangeListeners.askChanged(tradable, timestamp, oldNQuotes, newNQuotes, hold, implied);
		}
		
		@Override
		protected Quotes getQuotes(Tradable tradable) {
			return tradable.getAsks();
		}
		
		@Override
		protected Quotes getImpliedQuotes(Tradable tradable) {
			return tradable.getImpliedAsks();
		}

	}
	
	/**
	 * Fills the tradable's books through setDummies and reports a change on both sides.
	 */
	public static BidAskChange setDummies(Tradable tradable) {
		tradable.setDummies();
		return BidAskChange.both;
	}
	
}
