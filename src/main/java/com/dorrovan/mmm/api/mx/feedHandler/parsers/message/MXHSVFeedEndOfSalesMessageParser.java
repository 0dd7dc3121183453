package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

import org.joda.time.DateTime;

public class MXHSVFeedEndOfSalesMessageParser extends MXHSVFeedEventMessageParser<DateTime, Object> {

	static MessageField[] staticFields = {
		new MessageField(1, 'X', "Reserved"),
		new MessageField(6, 'N', "Time")
	};

	static MessageField[] dynamicFields = {};

	public MXHSVFeedEndOfSalesMessageParser() {
		super(staticFields, dynamicFields);
	}

	@Override
	public DateTime processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		// Disconnects the order connection before the time is parsed, so a bad Time still leaves
		// it disconnected.
		feedHandler.getTheOnlyTradingConnection().getOms().disconnect();
		// Time is a numeric field, so it is turned back into a string and zero-padded to six digits before parsing as HHmmss.
		String time = String.valueOf(getStaticField(message, "Time"));
		return DateUtils.newStringToDate(TIME_FORMAT, "000000".substring(Math.min(6, time.length())) + time);
	}
}
