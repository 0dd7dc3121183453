/*
 * Adapts the FIX 4.2 execution-report parsing of its base class to TT's conventions. parse drops
 * some reports before the base flow sees them. The overridden hooks, called back by the base
 * parser, read the symbol from SecurityID, flag spread legs, and convert prices from the venue's
 * quoting into platform units using the tradable's TTTradableExtension.
 */
package com.dorrovan.mmm.api.tt.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
import com.dorrovan.mmm.api.tt.TTTradableExtension;
import com.dorrovan.mmm.orders.Order;

import quickfix.CharField;
import quickfix.FieldNotFound;
import quickfix.fix42.ExecutionReport;

public class TTExecutionReportParser extends Fix42ExecutionReportParser {
	
	public TTExecutionReportParser(JpOms tradeAdapter) {
		super(tradeAdapter);
	}


	@Override
	public void parse(ExecutionReport execReport) throws FieldNotFound {
		// Reports whose Text is exactly this string are dropped before the base parser sees them;
		// the match is case-sensitive.
		if (execReport.isSetText() && execReport.getText().getValue().equals("No working orders")) {
			return;
		}
		// ExecTransType 2 = correct
		if (execReport.isSetExecTransType() && execReport.getExecTransType().getValue() == '2') {
			return;
		}
		
		super.parse(execReport);
	}
	
	@Override
	protected Order parseOrder(ExecutionReport execReport)
			throws FieldNotFound {
		Order order = super.parseOrder(execReport);
		
		if (order != null) {
			// tag 442 (MultiLegReportingType) = 2: individual leg of a multi-leg security
			if (execReport.isSetField(442) && execReport.getField(new CharField(442)).getValue() == '2') {
				order.setSingleLegOfSpread(true);
				order.setSingleLegLastShares((int) Math.round(execReport.getLastShares().getValue()));
			}
		}
		
		return order;
	}
	
	@Override
	protected String getInstrumentSymbol(ExecutionReport execReport)
			throws FieldNotFound {
		return execReport.getSecurityID().getValue();
	}
	
	@Override
	protected float getPrice(ExecutionReport execReport, Tradable tradable)
			throws FieldNotFound {
		float price;
		
		price = super.getPrice(execReport, tradable);
		
		// For a spread leg, the base price is replaced by LastPx, the fill price of that leg.
		if (execReport.isSetField(442) && execReport.getField(new CharField(442)).getValue() == '2') {
			price = (float) execReport.getLastPx().getValue();
		}
		
		float moneyMultiplier = 1f;
		boolean base32 = false;
		// A tradable without a TT extension keeps multiplier 1 and skips the 32nds conversion, so
		// its price passes through unchanged.
		if (tradable.ext instanceof TTTradableExtension) {
			TTTradableExtension ttExt = (TTTradableExtension) tradable.ext;
			moneyMultiplier = ttExt.moneyMultiplierDiff;
			base32 = ttExt.base32;
		}
		
		if (base32) {
			// express the fractional part as a count of 32nds, e.g. 0.78125 becomes .25 (25/32)
			int trunc = (int) Math.floor(price);
			price = trunc + (  (price - trunc) * 32f / 100f  );  
		}
		
		// Worked example with base32 set and moneyMultiplierDiff 100: 101.5 becomes 101 +
		// 0.5*32/100 = 101.16, then 1.0116. The conversion runs before the division, so it acts on
		// the venue's raw price.
		price = price / moneyMultiplier;
		
		return price;
	}
	
	@Override
	protected float getAvgPrice(ExecutionReport execReport, Tradable tradable)
			throws FieldNotFound {
		
		// Uses the same conversion as getPrice but without the spread-leg LastPx substitution.
		float avgPrice = super.getAvgPrice(execReport, tradable);
		
		float moneyMultiplier = 1f;
		boolean base32 = false;
		if (tradable.ext instanceof TTTradableExtension) {
			TTTradableExtension ttExt = (TTTradableExtension) tradable.ext;
			moneyMultiplier = ttExt.moneyMultiplierDiff;
			base32 = ttExt.base32;
		}
		
		if (base32) {
			// express the fractional part as a count of 32nds, e.g. 0.78125 becomes .25 (25/32)
			int trunc = (int) Math.floor(avgPrice);
			avgPrice = trunc + (  (avgPrice - trunc) * 32f / 100f  );  
		}
		
		avgPrice = avgPrice / moneyMultiplier;
		
		return avgPrice;
	}
	
}
