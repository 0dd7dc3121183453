package com.dorrovan.mmm.api.interactivedata.feedhandler.util.italy;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the feed's numeric trade type to a constant; only StandardTrade (id 0) has useTrade set, so
 * every other derivatives trade type reports false from isUseTrade.
 */
public enum IDItalyDerivativesTradeType implements IDTradeType {
	StandardTrade(0, true),			//Standard trade
	ImpliedTrade(1, false),			//Implied trade (two different structured sources) linked to one-leg Net Order
	LateTrade(3, false),			//Late trade 
	StrategyLegTrade(4, false),		//Strategy leg trade (two or more instruments linked to a single leg order or 1 to N strategies of Net Order Book)
	ExchangeGrantedTrade(5, false),	//Exchange Granted Trade (Autoex trade)
	BlockTrade(6, false),			//Block Trade (No immediate dissemination)
	CommittedBlockTrade(7, false),	//Committed Block Trade (No immediate dissemination)
	CommittedTrade(8, false),		//Committed trade (No immediate dissemination)
	CrossTrade(9, false);			//Cross trade (Immediate dissemination after validation)
	
	public final int id;
	public final boolean useTrade;
	/**
	 * Filled once in the static block keyed by id; a get for an id with no constant, such as 2,
	 * returns null.
	 */
	public static Map<Integer, IDItalyDerivativesTradeType> tradeTypes = new HashMap<>();
	static {
		for (IDItalyDerivativesTradeType idlseTradeType: IDItalyDerivativesTradeType.values()) {
			tradeTypes.put(idlseTradeType.id, idlseTradeType);
		}
	}
	
	public boolean isUseTrade(){
		return useTrade;
	}
	
	private IDItalyDerivativesTradeType (int id, boolean useTrade) {
		this.id = id;
		this.useTrade = useTrade;
	}
}
