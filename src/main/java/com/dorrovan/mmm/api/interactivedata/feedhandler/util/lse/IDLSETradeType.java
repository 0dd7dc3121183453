/*
 * Maps the numeric trade type codes of the LSE feed to constants, each flagged by whether the
 * trade is used. The static map tradeTypes is filled from values() at class load and keyed by id,
 * so tradeTypes.get(code) gives the constant, or null for an unlisted code. Only three types, with
 * codes 14, 28 and 101, have useTrade true.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.lse;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDLSETradeType implements IDTradeType {
	AutomaticTrade(14, true),
	//RT (obsolete) QU
	UncrossingTrade(28, true),
	//RT_QU
	ClosingPriceCrossingTrade(101, true),
	/**
	 * The constants are not declared in id order. Code 0 is OrdinaryTrade with useTrade false,
	 * while automatic trades carry code 14.
	 */
	OrdinaryTrade(0, false),
	//RT
	LateCorrection(3, false), 
	//RT
	InternalCross(5, false), 
	//RT
	InternalBTF(6, false), 
	//RT
	CommittedCross(7, false), 
	//RT
	CommittedBTF(8, false), 
	//RT(obsolete)
	EG1(9, false), 
	//RT(obsolete)
	EG2(10, false), 
	//RT
	PreviousDayContra(29, false), 
	//RT
	OrdinaryWithDelay(30, false), 
	//RT(obsolete)
	NegotiatedTrade(31, false), 
	//RT(obsolete)
	NegotiatedTradeWithDelay(32, false), 
	//RT(obsolete)
	OTCTrade(33, false), 
	//RT(obsolete)
	OTCTradeWithDelay(34, false), 
	//RT(obsolete)
	InterFundCross(35, false), 
	//RT(obsolete)(delayed)
	OTCTradeLateCorrection(36, false), 
	//RT(obsolete)
	SLTrade(37, false), 
	//RT (obsolete)
	SLTradeWithDelay(38, false), 
	//RT(obsolete)
	SLTradeLateCorrection(39, false), 
	//RT(obsolete)(delayed)
	GiltTradeLateCorrection(1032, false);
	
	public final int id;
	public final boolean useTrade;
	public static Map<Integer, IDLSETradeType> tradeTypes = new HashMap<>();
	static {
		// All ids here are distinct. A duplicate id would make HashMap.put keep only the constant
		// declared later.
		for (IDLSETradeType idlseTradeType: IDLSETradeType.values()) {
			tradeTypes.put(idlseTradeType.id, idlseTradeType);
		}
	}
	
	public boolean isUseTrade(){
		return useTrade;
	}

	private IDLSETradeType (int id, boolean useTrade) {
		this.id = id;
		this.useTrade = useTrade;
	}
}
