/*
 * Classifies ChiX trade-type codes and flags which of them the feed handler should use as trades.
 * The static block indexes every constant by its id in tradeTypes, so a caller resolves a feed
 * code with tradeTypes.get and then reads isUseTrade. Only the hidden and visible order executions
 * are flagged true.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.chix;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDChiXTradeType implements IDTradeType{
	//Use trade
	HiddenOrderExecution(0, true),
	VisibleOrderExecution(1, true),
	ChiXDeltaDarkPool(2, false),
	NegotiatedPlainVanillaTrade(3, false),
	NegotiatedTradeWithConditions(4, false),
	NegotiatedGiveUpInTrade(5, false),
	NegotiatedTechnicalTrade(6, false),
	CrossedPlainVanillaTrade(7, false),
	CrossedTechnicalTrade(8, false),
	CrossedGiveUpInTrade(9, false),
	CrossedTradeWithConditions(10, false),
	AmendPlainVanillaTrade(11, false),
	AmendTechnicalTrade(12, false),
	AmendGiveUpInTrade(13, false),
	AmendTradeWithConditions(14, false),
	BenchmarkPlainVanillaTrade(15, false),
	BenchmarkTechnicalTrade(16, false),
	BenchmarkGiveUpInTrade(17, false),
	BenchmarkTradeWithConditions(18, false),
	ExCumDividendPlainVanillaTrade(19, false),
	ExCumDividendTechnicalTrade(20, false),
	ExCumDividendGiveUpInTrade(21, false),
	ExCumDividendTradeWithConditions(22, false);
	
	/**
	 * This map is public and mutable. A code with no constant, such as 23, yields null from get,
	 * and if two constants shared an id the later one would replace the earlier.
	 */
	public static Map<Integer, IDChiXTradeType> tradeTypes = new HashMap<Integer, IDChiXTradeType>();
	
	//Build a map from id to type
	static {
		for(IDChiXTradeType idlseTradeType : values()){
			tradeTypes.put(idlseTradeType.id,  idlseTradeType);
		}
	}
	
	public final int id;
	public final boolean useTrade;

	@Override
	public boolean isUseTrade() {
		return useTrade;
	}
	
	private IDChiXTradeType(int id, boolean useTrade){
		this.id = id;
		this.useTrade = useTrade;
	}
}
