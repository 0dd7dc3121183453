package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXExchange;
import com.dorrovan.mmm.api.gen.ConnectionListener;

import java.io.IOException;

/**
 * Contract shared by live and playback Fixnetix feeds.
 */
public interface FNXFeed {
	
	Runnable getParseFeedTask();
	
	boolean autoInit();
	
	boolean shouldReconnect();
	
	boolean isLoggedIn();
	
	void connect(ConnectionListener ... listeners) throws IOException;
	
	void disconnect() throws IOException;
	
	/**
	 * enqueue a data query from the SOURCE / Exchange
	 * @param source
	 * @param symbol
	 * @param replyListener
	 * @throws IOException
	 */
	void request(FNXExchange source, String symbol, FNXQueryReplyListener replyListener) throws IOException;

	/**
	 * enqueue a data query from the SOURCE (which is a String)
	 * @param source
	 * @param symbol
	 * @param replyListener
	 * @throws IOException
	 */
	void request(String source, String symbol, FNXQueryReplyListener replyListener) throws IOException;
	
	/**
	 * Called once after a batch of requests has been queued; the base implementation does nothing.
	 */
	void requestsCompleted();
	

}
