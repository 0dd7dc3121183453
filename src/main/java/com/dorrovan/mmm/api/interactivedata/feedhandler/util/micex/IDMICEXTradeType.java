/*
 * Lists MICEX trade types by feed id with a useTrade flag, read through isUseTrade. tradeTypes
 * indexes them by id, is filled once from values() when the class loads, and returns null for
 * unknown ids.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.micex;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradeType;

import java.util.HashMap;
import java.util.Map;

public enum IDMICEXTradeType implements IDTradeType {
	StandardTrade(0, true),
	AuctionTrade(2,true),
	NegotiatedTrade(1,false),
	QuoteBasedTransaction(3,false),
	OptionExercise(45,false),
	;

	public final int id;
	public final boolean useTrade;

	@Override
	public boolean isUseTrade() {
		return useTrade;
	}

	private IDMICEXTradeType(int id, boolean useTrade) {
		this.id=id;
		this.useTrade=useTrade;
	}

	public static Map<Integer, IDMICEXTradeType> tradeTypes = new HashMap<Integer, IDMICEXTradeType>();
	static {
		for (IDMICEXTradeType tradeType: values()) {
			tradeTypes.put(tradeType.id, tradeType);
		}
	}

}
