/*
 * Drives the Xetra EnBS connection in two phases. The constructor wires an XENBSFixedDataProcessor
 * to the reference info feed, and connect starts reading that feed. When the processor has all the
 * reference data, it calls back into postFixDataProcessing. That method runs the login check,
 * initializes the markets, notifies connection and then subscribes. Subscribing groups the parsed
 * instruments by their service B streams into XENBSInstrFeeds entries held in feeds, and each
 * entry opens its own delta, all-trade-price and snapshot feeds. disconnect closes the reference
 * feed and then every group.
 */
package com.dorrovan.mmm.api.xetra.enbs;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.ENBSFeedHandlerListeners;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeed;
import com.dorrovan.mmm.api.xetra.enbs.feed.XENBSFeedFactory;
import com.dorrovan.mmm.api.xetra.enbs.feed.player.XENBSManagerFeedFactory;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSProperties;
import com.dorrovan.mmm.api.xetra.enbs.util.XENBSTemplatesProvider;
import com.dorrovan.mmm.api.xetra.enbs.util.streams.XENBSInstrStreams;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.modules.utils.Stuff;

import org.apache.log4j.Logger;

/**
 * Feed handler for Xetra EnBS.
 */
public class XENBSFeedHandler extends FeedHandler {

    private static final Logger log = Logger.getLogger(XENBSFeedHandler.class);

    /**
     * Whether the reference info feed is created by XENBSFeedFactory.liveUnicast instead of XENBSFeedFactory.factory
     */
    public static final boolean useUnicastForReferenceStream = XENBSProperties.instance.useUnicastForReferenceStream();

    /**
     * Listeners registered through registerFirst and registerLast; subscribe hands this same
     * object to the parsers of every instrument feed group.
     */
    private final ENBSFeedHandlerListeners listeners = new ENBSFeedHandlerListeners();
    private final LoginHelper loginHelper;// ui for login

    //The TemplateProvider for this FeedHandler
    private final XENBSTemplatesProvider templatesProvider = new XENBSTemplatesProvider();
    private final XENBSFeed refInfoFeed;
    /**
     * One XENBSInstrFeeds per distinct set of service B streams; subscribe fills it and disconnect
     * walks it.
     */
    private final Header<XENBSInstrFeeds> feeds = new Header<XENBSInstrFeeds>();

    public XENBSFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
        super(tradingConnection, moduleManager, tradableGroups);

        // Assigned before the processor is built because the processor's constructor calls
        // fixDataProcessed at once when no tradable group is a CustomStocksIdGroup. That callback
        // reaches postFixDataProcessing, which uses loginHelper.
        loginHelper = new LoginHelper(loginData, true);

        XENBSFixedDataProcessor fixedDataProcessor = new XENBSFixedDataProcessor(
                this.marketsManager,
                this.indicesAndWeights,
                TradingPhase.Normal,
                new XENBSFixedDataProcessor.Listener() {
                    @Override
                    public void fixDataProcessed(Header<XENBSInstrStreams> instruments) {
                        XENBSFeedHandler.this.postFixDataProcessing(instruments);
                    }
                }
        );


        if (useUnicastForReferenceStream)
            refInfoFeed = XENBSFeedFactory.liveUnicast.createReferenceInfoFeed(templatesProvider, fixedDataProcessor, this);
        else
            refInfoFeed = XENBSFeedFactory.factory.createReferenceInfoFeed(templatesProvider, fixedDataProcessor, this);

