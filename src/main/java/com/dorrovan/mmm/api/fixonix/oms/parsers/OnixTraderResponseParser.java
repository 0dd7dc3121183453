/*
 * Reacts to trader connection messages by their type. CI or UCI logs the connection and sets a
 * static flag. CJ or UCJ carrying tag 58 reports the text and marks every account's real order
 * executor as logged out. A disconnect without tag 58 is only logged.
 */
package com.dorrovan.mmm.api.fixonix.oms.parsers;

import biz.onixs.fix.parser.Message;

import com.dorrovan.mmm.api.fix.oms.oe.FixOrderExecutor;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import org.apache.log4j.Logger;

public class OnixTraderResponseParser {
	
	protected final OnixOms oms;

	private static final Logger log = Logger.getLogger(OnixTraderResponseParser.class);

	/**
	 * The flag is static, so every instance shares it. It is set on each connect and never cleared
	 * in this class.
	 */
	public static boolean traderLoggedOnFirstTime = false;
	
	public OnixTraderResponseParser(OnixOms oms) {
		this.oms = oms;
		
	}
	
	public void parse(Message message) {		
		// trader connection status: CI/UCI = connected, CJ/UCJ = disconnected
		String msgType = message.getType();
		if (msgType.equals("CI") || msgType.equals("UCI")) {
			log.info(("ICE connected to Trader"));
			traderLoggedOnFirstTime = true;
		}
		else if (msgType.equals("CJ") || msgType.equals("UCJ")) {
			if (message.contains(58)) {
				PlatformUIUtils.reportFatalMsg("ICE disconnected from Trader: " + message.get(58));
				log.error("ICE disconnected from Trader: " + message.get(58));
				for (OMSAccount account : this.oms.getAccounts()) {
					// The cast requires each account's real executor to be a FixOrderExecutor; any
					// other type throws ClassCastException and leaves the remaining accounts
					// unchanged.
					FixOrderExecutor oe = (FixOrderExecutor)account.getRealOrdersExecutor();
					oe.traderLogin(false);
				}
			}
			else {
				log.info(("ICE disconnected from Trader"));
			}
		}
		
	}

		

}
