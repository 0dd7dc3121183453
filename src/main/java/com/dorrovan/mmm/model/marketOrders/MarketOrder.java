/*
 * Describes one market order inferred from order-book changes, and rebuilds such orders from an
 * AtomicChange. recreateMarketOrders walks the sub-changes at each price. Trades add to the fill
 * count, and non-implied New/Change/Delete updates set the side, price and amounts of the increase
 * or reduction. It then sorts the result into NEW, UPDATE or DELETE and builds one order, or two
 * for a two-sided quote, through the full constructor. When no layer is given, the constructor
 * derives the placing layer from the tradable's opposite-side price.
 */
package com.dorrovan.mmm.model.marketOrders;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.bookChange.AtomicChange;
import com.dorrovan.mmm.api.bookChange.SubAtomicChange;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.ArrayList;
import java.util.List;

public class MarketOrder {
	private BarakTimestamp timestamp;
	private Tradable tradable;
	private MarketOrderType orderType;
	private BuySell action;
	private Integer amount;
	private Float price;
	/**
	 * Number of filled units; recreateMarketOrders passes its total fills here.
	 */
	private Integer wiped;
	/**
	 * Price the order was removed from; recreateMarketOrders leaves it null for NEW orders and for
	 * pure deletes.
	 */
	private Float prevPrice;
	/**
	 * Distance in price steps from the opposite side's price, supplied by the caller or computed
	 * by calcLayer.
	 */
	private Integer placingLayer;

	public MarketOrder(Tradable tradable, MarketOrderType orderType, BuySell action, int amount, float price, int wiped,
			Float prevPrice) {
		// Stamps the current time and passes a null layer, so the other constructor derives it.
		this(BarakTimestamp.now(), tradable, orderType, action, amount, price, wiped, prevPrice, null);
	}

	public MarketOrder(BarakTimestamp timestamp, Tradable tradable, MarketOrderType orderType, BuySell action, int amount, float price, int wiped,
			Float prevPrice, Integer placingLayer) {
		this.timestamp = timestamp;
		this.tradable = tradable;
		this.orderType = orderType;
		this.action = action;
		this.amount = amount;
		this.price = price;
		this.wiped = wiped;
		this.prevPrice = prevPrice;
		// calcLayer reads tradable, action and price, so it must run after those fields are
		// assigned above.
		this.placingLayer = (placingLayer != null) ? placingLayer : calcLayer();
	}

	public BarakTimestamp getTimestamp() {
		return timestamp;
	}

	public Tradable getTradable() {
		return tradable;
	}

	public MarketOrderType getOrderType() {
		return orderType;
	}

	public BuySell getAction() {
		return action;
	}

	public Integer getAmount() {
		return amount;
	}

	public Float getPrice() {
		return price;
	}

	public Integer getWiped() {
		return wiped;
	}

	public Float getPrevPrice() {
		return prevPrice;
	}
	
	public Integer getPlacingLayer() {
		return placingLayer;
	}

