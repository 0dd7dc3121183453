/*
 * Lifecycle for playback processors: each is initialised from a recording with transport and data
 * dictionaries plus a recordings state, which callers may pass as null, and then disconnected.
 */
package com.dorrovan.mmm.api.fix.feedhandler.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;

import quickfix.DataDictionary;

public interface FixPlayerProcessor {
    void initWithRecording(FixRecording rec, DataDictionary transportDictionary, DataDictionary dataDictionary, RecordingsManagerState recordingsManagerState);
	void disconnect();
}
