/*
 * Supplies the array of recordings that RecordingsManager.initialize stores and matches saved
 * settings against.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

public interface RecordingsLoader {
    public Recording[] load();

}
