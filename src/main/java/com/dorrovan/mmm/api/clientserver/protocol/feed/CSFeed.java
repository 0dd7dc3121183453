/*
 * Contract between a feed and its owner: connect with listeners, disconnect, expose the Runnable
 * that reads the channel, and report whether to start automatically and whether to reconnect.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

import com.dorrovan.mmm.api.gen.ConnectionListener;

import java.io.IOException;

public interface CSFeed {

    public Runnable getParseFeedTask();
    
    public boolean autoInit();
    
    public boolean shouldReconnect();
     
    public boolean isLoggedIn();
    
	public void connect (ConnectionListener... listeners)throws IOException;
	
	public void disconnect();
}
