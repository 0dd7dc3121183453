/*
 * Option variant of the trade parser: it supplies the option trade layout and resolves the symbol
 * with getOptionSymbol, and the superclass does the processing.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedOptionTradeMessageParser extends MXHSVFeedTradeMessageParser {

	/**
	 * Lookups by name must match the entries as written here, including the leading space in Open
	 * Interest and in the second Filler.
	 */
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(6, 'X', "Root Symbol"),
		new MessageField(1, 'A', "Expiry Month"),
		new	MessageField(1, 'A', "Filler"),
		new	MessageField(7, 'N', "Strike Price"),
		new	MessageField(1, 'X', "Strike Price Fraction Indicator"),
		new	MessageField(2, 'N', "Expiry Year"),
		new MessageField(2, 'N', "Expiry Day"),
		new MessageField(8, 'N', "Volume"),
		new	MessageField(6, 'N', "Trade Price"),
		new MessageField(1, 'X', "Trade Price Fraction Indicator"),
		new MessageField(1, 'A', "Change Sign"),
		new	MessageField(6, 'N', "Net Change"),
		new	MessageField(1, 'X', "Net Change Fraction Indicator"),
		new	MessageField(6, 'N', "Filler"),
		new	MessageField(6, 'X', "Stamp Time"),
		new	MessageField(7, 'N', " Open Interest"),
		new	MessageField(1, 'X', " Filler"),
		new	MessageField(1, 'A', "Price Indicator Marker"),
	};
	
	static MessageField[] dynamicFields = new MessageField[0];
	
	public MXHSVFeedOptionTradeMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	protected String getSymbol(String message) {
		return getOptionSymbol(message);
	}

}
