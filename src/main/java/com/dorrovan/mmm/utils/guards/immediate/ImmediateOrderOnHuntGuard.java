/*
 * Rejects every order tagged with a feature through imdtGFeat_hunt while that feature's safe zone
 * is active, whatever its price. Each rejected order is reported through gwKeeper. The constructor
 * keeps one SimpleSuspender per descriptor. startSafeZone arms it, checkOrder tests it with
 * isFreeze(safeZoneLength), and clear resets every one. Deals, quotes and untagged orders always
 * pass.
 */
package com.dorrovan.mmm.utils.guards.immediate;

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

public class ImmediateOrderOnHuntGuard extends Guard{
	/**
	 * Filled with every descriptor at construction, so a lookup only fails for a null key.
	 */
	private final Map<ImmediateGuardFeatureDescriptor, SimpleSuspender> suspenders;
	private float safeZoneLength;
	
	public ImmediateOrderOnHuntGuard(GWKeeper gwKeeper_) {
		super(gwKeeper_);
		suspenders= new EnumMap<>(ImmediateGuardFeatureDescriptor.class);
		safeZoneLength= 1.0f;
		
		for (ImmediateGuardFeatureDescriptor desc:ImmediateGuardFeatureDescriptor.values()){
			suspenders.put(desc, new SimpleSuspender());
		}
	}
	
	/**
	 * Must be called for a feature before its orders can be blocked; a null descriptor throws a
	 * GuardException.
	 */
	public void startSafeZone(ImmediateGuardFeatureDescriptor desc){
		SimpleSuspender suspender = suspenders.get(desc);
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
		// Orders with no hunt feature tag skip the guard.
		if (order.imdtGFeat_hunt==null){
			return true;
		}
		SimpleSuspender suspender = suspenders.get(order.imdtGFeat_hunt);
		if (suspender==null){
			throw new GuardException("ImmediateOrderOnHuntGuard - checkOrder - no suspender for: "+order.imdtGFeat_hunt, ExceptionSeverity.error);
		}
		// Once the safe zone has elapsed, tagged orders pass.
		if (suspender.isFreeze(safeZoneLength)==false){
			return true;
		}
		
		// Unlike the cross-order guard, no price test is made here; any tagged order inside the
		// zone is refused.
		gwKeeper.reportGuardViolation(true, true,true, 
									  "ImmediateOrderOnHuntGuard - checkOrder - tried to send orders too soon after enable, order="+
								      order.getBuySell()+" "+order.getAmount()+" "+order.getTradable().getNameForDisplay()+
								      " @ "+order.getPrice()+", userRef="+order.getUserReference());		
		return false;
	}

	@Override
	public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
		return true;
	}
	
	/**
	 * Passes 0 to every suspender's suspend, for every descriptor.
	 */
	public void clear() {
		for(SimpleSuspender suspender: suspenders.values()) {
			suspender.suspend(0L);
		}
	}
}
