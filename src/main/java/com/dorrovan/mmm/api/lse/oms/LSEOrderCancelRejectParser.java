/*
 * Handles a rejected cancel request by finding the order that was awaiting deletion under the
 * rejected OrigClOrdID. It reports the failure with the reject reason and approves that order
 * again through the OMS, so the order is treated as live once more.
 */
package com.dorrovan.mmm.api.lse.oms;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42OrderCancelRejectParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.fix50.OrderCancelReject;

public class LSEOrderCancelRejectParser extends Fix42OrderCancelRejectParser {
		
	public LSEOrderCancelRejectParser(JpOms oms) {
		super(oms);
	}
	
	protected void handleCancelReject(OrderCancelReject message, String rejectReason) throws FieldNotFound{
		OMSAccount account;
		// Without an Account tag the OMS's first account is used, which assumes at least one
		// account exists.
		if (message.isSetAccount()){
			account = oms.getAccount(message.getAccount().getValue());
		}else{
			account = oms.getAccounts().iterator().next();
		}
		if(account == null) return;
										
		String userRefToBeDeleted = message.getOrigClOrdID().getValue();
		// search the deleted pending order
		for (Order order: account.getOrderRegistry().getDeletedPendingOrders()){					
			// Every order awaiting deletion whose user reference matches is reported and
			// re-approved, not just the first match.
			if (order.getUserReference().equals( userRefToBeDeleted ) ){
				// report the failed cancel and approve the order again
				PlatformUIUtils.reportFatalMsg("Could not delete order userRef="+userRefToBeDeleted + ", reason="+rejectReason);
				oms.orderApproved(order, account);
			}
		}
	}
}
