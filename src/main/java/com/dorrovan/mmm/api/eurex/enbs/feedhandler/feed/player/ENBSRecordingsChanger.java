package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.ENBSFeedHandler;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.FASTMessageParser;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player.multi.ENBSTimeSimMultiPlayerFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedType;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

/**
 * This is an implementation of {@link RecordingsChanger} that specifically manages the {@code ENBSFeed} instances (Reference-player and Delta multi-player); it switches amongst 
 * the different recordings loaded by the {@link RecordingsManager}.<br>
 * All delta streams are registered on a single multi-player feed. 
 * 
 */
public class ENBSRecordingsChanger implements RecordingsChanger {
    private static final Logger log = Logger.getLogger(ENBSRecordingsChanger.class);

    private final ENBSFeedHandler fh;
    private ENBSRecording enbsRecording = null;
    private RecordingsManagerState s = null;
    private MarketTimeManager mtm = null;
    
    private ENBSPlayerFeed refStreamFeed = null;
    private String refStreamFeedIPAndPort = null;
    private ENBSTimeSimMultiPlayerFeed deltaStreamsMultiFeed = null;
    
    /**
     * Creates a new {@code ENBSRecordingsChanger} for the supplied {@link ENBSFeedHandler} instance.
     *
     * @param fh the {@link ENBSFeedHandler} instance servicing the changer.
     */
    public ENBSRecordingsChanger(ENBSFeedHandler fh) {
        this.fh = fh;
    }

    public ENBSFeed createReferenceInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser) {
        refStreamFeed = new ENBSPlayerFeed(templatesProvider, ENBSFeedType.ReferenceInfoFeed, fastMsgParser);
        // The key is address + '_' + port, which has to match the key the loader takes from the
        // file name.
        refStreamFeedIPAndPort = ENBSProperties.instance.getServiceBRefInfoStreamAddress()+'_'+ENBSProperties.instance.getServiceBRefInfoStreamPort();
        return refStreamFeed;
    }
    
    public ENBSFeed createDeltaInfoFeed(ENBSTemplatesProvider templatesProvider, FASTMessageParser fastMsgParser, String address, int port) {
        // A single multi-player feed is created lazily, and every delta address and port is
        // registered on it.
        if (deltaStreamsMultiFeed == null) {
            deltaStreamsMultiFeed = new ENBSTimeSimMultiPlayerFeed(templatesProvider, ENBSFeedType.DeltaInfoFeed, fastMsgParser);
        }
        deltaStreamsMultiFeed.registerFeed(address+'_'+port);
        return deltaStreamsMultiFeed;
    }

    @Override
    public void start(Recording recording, RecordingsManagerState state, MarketTimeManager mtm) throws FileNotFoundException {
        // The first call is detected by enbsRecording still being null, so the reference feed
        // starts only once.
        boolean firstTime = enbsRecording == null;
        this.enbsRecording = (ENBSRecording)recording;
        this.s = state;
        this.mtm = mtm;
        
        // On the first run only the reference player starts; the delta streams are not started
        // here.
        if (firstTime) { // First-time run, so start the Reference-loader's player
            File recFile = enbsRecording.retrieveRecFile(refStreamFeedIPAndPort);
            // The reference feed runs on its own listener thread.
            refStreamFeed.start(enbsRecording.recDate, recFile, s, true);
        } else { // New recording has been chosen, so switch deltaStreamsMultiFeed over to it
            startDeltaStreamsMultiFeed();
        }
    }
    
    /**
     * Requires createDeltaInfoFeed to have run and start to have set the recording, or
     * deltaStreamsMultiFeed or enbsRecording is null.
     */
    public void startDeltaStreamsMultiFeed() {
        try {
            deltaStreamsMultiFeed.start(enbsRecording, s, mtm);
        } catch (FileNotFoundException ex) {
            log.error(ex, ex);
        }
    }

    @Override
    public void stop() {
        try {
            // Stopping playback disconnects the whole feed handler, and any failure is only
            // logged.
            fh.disconnect();
        } catch (Exception ex) {
            log.error(ex, ex);
        }
    }
}
