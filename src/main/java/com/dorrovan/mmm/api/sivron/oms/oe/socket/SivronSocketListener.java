package com.dorrovan.mmm.api.sivron.oms.oe.socket;

/**
 * Events of the Sivron order socket.
 */
public interface SivronSocketListener {

	/**
	 * A session exists: orders may now be written straight to the socket with these ids.
	 */
	void socketInitialized(String sessionId, String bankId);

	/**
	 * An order sent on the socket was rejected; orderGeneratedId is its 4-character counter key.
	 */
	void orderRejected(String orderGeneratedId, String rejectCode);
}
