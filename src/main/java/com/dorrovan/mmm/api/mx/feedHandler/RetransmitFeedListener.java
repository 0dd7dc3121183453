/*
 * Callbacks marking a retransmission's start and end, forwarded by the handler.
 */
package com.dorrovan.mmm.api.mx.feedHandler;

public interface RetransmitFeedListener {
	
	void retransmitBegin();
	
	void retransmitEnd();
}
