/*
 * Adjusts FIX 4.2 execution report parsing for this broker. A report with '2' in tag 442 is
 * treated as one leg of a spread: it is keyed by SecurityID and flagged on the order. While
 * tracking is on, latency samples from tag 11611 are collected, and account numbers are mapped
 * back through BAMLSwapAccountUtil.
 */
package com.dorrovan.mmm.api.baml;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.latency.OLTsManager;

import quickfix.CharField;
import quickfix.FieldNotFound;
import quickfix.StringField;
import quickfix.fix42.ExecutionReport;

public class BAMLExecutionReportParser extends Fix42ExecutionReportParser {

	public BAMLExecutionReportParser(JpOms oms) {
		super(oms);
	}

	@Override
	protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
		Order order = super.parseOrder(executionReport);
		
		if (order != null) {
			if (executionReport.isSetField(442)) {
				// The leg's last fill quantity is rounded to whole shares, so 149.6 becomes 150.
				if (executionReport.getField(new CharField(442)).getValue() == '2'){
					order.setSingleLegOfSpread(true);
					order.setSingleLegLastShares((int) Math.round(executionReport.getLastShares().getValue()));
				}
			}
		}

		// This runs even when the base parser returned no order.
		if (OLTsManager.trackLatency ) {
			// Any failure here, such as fewer than three comma-separated parts or a non-numeric
			// part, drops the sample without affecting the returned order.
			try {
				if (executionReport.isSetField(11611)) { 
					String latency = executionReport.getField(new StringField(11611)).getValue();
	
					String[] latencyArr = latency.split(",");
					// Each part is divided by 100, so "250,1000,50" gives 2.5, 10.0 and 0.5.
					float toExchange = Float.parseFloat (latencyArr[0]) /100;
					float exchangeRT = Float.parseFloat (latencyArr[1]) /100;
					float fromExchange = Float.parseFloat (latencyArr[2]) /100;
					
					oms.oltsManager.bamlLatencyValues.add(new BAMLLatency(toExchange,exchangeRT,fromExchange));
				}
			} catch (Exception e) {
	
			}
		}

		return order;
	}

	@Override
	protected String getInstrumentSymbol(ExecutionReport executionReport)
			throws FieldNotFound {
		if (executionReport.isSetField(442)) {
			if (executionReport.getField(new CharField(442)).getValue() == '2')
				return executionReport.getSecurityID().getValue();

		}
		return super.getInstrumentSymbol(executionReport);
	}
	
	@Override
	protected String getAccountNum(ExecutionReport executionReport)
			throws FieldNotFound {
		// A missing Account tag yields null, which getPBAccount returns unchanged.
		String account = executionReport.isSetAccount() ? executionReport.getAccount().getValue() : null;
		return BAMLSwapAccountUtil.getPBAccount(account);
	}
}
