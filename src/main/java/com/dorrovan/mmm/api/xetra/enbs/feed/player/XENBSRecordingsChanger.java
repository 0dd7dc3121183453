/*
 * Drives playback for the reference stream and the delta and trade streams. The factory first
 * creates the reference feed, which records its address_port key. It then creates the delta and
 * trade feeds, which all register with one lazily built multi-feed. The first start call plays
 * only the reference stream from that key's file. Each later call saves the new recording, state
 * and time manager and starts the multi-feed. The recording, state and time manager saved by start
 * are shared with startDeltaStreamsMultiFeed, so start must run before it. stop disconnects the
 * whole feed handler.
 */
package com.dorrovan.mmm.api.xetra.enbs.feed.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.xetra.enbs.XENBSFeedHandler;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSMessageParser;
import com.dorrovan.mmm.api.xetra.enbs.feed.player.multi.XENBSTimeSimMultiPlayerFeed;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSFeedType;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSProperties;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

public class XENBSRecordingsChanger implements RecordingsChanger {
    private static final Logger log = Logger.getLogger(XENBSRecordingsChanger.class);

    private final XENBSFeedHandler fh;

    /**
     * Null until the first start, and that null is how start detects its first run.
     */
    private XENBSRecording xenbsRecording = null;
    private RecordingsManagerState s = null;
    private MarketTimeManager mtm = null;

    private XENBSPlayerFeed refStreamFeed = null;
    /**
     * Built as address + '_' + port, the same form used for the delta and trade keys.
     */
    private String refStreamFeedIPAndPort = null;

    private XENBSTimeSimMultiPlayerFeed deltaStreamsMultiFeed = null;


    public XENBSRecordingsChanger(XENBSFeedHandler fh) {
        this.fh = fh;
    }

    public XENBSFeed createReferenceInfoFeed(XENBSTemplatesProvider templatesProvider, XENBSMessageParser fastMsgParser) {
        refStreamFeed = new XENBSPlayerFeed(templatesProvider, XENBSFeedType.ReferenceInfoFeed, fastMsgParser);
        refStreamFeedIPAndPort = XENBSProperties.instance.getServiceBRefInfoStreamAddress() + '_' + XENBSProperties.instance.getServiceBRefInfoStreamPort();
        return refStreamFeed;
    }

    public XENBSFeed createDeltaOrATPFeed(XENBSTemplatesProvider templatesProvider, XENBSFeedType feedType, XENBSMessageParser messageParser, String address, int port) {
        // Created on the first delta or trade request. Every later request reuses it.
        if (deltaStreamsMultiFeed == null) {
            deltaStreamsMultiFeed = new XENBSTimeSimMultiPlayerFeed(templatesProvider, XENBSFeedType.DeltaAndTradeInfoFeed);
        }
        // Each stream is keyed by address_port together with its own parser.
        deltaStreamsMultiFeed.registerFeed(address + '_' + port, messageParser);
        return deltaStreamsMultiFeed;
    }

    @Override
    public void start(Recording recording, RecordingsManagerState recordingState, MarketTimeManager mtm) throws FileNotFoundException {
        // This is checked before xenbsRecording is overwritten; otherwise every call would look
        // like a later one.
        boolean firstTime = (this.xenbsRecording == null);
        xenbsRecording = (XENBSRecording) recording;
        this.s = recordingState;
        this.mtm = mtm;
        if (firstTime) {
            // first start plays only the reference info stream
            File recFile = xenbsRecording.retrieveRecFile(refStreamFeedIPAndPort);
            // The parse task is started, so the reference stream runs on its own listener thread.
            refStreamFeed.start(xenbsRecording.recDate, recFile, recordingState, true);
        } else {
            // non first time startup, need to now start the multi-recording
            startDeltaStreamsMultiFeed();
        }
    }

    public void startDeltaStreamsMultiFeed() {
        try {
            // Uses the recording, state and time manager saved by the last start call.
            deltaStreamsMultiFeed.start(xenbsRecording, s, mtm);
        } catch (FileNotFoundException ex) {
            // A missing file is logged and not rethrown, so the caller sees no failure.
            log.error(ex,ex);
        }
    }

    @Override
    public void stop() {
        try {
            // Any exception from disconnecting is logged and swallowed.
            fh.disconnect();
        } catch (Exception ex) {
            log.error(ex,ex);
        }
    }
}
