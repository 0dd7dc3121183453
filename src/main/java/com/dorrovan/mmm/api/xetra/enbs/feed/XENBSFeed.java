/*
 * Contract for one feed connection: connecting, disconnecting, login state, reconnect policy and
 * its parse task.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed;

import java.io.IOException;

public interface XENBSFeed {
	Runnable getParseFeedTask();
    boolean autoInit();
    boolean shouldReconnect();
    boolean isLoggedIn();
    void connect() throws IOException; 
    void disconnect() throws IOException;
}
