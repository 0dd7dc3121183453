/*
 * Switches the client player between recordings by starting the FIX resource and the delta
 * multi-player feed on the chosen recording. start stores the recording state and market time
 * manager and then calls startDeltaFeeds, which the factory's notifyConnected also calls. Before
 * any start, that call passes a null recording, state and time manager to the feed. stop
 * disconnects the whole feed handler.
 */
package com.dorrovan.mmm.api.external.feed.client.player;

import com.dorrovan.mmm.api.external.feed.client.ClientFeedHandler;
import com.dorrovan.mmm.api.fix.feedhandler.player.FixPlayerResource;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsChanger;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.MultiPlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.RecordingImpl;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

public class ClientRecordingsChanger implements RecordingsChanger {
    private static final Logger log = Logger.getLogger(ClientRecordingsChanger.class);

    private final ClientFeedHandler fh;
    private final FixPlayerResource resource;
    private MultiPlayerFeed deltaFeeds = null;

    private RecordingImpl recording = null;
    private RecordingsManagerState rms = null;
    private MarketTimeManager mtm = null;

    public ClientRecordingsChanger(ClientFeedHandler fh, FixPlayerResource resource, MultiPlayerFeed deltaFeeds) {
        this.fh = fh;
        this.resource = resource;
        this.deltaFeeds = deltaFeeds;
    }

    public Feed createDeltaInfoFeed(Parser fastMsgParser, String address, int port) {
        // Every delta feed shares the one multi-player feed, keyed by address and port: address
        // "feedA" with port 5000 registers "feedA_5000".
        deltaFeeds.registerFeed(address + '_' + port, fastMsgParser);
        return deltaFeeds;
    }

    @Override
    public void start(Recording recording, RecordingsManagerState recordingState, MarketTimeManager mtm) throws FileNotFoundException {
        this.rms = recordingState;
        this.mtm = mtm;
        // Any other Recording type is ignored after its state and time manager are stored.
        if (recording instanceof ClientRecording) {
            try {
                ClientRecording clientRecording = (ClientRecording) recording;
                // The FIX data is loaded first, and this sets the resource's started flag that its
                // connect timer waits for.
                resource.start(clientRecording.fixRecording, recordingState);
                this.recording = clientRecording.marketDataRecording;

                startDeltaFeeds();
            } catch (Exception ex) {
                // Failures are logged rather than thrown, so a FIX file that fails to load leaves
                // the delta feeds unstarted.
                log.error(ex, ex);
            }
        }
    }

    public void startDeltaFeeds() {
        try {
            deltaFeeds.start(recording, rms, mtm);
        } catch (FileNotFoundException ex) {
            log.error(ex, ex);
        }
    }

    @Override
    public void stop() {
        try {
            fh.disconnect();
        } catch (Exception ex) {
            log.error(ex, ex);
        }
    }
}
