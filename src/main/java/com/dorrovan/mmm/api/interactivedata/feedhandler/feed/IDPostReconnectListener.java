/*
 * Callback invoked when a reconnect attempt reports the feed connected.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed;

public interface IDPostReconnectListener {

	void happened();

}
