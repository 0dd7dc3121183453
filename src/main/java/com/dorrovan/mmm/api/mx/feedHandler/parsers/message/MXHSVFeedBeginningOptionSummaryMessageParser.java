/*
 * Handles the beginning-of-summary message for options with the inherited ExchangeID-only layout.
 * Its fixed-part step returns null and does not touch the handler.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedBeginningOptionSummaryMessageParser extends MXHSVFeedBeginningSummaryMessageParser {

	@Override
	protected Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		return null;
	}
	
}
