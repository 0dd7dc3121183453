/*
 * Lets a feed move its playback to a given time value.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

public interface RewindableFeed {
    public void rewind(long time);
}
