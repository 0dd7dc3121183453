/*
 * On a logout acknowledgement it calls retransmitFeedDisconnected on the handler, then returns
 * null so no further processing follows.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedLogoutAkMessageParser extends MXHSVFeedEmptyMessageParser {
	@Override public Object processFixedPart( MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp )
	{
		feedHandler.retransmitFeedDisconnected();
		return null;
	}
}
