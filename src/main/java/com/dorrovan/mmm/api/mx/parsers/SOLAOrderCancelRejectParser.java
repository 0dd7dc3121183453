/*
 * Handles a rejected cancel request. It picks the account named in the message, or the first
 * account the OMS returns when the field is absent. Then, for each delete-pending order whose user
 * reference equals OrigClOrdID, it reports a fatal message and passes the order to the OMS as
 * approved, so the order is treated as live again.
 */
package com.dorrovan.mmm.api.mx.parsers;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42OrderCancelRejectParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.fix50.OrderCancelReject;

public class SOLAOrderCancelRejectParser extends Fix42OrderCancelRejectParser
{
	public SOLAOrderCancelRejectParser(JpOms oms)
	{
		super(oms);
	}


	protected void handleCancelReject(OrderCancelReject message, String rejectReason) throws FieldNotFound
	{
		OMSAccount omsAccount;
		if (message.isSetAccount())
			omsAccount = oms.getAccount(message.getAccount().getValue());
		else
			omsAccount = oms.getAccounts().iterator().next();
		
		if (omsAccount == null)
			return;

		final String userRefToBeDeleted = message.getOrigClOrdID().getValue();
		Iterable<Order> deletedPendingOrders = omsAccount.getOrderRegistry().getDeletedPendingOrders();
		for (Order deletePendingOrder : deletedPendingOrders)
		{
			if (deletePendingOrder.getUserReference().equals(userRefToBeDeleted))
			{
				PlatformUIUtils.reportFatalMsg("Could not delete order userRef=" + userRefToBeDeleted + ", reason=" + rejectReason);
				oms.orderApproved(deletePendingOrder, omsAccount);
			}
		}
	}
}
