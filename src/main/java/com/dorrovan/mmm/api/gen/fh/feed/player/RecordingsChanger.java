/*
 * Drives playback of a chosen recording: start gets the recording, the player state and the market
 * time manager, and stop halts it.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

public interface RecordingsChanger {
    void start(Recording selectedRecording, RecordingsManagerState recordingsManagerState, MarketTimeManager mtm) throws FileNotFoundException;
    void stop();
}
