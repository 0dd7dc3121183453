/*
 * Reads the Time of a circuit-assurance message as HHmmss, records it on the feed handler as the
 * last message time and returns it.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.joda.time.DateTime;

public class MXHSVFeedCircuitAssuranceMessageParser extends MXHSVFeedEventMessageParser<DateTime, Object> {

	static MessageField[] staticFields = {
			new MessageField(6, 'X', "Time"),
	};

	static MessageField[] dynamicFields = {};

	public MXHSVFeedCircuitAssuranceMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	protected DateTime processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		// Time is an 'X' field here, so it is read as a string and parsed without the zero-padding
		// that numeric Time fields need.
		DateTime dt = DateUtils.newStringToDate(TIME_FORMAT, (String)getStaticField(message, "Time"));
		feedHandler.setLastMessageTime(dt);
		return dt;
	}
}
