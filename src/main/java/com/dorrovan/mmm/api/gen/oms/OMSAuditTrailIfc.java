/*
 * Declares the callbacks an OMS uses to record order, quote and mass-quote events locally; each
 * call passes the OMS involved, and init receives the OMS type.
 */
package com.dorrovan.mmm.api.gen.oms;

import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

/**
 * an interface for local logging of the order-events.
 *
 */
public interface OMSAuditTrailIfc {
	public void init(OMSType omsType);
	
	public void logOrderSend(Order order, OMS oms);

	public void logOrderDeletionSend(Order order, OMS oms);

	/**
	 * Receives both the order being changed and its updated form, so an implementation can record
	 * before and after values.
	 */
	public void logOrderUpdateSend(Order orderToModify, Order updatedOrder, OMS oms);
	
	public void logOrderApproved(Order order, OMS oms);

	public void logOrderDeleted(Order order, OMS oms);

	public void logDeal(Deal event, OMS oms);

	public void logOrderRejected(Order order, String reason, OMS oms);
	
	public void logQuoteSend(TwoSidedQuote quote, OMS oms);

	/**
	 * Takes the current quote and its replacement, mirroring the order update call.
	 */
	public void logTwoSidedQuoteModifySend(TwoSidedQuote quote, TwoSidedQuote newQuote, OMS oms);
	
	public void logQuoteCancelSend(TwoSidedQuote twoSidedQuote, OMS oms);
	
	public void logQuoteApproved(TwoSidedQuote quote, OMS oms);
	
	public void logQuoteCancelled(TwoSidedQuote quote, OMS oms);
	
	public void logQuoteRejected(TwoSidedQuote quote, String rejectMessage, OMS oms);
	
	public void logQuoteDeal(Deal deal, OMS oms);

	public void logMassQuoteSend(MassQuote massQuote, OMS oms);

	public void logMassQuoteRejected(MassQuote massQuote, String rejectMessage, OMS oms);

}
