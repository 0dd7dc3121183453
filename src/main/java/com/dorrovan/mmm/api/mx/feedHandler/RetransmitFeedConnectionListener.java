/*
 * Callbacks for the retransmit feed's connection going up and down.
 */
package com.dorrovan.mmm.api.mx.feedHandler;

public interface RetransmitFeedConnectionListener {
	void retransmitFeedConnected();
	
	void retransmitFeedDisconnected();
}
