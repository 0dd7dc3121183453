/*
 * Handles a cancel-reject message by building a readable reason and routing on tag 434. For "2"
 * the sent order matching tag 11 is reported as rejected; for "1" the pending-cancel order found
 * by tag 37 triggers a fatal UI message and is approved again so it stays live. The account comes
 * from tag 1 or, without it, the first account the OMS returns; a null account or no matching
 * order ends with no callback.
 */
package com.dorrovan.mmm.api.fixonix.oms.parsers;

import biz.onixs.fix.parser.Message;

import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

public class Fix42OnixOrderCancelRejectParser 
{
	protected final OnixOms oms;
	
	public Fix42OnixOrderCancelRejectParser(OnixOms oms)
	{
		this.oms = oms;
	}
	
	public void parse(Message message)
	{
		String rejectReason = getRejectReason(message);
		
		String rejectResponseTo = message.get(434);
		String newUserRef = message.get(11);
		String orderId = message.get(37);
		
		OMSAccount omsAccount;
		if(message.contains(1))
			omsAccount = oms.getAccount(message.get(1));
		else
			omsAccount = oms.getAccounts().iterator().next();
		
		if(omsAccount == null)
			return;
		
		// Tag 434 values other than "2" and "1" fall through with no action.
		if(rejectResponseTo.equals("2"))
		{ // new order reject
			Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(newUserRef);
			if(sentOrder != null)
				oms.orderRejected(sentOrder, omsAccount, rejectReason, FixOms.getRejectionEnum(rejectReason));
		}
		else if(rejectResponseTo.equals("1"))
		{ // cancel order reject
			Order cancelOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
			if(cancelOrder != null)
			{
				PlatformUIUtils.reportFatalMsg("Could not delete order "+cancelOrder.getId()+", reason="+rejectReason);
				oms.orderApproved(cancelOrder, omsAccount);
			}
		}
	}

	/**
	 * Joins the mapped tag 102 description and the tag 58 text with " :: ", e.g. code "1" with
	 * text "late" gives "Unknown Order :: late". When only one of the two exists it is used alone,
	 * and an unmapped code without text gives "No Reject reason".
	 */
	private String getRejectReason(Message message)
	{
		String errMsg = null;
		if(message.contains(102))
		{
			String rejectReason = message.get(102);
			if(rejectReason.equals("0"))
			{
				errMsg = "Too Late to cancel";
			}
			else if(rejectReason.equals("1"))
			{
				errMsg = "Unknown Order";
			}
			else if(rejectReason.equals("2"))
			{
				errMsg = "Broker Exchange Option";
			}
			else if(rejectReason.equals("3"))
			{
				errMsg = "Action already pending";
			}
			else if(rejectReason.equals("5"))
			{
				errMsg = "OrigOrdModTime did not match last TransactTime of order";
			}
			else if(rejectReason.equals("6"))
			{
				errMsg = "Duplicate ClOrdId received";
			}
			else if(rejectReason.equals("8"))
			{
				errMsg = "Price exceeds current price";
			}
			else if(rejectReason.equals("9"))
			{
				errMsg = "User defined";
			}
			else if(rejectReason.equals("18"))
			{
				errMsg = "Invalid price increment";
			}
			else if(rejectReason.equals("99"))
			{
				errMsg = "Other";
			}
			else if(rejectReason.equals("2045"))
			{
				errMsg = "This order is not in the book";
			}
			else if(rejectReason.equals("1003"))
			{
				errMsg = "Orders may not be cancelled while the market is closed";
			}
			else if(rejectReason.equals("100"))
			{
				errMsg = "Timeout";
			}
		}
		
		if(message.contains(58))
		{
			if(errMsg != null)
				errMsg = errMsg + " :: " + message.get(58);
			else
				errMsg = message.get(58);
		}
		else
		{
			if(errMsg == null)
				errMsg = "No Reject reason";
		}
		
		return errMsg;
	}
}
