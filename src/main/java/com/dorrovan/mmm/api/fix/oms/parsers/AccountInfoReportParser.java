/*
 * Copies the balance and margin figures from an account-information FIX 4.2 message into the
 * matching OMS account's extra data. Unsolicited messages and messages for accounts the OMS does
 * not know are dropped with no change. Each field read uses getField, so a missing tag throws
 * FieldNotFound to the caller before fill is reached, and the extra data is left untouched.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.AccountExtraData;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;

import quickfix.BooleanField;
import quickfix.DoubleField;
import quickfix.FieldNotFound;
import quickfix.StringField;
import quickfix.fix42.Message;

public class AccountInfoReportParser {

	private final JpOms oms;
	
	public AccountInfoReportParser(JpOms oms){
		this.oms = oms;
	}
	
	public void parse(Message executionReport) throws FieldNotFound {
		
		// tag 325: UnsolicitedIndicator
		boolean isUnsolicitedMsg = executionReport.getField(new BooleanField(325)).getValue();
		
		// Only solicited replies update the account data.
		if (isUnsolicitedMsg)
			return;
		
		// tag 1: Account
		String accountNum = executionReport.getField(new StringField(1)).getValue();
		
		// The account number is matched against accounts already known to the OMS; unknown numbers
		// end parsing quietly.
		OMSAccount account = oms.getAccount(accountNum);
		if (account == null)
			return;
		
		
		// Tags 20010 through 20021 are read, except 20011 and 20014, and are passed by position to
		// fill, so this order must match fill's parameter order.
		String accountType = executionReport.getField(new StringField(20010)).getValue();
		double cashExcess = executionReport.getField(new DoubleField(20012)).getValue();
		double colleteralOnDeposit = executionReport.getField(new DoubleField(20013)).getValue();
		double initialMarginReqs = executionReport.getField(new DoubleField(20015)).getValue();
		double maintenanceMarginReqs = executionReport.getField(new DoubleField(20016)).getValue();
		double marketValue = executionReport.getField(new DoubleField(20017)).getValue();
		double futuresPNL = executionReport.getField(new DoubleField(20018)).getValue();
		double totalAccountValue = executionReport.getField(new DoubleField(20019)).getValue();
		double totalEndingCashBalance = executionReport.getField(new DoubleField(20020)).getValue();
		double unrealizedPNLOptions = executionReport.getField(new DoubleField(20021)).getValue();
		
		// filling the extra data
		AccountExtraData accountExtraData = account.getAccountExtraData();
		// fill receives the whole set at once, and only after every field was read successfully.
		accountExtraData.fill(accountType, cashExcess, colleteralOnDeposit, initialMarginReqs, maintenanceMarginReqs, marketValue, futuresPNL, totalAccountValue, totalEndingCashBalance, unrealizedPNLOptions);
		
	}
	
}
