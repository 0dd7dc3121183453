package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

/**
 * Receives replies to a query by its tag.
 */
public interface IDQueryReplyListener {

	/**
	 * This method might be called multiple times for the same query.
	 * When true is returned, the callback will not be called again for the reply.
	 */
	boolean replyReceived(IDMessage reply);

	/**
	 * Shared listener that accepts and drops the first reply.
	 */
	IDQueryReplyListener empty = new EmptyListener();

	static class EmptyListener implements IDQueryReplyListener {
		public boolean replyReceived(IDMessage reply) {
			return true;
		}
	}

}
