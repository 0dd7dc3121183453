/*
 * Option variant of the market depth parser: it supplies the fixed layout, builds the repeating
 * price levels with createDynamicFields(false) and resolves the instrument through
 * getOptionSymbol, leaving all processing to the superclass.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedOptionMarketDepthMessageParser extends MXHSVFeedMarketDepthMessageParser {

	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(6, 'X', "Root Symbol"),
		new MessageField(1, 'A', "Expiry Month"),
		new MessageField(1, 'A', "Filler"),
		new MessageField(7, 'N', "Strike Price"),
		new MessageField(1, 'X', "Strike Price Fraction Indicator"),
		new MessageField(2, 'N', "Expiry Year"),
		new MessageField(2, 'N', "Expiry Day"),
		new MessageField(1, 'A', "Status Marker"),
		new MessageField(1, 'N', "Levels"),
	};
	
	/**
	 * Built once when the class loads and shared by every instance.
	 */
	static MessageField[] dynamicFields = createDynamicFields(false);

	public MXHSVFeedOptionMarketDepthMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	protected String getSymbol(String message) {
		return getOptionSymbol(message);
	}
}
