/*
 * Option variant of the trade cancellation parser: it supplies the option layout and resolves the
 * symbol with getOptionSymbol, and the superclass handles the cancellation itself.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedOptionTradeCancellationMessageParser extends MXHSVFeedTradeCancellationMessageParser {
	/**
	 * Follows the trade message layout but has no Change Sign or Net Change, and ends with the
	 * Price Indicator Marker.
	 */
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(6, 'X', "Root Symbol"),
		new MessageField(1, 'A', "Expiry month"), 
		new MessageField(1, 'A', "Filler"),
		new	MessageField(7, 'N', "Strike Price"),
		new	MessageField(1, 'X', "Strike Price Fraction Indicator"),
		new	MessageField(2, 'N', "Expiry Year"),
		new MessageField(2, 'N', "Expiry Day"),
		new MessageField(8, 'X', "Volume"),
		new	MessageField(6, 'N', "Trade Price"),
		new MessageField(1, 'X', "Trade Price Fraction Indicator"),
		new MessageField(6, 'N', "Filler"),
		new	MessageField(6, 'N', "Stamp Time"),
		new	MessageField(7, 'X', "Open Interest"),
		new	MessageField(1, 'X', "Filler"),
		new	MessageField(1, 'A', "Price Indicator Marker"),
	};
	
	static MessageField[] dynamicFields = new MessageField[0];

	public MXHSVFeedOptionTradeCancellationMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	protected String getSymbol(String message) {
		return getOptionSymbol(message);
	}

}
