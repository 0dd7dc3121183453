/*
 * Rejects, during a short safe zone, orders tagged with a feature through imdtGFeat_quote whose
 * price would cross the tradable's current ask or bid. The constructor creates one SimpleSuspender
 * per feature descriptor. startSafeZone arms a feature's suspender, checkOrder asks it through
 * isFreeze(safeZoneLength) whether the zone is still active, and clear resets them all. Untagged
 * orders, deals and quotes always pass.
 */
package com.dorrovan.mmm.utils.guards.immediate;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.GuardException;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.SimpleSuspender;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.Guard;

import java.util.EnumMap;
import java.util.Map;

public class ImmediateCrossOrderOnQuoteGuard extends Guard{
	private final Map<ImmediateGuardFeatureDescriptor, SimpleSuspender> suspenders;
	/**
	 * Fixed at 1.0 in the constructor and passed to every isFreeze call.
	 */
	private float safeZoneLength;
	
	public ImmediateCrossOrderOnQuoteGuard(GWKeeper gwKeeper_) {
		super(gwKeeper_);
		suspenders= new EnumMap<>(ImmediateGuardFeatureDescriptor.class);
		safeZoneLength= 1.0f;
		
		for (ImmediateGuardFeatureDescriptor desc:ImmediateGuardFeatureDescriptor.values()){
			suspenders.put(desc, new SimpleSuspender());
		}
	}
	
	public void startSafeZone(ImmediateGuardFeatureDescriptor desc){
		SimpleSuspender suspender = suspenders.get(desc);
		// The map holds every descriptor, so a null descriptor is what reaches this throw.
		if (suspender==null){
			throw new GuardException("ImmediateOrderOnHuntGuard - startSafeZone - no suspender for: "+desc, ExceptionSeverity.error);
		}
		suspender.suspend();
	}
	
	@Override
	public boolean isQualified(TradableType tradableType) {
		return true; 
	}
	
	@Override	
	public boolean checkDeal(Deal deal) {
		return true;
	}
	
	@Override
	public boolean checkOrder(Order order) {
		// Orders with no quote feature tag skip the guard.
		if (order.imdtGFeat_quote==null){
			return true;
		}
		SimpleSuspender suspender = suspenders.get(order.imdtGFeat_quote);
		if (suspender==null){
			throw new GuardException("ImmediateOrderOnHuntGuard - checkOrder - no suspender for: "+order.imdtGFeat_quote, ExceptionSeverity.error);
		}
		if (suspender.isFreeze(safeZoneLength)==false){
			return true;
		}
		
		// inside the safe zone, reject orders that would cross the current market
		Tradable tradable = order.getTradable();
		boolean willCauseDeal;
		// The comparison is inclusive. With an ask of 10.5, a buy at 10.5 is rejected and a buy at
		// 10.4 passes.
		if (order.isBuy()){
			willCauseDeal = order.getPrice()>=tradable.getAsk();
		}
		else{
			// A sell at or below the current bid would trade immediately.
			willCauseDeal = order.getPrice()<=tradable.getBid();
		}
		
		if (willCauseDeal){
			gwKeeper.reportGuardViolation(true, true,true,
										  "Can't send order, the order will cause deal. order: "+
			                              order.getBuySell()+" "+order.getAmount()+" "+tradable.getNameForDisplay()+
			                              " @ "+order.getPrice()+", userRef="+order.getUserReference());
			return false;
		}
		
		return true;
	}

	@Override
	public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
		return true;
	}
	
	/**
	 * Applies suspend(0L) to every feature's suspender, whether or not its zone was started.
	 */
	public void clear() {
		for(SimpleSuspender suspender: suspenders.values()) {
			suspender.suspend(0L);
		}
	}
}
