/*
 * A do-nothing feed used during playback. Its parse task and its connect and disconnect are empty,
 * and it always reports itself logged in. It asks for neither auto-initialisation nor
 * reconnection.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player;

import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeed;

import java.io.IOException;

public class XENBSEmptyPlayerFeed implements XENBSFeed {

    /**
     * One shared no-op task is returned on every call.
     */
    private final Runnable emptyTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    @Override
    public Runnable getParseFeedTask() {
        return emptyTask;
    }

    @Override
    public boolean autoInit() {
        return false;
    }

    @Override
    public boolean shouldReconnect() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void connect() throws IOException {
    }

    @Override
    public void disconnect() throws IOException {
    }

}
