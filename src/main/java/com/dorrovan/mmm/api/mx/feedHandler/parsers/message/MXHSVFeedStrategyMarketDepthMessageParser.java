/*
 * Parses strategy market depth messages by reusing the base depth parser and adding only price
 * signs and a trimmed symbol.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.QuoteLayer;

public class MXHSVFeedStrategyMarketDepthMessageParser extends MXHSVFeedMarketDepthMessageParser {

	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(30, 'X', "Symbol"),
		new MessageField(1, 'A', "Status Marker"),
		new MessageField(1, 'N', "Levels"),
	};
	static MessageField[] dynamicFields = createDynamicFields(true); 

	public MXHSVFeedStrategyMarketDepthMessageParser() {
		super(staticFields, dynamicFields);
	}
	
	@Override
	protected QuoteLayer processRepeatingPart(MXHSVFeedHandler feedHandler, String message) { // this is the place to negate ask and bid if they are negative
		QuoteLayer layer = super.processRepeatingPart(feedHandler, message);
		// The base layer holds unsigned prices, so a '-' sign field flips the value, turning 2.5
		// into -2.5.
		if (getDynamicField(message, "Bid Price Sign").equals('-')) layer.setBid(-layer.getBid());
		if (getDynamicField(message, "Ask Price Sign").equals('-')) layer.setAsk(-layer.getAsk());
		return layer;
	}

	@Override
	protected String getSymbol(String message) {
		// The 30-character symbol field is trimmed of padding before lookup.
		return ((String)getStaticField(message, "Symbol")).trim();
	}
}
