/*
 * Connects the player feed to the generic recordings-changer contract. One IDPlayerFeed is built
 * up front with the given parser, and each start casts the Recording to IDRecording, so other
 * Recording types throw ClassCastException, and hands it to that same feed, so later starts only
 * resume listening. stop disconnects the feed handler, logging any failure instead of throwing it,
 * and initialFeed exposes the feed.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandler;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.parsers.IDTickerAndTCChangedProcessor;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

public class IDRecordingsChanger implements RecordingsChanger {

    private static final Logger log = Logger.getLogger(IDRecordingsChanger.class);

    private final IDFeedHandler fh;
    private final IDPlayerFeed playerFeed;

    public IDRecordingsChanger(IDTickerAndTCChangedProcessor tcParser, IDFeedHandler fh) {
        this.fh = fh;
        playerFeed = new IDPlayerFeed(tcParser, fh);
    }

    @Override
    public void start(Recording recording, RecordingsManagerState recordingState, MarketTimeManager mtm) throws FileNotFoundException {
        playerFeed.start((IDRecording) recording, recordingState);
    }


    @Override
    public void stop() {
        try {
            fh.disconnect();
        } catch (Exception ex) {
            log.error(ex, ex);
        }
    }

    public IDFeed initialFeed() {
        return playerFeed;
    }
}
