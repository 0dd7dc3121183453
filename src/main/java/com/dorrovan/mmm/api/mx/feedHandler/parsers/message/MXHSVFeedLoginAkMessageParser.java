/*
 * On a login acknowledgement it calls retransmitFeedConnected on the handler, then returns null so
 * no further processing follows.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedLoginAkMessageParser extends MXHSVFeedEmptyMessageParser {
	@Override public Object processFixedPart( MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp )
	{
		feedHandler.retransmitFeedConnected();
		return null;
	}
}
