/*
 * Turns an order-cancel-reject message into OMS updates, branching on tag 434 to handle either a
 * rejected cancel/replace or a rejected cancel. Both branches resolve the account from tag 1, or
 * fall back to the first account the OMS holds when tag 1 is absent, and stop quietly if no
 * account is found. getRejectReason builds the reason text once in parse, and both handlers reuse
 * it. Subclasses can override the protected helpers to change how the user reference, reject text
 * and rejection enum are derived.
 */
package com.dorrovan.mmm.api.fixonix.oms.parsers;

import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.enums.OMSRejectionEnum;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.PlatformUIUtils;

public class Fix50OnixOrderCancelRejectParser {
		
	protected final OnixOms oms;

	
	public Fix50OnixOrderCancelRejectParser(OnixOms oms) {
		this.oms = oms;
		
	}
	
	public void parse(Message message) {		
		String rejectReason = getRejectReason(message);
		// CxlRejResponseTo: 1 = cancel request, 2 = cancel/replace request
		String rejectResponseTo = message.get(434);
		// Only "2" and "1" are handled; any other tag 434 value leaves the message without effect.
		if (rejectResponseTo.equals("2")) {
			handleCancelReplaceReject(message, rejectReason);
		}
		else if (rejectResponseTo.equals("1")) {
			handleCancelReject(message, rejectReason);
		}
		
	}

	protected void handleCancelReplaceReject(Message message, String rejectReason) {
		
		String newUserRef = getUserRef(message);
		
		OMSAccount omsAccount;
		
		if (message.contains(1)) {
			// order from real account
			omsAccount = oms.getAccount(message.get(1));
		}
		else {
			// total hack - on one real account its ok
			omsAccount = oms.getAccounts().iterator().next();
		}
		
		if (omsAccount == null) {
			// unknown account, nothing to do
			return;
		}
		
		// The rejected replace is looked up by the new client order ID from tag 11, so only an
		// order still registered as sent under that reference is marked rejected.
		Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(newUserRef);

		if (sentOrder != null) {
			oms.orderRejected(sentOrder, omsAccount, rejectReason, getRejectionEnumForSentOrder(sentOrder, rejectReason));
		}		
	}

	protected void handleCancelReject(Message message, String rejectReason) {
		
		String orderId = message.get(37);
		
		OMSAccount omsAccount;
		
		if (message.contains(1)) {
			// order from real account
			omsAccount = oms.getAccount(message.get(1));
		}
		else {
			// total hack - on one real account its ok
			omsAccount = oms.getAccounts().iterator().next();
		}	
		
		if (omsAccount == null) {
			// unknown account, nothing to do
			return;
		}
		
		// A failed cancel puts the order back to approved after reporting the reason, because the
		// order is still live at the venue; orders not pending cancel are ignored.
		Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
		
		if ( deletePendingOrder != null ) {
			PlatformUIUtils.reportFatalMsg("Could not delete order " + orderId + ", reason=" + rejectReason);
			oms.orderApproved(deletePendingOrder, omsAccount);
		}
		
	}
	
	/**
	 * The tag 102 code and the tag 58 text are joined with " :: ", for example 102="1" and 58="x"
	 * gives "Unknown Order :: x". An unmapped code such as "5" with no tag 58 falls through to "No
	 * Reject reason".
	 */
	protected String getRejectReason(Message message) {

		String errMsg = null;
		if (message.contains(102) ){
			String rejectReason = message.get(102);
			if (rejectReason.equals("0")) {
				errMsg = "Too Late to cancel";
			}
			else if (rejectReason.equals("1")) {
				errMsg = "Unknown Order";
			}
			else if (rejectReason.equals("2")) {
				errMsg = "Broker Exchange Option";
			}
			else if (rejectReason.equals("3")) {
				errMsg = "Action already pending";
			}
			else if (rejectReason.equals("4")) {
				errMsg = "Too early to cancel";
			}
			else if (rejectReason.equals("6")) {
				errMsg = "Duplicate ClientOrderId received";
			}
			else if (rejectReason.equals("100")) {
				errMsg = "Timeout";
			} 
		}
		if (message.contains(58)){
			if (errMsg != null) {
				errMsg += " :: " + message.get(58);
			}
			else {
				errMsg = message.get(58);
			}
		}
		else if (errMsg == null){
			errMsg = "No Reject reason";
		}
		
		return errMsg;
	}

	protected String getUserRef(Message message) {
		return message.get(11);
	}

	/**
	 * The sentOrder argument is unused here; the enum comes only from the reason text, which
	 * leaves room for overrides.
	 */
	protected OMSRejectionEnum getRejectionEnumForSentOrder(Order sentOrder,
			String rejectReason) {
		return FixOms.getRejectionEnum(rejectReason);
	}
	
	
}
