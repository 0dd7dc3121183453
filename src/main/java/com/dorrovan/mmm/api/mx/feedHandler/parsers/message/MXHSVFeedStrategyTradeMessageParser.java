/*
 * Gives the base trade parser the strategy trade layout and overrides two reads. The trade price
 * goes through getSignedPrice so that a negative strategy price keeps its sign, and the
 * 30-character symbol is trimmed before lookup.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedStrategyTradeMessageParser extends MXHSVFeedTradeMessageParser {

	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(30, 'X', "Symbol"),
		new MessageField(8, 'N', "Volume"),
		new MessageField(1, 'X', "Trade Price Sign"),
		new MessageField(6, 'N', "Trade Price"),
		new MessageField(1, 'X', "Trade Price Fraction Indicator"),	
		new MessageField(1, 'X', "Net Change Sign"),
		new MessageField(6, 'N', "Net Change"),
		new MessageField(1, 'X', "Net Change Fraction Indicator"),
		new MessageField(6, 'N', " Filler"),
		new MessageField(6, 'N', "Stamp Time"),
		new MessageField(1, 'A', "Price Indicator Marker"),
	};
	static MessageField[] dynamicFields = {
	}; 

	public MXHSVFeedStrategyTradeMessageParser() {
		super(staticFields, dynamicFields);
	}
	
	@Override
	protected Float getTradePrice(String message) {
		// Uses the signed reader, which relies on a sign field next to the price, here Trade Price
		// Sign.
		return getSignedPrice(message, "Trade Price");
	}

	@Override
	protected String getSymbol(String message) {
		return ((String)getStaticField(message, "Symbol")).trim();
	}
}
