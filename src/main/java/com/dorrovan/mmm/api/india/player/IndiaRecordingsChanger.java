/*
 * Adapts the generic recordings player to India. It owns the single IndiaPlayerFeed and hands it
 * to the factory through initialFeed. It starts that feed with each recording the player picks,
 * and on stop disconnects the handler, logging any failure.
 */
package com.dorrovan.mmm.api.india.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.india.IndiaFeed;
import com.dorrovan.mmm.api.india.IndiaFeedHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

public class IndiaRecordingsChanger implements RecordingsChanger {
	
	private static final Logger log = Logger.getLogger(IndiaRecordingsChanger.class);

    private final IndiaFeedHandler fh;

    private final IndiaPlayerFeed playerFeed;

    public IndiaRecordingsChanger(IndiaFeedHandler fh) {
        this.fh = fh;
        playerFeed = new IndiaPlayerFeed(fh);
    }

    @Override
    public void start(Recording recording, RecordingsManagerState recordingState, MarketTimeManager mtm)
            throws FileNotFoundException {
        // The recording must be an IndiaRecording, or the cast throws.
        playerFeed.start((IndiaRecording) recording, recordingState);
    }

    @Override
    public void stop() {
        try {
            fh.disconnect();
        } catch (Exception ex) {
            log.error(ex, ex);
        }
    }

    public IndiaFeed initialFeed() {
        return playerFeed;
    }
}
