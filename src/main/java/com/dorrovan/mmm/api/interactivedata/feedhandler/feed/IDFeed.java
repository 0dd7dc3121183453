/*
 * Contract for an InteractiveData feed: the connection lifecycle, the Runnable that reads incoming
 * messages, and query and subscribe requests, each offered with either an IDExchange or a raw
 * source string.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

import com.dorrovan.mmm.api.connectionmonitor.util.ConnectionMonitorableFeed;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;

import java.io.IOException;

public interface IDFeed extends ConnectionMonitorableFeed {

	/**
	 * Passed along with each request; what it changes is left to the implementation.
	 */
	public static enum FeedType {
		fast, slow
	}

	/**
	 * In IDAbstractFeed this task reads until disconnect and may hand itself to a reconnect
	 * manager.
	 */
	Runnable getParseFeedTask();

	boolean autoInit();
	
	/**
	 * IDAbstractFeed reconnects only when the loop ended without being asked to stop and this
	 * returns true; there it follows isLoggedIn.
	 */
	boolean shouldReconnect();
	
	boolean isLoggedIn();

	void connect( ConnectionListener...connectionListeners) throws IOException;
	
	void disconnect() throws IOException;

	/**
	 * In IDAbstractFeed, the IDExchange overloads forward their srcID to the String forms.
	 */
	void queryWildCard(IDExchange source, String symbolRegExp, IDQueryReplyListener replyListener, FeedType feedType) throws IOException;

	void queryWildCard(String source, String symbolRegExp, IDQueryReplyListener replyListener, FeedType feedType) throws IOException;

	void querySnap(IDExchange source, String symbol, IDQueryReplyListener replyListener, FeedType feedType) throws IOException;

	void querySnap(String source, String symbol, IDQueryReplyListener replyListener, FeedType feedType) throws IOException;

	void queryDepth(String source, String symbol, IDQueryReplyListener replyListener, FeedType feedType) throws IOException;

	void snapAndSubscribe(IDExchange source, String symbol, FeedType feedType) throws IOException;

	void snapAndSubscribe(String source, String symbol, FeedType feedType) throws IOException;

	void queryDepthAndSubscribe(IDExchange source, String symbol, FeedType feedType) throws IOException;

	void queryDepthAndSubscribe(String source, String symbol, FeedType feedType) throws IOException;

	void subscribe(IDExchange source, String symbol, FeedType feedType) throws IOException;

	void subscribe(String source, String symbol, FeedType feedType) throws IOException;

	void queryAdministrationInfo(IDQueryReplyListener replyListener) throws IOException;

	void queryUserPermissions(IDQueryReplyListener replyListener) throws IOException;
	
	
}
