/*
 * Adapts the base position-report parsing to TT's custom FIX 4.2 tags. parse screens reports by
 * PosNum before handing them to the base class. The base class then calls the overridden hooks to
 * read symbol, deal date, account, side, quantity, price and deal ID, each from a TT-specific
 * field, with a fallback where the field may be absent. Several fallbacks depend on
 * MarketTimeManager.instance and on the OMS account list.
 */
package com.dorrovan.mmm.api.tt.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.PositionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.TTTradableExtension;

import java.util.Date;

import org.joda.time.DateMidnight;

import quickfix.CharField;
import quickfix.DoubleField;
import quickfix.FieldNotFound;
import quickfix.IntField;
import quickfix.StringField;
import quickfix.UtcTimeStampField;
import quickfix.fix42.Message;

public class TTPositionReportParser extends PositionReportParser {

	public TTPositionReportParser(JpOms tradeAdapter) {
		super(tradeAdapter);
	}
	
	@Override
	public void parse(Message positionReport) throws FieldNotFound {
		if (positionReport.isSetField(16727)) { // PosNum
			int posNum = positionReport.getField(new IntField(16727)).getValue();
			// A PosNum of zero or below ends processing silently, while a report without the tag
			// is parsed normally.
			if (posNum < 1) {
				return;
			}
		}
		
		super.parse(positionReport);
	}

	@Override
	protected boolean isResponseToDealEvent(Message positionReport)
			throws FieldNotFound {
		// Always returns false, so no report is treated as answering a deal event.
		return false;
	}
	
	@Override
	protected String getTradableSymbol(Message positionReport)
			throws FieldNotFound {
		return positionReport.getField(new StringField(48)).getValue(); // SecurityID
	}
	
	@Override
	protected Date getDealDate(Message positionReport) throws FieldNotFound {
		// The order of preference is TradeDate, then TransactTime, then midnight of the current
		// market time. A report missing both fields is therefore dated to the market's today.
		if (positionReport.isSetField(75)) { // TradeDate
			String dateStr = positionReport.getField(new StringField(75)).getValue(); 
			return DateUtils.stringToDate("yyyyMMdd", dateStr);
		} else if (positionReport.isSetField(60)) { // TransactTime
			UtcTimeStampField utcTimeStampField = new UtcTimeStampField(60);
			return positionReport.getField(utcTimeStampField).getValue();
		} else {
			return new DateMidnight(MarketTimeManager.instance.getMarketTime()).toDate();
		}
	}
	
	@Override
	protected int getPositionRequestType(Message positionReport)
			throws FieldNotFound {
		// getField throws FieldNotFound when tag 16724 is missing, and that exception also
		// propagates out of isTradeFromToday.
		return positionReport.getField(new IntField(16724)).getValue(); // PosReqType
	}
	
	
	@Override
	protected double getAvgPrice(Message positionReport, Tradable tradable)
			throws FieldNotFound {
		// LastPx is divided by moneyMultiplierDiff, e.g. 1250 with 100 gives 12.5. Unlike the
		// execution-report parser, there is no 32nds conversion here.
		return positionReport.getField(new DoubleField(31)).getValue() / ((TTTradableExtension)tradable.ext).moneyMultiplierDiff; // LastPx
	}
	
	@Override
	protected boolean isTradeFromToday(Message positionReport)
			throws FieldNotFound {
		int posReqType = getPositionRequestType(positionReport);
		
		// Types 1, 4 and 6 decide the answer without looking at dates. Any other type compares the
		// midnight of the deal date with the midnight of market time, so the result also follows
		// getDealDate's fallbacks.
		if (posReqType == 1) {
			return true;
		} else if (posReqType == 4 ||
				posReqType == 6) {
			return false;
		}
		
		Date positionDate = getDealDate(positionReport);
		DateMidnight positionDateMidnight = new DateMidnight(positionDate);
		return positionDateMidnight.equals(new DateMidnight(MarketTimeManager.instance.getMarketTime()));
	}
	
	
	@Override
	protected String getAccountNum(Message positionReport) throws FieldNotFound {
		// Without an Account tag, the first account in the OMS iteration order is used. With no
		// accounts at all, next() throws NoSuchElementException.
		if (positionReport.isSetField(1)) { // Account
			return positionReport.getField(new StringField(1)).getValue();
		} else {
			// fall back to the first known account
			return oms.getAccounts().iterator().next().getAccount().getAccountNumber();
		}
	}
	
	@Override
	protected char getSide(Message positionReport) throws FieldNotFound {
		if (positionReport.isSetField(54)) { // Side
			return positionReport.getField(new CharField(54)).getValue();
		} else {
			// super.getLastShares is called rather than the override below, because the override
			// returns the absolute value and would lose the sign that decides the side. A quantity
			// of exactly zero maps to '2'.
			double lastShares = super.getLastShares(positionReport);
			// '1' = buy, '2' = sell
			return (lastShares > 0) ? ('1') : ('2');
		}
	}
	
	@Override
	protected double getLastShares(Message positionReport) throws FieldNotFound {
		double lastShares = super.getLastShares(positionReport);
		// The sign is dropped here because getSide carries the direction.
		return Math.abs(lastShares);
	}
	
	@Override
	protected String getDealID(Message positionReport) throws FieldNotFound {
		if (positionReport.isSetField(17)) { // ExecID
			return positionReport.getField(new StringField(17)).getValue();
		} else {
			return super.getDealID(positionReport);
		}
	}
	
}
