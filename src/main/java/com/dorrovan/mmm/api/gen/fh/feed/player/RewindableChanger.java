/*
 * Lets a changer move playback to a given time value.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

public interface RewindableChanger {
    public void rewind(long time);
}
