/*
 * Handles the retransmission end message by calling retransmitEnd on the feed handler and returns
 * null, since it produces no result object.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedRetransmissionEndMessageParser extends MXHSVFeedEmptyMessageParser {

	@Override
	protected Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		// End the retransmission process
		feedHandler.retransmitEnd();
		return null;		
	}

}
