/*
 * Copies account balance and margin figures from a solicited account-info report into the matching
 * account's extra data. Messages flagged unsolicited, and messages for accounts the OMS does not
 * know, are dropped before any field is read.
 */
package com.dorrovan.mmm.api.fixonix.oms.parsers;

import biz.onixs.fix.parser.Message;

import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.gen.oms.AccountExtraData;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;

public class OnixAccountInfoReportParser {
	
	private final OnixOms oms;
	
	public OnixAccountInfoReportParser(OnixOms oms) {
		this.oms = oms;
	}

	public void parse(Message message) {
		
		// ignore unsolicited
		boolean unsolicitedIndicator = message.get(325).equals("Y");
		
		if(unsolicitedIndicator){
			
			//we don't want to handle unsolicited
			return;
		}
		
		String account = message.get(1);
		OMSAccount omsAccount = oms.getAccount(account);

		if (omsAccount == null) {
			return;
		}
		
		// Each custom tag from 20012 to 20021 must hold a number. Double.parseDouble throws on bad
		// text, so one bad field aborts the method before fill, and the stored data stays
		// unchanged.
		String accountName = message.get(20010);
		double cashExcess = Double.parseDouble(message.get(20012));
		double colleteralOnDeposit = Double.parseDouble(message.get(20013));
		double initialMarginReqs = Double.parseDouble(message.get(20015));
		double maintenanceMarginReqs = Double.parseDouble(message.get(20016));
		double marketValue = Double.parseDouble(message.get(20017));
		double futuresPNL = Double.parseDouble(message.get(20018));
		double totalAccountValue = Double.parseDouble(message.get(20019));
		double totalEndingCashBalance = Double.parseDouble(message.get(20020));
		double unrealizedPNLOptions = Double.parseDouble(message.get(20021));
		
		AccountExtraData accountExtraData = omsAccount.getAccountExtraData();
		accountExtraData.fill(accountName, cashExcess, colleteralOnDeposit, initialMarginReqs, maintenanceMarginReqs, marketValue, futuresPNL, totalAccountValue, totalEndingCashBalance, unrealizedPNLOptions);
		
	}
}
