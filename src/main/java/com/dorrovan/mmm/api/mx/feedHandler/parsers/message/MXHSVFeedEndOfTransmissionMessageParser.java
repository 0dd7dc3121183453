/*
 * Handles the end-of-transmission message by first disconnecting the feed handler and then
 * returning the message Time parsed as HHmmss.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.joda.time.DateTime;

public class MXHSVFeedEndOfTransmissionMessageParser extends MXHSVFeedEventMessageParser<DateTime, Object> {

	static MessageField[] staticFields = {
		new MessageField(1, 'X', "Reserved"),
		new MessageField(6, 'N', "Time")

	};

	static MessageField[] dynamicFields = {};

	public MXHSVFeedEndOfTransmissionMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	public DateTime processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		feedHandler.disconnect();
		// Time is numeric, so leading zeros are lost; %6s right-aligns it and the spaces become
		// zeros, so 93000 becomes " 93000" and then "093000".
		return DateUtils.newStringToDate(TIME_FORMAT, String.format("%6s", String.valueOf(getStaticField(message, "Time"))).replace(' ', '0'));		
	}
}
