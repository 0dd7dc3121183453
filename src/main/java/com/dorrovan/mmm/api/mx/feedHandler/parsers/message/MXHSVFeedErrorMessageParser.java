/*
 * Reports the feed's own error text to the UI. It returns the numeric code joined with the
 * description that MXHSVParsingUtils.getError gives for that code.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

public class MXHSVFeedErrorMessageParser extends MXHSVFeedEventMessageParser<String, Object> {

	static MessageField[] staticFields = {
		new MessageField(4, 'N', "Error Code"),
		new MessageField(80, 'X', "Error Message")
	};

	static MessageField[] dynamicFields = {};

	public MXHSVFeedErrorMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	public String processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		Integer errorCode = (Integer) getStaticField(message, "Error Code");
		String errorMsg = (String) getStaticField(message, "Error Message"); 
		PlatformUIUtils.reportErrorMsg(errorMsg);
		// The result is built from the code lookup, not from the message text, so code 12 yields
		// "12: " followed by getError(12).
		return errorCode + ": "+MXHSVParsingUtils.getError(errorCode.intValue());
	}
}