        // Set only after the feed exists, because creating the feed needs the processor; the
        // processor disconnects this feed once all reference data has been read.
        fixedDataProcessor.feed = refInfoFeed;

    }

    @Override
    public void registerLast(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.last, fhls);
    }

    @Override
    public void registerFirst(FeedHandlerListener... fhls) {
        listeners.register(RegisterLogic.first, fhls);
    }

    @Override
    public FeedHandlerType getFeedHandlerType() {
        return FeedHandlerType.FeedHandlerTypeEnum.XetraEnBS;
    }

    @Override
    public void connect() {
        try {
            this.refInfoFeed.connect();
            // When autoInit is false, connect leaves the feed without a reader thread.
            if (this.refInfoFeed.autoInit())
                listenRefInfoFeed();
        } catch (Exception ex) {
            // Any failure here, including one from autoInit or from starting the reader thread,
            // becomes a fatal PlatformException.
            throw new PlatformException("Error trying to connect to Xetra EnBS.", ExceptionSeverity.fatal, ex);
        }
    }

    public void listenRefInfoFeed() {
        // Parsing runs on its own thread named XENBSListener, so connect returns while reference
        // data is still arriving.
        Thread readerMcast = new Thread(this.refInfoFeed.getParseFeedTask(), "XENBSListener");
        readerMcast.start();
    }

    @Override
    public void disconnect() {
        try {
            this.refInfoFeed.disconnect();
        } catch (Exception ex) {
            // A failure here is only logged, so the instrument feeds below are still disconnected.
            log.error("Error trying to disconnect Xetra EnBS ref info stream.", ex);
        }

        //Disconnect all instrument feeds
        for (Node<XENBSInstrFeeds> node = feeds.next(); node.isNotHeader(); node = node.next())
            node.value.disconnect();
    }

    private void postFixDataProcessing(Header<XENBSInstrStreams> instruments) {
        //Check the login information
        loginHelper.showUI();

        //Starts the login with the tradable groups of the marketsManager; stop here if it says so
        if (loginHelper.start(marketsManager.getTradableGroups())) {
            // A true result ends processing here: markets are not initialized, connection is not
            // notified and no instrument feed is subscribed.
            return;
        }

        //Initializes the markets with this feed handler
        marketsManager.initializeMarkets(this);
        log.info("Xetra-ENBS is connected");

        notifyConnected();

        //Adds the passed "instruments" to the feeds and connects them
        subscribe(instruments);
    }

    private void subscribe(Header<XENBSInstrStreams> instruments) {


        // The first pass only groups instruments. No feed is connected until every instrument has
        // been placed, so each group connects once with its full ISIX list.
        for (Node<XENBSInstrStreams> node = instruments.next(); node.isNotHeader(); node = node.next()) {
            addToInstrFeedsIfNotExists(node.value);
        }

        for (Node<XENBSInstrFeeds> node = feeds.next(); node.isNotHeader(); node = node.next()) {
            XENBSInstrFeeds feedsGrp = node.value;

            //connect to the delta and all trade streams first
            feedsGrp.connectToDeltaStream(templatesProvider, this.marketsManager, this.listeners);
            feedsGrp.connectToATPStream(templatesProvider, this.marketsManager, this.listeners);
            // Stuff.zzz(500) separates the delta and all-trade-price connects from the snapshot
            // connect below, which alone receives the group's ISIX list.
            Stuff.zzz(500);
            feedsGrp.connectToSnapshotStream(templatesProvider, this.marketsManager, this.listeners);
        }

        // Only when the global factory is an XENBSManagerFeedFactory are its delta streams
        // multi-feed started, and only after all groups are connected.
        if (XENBSFeedFactory.factory instanceof XENBSManagerFeedFactory) {
            XENBSManagerFeedFactory factory = (XENBSManagerFeedFactory) XENBSFeedFactory.factory;
            factory.changer.startDeltaStreamsMultiFeed();
        }
    }

    /**
     * Groups instruments by equality of service B streams, scanning the existing groups in order.
     * The existence check covers the streams only, so an ISIX already in the matching group is
     * appended again. Example: instruments A (streams S1), B (S2) and C (S1) give two groups, [A,
     * C] on S1 and [B] on S2, so two sets of three feeds open instead of three.
     */
    private void addToInstrFeedsIfNotExists(final XENBSInstrStreams instrStreams) {
        //Check if streams already exist
        for (Node<XENBSInstrFeeds> node = feeds.next(); node.isNotHeader(); node = node.next()) {
            //if the InstrStreams' serviceStreams B are EQUAL to those of an existing feeds group,
            // then we add the instrument to that group
            if (node.value.serviceStreams.equals(instrStreams.serviceB)) {
                node.value.instruments.addLast(instrStreams.isix);
                return;
            }
        }

        //If we've reached this far, we add the instrument to a new feeds group
        XENBSInstrFeeds instrFeeds = new XENBSInstrFeeds(instrStreams.serviceB);
        instrFeeds.instruments.addLast(instrStreams.isix);
        this.feeds.addLast(instrFeeds);
    }
}