	/**
	 * Warning! will return null if an indicative change is detected!
	 * @param atomicChange
	 * @param timestamp 
	 * @return
	 */
	public static List<MarketOrder> recreateMarketOrders(Tradable tradable, AtomicChange atomicChange, BarakTimestamp timestamp) {
		BuySell reducedAction = null;
		BuySell increasedAction = null;

		Float orderPrice = null;
		Float prevPrice = null;
		Float otherPrice = null;
		Float otherPrevPrice = null;

		// deletedAmount stays zero until the first price with a reduction and no fills is met, and
		// that zero also marks the order as NEW.
		Integer totalFills = 0;
		Integer outstandingAmount = 0;
		Integer deletedAmount = 0;
		Integer otherOutstandingAmount = 0;
		
		Integer placingLayer = null;
		Integer otherPlacingLayer = null;
		
		boolean isTwoSidedQuote = false;

		// Prices are visited in the key order of the change map; at each price, trades add to
		// fills and non-implied updates decide sides, prices and amounts.
		for (Float price : atomicChange.getChangesByPrice().keySet()) {
			int fills = 0;
			int reducedAmount = 0;
			for (SubAtomicChange subAtomicChange : atomicChange.getChangesByPrice().get(price)) {
				if (subAtomicChange.isTrade()) {
					fills += subAtomicChange.amount;
				} else if (!subAtomicChange.changeType.isImplied()) {
					boolean increaseInOppositeAction;

					switch (subAtomicChange.updateAction) {
						case New:
						case Change:
							// A New or Change with a non-positive amount has no break, so it falls
							// through and is handled as a Delete.
							if (subAtomicChange.amount > 0) {
								// Levels at or beyond market depth, once removed layers are added,
								// are ignored but still break out of the switch.
								if (subAtomicChange.level.intValue()+atomicChange.removedLayers < tradable.getMarketDepth()) {
									increaseInOppositeAction = (increasedAction != null) && increasedAction.getOpposite().equals(subAtomicChange.getAction());
									if (increasedAction == null) {
										increasedAction = subAtomicChange.getAction();
									}
									// The first increase sets the main order; a later increase on
									// the opposite side makes a two-sided quote, and one on the
									// same side makes the method return null.
									if (outstandingAmount == 0) {
										orderPrice= subAtomicChange.price;
										placingLayer = subAtomicChange.placingLayer;
										outstandingAmount = subAtomicChange.amount;
									} else {
										if (increaseInOppositeAction) {
											isTwoSidedQuote =true;
											otherPrice= subAtomicChange.price;
											otherPlacingLayer = subAtomicChange.placingLayer;
											otherOutstandingAmount = subAtomicChange.amount;
										} else {
											return null; //something is wrong there is indicative change happening here.
										}
									}
								}
								break;
							}

						case Delete:
							reducedAction = subAtomicChange.getAction();
							reducedAmount -= subAtomicChange.amount;
							break;
					}
				}
			}

			// A traded price becomes the order price only when its reduction equals the fills;
			// e.g. fills 5 and reducedAmount 5 set orderPrice there and add 5 to totalFills.
			if (fills > 0) {
				if (fills == reducedAmount) {
					orderPrice = price;
					totalFills += fills;
				}
			} else if ((reducedAmount != 0) && (deletedAmount == 0)) {
				prevPrice = price;
				otherPrevPrice = otherPrice;
				deletedAmount = reducedAmount;
			}
		}

		int orderAmount = outstandingAmount + totalFills;
		// No deletion gives NEW, a deletion equal to outstanding plus fills gives UPDATE, and any
		// other deletion gives DELETE; e.g. outstanding 0, fills 0, deleted 3 gives DELETE.
		MarketOrderType marketOrderType = (deletedAmount == 0) ? MarketOrderType.NEW : deletedAmount.equals(orderAmount) ? MarketOrderType.UPDATE : MarketOrderType.DELETE;

		// With no increase or fill price, the deleted price becomes the order price and the
		// previous price is cleared.
		if (orderPrice == null) {
			orderPrice = prevPrice;
			prevPrice = null;
		}

		List<MarketOrder> marketOrders = new ArrayList<>();
		// The list stays empty when no side changed or no price was found.
		if (!((reducedAction ==null) && (increasedAction == null)) && (orderPrice != null)) {
			// Without an increase, a plain reduction keeps the reduced side, while one with fills
			// takes the opposite side.
			BuySell action = (increasedAction != null) ? increasedAction : (totalFills == 0) ? reducedAction : reducedAction.getOpposite();
			// The amount falls back to the deleted amount when nothing is outstanding or filled.
			marketOrders.add(new MarketOrder(timestamp, tradable, marketOrderType, action, orderAmount > 0 ? orderAmount : deletedAmount,
					orderPrice.floatValue(), totalFills, prevPrice,placingLayer));
			if (isTwoSidedQuote) {
				// The second leg shares type and fills but uses the other side's price, amount,
				// previous price and layer.
				marketOrders.add(new MarketOrder(timestamp, tradable, marketOrderType, action.getOpposite(), otherOutstandingAmount, otherPrice.floatValue(), totalFills, otherPrevPrice,otherPlacingLayer));
			}
		}
		return marketOrders;
	}

	public boolean isNew() {
		return orderType.isNew();
	}

	public boolean isUpdate() {
		return orderType.isUpdate();
	}

	public boolean isDelete() {
		return orderType.isDelete();
	}
	
	/**
	 * Rounds the gap between the opposite-side price and this price, signed by the action's
	 * multiplier, into steps; e.g. opposite 100.0, price 99.5, multiplier 1, step 0.25 gives 2.
	 * Returns null without an action.
	 */
	private Integer calcLayer() {
		return (getAction()==null || getPrice()==null) ? null : 
			Math.round((getTradable().getPriceByAction(getAction().getOpposite()) - getPrice()) * getAction().getMult() / getTradable().getStep());
	}
}
