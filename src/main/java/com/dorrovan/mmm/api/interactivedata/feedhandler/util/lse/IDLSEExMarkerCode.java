/*
 * Lists marker codes with their numeric feed ids. At class load the static map tradeTypes indexes
 * them by id, so get returns the matching constant, or null for an unknown id.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse;

import java.util.HashMap;
import java.util.Map;

public enum IDLSEExMarkerCode {
	//RM
	PriceStabilisation(23),
	//RT
	ExCorporateAction(3001),
	//RT(obsolete)
	ExCapitalization(3003),
	//RT(obsolete)
	ExDividend(3004),
	//RT	
	ExLiquidationPayment(3014),
	ExOther(3017),
	ExCapitalRepayment(3020),
	//RT
	ExRights(3022),
	//RT
	ExStockDistribution(3023);
	
	public final int id;
	public static Map<Integer, IDLSEExMarkerCode> tradeTypes = new HashMap<>();
	static {
		for (IDLSEExMarkerCode markerCode: IDLSEExMarkerCode.values()) {
			tradeTypes.put(markerCode.id, markerCode);
		}
	}
	
	private IDLSEExMarkerCode (int id) {
		this.id = id;
	}
}
