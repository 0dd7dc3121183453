/*
 * Groups one reusable instance of each notification template that ETSFeed's parse methods fill. A
 * registry is created once per parse-task run, and each incoming entry is read into the matching
 * field, so one object is refilled for every entry of its kind.
 */
package com.dorrovan.mmm.api.eurex.ets.feed;

import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_ContractData;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_Error;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_OrderStatus;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_ProductData;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_SessionLogon;
import com.dorrovan.mmm.api.eurex.ets.templates.ETSAM_NOT_TraderLogon;

public class ETS_AMRegistry {
	public final ETSAM_NOT_SessionLogon 	sessionLogon = new ETSAM_NOT_SessionLogon();
	public final ETSAM_NOT_TraderLogon 		traderLogon = new ETSAM_NOT_TraderLogon();
	public final ETSAM_NOT_OrderStatus 		orderStatus = new ETSAM_NOT_OrderStatus();
	public final ETSAM_NOT_Error 			error = new ETSAM_NOT_Error();
	
	public final ETSAM_NOT_ProductData 		productData = new ETSAM_NOT_ProductData();
	public final ETSAM_NOT_ContractData 	contractData = new ETSAM_NOT_ContractData();
}
