/*
 * Opens the market data feeds for the ISIX ids that share one XENBSServiceStreams: a delta
 * incremental, an all-trade-price and a snapshot feed. XENBSFeedFactory.factory builds each one
 * from the matching stream's address and port. Every connect method follows the same steps: build
 * a parser wired to the shared ENBSFeedHandlerListeners, create the feed, connect it, and start a
 * reader thread when the feed's autoInit says so. disconnect closes whichever of the three feeds
 * were created.
 */
package com.dorrovan.mmm.api.xetra.enbs;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.ENBSFeedHandlerListeners;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeedFactory;
import com.dorrovan.mmm.api.xetra.enbs.parsers.XENBSAllTradePriceParser;
import com.dorrovan.mmm.api.xetra.enbs.parsers.XENBSDeltaIncrementalParser;
import com.dorrovan.mmm.api.xetra.enbs.parsers.XENBSSnapshotParser;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;
import com.dorrovan.mmm.api.xetra.enbs.util.streams.XENBSServiceStreams;
import com.dorrovan.mmm.api.xetra.enbs.util.streams.XENBSStream;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Snapshot, delta and all-trade-price feeds for the instruments (ISIX ids) sharing one set of service streams
 */
public class XENBSInstrFeeds {

    private static final Logger log = Logger.getLogger(XENBSInstrFeeds.class);

    //The instruments for this serviceStreams
    public final Header<String> instruments = new Header<String>();

    /**
     * XENBSFeedHandler compares this with equals to decide which group an instrument joins. The
     * three connect methods read its snapshot, deltaIncremental and allTradePrice streams.
     */
    public final XENBSServiceStreams serviceStreams;

    /**
     * Each feed stays null until its connect method runs; disconnect skips null feeds, so it can
     * be called on a group that was never connected.
     */
    private XENBSFeed snapshotFeed = null;
    private XENBSFeed deltaFeed = null;
    private XENBSFeed atpFeed = null;
    
    public XENBSInstrFeeds(XENBSServiceStreams serviceStreams) {
        this.serviceStreams = serviceStreams;
    }

    public void connectToSnapshotStream(XENBSTemplatesProvider templatesProvider, MarketsManager marketsManager, ENBSFeedHandlerListeners listeners) {
        // Only the snapshot parser receives the instruments header, which is why
        // XENBSFeedHandler.subscribe adds the ISIX ids before this call.
        XENBSSnapshotParser snapshotParser = new XENBSSnapshotParser(
                this.instruments,
                marketsManager,
                listeners.tradableChange,
                listeners.tenderTickerChange,
                listeners.rawBidAskChange
        );

        XENBSStream snapshotStream = serviceStreams.snapshot;
        this.snapshotFeed = XENBSFeedFactory.factory.createSnapshotInfoFeed(
                templatesProvider,
                snapshotParser,
                snapshotStream.streamAddress,
                snapshotStream.streamPort
        );

        // The feed is created after its parser, so the parser's back reference is filled in here,
        // before connect and before any reader thread starts.
        snapshotParser.feed = this.snapshotFeed;

        try {
            this.snapshotFeed.connect();
        } catch (IOException ex) {
            // An IOException is reported and not rethrown, so the method still goes on to the
            // autoInit check.
            PlatformUIUtils.reportException(ex, "XSnapshotFeed");
        }

        //Start listening to the snapshotFeed if the feed asks for it:
        if (this.snapshotFeed.autoInit()) {
            // Reading runs on its own thread so the caller can go on to the next stream; without
            // autoInit no reader thread is started.
            Thread readerDelta = new Thread(this.snapshotFeed.getParseFeedTask(), "XENBS-Snapshot-Listener");
            readerDelta.start();
        }
    }

    public void connectToDeltaStream(XENBSTemplatesProvider templatesProvider, MarketsManager marketsManager, ENBSFeedHandlerListeners listeners) {
        // The delta parser gets no instrument list, only the markets manager and the listeners.
        XENBSDeltaIncrementalParser deltaParser = new XENBSDeltaIncrementalParser(
                marketsManager,
                listeners.tradableChange,
                listeners.tenderTickerChange,
                listeners.rawBidAskChange
        );

        XENBSStream deltaStream = serviceStreams.deltaIncremental;
        this.deltaFeed = XENBSFeedFactory.factory.createDeltaInfoFeed(
                templatesProvider,
                deltaParser,
                deltaStream.streamAddress,
                deltaStream.streamPort
        );

        try {
            this.deltaFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "XDeltaFeed");
        }

        //Start listening to the deltaFeed if the feed asks for it:
        if (this.deltaFeed.autoInit()) {
            Thread readerDelta = new Thread(this.deltaFeed.getParseFeedTask(), "XENBS-Delta-Listener");
            readerDelta.start();
        }
    }

    public void connectToATPStream(XENBSTemplatesProvider templatesProvider, MarketsManager marketsManager, ENBSFeedHandlerListeners listeners) {
        // The all-trade-price parser uses tickerChange and rawBidAskChange, not tradableChange or
        // tenderTickerChange.
        XENBSAllTradePriceParser atpParser = new XENBSAllTradePriceParser(
                marketsManager,
                listeners.tickerChange,
                listeners.rawBidAskChange
        );

        XENBSStream atpStream = serviceStreams.allTradePrice;
        this.atpFeed = XENBSFeedFactory.factory.createTradeInfoFeed(
                templatesProvider,
                atpParser,
                atpStream.streamAddress,
                atpStream.streamPort
        );
        
        try {
            this.atpFeed.connect();
        } catch (IOException ex) {
            PlatformUIUtils.reportException(ex, "XATPFeed");
        }
        
        //Start listening to the atpFeed if the feed asks for it:
        if (this.atpFeed.autoInit()) {
            Thread readerDelta = new Thread(this.atpFeed.getParseFeedTask(), "XENBS-ATP-Listener");
            readerDelta.start();
        }
    }

    /**
     * Each feed is closed in its own try block, so a failure on one is logged and the others are
     * still closed.
     */
    public void disconnect() {
        if (this.snapshotFeed != null) {
            try {
                this.snapshotFeed.disconnect();
            } catch (Exception ex){
                log.error(ex, ex);
            }
        }
        
        if (this.deltaFeed != null) {
            try {
                this.deltaFeed.disconnect();
            } catch (Exception ex){
                log.error(ex, ex);
            }
        }

        if (this.atpFeed != null) {
            try {
                this.atpFeed.disconnect();
            } catch (Exception ex){
                log.error(ex, ex);
            }
        }
    }
}
