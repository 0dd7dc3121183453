/*
 * Adapts FIX 4.4 execution report parsing for GMEX. It finds the replaced order's client id
 * through the account's order registry. It takes the account from the report's Account field, or
 * from the OMS's first account when that field is absent.
 */
package com.dorrovan.mmm.api.gmex.parsers;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix44ExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.Order;

import quickfix.FieldNotFound;
import quickfix.fix44.ExecutionReport;

public class GMEXExecutionReportParser extends Fix44ExecutionReportParser
{

	public GMEXExecutionReportParser(JpOms oms)
	{
		super(oms);
	}
	
	@Override
	protected String getOriginalClOrdID(OMSAccount omsAccount, ExecutionReport msg) throws FieldNotFound
	{
		Order order = omsAccount.getOrderRegistry().getSentOrderByUserRef(msg.getClOrdID().getValue());
		// This is null when the ClOrdID matches no sent order or that order replaced nothing, and
		// the method then returns null.
		Order originOrder = order != null ? order.orderToReplace : null;
		return originOrder != null ? originOrder.getUserReference() : null;
	}
	
	@Override
	protected OMSAccount getAccount(ExecutionReport executionReport) throws FieldNotFound
	{
		OMSAccount account;
		if (executionReport.isSetAccount())
			account = oms.getAccount(executionReport.getAccount().getValue());
		else
			account = oms.getAccounts().iterator().next();
		return account;
	}
}
