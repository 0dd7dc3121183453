/*
 * Gives the base quote parser the fixed layout of a strategy quote, which carries a sign field for
 * each of bid and ask, and takes the symbol through getStrategySymbol.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedStrategyQuoteMessageParser extends MXHSVFeedQuoteMessageParser {

	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(30, 'X', "Symbol"),
		new MessageField(1, 'X', "Bid Price Sign"),
		new MessageField(6, 'X', "Bid Price"),
		new MessageField(1, 'X', "Bid Price Option Indicator"),
		new MessageField(5, 'X', "Bid Size"),
		new MessageField(1, 'X', "Ask Price Sign"),
		new MessageField(6, 'X', "Ask Price"),
		new MessageField(1, 'X', "Ask Price Option Indicator"),
		new MessageField(5, 'X', "Ask Size"),
		new MessageField(1, 'A', "Status Marker"),
	};
	/**
	 * Empty, as a strategy quote has no repeating groups.
	 */
	static MessageField[] dynamicFields = {
	}; 
	
	public MXHSVFeedStrategyQuoteMessageParser() {
		super(staticFields, dynamicFields);
	}
	
	@Override
	protected String getSymbol(String message) {
		return getStrategySymbol(message);
	}
}
