package com.dorrovan.mmm.api.barx.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
import com.dorrovan.mmm.utils.GlobalProperties;

import quickfix.FieldNotFound;
import quickfix.fix42.ExecutionReport;

public class BarxExecutionReportParser extends Fix42ExecutionReportParser {

	/**
	 * Sivron account number taken from the global properties
	 */
	private String accountNumber = GlobalProperties.getInstance().getSivronAccountNumber();

	public BarxExecutionReportParser(JpOms oms) {
		super(oms);
	}

	/**
	 * the account # is always substituted with the configured Sivron account
	 */
	@Override
	protected String getAccountNum(ExecutionReport executionReport) throws FieldNotFound {
		// Ignores whatever account the report carries.
		return accountNumber;
	}

	/**
	 * average price is taken from the Price field
	 */
	@Override
	protected float getAvgPrice(ExecutionReport executionReport, Tradable tradable) throws FieldNotFound {
		// The report's Price field is used as the average fill price; a report without Price
		// throws FieldNotFound.
		return (float) executionReport.getPrice().getValue();
	}
}
