/*
 * Option variant of the request-for-quote parser: it supplies the layout ending in Requested Size
 * and resolves the option symbol, leaving the tradable lookup to the superclass.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedOptionRequestQuoteMessageParser extends MXHSVFeedRequestQuoteMessageParser{

	/**
	 * The superclass reads Requested Size by this exact name.
	 */
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(6, 'X', "Root Symbol"),
		new MessageField(1, 'A', "Expiry Month"),
		new MessageField(1, 'A', "Filler"),
		new MessageField(7, 'N', "Strike Price"),
		new MessageField(1, 'X', "Strike Price Fraction Indicator"),
		new MessageField(2, 'N', "Expiry Year"),
		new MessageField(2, 'N', "Expiry Day"),
		new MessageField(8, 'X', "Requested Size")
		
	};
	
	static MessageField[] dynamicFields = new MessageField[0];

	public MXHSVFeedOptionRequestQuoteMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	protected String getSymbol(String message) {
		return getOptionSymbol(message);
	}
}
