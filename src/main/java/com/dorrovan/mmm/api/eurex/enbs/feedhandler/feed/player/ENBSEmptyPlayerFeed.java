/*
 * Does nothing: the parse task is a shared no-op Runnable, connect and disconnect are empty, and
 * the feed reports itself logged in while never auto-initialising or reconnecting.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;

import java.io.IOException;

/**
 * This is an implementation of {@link ENBSFeed} that does nothing.
 *
 */
public class ENBSEmptyPlayerFeed implements ENBSFeed {
    private final Runnable emptyTask = new Runnable() {public void run() {}};
    @Override 
    public Runnable getParseFeedTask() {return emptyTask;}
    public boolean autoInit() {return false;}
    public boolean shouldReconnect() {return false;}
    public boolean isLoggedIn() {return true;}
    public void connect() throws IOException {}
    public void disconnect() throws IOException {}
}
