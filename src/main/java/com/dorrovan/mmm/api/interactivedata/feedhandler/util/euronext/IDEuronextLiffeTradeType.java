/*
 * Classifies Euronext Liffe trade-type codes and flags which ones to use as trades. The static
 * block indexes every constant by id in tradeTypes for lookup with tradeTypes.get, and isUseTrade
 * then decides. Only standard and guaranteed-cross trades, outright or as strategy legs (codes 6,
 * 10, 29 and 33), are flagged true.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.euronext;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDEuronextLiffeTradeType implements IDTradeType {
	//Use trade
	Standard(6, true),
	GuaranteedCrossTrade(10, true),
	StandardStrategyLegTrade(29, true),
	GuaranteedCrossStrategyLegTrade(33, true),
	BlockTrade(7, false),
	BasisTrade(8, false),
	ProfessionalTrade(9, false),
	AgainstActual(11, false),
	AssetAllocation(12, false),
	ExternalMatch(13, false),
	ExchangeForSwap(14, false),
	ExchangeForPhysical(15, false),
	BlockStrategyLegTrade(30, false),
	BasisStrategyLegTrade(31, false),
	ProfessionalStrategyLegTrade(32, false),
	AgainstActualStrategyLeg(34, false),
	AssetAllocationStrategyLeg(35, false),
	ExternalMatchStrategyLeg(36, false),
	EFSStrategyLeg(37, false),
	EFPStrategyLeg(38, false),
	BClearTrade(39, false);
	
	/**
	 * Codes run from 6 to 39 with gaps, so codes 16 to 28, for instance, return null.
	 */
	public static Map<Integer, IDEuronextLiffeTradeType> tradeTypes = new HashMap<Integer, IDEuronextLiffeTradeType>();
	
	//Build a map from id to type
	static {
		for(IDEuronextLiffeTradeType idlseTradeType : values()){
			tradeTypes.put(idlseTradeType.id,  idlseTradeType);
		}
	}
	
	public final int id;
	public final boolean useTrade;

	@Override
	public boolean isUseTrade() {
		return useTrade;
	}
	
	private IDEuronextLiffeTradeType(int id, boolean useTrade){
		this.id = id;
		this.useTrade = useTrade;
	}
}
