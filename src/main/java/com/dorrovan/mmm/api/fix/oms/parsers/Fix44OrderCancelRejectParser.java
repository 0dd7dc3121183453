/*
 * Handles a FIX 4.4 OrderCancelReject for the shared JpOms. It resolves the account before
 * anything else, so an unknown account ends processing without reading further fields. A rejected
 * cancel/replace marks the sent replacement order, found by ClOrdID, as rejected with a mapped
 * rejection enum. A rejected cancel reports a fatal message and re-approves the order pending
 * cancel, found by OrderID.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import quickfix.FieldNotFound;
import quickfix.fix44.OrderCancelReject;

public class Fix44OrderCancelRejectParser
{
	protected final JpOms oms;

	public Fix44OrderCancelRejectParser(final JpOms oms)
	{
		this.oms = oms;
	}

	public void parse(final OrderCancelReject orderCancelReject) throws FieldNotFound
	{
		final OMSAccount omsAccount;

		if (orderCancelReject.isSetAccount())
		{
			omsAccount = oms.getAccount(orderCancelReject.getAccount().getValue());
		}
		else
		{
			// Without an Account tag the first account from getAccounts() is taken; an empty
			// collection makes next() throw NoSuchElementException.
			omsAccount = oms.getAccounts().iterator().next();
		}

		if (omsAccount == null)
			return;

		final String rejectReason = getRejectReason(orderCancelReject);
		final char rejectResponseTo = orderCancelReject.getCxlRejResponseTo().getValue();

		if (rejectResponseTo == '2') // cancel/replace reject
		{
			String newUserRef = orderCancelReject.getClOrdID().getValue();

			final Order newRejectedOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(newUserRef);

			if (newRejectedOrder != null)
			{
				oms.orderRejected(newRejectedOrder, omsAccount, rejectReason, FixOms.getRejectionEnum(rejectReason));
			}
		}
		else if (rejectResponseTo == '1') // cancel reject
		{
			// OrderID is read only in this branch, so a cancel/replace reject that lacks it does
			// not fail.
			final String orderId = orderCancelReject.getOrderID().getValue();
			final Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);

			if (deletePendingOrder != null)
			{
				PlatformUIUtils.reportFatalMsg("Could not delete order " + deletePendingOrder.getId() + ", reason=" + rejectReason);
				oms.orderApproved(deletePendingOrder, omsAccount); // resurrect order
			}
		}
	}

	/**
	 * Every path yields text: an unmapped code gives "Unknown Reject reason" and a missing code
	 * gives "No Reject reason". Text is then appended whenever it is set, e.g. no code plus Text
	 * "closed" gives "No Reject reason :: closed".
	 */
	private String getRejectReason(final OrderCancelReject orderCancelReject) throws FieldNotFound
	{
		String errMsg;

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
			case 4:
				errMsg = "Unable to process order mass cancel  request";
				break;
			case 5:
				errMsg = "OrigOrdModTime did not match last TransactTime of order";
				break;
			case 6:
				errMsg = "Duplicate ClOrdId received";
				break;
			case 99:
				errMsg = "Other";
				break;
			default:
				errMsg = "Unknown Reject reason";
				break;
			}
		}
		else
		{
			errMsg = "No Reject reason";
		}

		if (orderCancelReject.isSetText())
		{
			errMsg += " :: " + orderCancelReject.getText().getValue();
		}
		return errMsg;
	}
}
