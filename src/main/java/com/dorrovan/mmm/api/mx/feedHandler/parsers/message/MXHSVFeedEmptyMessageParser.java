/*
 * Parser with no field layout whose fixed-part step returns null. Unlike its event base class, it
 * reports itself as a key definition.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedEmptyMessageParser extends MXHSVFeedEventMessageParser<Object, Object> {
	public MXHSVFeedEmptyMessageParser() {
		super(null, null);
	}

	@Override
	protected Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) { return null; }

	@Override
	public boolean isKeyDefinition() { return true; }
}
