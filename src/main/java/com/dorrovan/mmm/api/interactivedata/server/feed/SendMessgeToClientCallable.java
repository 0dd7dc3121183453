/*
 * Wraps one outgoing message as a Runnable so the feed's send can run later, on whatever thread
 * calls run.
 */
package com.dorrovan.mmm.api.interactivedata.server.feed;

class SendMessgeToClientCallable implements Runnable {
	private int size;
	private boolean chkTimeout;
	private byte[] body;
	private IDServerFeed idServerFeed;

	SendMessgeToClientCallable(final int size, final boolean chkTimeout,
			final byte[] body, IDServerFeed idServerFeed) {
		this.size = size;
		this.chkTimeout = chkTimeout;
		this.body = body;
		this.idServerFeed = idServerFeed;
	}

	public void run() {
		// Passes the stored values on unchanged, in the order body, size, timeout flag.
		idServerFeed.sendMsgToClient(body, size, chkTimeout);
	}
}
