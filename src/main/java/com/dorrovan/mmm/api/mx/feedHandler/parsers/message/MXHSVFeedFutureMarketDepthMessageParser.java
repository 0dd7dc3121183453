/*
 * Supplies the static layout of a future market-depth message to the market-depth base parser,
 * with dynamic fields from createDynamicFields(false). It resolves each message's symbol through
 * getFutureSymbol.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureMarketDepthMessageParser extends MXHSVFeedMarketDepthMessageParser {

	static MessageField[] staticFields = {
			new MessageField(1, 'A', "Exchange"),
			new MessageField(3, 'A', "Root Symbol"),
			new MessageField(1, 'A',
					"Delivery Month"),
			new MessageField(1, 'N', "Delivery Year"),
			new MessageField(1, 'A', "Status Marker"),
			new MessageField(1, 'N', "Levels"), };

	static MessageField[] dynamicFields = createDynamicFields(false);

	public MXHSVFeedFutureMarketDepthMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	protected String getSymbol(String message) {
		return getFutureSymbol(message);
	}
}
