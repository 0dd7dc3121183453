/*
 * Option variant of the quote parser: it supplies the option field layout and resolves the symbol
 * with getOptionSymbol, while MXHSVFeedQuoteMessageParser reads the bid, ask and status fields by
 * name.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedOptionQuoteMessageParser extends MXHSVFeedQuoteMessageParser {
	
	/**
	 * The superclass reads Bid Price, Ask Price, Bid Size, Ask Size and Status Marker by these
	 * exact names, so renaming any of them breaks the lookup.
	 */
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(6, 'X', "Root Symbol"),
		new MessageField(1, 'A', "Expiry Month"),
		new MessageField(1, 'A', "Filler"),
		new	MessageField(7, 'N', "Strike Price"),
		new	MessageField(1, 'X', "Strike Price Fraction Indicator"),
		new	MessageField(2, 'N', "Expiry Year"),
		new	MessageField(2, 'N', "Expiry Day"),
		new	MessageField(6, 'X', "Bid Price"),
		new	MessageField(1, 'X', "Bid Price Option Indicator"),
		new MessageField(5, 'X', "Bid Size"),
		new	MessageField(6, 'X', "Ask Price"),
		new	MessageField(1, 'X', "Ask Price Option Indicator"),
		new	MessageField(5, 'X', "Ask Size"),
		new	MessageField(1, 'X', "Filler"),
		new	MessageField(1, 'A', "Status Marker"),
	};
	
	static MessageField[] dynamicFields = new MessageField[0];

	public MXHSVFeedOptionQuoteMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	protected String getSymbol(String message) {
		return getOptionSymbol(message);
	}

}
