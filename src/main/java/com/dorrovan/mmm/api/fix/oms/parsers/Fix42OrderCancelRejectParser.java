/*
 * Turns a FIX 4.2 OrderCancelReject into order-state changes on the shared JpOms. parse first
 * builds a readable reason with getRejectReason and resolves the account, using the named account
 * or else the first one the OMS returns. It then branches on CxlRejResponseTo. A rejected
 * cancel/replace marks the newly sent order as rejected. A rejected cancel reports a fatal message
 * and approves the pending-cancel order again.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.fix42.OrderCancelReject;

public class Fix42OrderCancelRejectParser
{
	/**
	 * OMS facade that supplies accounts and order registries and receives the orderRejected and
	 * orderApproved callbacks.
	 */
	protected final JpOms oms;

	public Fix42OrderCancelRejectParser(final JpOms oms)
	{
		this.oms = oms;
	}

	public void parse(final quickfix.fix42.OrderCancelReject orderCancelReject) throws FieldNotFound
	{
		final String rejectReason = getRejectReason(orderCancelReject);
		// CxlRejResponseTo, ClOrdID and OrderID are all read with required-field getters before
		// branching, so any of these tags missing throws FieldNotFound even where the chosen
		// branch would not use it.
		final char rejectResponseTo = orderCancelReject.getCxlRejResponseTo().getValue();
		final String newUserRef = orderCancelReject.getClOrdID().getValue();
		final String orderId = orderCancelReject.getOrderID().getValue();
		final OMSAccount omsAccount;


		if (orderCancelReject.isSetAccount())
		{
			omsAccount = oms.getAccount(orderCancelReject.getAccount().getValue());
		}
		else
		{
			// Without an Account tag the first account from getAccounts() is used; an empty
			// collection makes next() throw NoSuchElementException.
			omsAccount = oms.getAccounts().iterator().next();
		}
		if (omsAccount == null)
			return;


		if (rejectResponseTo == '2') // cancel/replace reject
		{
			// The reject's ClOrdID is the id of the replacement request, so it is looked up among
			// sent orders by user reference; no match means nothing is reported.
			final Order newRejectedOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(newUserRef);
			if (newRejectedOrder != null)
			{
				oms.orderRejected(newRejectedOrder, omsAccount, rejectReason, FixOms.getRejectionEnum(rejectReason));
			}
		}
		else if (rejectResponseTo == '1') // cancel reject
		{
			final Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);

			if (deletePendingOrder != null)
			{
				PlatformUIUtils.reportFatalMsg("Could not delete order " + deletePendingOrder.getId() + ", reason=" + rejectReason);
				oms.orderApproved(deletePendingOrder, omsAccount); // resurrect order
			}
		}
	}

	/**
	 * Maps CxlRejResponseTo-independent CxlRejReason codes to text and appends Text after " :: ",
	 * e.g. code 0 with Text "late" gives "Too Late to cancel :: late". Codes not in the switch
	 * leave the message null, so Text alone is used, or "No Reject reason" when Text is also
	 * absent.
	 */
	private String getRejectReason(final quickfix.fix42.OrderCancelReject orderCancelReject) throws FieldNotFound
	{
		String errMsg = null;

		if (orderCancelReject.isSetCxlRejReason())
		{
			switch (orderCancelReject.getCxlRejReason().getValue())
			{
			case 0:
				errMsg = "Too Late to cancel";
				break;
			case 1:
				errMsg = "Unknown Order";
				break;
			case 2:
				errMsg = "Broker Exchange Option";
				break;
			case 3:
				errMsg = "Action already pending";
				break;
			case 5:
				errMsg = "OrigOrdModTime did not match last TransactTime of order";
				break;
			case 6:
				errMsg = "Duplicate ClOrdId received";
				break;
			case 8:
				errMsg = "Price exceeds current price";
				break;
			case 9:
				errMsg = "User defined";
				break;
			case 18:
				errMsg = "Invalid price increment";
				break;
			case 99:
				errMsg = "Other";
				break;
			case 100:
				errMsg = "Timeout";
				break;
			case 1003:
				errMsg = "Orders may not be cancelled while the market is closed";
				break;
			case 2045:
				errMsg = "This order is not in the book";
				break;
			}
		}

		if (orderCancelReject.isSetText())
		{

			if (errMsg != null)
			{
				errMsg += " :: " + orderCancelReject.getText().getValue();
			}
			else
			{
				errMsg = orderCancelReject.getText().getValue();
			}
		}
		else if (errMsg == null)
		{
			errMsg = "No Reject reason";
		}
		return errMsg;
	}
}
