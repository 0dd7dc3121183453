/*
 * Classifies a trade by when it took place, keyed by numeric feed id through the static map
 * tradeTypes, which is filled at class load. Only CurrentTrade, id 0, has useTrade set; late and
 * previous-day trades are flagged false.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeTime;

import java.util.HashMap;
import java.util.Map;

//RT CZ QU MK SA SA SA SA SA:
public enum IDLSETradeTime implements IDTradeTime  {
	CurrentTrade(0, true),
	LateTrade(1, false),
	//LRQU PR TU
	PreviousDayTrade(2, false);

	public final int id;
	public final boolean useTrade;
	public static Map<Integer, IDLSETradeTime> tradeTypes = new HashMap<>();
	static {
		for (IDLSETradeTime tradeTime: IDLSETradeTime.values()) {
			tradeTypes.put(tradeTime.id, tradeTime);
		}
	}
	
	private IDLSETradeTime(int id, boolean useTrade) {
		this.id = id;
		this.useTrade = useTrade;
	}
	
	public boolean isUseTrade(){
		return useTrade;
	}
}
