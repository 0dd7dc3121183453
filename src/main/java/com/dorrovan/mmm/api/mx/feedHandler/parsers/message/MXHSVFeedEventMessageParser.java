/*
 * Base for event messages. They are not key definitions, and their fixed-part result is returned
 * unchanged as the message result, with repeating parts ignored.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.List;

public abstract class MXHSVFeedEventMessageParser<F, D> extends MXHSVFeedMessageParser<F, D> {

	/**
	 * Pattern that the event subclasses use to parse six-digit feed times.
	 */
	protected static final String TIME_FORMAT = "HHmmss";

	protected MXHSVFeedEventMessageParser(MessageField[] staticFields, MessageField[] dynamicFields) {
		super(staticFields, dynamicFields);
	}

	@Override
	public boolean isKeyDefinition() { return false; }
	
	@Override
	protected F processMessage(MXHSVFeedHandler feedHandler, F fixed, List<D> repeating, BarakTimestamp timeStamp) { return fixed; }

}
