/*
 * Holds per-instrument trading state: the instrument's isix, its optiGatewayLocId, and five
 * request templates. The constructor builds the templates once from the session id, login id,
 * account and clearing account, so they can be reused for each order action.
 */
package com.dorrovan.mmm.api.xetra.ets.util;

import com.dalrolio.capital.model.entity.TradableETSExt;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_DeleteOrder;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_EnterOrder;
import com.dorrovan.mmm.api.xetra.ets.templates.XETSAM_REQ_ModifyOrder;

public class XETSInstrumentExt implements TradableETSExt {
	public final int isix;
	public final char optiGatewayLocId;
	
	public final XETSAM_REQ_EnterOrder enterRegOrder;
	public final XETSAM_REQ_EnterOrder enterIOCOrder;
	public final XETSAM_REQ_EnterOrder enterMKTOrder;
	public final XETSAM_REQ_ModifyOrder modifyOrder;
	public final XETSAM_REQ_DeleteOrder deleteOrder;
	
	public XETSInstrumentExt(int sesId, int userLoginId, XETS_Account account, int isix, char optiGatewayLocId, String clearingAccount) {
		this.isix = isix;
		this.optiGatewayLocId = optiGatewayLocId;
		
		// The three enter templates differ only in the two boolean arguments: false/false,
		// true/false and false/true.
		this.enterRegOrder = new XETSAM_REQ_EnterOrder(sesId, userLoginId, account, isix, false, false, clearingAccount);
		this.enterIOCOrder = new XETSAM_REQ_EnterOrder(sesId, userLoginId, account, isix, true, false, clearingAccount);
		this.enterMKTOrder = new XETSAM_REQ_EnterOrder(sesId, userLoginId, account, isix, false, true, clearingAccount);
		this.modifyOrder = new XETSAM_REQ_ModifyOrder(sesId, userLoginId, account, isix);
		// The delete template takes neither the account nor the clearing account.
		this.deleteOrder = new XETSAM_REQ_DeleteOrder(sesId, userLoginId, isix);
	}
}
