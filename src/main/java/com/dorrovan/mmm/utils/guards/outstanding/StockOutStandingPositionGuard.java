/*
 * Tracks, for each tradable type, the money value of buy-side and sell-side stock exposure held in
 * live orders and quotes, and rejects a new order or quote that would push a side past the
 * configured limit. checkOrder and checkTwoSidedQuote add the new value to a
 * RealTimeOutstandingPosition, then compare the result with the limit from StockLowLevelSettings.
 * Deals, deletions and cancellations take value back off through the same
 * updateOutStandingPosition method. All changes go to the shared outstandingPositions map, which
 * createMap fills with an entry for every TradableType, so lookups by type find an entry until
 * clear swaps in a fresh map.
 */
package com.dorrovan.mmm.utils.guards.outstanding;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableIdentifier;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.GWKeeper;

import java.util.EnumMap;
import java.util.Map;

public class StockOutStandingPositionGuard extends
		AbstractOutstandingPositionGuard implements DealHappenedListener,OrderChangeListener,QuoteChangeListener
{
	
	/**
	 * One entry per TradableType; each entry keeps a long total and a short total, chosen by the
	 * buy/sell side of each update.
	 */
	private Map<TradableType, RealTimeOutstandingPosition> outstandingPositions = createMap();
	
	/**
	 * Sign passed to updateOutStandingPosition: DEC takes a contribution off a total, ADD puts one
	 * on.
	 */
	private static final int DEC=-1;
	
	private static final int ADD=1;
	private final StockLowLevelSettings stockLowLevelSettings;
	
	public StockOutStandingPositionGuard(GWKeeper gwKeeper, StockLowLevelSettings stockLowLevelSettings) {
		super(gwKeeper);
		this.stockLowLevelSettings=stockLowLevelSettings;
	}
	
	/**
	 * Reads the buy-side total for the type; createMap gives every type an entry, so this get
	 * finds one.
	 */
	public float getLongOutStandingPositionForStock(TradableType tradableType)
	{
		return outstandingPositions.get(tradableType).getLongAmount();
	}
	
	public float getShortOutStandingPositionForStock(TradableType tradableType)
	{
		return outstandingPositions.get(tradableType).getShortAmount();
	}


	@Override
	public void dealHappened(Deal deal) {
		Tradable tradable = deal.getTradable();
		if(tradable!=null &&tradable.isStock())
		{
			Stock stock = (Stock)tradable;
			// A deal takes its amount times its price off the side named by the deal's buy/sell.
			updateOutStandingPosition(stock,deal.getAmount(),deal.getPrice(),DEC,deal.getBuySell(), false);
		}
		
	}
	
	
	@Override
	public void orderApproved(Order order) {
		// we don't need you for that transition
		
	}

	
	@Override
	public void orderModified(Order order) {
		// we don't need you for that transition
		
	}

	@Override
	public void orderDeleted(Order order) {
		Tradable tradable = order.getTradable();
		if(tradable!=null && tradable.isStock())
			
		{
			Stock stock =(Stock)tradable;
			// A rejected order takes off the amount checkOrder added, which for a replacement is
			// only the change, e.g. 50 when 100 was replaced by 150. Any other deletion takes off
			// the order's current amount, but only when no update is pending.
			if(order.getOrderStatus()==OrderStatus.Rejected)
			{
				updateOutStandingPosition(stock,order.orgOSPAmountContrib,order.getPrice(),DEC,order.getBuySell(), false);
			}
			else if(!order.isUpdatePending())
			{
				updateOutStandingPosition(stock, order.getAmount(), order.getPrice(), DEC,order.getBuySell(), false);
			}
		}
		
	}
	
	@Override
	public void orderCancledFailure(Order order) {
		// we don't need you for that transition
		
	}

	/**
	 * Computes contrib = price * money multiplier * amount * sign and adds it to the long total
	 * for a buy or the short total for a sell, returning that side's new total. Example: price 10,
	 * multiplier 100, amount 5 gives +5000 with ADD and -5000 with DEC. When revertSupport is
	 * true, the same contrib is also passed to addOSPDelta.
	 */
	public float updateOutStandingPosition(Stock stock,int amount, float price, int sign, BuySell buySell, boolean revertSupport )
	{
		TradableIdentifier tradableIdentifier = stock.getTradableIdentifier();
		TradableType tradableType = tradableIdentifier.getType();
		float contrib = price * stock.getMoneyMultiplier() *amount * sign;
		
		RealTimeOutstandingPosition outstandingPosition = outstandingPositions.get(tradableType);
		boolean isLong=buySell.isBuy();
		float updatedPosition = outstandingPosition.increment(isLong,contrib);
		
		if(revertSupport)
		{
			addOSPDelta(outstandingPosition, isLong, contrib);
		}
			
		return updatedPosition;
	}
	
	

	@Override
	public boolean checkOrder(Order order) {
		// get the data
		Stock stock = (Stock) order.getTradable();
		TradableType tradableType = stock.getTradableIdentifier().getType();
		
		// For a replacement only the change in amount counts: replacing 100 with 150 gives 50, and
		// replacing 150 with 100 gives -50. A replaced order with amount 0 makes the contribution
		// 0, whatever the new amount.
		int amountContrib=order.getAmount();
		final Order orderToReplace = order.orderToReplace;
		if(orderToReplace!=null)
		{
			if(orderToReplace.getAmount()==0)
				amountContrib=0;
			else
				amountContrib -= orderToReplace.getAmount();
		}
		
		// Kept on the order so that orderDeleted can take off exactly this amount if the order is
		// later rejected.
		order.orgOSPAmountContrib = amountContrib;
		
		// update the outstanding position 	
		float outStandingPosition = updateOutStandingPosition(stock,amountContrib, order.getPrice(),ADD,order.getBuySell(), false);		
		// read limit from DB
		float outStandingPositionFromDB = stockLowLevelSettings.getMaxPositionAndAutstandingPosition(tradableType);
		// check the values
		if (outStandingPosition > outStandingPositionFromDB )
		{	
			// revert the contribution and report guard
			updateOutStandingPosition(stock,amountContrib, order.getPrice(),DEC,order.getBuySell(), false);		
			// The contribution was taken off again just above, so a rejected order leaves the
			// totals as they were before the check.
			gwKeeper.reportGuardViolation(true, true, true,
					"The outstanding position exceeded  maximum allowed:\n in stock:" + stock +
					"\n  max allowed  is : " +  outStandingPositionFromDB +
					" position  : " + outStandingPosition
					);
			return false; // reject order
		}
		
		return true;
	}

	@Override
	public boolean checkDeal(Deal deal) {
		return true;
	}
	

	/* (non-Javadoc)
	 * @see com.dorrovan.mmm.utils.guards.Guard#checkTwoSidedQuote(com.dorrovan.mmm.orders.twosided.TwoSidedQuote)
	 */
	@Override
	public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
		
		// get the data
		Stock stock = (Stock) twoSidedQuote.getTradable();
		TradableType tradableType = stock.getTradableIdentifier().getType();
		
		// Each side's amount comes from updateAmountContributionSideQuote, given that side and the
		// quote being replaced, if any.
		int buyAmountContribution=updateAmountContributionSideQuote(twoSidedQuote.getBuySide(),twoSidedQuote.quoteToReplace);
		int sellAmountContribution=updateAmountContributionSideQuote(twoSidedQuote.getSellSide(),twoSidedQuote.quoteToReplace);

		// update the outstanding position 	
		float buyOutStandingPosition = updateOutStandingPosition(stock,buyAmountContribution, twoSidedQuote.getBuyPrice(),ADD,BuySell.buy, true);		
		// Both sides are added with revertSupport, so each contribution also reaches addOSPDelta.
		// Unlike checkOrder, nothing is subtracted here when the quote fails the limit.
		float sellOutStandingPosition = updateOutStandingPosition(stock,sellAmountContribution, twoSidedQuote.getSellPrice(),ADD,BuySell.sell, true);		
		// read limit from DB
		float outStandingPositionFromDB = stockLowLevelSettings.getMaxPositionAndAutstandingPosition(tradableType);
		// check the values
		if ( (buyOutStandingPosition > outStandingPositionFromDB ) || (sellOutStandingPosition > outStandingPositionFromDB ))
		{	
			// report guard
			gwKeeper.reportGuardViolation(true, true, true,
					"The out standing position exceeded  maximum allowed:\n in stock:" + stock +
					"\n  max allowed  is : " +  outStandingPositionFromDB +
					" position buy : " + buyOutStandingPosition +
					" position sell : " + sellOutStandingPosition);
			return false; // reject quote
		}
		return true;
	}
	
	@Override
	public boolean isQualified(TradableType tradableType) {
		// Only stock types are checked by this guard.
		return tradableType.isStock();
	}

	public void clear() {
		// Replaces the whole map rather than resetting each entry, so every type restarts with a
		// new RealTimeOutstandingPosition.
		outstandingPositions = createMap();
	}
	
    private EnumMap<TradableType, RealTimeOutstandingPosition> createMap() {
        EnumMap<TradableType, RealTimeOutstandingPosition> map = new EnumMap<TradableType, RealTimeOutstandingPosition>(TradableType.class);
        for (TradableType type : TradableType.values()) {
            map.put(type, new RealTimeOutstandingPosition());
        }
        return map;
    }

	@Override
	public void quoteApproved(TwoSidedQuote quote) {
		// we don't need you for that transition
		
	}

	@Override
	public void quoteModified(TwoSidedQuote quote) {
		// we don't need you for that transition
		
	}

	@Override
	public void quoteCancelled(TwoSidedQuote quote) {
		Tradable tradable = quote.getTradable();
		if(tradable!=null && tradable.isStock())
			
		{
			Stock stock =(Stock)tradable;
			// Works like orderDeleted, once per side. A rejected quote takes off each side's
			// origOSPAmountContribution; otherwise the current buy and sell amounts are taken off,
			// but only when the quote is not pending.
			if(quote.getStatus()==OrderStatus.Rejected)
			{
				updateOutStandingPosition(stock,quote.getBuySide().origOSPAmountContribution,quote.getBuyPrice(),DEC,BuySell.buy, false);
				updateOutStandingPosition(stock,quote.getSellSide().origOSPAmountContribution,quote.getSellPrice(),DEC,BuySell.sell, false);
			}
			else if(!quote.isPending())
			{
				updateOutStandingPosition(stock, quote.getBuyAmount(), quote.getBuyPrice(), DEC,BuySell.buy, false);
				updateOutStandingPosition(stock, quote.getSellAmount(), quote.getSellPrice(), DEC,BuySell.sell, false);
			}
		}
		
	}

	@Override
	public void quoteCancelledFailure(TwoSidedQuote quote) {
		// we don't need you for that transition
		
	}
	
	@Override
	public void quoteDealHappened(Deal deal) {
		// Quote fills lower the totals in the same way as order fills.
		dealHappened(deal);
	}

}
