/*
 * Gives the base request-for-quote parser the strategy layout and resolves the symbol through
 * getStrategySymbol.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedStrategyRequestQuoteMessageParser extends MXHSVFeedRequestQuoteMessageParser {

	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(30, 'X', "Symbol"),
		new MessageField(8, 'X', "Requested Size"),
	};
	static MessageField[] dynamicFields = {
	}; 

	public MXHSVFeedStrategyRequestQuoteMessageParser() {
		super(staticFields, dynamicFields);
	}
	
	@Override
	protected String getSymbol(String message) {
		return getStrategySymbol(message);
	}
}
