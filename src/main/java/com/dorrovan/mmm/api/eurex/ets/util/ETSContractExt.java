/*
 * Bundles, for one product and contract, the request templates used to enter, modify and delete
 * orders. All are built once in the constructor from the same session id, user login id and
 * product and contract ids, so callers reuse them instead of building a request per order.
 */
package com.dorrovan.mmm.api.eurex.ets.util;

import com.dalrolio.capital.model.entity.TradableETSExt;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_DeleteOrder;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_EnterOrder;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_REQ_ModifyOrder;

public class ETSContractExt implements TradableETSExt {
	public final int productId;
	public final int contractId;
	public final ETSAM_REQ_EnterOrder enterRegOrder;
	public final ETSAM_REQ_EnterOrder enterIOCOrder;
	public final ETSAM_REQ_EnterOrder enterMKTOrder;
	public final ETSAM_REQ_ModifyOrder modifyOrder;
	public final ETSAM_REQ_DeleteOrder deleteOrder;
	
	public ETSContractExt(int sesId , int userLoginId , ETS_Account account , int productId , int contractId , String clearingAccount) {
		this.productId = productId;
		this.contractId = contractId;
		// The three enter templates differ only in the two boolean arguments: (false,false) for
		// the regular one, (true,false) for IOC and (false,true) for market.
		this.enterRegOrder = new ETSAM_REQ_EnterOrder(sesId,userLoginId, account,  productId, contractId, false, false, clearingAccount);
		this.enterIOCOrder = new ETSAM_REQ_EnterOrder(sesId,userLoginId, account,  productId, contractId, true, false, clearingAccount);
		this.enterMKTOrder = new ETSAM_REQ_EnterOrder(sesId,userLoginId, account,  productId, contractId, false, true, clearingAccount);
		this.modifyOrder = new ETSAM_REQ_ModifyOrder(sesId,userLoginId, account,  productId, contractId);
		// Unlike the others, the delete template is built without the account or the clearing
		// account.
		this.deleteOrder = new ETSAM_REQ_DeleteOrder(sesId,userLoginId,  productId, contractId);
	}
}
