/*
 * Builds views of a tradable's order book with the caller's own resting orders, and optionally its
 * two-sided quotes, taken out, plus a few related lookups. Most methods first gather "my book"
 * through getMyBook or getMyBookForBothSided. This is a map from price to the summed amount on one
 * side. They then walk the tradable's depth layers and subtract my amount at the matching price.
 * The results are the first layer with volume left, the price where cumulative volume reaches a
 * requested amount, a spread, or totals up to a limit price. Matching is by exact float price, so
 * my amount only offsets a layer whose price key is equal.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OrdersRegistryUtils {

	/**
	 * Returns my book for one side in a TreeMap whose comparator reverses Float.compare and scales
	 * it by action.getMult(). When getMult() returns 1, keys run high to low: compare(10.0, 10.5)
	 * gives Float.compare(10.5, 10.0) = 1, so 10.5 comes first. When it returns -1, keys run low
	 * to high. The comparator also decides which keys count as equal for the get/put calls in
	 * getMyBookInner.
	 */
	public static TreeMap<Float, Integer> getMyBookSorted(final Tradable ins, final BuySell action, final OrderRegistry ordersRegistry, boolean addQuotes, boolean addSentOrders) {
		TreeMap<Float, Integer> myBook = new TreeMap<Float, Integer>(new Comparator<Float>() {
			@Override
			public int compare(Float o1, Float o2) {
				return Float.compare(o2, o1) * action.getMult();
			}
		});
		getMyBookInner(myBook, ins, action, ordersRegistry, addQuotes, addSentOrders);
		return myBook;
	}

	/**
	 * Same content as getMyBookSorted but in a HashMap with no ordering. Boxed Float keys are
	 * matched by Float.equals, so a later lookup must use the exact same float value.
	 */
	public static Map<Float, Integer> getMyBook(Tradable ins, BuySell action, OrderRegistry ordersRegistry, boolean addQuotes, boolean addSentOrders) {
		HashMap<Float, Integer> myBook = new HashMap<Float, Integer>();
		getMyBookInner(myBook, ins, action, ordersRegistry, addQuotes, addSentOrders);
		return myBook;
	}


	/**
	 * Adds into the map it is given rather than creating one, so any entries already present are
	 * added to. When addSentOrders is true, orders come from the open, sent and delete-pending
	 * list; otherwise only from the open list. The same flag also decides whether pending and
	 * pending-cancel quotes are counted.
	 */
	private static void getMyBookInner(Map<Float, Integer> myBook, Tradable ins, BuySell action,OrderRegistry ordersRegistry, boolean addQuotes, boolean addSentOrders) {
		List<Order> openOrders;
		if (addSentOrders) { 
			openOrders = ordersRegistry.getOpenSentAndDeletePendingOrdersForTradable(ins.getId());
		} else {
			openOrders = ordersRegistry.getOpenOrdersByTradable(ins.getId());
		}

		for (Order order : openOrders) {
			// Only orders on the requested side are counted; the other side's orders are skipped.
			if (order.getBuySell().equals(action)) {
					// A missing key starts at zero so amounts at the same price add up. For
					// example, buy orders of 3 and 4 at 10.5 give 10.5 → 7.
					Integer amountSoFar = myBook.get(order.getPrice());
					if (amountSoFar == null) {
						amountSoFar = 0;
					}
					myBook.put(order.getPrice(), order.getAmount() + amountSoFar);
			}
		}

		if (addQuotes) { 
			Collection<TwoSidedQuote> activeQuotes = ordersRegistry.getActiveQuotes(ins);

			if (addSentOrders) { 
				activeQuotes.addAll(ordersRegistry.getPendingQuotes(ins));
				activeQuotes.addAll(ordersRegistry.getPendingCancelQuotes(ins));
			}

			for (TwoSidedQuote quote: activeQuotes) {
				// Each quote gives exactly one side here. Its amount is added even when it is
				// zero, which can create a price key holding 0.
				TwoSidedQuote.QuoteSide quoteSide = quote.getSide(action);
				Integer amountSoFar = myBook.get(quoteSide.price);
				if (amountSoFar == null) {
					amountSoFar = 0;
				}
				myBook.put(quoteSide.price, quoteSide.amount + amountSoFar);
			}
		}
	}

	//sell orders will have negative prices
	public static Map<Float, Integer> getMyBookForBothSided(Tradable tradable, OrderRegistry ordersRegistry, boolean addQuotes, boolean addSentOrders) {
		// Buys are keyed by their price and sells by the negated price, so one map can hold both
		// sides. For example, a buy and a sell at 10.5 land under 10.5 and -10.5. Callers look up
		// sell amounts with -ask. Buy keys can be looked up directly, as
		// getBestBidWithoutMe(Tradable, Map) does.
		HashMap<Float, Integer> myBook = new HashMap<Float, Integer>();
		List<Order> openOrders;
		if (addSentOrders) { 
			openOrders = ordersRegistry.getOpenSentAndDeletePendingOrdersForTradable(tradable.getId());
		} else {
			openOrders = ordersRegistry.getOpenOrdersByTradable(tradable.getId());
		}

		for (Order order : openOrders) {
			// The sign is picked with isBuy(), so any order that is not a buy is stored under its
			// negated price.
			float price = order.isBuy() ? order.getPrice() : -order.getPrice();
			Integer amountSoFar = myBook.get(price);
			if (amountSoFar == null) {
				amountSoFar = 0;
			}
			myBook.put(price, order.getAmount() + amountSoFar);
		}

		if (addQuotes) { 
			Collection<TwoSidedQuote> activeQuotes = ordersRegistry.getActiveQuotes(tradable);

			if (addSentOrders) { 
				activeQuotes.addAll(ordersRegistry.getPendingQuotes(tradable));
				activeQuotes.addAll(ordersRegistry.getPendingCancelQuotes(tradable));
			}

			// Each quote adds both of its sides, the sell side under its negated price, whatever
			// the side amounts are.
			for (TwoSidedQuote quote: activeQuotes) {
				//buy
				float buyPrice = quote.getBuyPrice();
				Integer amountSoFar = myBook.get(buyPrice);
				if (amountSoFar == null) {
					amountSoFar = 0;
				}
				myBook.put(buyPrice, quote.getBuyAmount() + amountSoFar);
				//sell
				float sellPrice = -quote.getSellPrice();
				amountSoFar = myBook.get(sellPrice);
				if (amountSoFar == null) {
					amountSoFar = 0;
				}
				myBook.put(sellPrice, quote.getSellAmount() + amountSoFar);
			}
		}
		return myBook;
	}

	/**
	 * Returns true on the first open order for the side, whatever its amount. A quote counts only
	 * when its side for the action has an amount above zero. Returns false when neither is found.
	 */
	public static boolean hasOrdersForSide(Tradable ins, BuySell action,
			OrderRegistry ordersRegistry, boolean addQuotes, boolean addSentOrders) {
		List<Order> openOrders;
		if (addSentOrders) { 
			openOrders = ordersRegistry.getOpenSentAndDeletePendingOrdersForTradable(ins.getId());
		} else {
			openOrders = ordersRegistry.getOpenOrdersByTradable(ins.getId());
		}

		for (Order order : openOrders) {
			if (order.getBuySell().equals(action)) {
				return true;
			}
		}

		if (addQuotes) { 
			Collection<TwoSidedQuote> activeQuotes = ordersRegistry.getActiveQuotes(ins);
			if (addSentOrders) { 
				activeQuotes.addAll(ordersRegistry.getPendingQuotes(ins));
				activeQuotes.addAll(ordersRegistry.getPendingCancelQuotes(ins));
			}

			for (TwoSidedQuote quote: activeQuotes) {
				TwoSidedQuote.QuoteSide quoteSide = quote.getSide(action);
				if (quoteSide.amount > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns my orders on the given side, taken from the same source list as getMyBookInner,
	 * filtered with the Predicates where/asList chain.
	 */
	public static List<Order> getMyOrdersForSide(Tradable ins, final BuySell action,
			OrderRegistry ordersRegistry, boolean addSentOrders) {
		List<Order> openOrders;
		if (addSentOrders) { 
			openOrders = ordersRegistry.getOpenSentAndDeletePendingOrdersForTradable(ins.getId());
		} else {
			openOrders = ordersRegistry.getOpenOrdersByTradable(ins.getId());
		}
		return Predicates.from(openOrders).where(new Predicate<Order>() {
			@Override
			public boolean evaluate(Order order) {
				return order.getBuySell().equals(action);
			}
		}).asList();
	}

	/**
	 * Gathers the same quotes that getMyBookInner counts: the active ones, plus pending and
	 * pending-cancel quotes when addSentOrders is true.
	 */
	public static  Collection<TwoSidedQuote> getMyQuotes(Tradable ins, OrderRegistry ordersRegistry, boolean addSentOrders) {
		Collection<TwoSidedQuote> activeQuotes = ordersRegistry.getActiveQuotes(ins);
		if (addSentOrders) { 
			activeQuotes.addAll(ordersRegistry.getPendingQuotes(ins));
			activeQuotes.addAll(ordersRegistry.getPendingCancelQuotes(ins));
		}
		return activeQuotes;
	}

	/**
	 * Returns the side's layers in book order with my amount taken out of each. Layers left with
	 * zero or less are dropped. For example, a layer of 20 at 10.5 with 5 of mine stays as 15; if
	 * mine were 20 it would be removed.
	 */
	public static List<NativeQuote> getBookWithoutMe(Tradable ins, BuySell action, OrderRegistry registry, boolean addQuotes, boolean addSentOrders) {
		Map<Float, Integer> myBook = getMyBook(ins, action, registry, addQuotes, addSentOrders);
		List<NativeQuote> bookWithoutMe = new LinkedList<NativeQuote>();

		for (NativeQuote aBook : ins.getQuotes(action).nQuotes) {
			// The subtraction is made on a new NativeQuote built from the layer, not on the layer
			// object in the book.
			NativeQuote newQuote = new NativeQuote(aBook);
			if (myBook.containsKey(newQuote.price)) {
				newQuote.amount = newQuote.amount - myBook.get(newQuote.price);
			}
			if (0 < newQuote.amount) {
				bookWithoutMe.add(newQuote);
			}
		}
		return bookWithoutMe;
	}

	/**
	 * @return first layer without me (marked with 1 if any of my orders were at or ahead of it)
	 */
	public static NativeQuote getFirstLayerWithoutMe(Tradable inst, BuySell buySell, OrderRegistry orderRegistry) {
		// Counts neither quotes nor sent or delete-pending orders.
		return getFirstLayerWithoutMe(inst, buySell, orderRegistry, false, false);
	}

	/**
	 * withOthersInTransitQuotes is passed on as getMyBook's addSentOrders flag.
	 */
	public static NativeQuote getFirstLayerWithoutMe(Tradable inst, BuySell buySell, OrderRegistry orderRegistry, boolean withQuotes, boolean withOthersInTransitQuotes) {
		Map<Float, Integer> myBook = getMyBook(inst, buySell, orderRegistry, withQuotes, withOthersInTransitQuotes);

		boolean myQuotesAreFirstLayer = false;

		for (NativeQuote layer: inst.getQuotes(buySell).nQuotes) {
			int amountWithoutMe = layer.amount;
			float layerPrice = layer.price;
			if (myBook.containsKey(layerPrice)) {
				amountWithoutMe = amountWithoutMe - myBook.get(layerPrice);
				// Once set, the flag stays true for all later layers. For example, with layers
				// 10.5(5) and 10.4(8) and 5 of mine at 10.5, the first layer drops to 0 and is
				// skipped. The 10.4 layer is then returned as 8 with mark 1.
				myQuotesAreFirstLayer = true;
			}
			if (amountWithoutMe > 0) {
				NativeQuote nativeQuote = new NativeQuote(amountWithoutMe, layerPrice);
				if(myQuotesAreFirstLayer) {
					nativeQuote.mark = 1;
				}
				return nativeQuote;
			}
		}
		// Reached when every layer has no volume left after my amount is removed.
		return null;
	}

	/**
	 * Like getFirstLayerWithoutMe, but it adds the future's implied volume for the side and never
	 * sets a mark.
	 */
	public static NativeQuote getFirstLayerWithImpliedWithoutMe(Future inst, BuySell buySell, OrderRegistry orderRegistry, boolean withQuotes, boolean withOthersInTransitQuotes) {
		Map<Float, Integer> myBook = getMyBook(inst, buySell, orderRegistry, withQuotes, withOthersInTransitQuotes);

		int impliedAmount;
		Float impliedPrice;
		
		if (buySell.isBuy()) {
			impliedAmount = inst.getImpliedBidAmount();
			impliedPrice = inst.getImpliedBid();
		} else {
			impliedAmount = inst.getImpliedAskAmount();
			impliedPrice = inst.getImpliedAsk();
		}

		Quotes quotes = inst.getQuotes(buySell);
		
		// The implied level is returned alone, with none of my amount removed, when it has volume
		// and it is strictly better than the top layer or the top layer is empty. Here "better"
		// means higher for a buy and lower for a sell. For example, a buy with implied 3 at 10.6
		// over a top bid of 10.5 returns (3, 10.6). This reads nQuotes[0], so the side needs at
		// least one layer.
		boolean isImpliedFirstLayerAlone = impliedPrice != null && impliedAmount > 0 && (quotes.nQuotes[0].amount <= 0 || (buySell.isBuy() ? impliedPrice > quotes.nQuotes[0].price : impliedPrice < quotes.nQuotes[0].price));
		if (isImpliedFirstLayerAlone) {
			return new NativeQuote(impliedAmount, impliedPrice);
		}

		for (NativeQuote layer: quotes.nQuotes) {
			int amountWithoutMe = layer.amount;
			float layerPrice = layer.price;
			
			// If the implied price equals a layer's price, its amount joins that layer before my
			// amount is subtracted. An implied price that is worse than the top and matches no
			// layer is not counted at all.
			if (impliedPrice != null && impliedPrice.floatValue() == layerPrice) {
				amountWithoutMe += impliedAmount;
			}
			
			if (myBook.containsKey(layerPrice)) {
				amountWithoutMe = amountWithoutMe - myBook.get(layerPrice);
			}
			if (amountWithoutMe > 0) {
				return new NativeQuote(amountWithoutMe, layerPrice);
			}
		}
		return null;
	}

	//doesn't know of quotes
	public static Float getBestQuoteWithoutMe(OrderRegistry orderRegistry, Tradable inst, BuySell buySell) {
		// Buys go to the bid lookup and everything else to the ask lookup. Both are called without
		// quotes or sent orders.
		return buySell.isBuy() ? getBestBidWithoutMe(orderRegistry, inst) : getBestAskWithoutMe(orderRegistry, inst);
	}

	//doesn't know of quotes
	public static Float getBestBidWithoutMe(OrderRegistry orderRegistry, Tradable inst) {
		return getBestBidWithoutMe(orderRegistry, inst, false);
	}

	//doesn't know of sent orders
	public static Float getBestBidWithoutMe(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes) {
		return getBestBidWithoutMe(orderRegistry, inst, withQuotes, false);
	}

	/**
	 * Builds my buy-side book and hands it to the private helper below.
	 */
	public static Float getBestBidWithoutMe(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit) {
		
		Map<Float, Integer> buyOrdersByPrice = getMyBook(inst, BuySell.buy, orderRegistry, withQuotes, withOthersInTransit);

		return getBestBidWithoutMe(inst, buyOrdersByPrice);

	}

	/**
	 * Walks depth indexes 0 to getMarketDepth()-1 and returns the first bid whose amount, minus
	 * mine at that price, is still positive. For example, bids 10.5(5) and 10.4(8) with 5 of mine
	 * at 10.5 return 10.4. Returns null if no layer qualifies.
	 */
	private static Float getBestBidWithoutMe(Tradable inst,  Map<Float, Integer> buyOrdersByPrice) {
		for (int i = 0; i < inst.getMarketDepth(); i++) {
			float bid = inst.getBid(i);
			Integer myAmountForPrice = buyOrdersByPrice.get(bid);
			int layerAmount = inst.getBidAmount(i);

			if (myAmountForPrice != null) {
				layerAmount = layerAmount - myAmountForPrice;
			}

			if (layerAmount > 0) {
				return bid;
			}
		}
		return null;
	}
	
	/**
	 * Same walk as getBestBidWithoutMe(Tradable, Map), but it returns the remaining amount
	 * together with the price.
	 */
	private static NativeQuote getBestBidQuoteWithoutMe(Tradable inst,  Map<Float, Integer> buyOrdersByPrice) {
		for (int i = 0; i < inst.getMarketDepth(); i++) {
			float bid = inst.getBid(i);
			Integer myAmountForPrice = buyOrdersByPrice.get(bid);
			int layerAmount = inst.getBidAmount(i);

			if (myAmountForPrice != null) {
				layerAmount = layerAmount - myAmountForPrice;
			}

			if (layerAmount > 0) {
				return new NativeQuote(layerAmount, bid);
			}
		}
		return null;
	}
	
	public static NativeQuote getBestBidQuoteWithoutMe(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit) {
		Map<Float, Integer> buyOrdersByPrice = getMyBook(inst, BuySell.buy, orderRegistry, withQuotes, withOthersInTransit);
		return getBestBidQuoteWithoutMe(inst, buyOrdersByPrice);
	}

	public static Float getBestBidWithoutMeForAmount(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit, int amount) {
		// Leaves implied volume out.
		return getBestBidWithoutMeForAmount(orderRegistry, inst, withQuotes, withOthersInTransit, amount, false);
	}

	public static Float getBestBidWithoutMeForAmount(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit, int amount, boolean getResultWithImplied) {
		Map<Float, Integer> buyOrdersByPrice = getMyBook(inst, BuySell.buy, orderRegistry, withQuotes, withOthersInTransit);
		return getBestBidWithoutMeForAmount(inst, amount, buyOrdersByPrice, getResultWithImplied);
	}

	/**
	 * Adds up layer amounts, minus mine, from the top until the total reaches amount, and returns
	 * the last bid visited. For example, with amount 10, 10.5(6) with 2 of mine gives 4; 10.4(7)
	 * then brings the total to 11, so 10.4 is returned. Returns null if the depth runs out first.
	 */
	private static Float getBestBidWithoutMeForAmount(Tradable inst, int amount, Map<Float, Integer> buyOrdersByPrice, boolean addImplied) {
		int amountSoFar = 0;
		Float price = null;
		
		int impliedAmount = inst.getImpliedBidAmount();
		Float impliedPrice = inst.getImpliedBid();

		if (addImplied) {
			// When implied volume is included and it is strictly above inst.getBid(), or the bid
			// amount is not positive, the implied price alone may already cover amount. If not,
			// its volume starts the running total.
			boolean isImpliedFirstLayerAlone = impliedPrice != null && impliedAmount > 0 && (inst.getBidAmount() <= 0 || impliedPrice > inst.getBid()); 
			if (isImpliedFirstLayerAlone) {
				if (impliedAmount >= amount) {
					return impliedPrice;
				}
				price = impliedPrice; 
				amountSoFar = impliedAmount;
			}
		}


		for (int i = 0; i < inst.getMarketDepth(); i++) {
			float bid = inst.getBid(i);
			Integer myAmountForPrice = buyOrdersByPrice.get(bid);
			int layerAmount = inst.getBidAmount(i);

			if (addImplied) {
				// An implied price equal to this bid adds its volume to the layer, and only when
				// addImplied is set.
				if (impliedPrice != null && impliedPrice.floatValue() == bid) {
					layerAmount += impliedAmount;
				}
			}

			if (myAmountForPrice != null) {
				layerAmount = layerAmount - myAmountForPrice;
			}

			price = bid;
			// A layer where my amount is larger than the book's gives a negative value here, and
			// that lowers the running total.
			amountSoFar+= layerAmount;
			if (amountSoFar >= amount) {
				break;
			}
		}

		return amountSoFar >= amount ? price : null;
	}

	//do not know about my quotes
	public static Float getBestAskWithoutMe(OrderRegistry orderRegistry, Tradable inst) {
		// Counts neither quotes nor sent or delete-pending orders.
		return getBestAskWithoutMe(orderRegistry, inst, false);
	}

	public static Float getBestAskWithoutMe(OrderRegistry orderRegistry, Tradable inst, boolean addQuotes) {
		return getBestAskWithoutMe(orderRegistry, inst, addQuotes, false);
	}

	/**
	 * The ask-side version of the bid helper: it returns the first ask with positive volume after
	 * my sell amount is removed, or null.
	 */
	public static Float getBestAskWithoutMe(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit) {
		Map<Float, Integer> sellOrdersByPrice = getMyBook(inst, BuySell.sell, orderRegistry, withQuotes, withOthersInTransit);

		for (int i = 0; i < inst.getMarketDepth(); i++) {
			float ask = inst.getAsk(i);
			Integer myAmountForPrice = sellOrdersByPrice.get(ask);
			int layerAmount = inst.getAskAmount(i);

			if (myAmountForPrice != null) {
				layerAmount = layerAmount - myAmountForPrice;
			}

			if (layerAmount > 0) {
				return ask;
			}
		}
		return null;
	}
	
	/**
	 * Same walk, but it returns the remaining amount together with the ask price.
	 */
	public static NativeQuote getBestAskQuoteWithoutMe(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit) {
		Map<Float, Integer> sellOrdersByPrice = getMyBook(inst, BuySell.sell, orderRegistry, withQuotes, withOthersInTransit);

		for (int i = 0; i < inst.getMarketDepth(); i++) {
			float ask = inst.getAsk(i);
			Integer myAmountForPrice = sellOrdersByPrice.get(ask);
			int layerAmount = inst.getAskAmount(i);

			if (myAmountForPrice != null) {
				layerAmount = layerAmount - myAmountForPrice;
			}

			if (layerAmount > 0) {
				return new NativeQuote(layerAmount, ask);
			}
		}
		return null;
	}

	public static Float getBestAskWithoutMeForAmount(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit, int amount) {
		// Leaves implied volume out.
		return getBestAskWithoutMeForAmount(orderRegistry, inst, withQuotes, withOthersInTransit, amount, false);
	}

	/**
	 * The ask-side version of the cumulative bid search. Here the implied level stands alone when
	 * it is strictly below inst.getAsk() or the ask amount is not positive.
	 */
	public static Float getBestAskWithoutMeForAmount(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit, int amount, boolean getResultWithImplied) {
		Map<Float, Integer> sellOrdersByPrice = getMyBook(inst, BuySell.sell, orderRegistry, withQuotes, withOthersInTransit);

		int amountSoFar = 0;
		Float price = null;
		
		int impliedAmount = inst.getImpliedAskAmount();
		Float impliedPrice = inst.getImpliedAsk();

		if (getResultWithImplied) {
			boolean isImpliedFirstLayerAlone = impliedPrice != null && impliedAmount > 0 && (inst.getAskAmount() <= 0 || impliedPrice < inst.getAsk()); 
			if (isImpliedFirstLayerAlone) {
				if (impliedAmount >= amount) {
					return impliedPrice;
				}
				price = impliedPrice; 
				amountSoFar = impliedAmount;
			}
		}
		
		for (int i = 0; i < inst.getMarketDepth(); i++) {
			float ask = inst.getAsk(i);
			Integer myAmountForPrice = sellOrdersByPrice.get(ask);
			int layerAmount = inst.getAskAmount(i);

			if (getResultWithImplied) {
				if (impliedPrice != null && impliedPrice.floatValue() == ask) {
					layerAmount += impliedAmount;
				} 
			}

			if (myAmountForPrice != null) {
				layerAmount = layerAmount - myAmountForPrice;
			}

			price = ask;
			amountSoFar += layerAmount;
			if (amountSoFar >= amount) {
				break;
			}
		}
		// Null when the whole depth plus any implied volume is less than amount.
		return amountSoFar >= amount ? price : null;

	}

	/**
	 * Uses the two-sided map, so the bid helper finds my buys under positive keys and the ask loop
	 * finds my sells under -ask. Returns ask minus bid, for example 10.6 - 10.4 = 0.2 up to float
	 * rounding. Returns POSITIVE_INFINITY when either side has no volume left.
	 */
	public static float getTradableSpreadWithoutMe(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit) {
		Map<Float, Integer> myBook = getMyBookForBothSided(inst, orderRegistry, withQuotes, withOthersInTransit);

		Float bid = getBestBidWithoutMe(inst, myBook);
		Float ask = null;
		
		for (int i = 0; i < inst.getMarketDepth(); i++) {
			float tradableAsk = inst.getAsk(i);
			Integer myAmountForPrice = myBook.get(-tradableAsk);
			int layerAmount = inst.getAskAmount(i);

			if (myAmountForPrice != null) {
				layerAmount = layerAmount - myAmountForPrice;
			}
			if (layerAmount > 0) {
				ask = tradableAsk;
				break;
			}

		}
		
		return null != ask && null != bid ? ask - bid : Float.POSITIVE_INFINITY;
	}

	/**
	 * Both sides must each add up to amount, my orders removed, before a spread is formed. Implied
	 * volume is not used on either side.
	 */
	public static float getTradableSpreadWithoutMeForAmount(OrderRegistry orderRegistry, Tradable inst, boolean withQuotes, boolean withOthersInTransit, int amount) {
        Map<Float, Integer> myBook = getMyBookForBothSided(inst, orderRegistry, withQuotes, withOthersInTransit);

		Float bid = getBestBidWithoutMeForAmount(inst, amount, myBook, false);
		Float ask = null;
        
		int amountSoFar = 0;
		
		for (int i = 0; i < inst.getMarketDepth(); i++) {
			float tradableAsk = inst.getAsk(i);
			Integer myAmountForPrice = myBook.get(-tradableAsk);
			int layerAmount = inst.getAskAmount(i);

			if (myAmountForPrice != null) {
				layerAmount = layerAmount - myAmountForPrice;
			}
			
			ask = tradableAsk;
			amountSoFar += layerAmount;
			if (amountSoFar >= amount) {
				break;
			}

		}
		// The loop leaves ask at the last visited layer even when the total fell short, so it is
		// cleared here.
		if (amountSoFar < amount) {
			ask = null;
		}
		
        return null != ask && null != bid ? ask - bid : Float.POSITIVE_INFINITY;
	}



	/**
	 * Flattens my open orders and active quotes into SimpleOrder rows. Orders that pass the
	 * predicate are added whatever their amount. Each quote side that passes is added only when
	 * its amount is positive. Pending quotes are not included.
	 */
	public static List<SimpleOrder> getOpenOrdersAndQuotes(OrderRegistry orderRegistry, Predicate<? super Order> orderPredicate, Predicate<? super TwoSidedQuote> quotePredicate) {
		List<SimpleOrder> myOrders = new ArrayList<SimpleOrder>();

		// The loop runs over a new ArrayList filled from getOpenOrders(), not over the returned
		// collection itself.
		Collection<Order> orders = new ArrayList<Order>(orderRegistry.getOpenOrders());

		for (Order order : orders) {
			if (orderPredicate.evaluate(order)) {
				myOrders.add(new SimpleOrder(order.getTradable(), order.getBuySell(), order.getPrice(), order.getAmount()));
			}
		}

		Collection<TwoSidedQuote> quotes = orderRegistry.getActiveQuotes();
		for (TwoSidedQuote quote : quotes) {
			if (quotePredicate.evaluate(quote)) {
				if (quote.getBuySide().amount > 0) {
					myOrders.add(new SimpleOrder(quote.getTradable(), BuySell.buy, quote.getBuySide().price, quote.getBuySide().amount));
				}
				if (quote.getSellSide().amount > 0) {
					myOrders.add(new SimpleOrder(quote.getTradable(), BuySell.sell, quote.getSellSide().price, quote.getSellSide().amount));
				}
			}
		}

		return myOrders;
	}

	/**
	 * @return amount in the tradable's book, excluding my orders, from the top down to the limit price
	 */
	public static int getAmountWithoutMeUntilPrice(OrderRegistry orderRegistry, Tradable tradable, BuySell action, boolean addQuotes, boolean addSentOrders, Float limitPrice) {
		// limitPrice is a Float that gets unboxed in the comparison below, so it must not be null.
		Map<Float, Integer> myOrdersByPrice = getMyBook(tradable, action, orderRegistry, addQuotes, addSentOrders);

		int amountSoFar = 0;

		Quotes quotes = action.tw.getSameActionQuotes(tradable);

		for (NativeQuote layer : quotes.nQuotes) {
			int amount = layer.amount;
            // A zero-amount layer ends the walk, as the end of the book.
            if(amount == 0){
                break;
            }
			float price = layer.price;
            // Stops at the first layer worse than the limit, where the sign comes from getMult().
            // With getMult() equal to 1 and a limit of 10.3, layers 10.5, 10.4 and 10.3 are summed
            // and 10.2 stops the walk.
            if ((price - limitPrice) * action.getMult() < 0) {
				break;
			}

			Integer myAmountForPrice = myOrdersByPrice.get(price);
			if (myAmountForPrice != null) {
				amount = amount - myAmountForPrice;
			}

			// A layer where my amount is larger than the book's lowers the total.
			amountSoFar += amount;
		}

		return amountSoFar;
	}

	public static int getMyAmountUntilPrice(OrderRegistry orderRegistry, Tradable tradable, BuySell action, boolean addQuotes,
			boolean addSentOrders, float limitPrice) {
		Map<Float, Integer> myOrdersByPrice = getMyBook(tradable, action, orderRegistry, addQuotes, addSentOrders);
		int amountSoFar = 0;

		for (Float price : myOrdersByPrice.keySet()) {
			// Counts my prices on the same side of the limit as getAmountWithoutMeUntilPrice does,
			// the limit price itself included. Map order does not matter for a sum.
			if ((price - limitPrice) * action.getMult() >= 0) {
				amountSoFar += myOrdersByPrice.get(price);
			}
		}

		return amountSoFar;
	}

	/**
	 * Returns the book amount of the layer whose price equals the order's price. Returns 0 once a
	 * zero price or a layer past the order's price is reached. Returns -1 if the layers end before
	 * either case happens.
	 */
	public static int getLayerAmountByOrder(Order order) {
		Tradable tradable = order.getTradable();
		BuySell action = order.getBuySell();
		int amount = -1;

		Quotes quotes = action.tw.getSameActionQuotes(tradable);

		for (NativeQuote layer : quotes.nQuotes) {
			float price = layer.price;
			if (price == order.getPrice()) {
				amount = layer.amount;
				break;
			}	
			// With getMult() equal to 1, an order at 10.35 against layers 10.5, 10.4 and 10.3
			// stops at 10.3, because (10.3 - 10.35) < 0, and returns 0. The equality test runs
			// first, so a matching layer is always returned before this check.
			if(price == 0 || (price - order.getPrice()) * action.getMult() < 0) {
				amount = 0;
				break;
			}
		}
		return amount;
	}

	/**
	 * Sums all my open orders for the specified tradable side and price (quotes are not included).
	 */
	public static int getMyOrdersAmountForPrice(OrderRegistry orderRegistry, Tradable tradable, BuySell action, float price) {
		List<Order> openOrders = orderRegistry.getOpenOrdersByTradableAndSide(tradable, action);
		int ordersAmount = 0;
		for (Order order : openOrders) {
			// Prices are compared with exact float equality, so an order counts only at the
			// identical price value.
			if (order.getPrice() == price) {
				ordersAmount += order.getAmount();
			}	
		}
		return ordersAmount;
	}

	/**
	 * Sorts orders by ascending price; Float.compare treats -0.0 as lower than 0.0.
	 */
	public static final Comparator<Order> lowToHighPriceComparator = new Comparator<Order>() {
		@Override
		public int compare(Order o1, Order o2) {
			return Float.compare(o1.getPrice(), o2.getPrice());
		}
	};

	public static final Comparator<Order> highToLowPriceComparator = new Comparator<Order>() {
		@Override
		public int compare(Order o1, Order o2) {
			// Reverses Float.compare so the highest price comes first.
			return Float.compare(o1.getPrice(), o2.getPrice()) * -1;
		}
	};

	public static final Comparator<Order> newestToOldestComparator = new Comparator<Order>() {
		@Override
		public int compare(Order o1, Order o2) {
			// Reverses Long.compare so the most recent send time comes first; equal send times
			// compare as 0.
			return Long.compare(o1.getSendTimeInMillis(), o2.getSendTimeInMillis()) * -1;
		}
	};

}
