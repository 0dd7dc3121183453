/*
 * Gives the base cancellation parser the strategy trade cancellation layout and reads the symbol
 * through getStrategySymbol.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedStrategyTradeCancellationMessageParser extends MXHSVFeedTradeCancellationMessageParser {

	/**
	 * Of these fields, the base cancellation parser reads only Volume; the symbol is read
	 * separately through getStrategySymbol.
	 */
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(30, 'X', "Symbol"),
		new MessageField(8, 'X', "Volume"),
		new MessageField(1, 'X', "Trade Price Sign"),
		new MessageField(6, 'N', "Trade Price"),
		new MessageField(1, 'X', "Trade Price Fraction Indicator"),
		new MessageField(6, 'N', "Filler"),
		new MessageField(6, 'N', "Stamp Time"),
		new MessageField(1, 'X', "Filler"),	
	};
	static MessageField[] dynamicFields = {
	}; 

	public MXHSVFeedStrategyTradeCancellationMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	protected String getSymbol(String message) {
		return getStrategySymbol(message);
	}
}
