/*
 * Handles the retransmission begin message by calling retransmitBegin on the feed handler and
 * returns null, since it produces no result object.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedRetransmissionBeginMessageParser extends MXHSVFeedEmptyMessageParser {

	@Override
	protected Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		// Start the retransmission process
		feedHandler.retransmitBegin();
		return null;
	}

}
