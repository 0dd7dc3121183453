/*
 * Opens an Omnet session through native wrapper calls, loads series and combination reference data
 * into the markets manager, and on startListen sets each tradable's trading status, takes a
 * combined snapshot and subscription, then hands off to a polling task on the global timer. The
 * polling helper calls back into parseBroadcast, which reads each native result's broadcast name
 * and routes it to the order-book, deal or instrument-status parsers. The session handle sgxState
 * is created in connect and passed to every later API call, so connect has to run first. The
 * public feed events handler is only created in startListen, just before polling begins.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.live;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.PlatformException;
import com.jniwrapper.Int;
import com.jniwrapper.Pointer;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.omnet.OmnetProperties;
import com.dorrovan.mmm.api.omnet.common.OmnetBroadcastParser;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.OmnetCompleteSnapshot;
import com.dorrovan.mmm.api.omnet.common.OmnetMarketAndInstrumentGroup;
import com.dorrovan.mmm.api.omnet.common.OmnetPollingHelper;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtension;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerInstrumentStatusItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTotalOrderBook;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBroadcastType;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetComboItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetDealUser;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetGeneralMessage;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetInstrumentStatusInfo;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetOrderBookChange;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingResult;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSgxPriceSnapshot;
import com.dorrovan.mmm.api.omnet.feedhandler.OmnetFeedHandler;
import com.dorrovan.mmm.api.omnet.feedhandler.fixdata.OmnetFixDataProcessor;
import com.dorrovan.mmm.api.omnet.feedhandler.parsers.OmnetPublicFeedEventsHandler;
import com.dorrovan.mmm.api.omnet.feedhandler.parsers.OmnetTickerChangedParser;
import com.dorrovan.mmm.api.omnet.feedhandler.parsers.OmnetTradableChangedParser;
import com.dorrovan.mmm.api.omnet.feedhandler.parsers.OmnetTradingStatus;
import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIFunctions;
import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIServices;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Logic of providing data from the live Omnet feed
 */
public class OmnetLiveFeed implements OmnetFeed, OmnetBroadcastParser, OmnetPollingHelper.IsConnectedIfc {

    private static final Logger log = Logger.getLogger(OmnetLiveFeed.class);

    /**
     * Set true only after a successful login and cleared by disconnect; the polling helper can
     * also read and change it through IsConnectedIfc.
     */
    private boolean connected = false;
    /**
     * Null until connect runs; every native API call made by this class passes this handle.
     */
    private Pointer.Void sgxState;//is set during connect

    private final OmnetFeedHandler omnetFH;
    /**
     * Stays null until startListen, which sets it before polling starts; the BO2 and BD1 handlers
     * receive it.
     */
    private OmnetPublicFeedEventsHandler omnetPublicFeedEventsHandler;

    public OmnetLiveFeed(OmnetFeedHandler omnetFH) {
        this.omnetFH = omnetFH;
        // Runs at construction, so the wrapper has had init called before connect invokes
        // createSessionFunction.
        OmnetAPIFunctions.init();
    }

    @Override
    public void connect(ConnectionListener connectionListener) {
        log.info("Logging in Omnet feed...");
        // Every connect, including one made through reconnect, replaces the handle with a fresh
        // session.
        sgxState = new Pointer.Void();
        OmnetAPIFunctions.createSessionFunction.invoke(sgxState, new Int(1));
        // User name, password, server address and port all come from the OmnetProperties
        // singleton.
        if (OmnetAPIServices.loginOmnet(
            sgxState,
            OmnetProperties.getInstance().getFeedUserName(),
            OmnetProperties.getInstance().getFeedPassword(),
            OmnetProperties.getInstance().getServerAddress(),
            OmnetProperties.getInstance().getServerPort())) {
            PlatformUIUtils.reportInfoMsg("Omnet feed connected");
            connected = true;
            connectionListener.connected();
        } else {
            // On a failed login the listener is not notified and the connected flag keeps its
            // previous value.
            throw new PlatformException("Could not connect to Omnet Feed");
        }
    }

    @Override
    public void disconnect() {
        // A failed logout is only logged; the flag is cleared either way.
        if (!OmnetAPIServices.logoutOmnet(sgxState)) {
            log.error("Omnet Feed could not log out");
        }
        connected = false;
    }

    @Override
    public void processFixData(FixDataCollectedListener fixDataCollectedListener) {
        List<OmnetSeries> seriesList = OmnetAPIServices.getSeriesList(sgxState);
        // An empty series list stops here, before combinations are fetched or the listener is told
        // that fixed data is ready.
        if (seriesList.size() == 0) {
            throw new UnsupportedOperationException("Series list is empty!");
        }
        List<OmnetComboItem> combinationsList = OmnetAPIServices.getCombinationsList(sgxState);
        // startListen later walks the tradables held by the markets manager, so it depends on this
        // step having filled them in.
        OmnetFixDataProcessor.processFixedData(omnetFH.getMarketsManager(), seriesList, combinationsList);
        fixDataCollectedListener.fixDataCollected();
    }

    @Override
    public void startListen() {
        /*Query trading status of each known market*/
        for (Integer market : OmnetCommonUtils.marketToTradingStatusMapping.keySet()) {
            List<OmnetAnswerInstrumentStatusItem> omnetAnswerInstrumentStatusItems = OmnetAPIServices.
                    queryInstrumentStatus(sgxState, 0x60, market, 0);
            for (OmnetAnswerInstrumentStatusItem omnetAnswerInstrumentStatusItem : omnetAnswerInstrumentStatusItems) {
                OmnetTradingStatus omnetTradingStatus = OmnetTradingStatus.
                        valueOf((int) omnetAnswerInstrumentStatusItem.stateNumber.getValue());
                long stateLevel = omnetAnswerInstrumentStatusItem.stateLevel.getValue();
                // Only items at state level 1 are stored; if several such items come back for a
                // market, the last one wins.
                if (stateLevel == 1) {
                    OmnetCommonUtils.marketToTradingStatusMapping.put(market, omnetTradingStatus);
                }
            }
        }

        // A set, so tradables whose market, instrument group and country compare equal lead to a
        // single subscription entry.
        Set<OmnetMarketAndInstrumentGroup> marketAndInstrumentGroupsSet = new HashSet<OmnetMarketAndInstrumentGroup>();
        for (Tradable tradable : omnetFH.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
            // Every tradable must carry an OmnetTradableExtension here, or the cast throws
            // ClassCastException.
            OmnetSeries series = ((OmnetTradableExtension) tradable.ext).series;
            marketAndInstrumentGroupsSet.add(
                new OmnetMarketAndInstrumentGroup((int) series.market.getValue(), (int) series.instrumentGroup.getValue(),
                    (int) series.country.getValue()));

            /*Tradables of a market with unknown status default to Traded / Normal*/
            int market = (int) series.market.getValue();
            // Null when the market has no entry in the mapping, which selects the Traded / Normal
            // default below.
            OmnetTradingStatus omnetTradingStatus = OmnetCommonUtils.marketToTradingStatusMapping.get(market);
            tradable.setTradingStatus(omnetTradingStatus != null ? omnetTradingStatus.status : TradingStatus.Traded);
            tradable.setTradingPhase(omnetTradingStatus != null ? omnetTradingStatus.phase : TradingPhase.Normal);
        }

        /*Omnet server allows to snapshot and subscribe at once*/
        OmnetCompleteSnapshot snapshot = OmnetAPIServices.snapAndSubscribeForMarketData(sgxState,
            new ArrayList<OmnetMarketAndInstrumentGroup>(marketAndInstrumentGroupsSet));
        // Order books are applied first through the listeners, then price snapshots update the
        // ticker data.
        for (OmnetAnswerTotalOrderBook answerTotalOrderBook : snapshot.answerTotalOrderBooks) {
            OmnetTradableChangedParser.handleSnapshot(getListeners(), omnetFH.getMarketsManager(), answerTotalOrderBook);
        }

        for (OmnetSgxPriceSnapshot priceSnapshot : snapshot.priceSnapshots) {
            OmnetTickerChangedParser.parse(omnetFH.getMarketsManager(), priceSnapshot);
        }

        // Created after the snapshot is applied and before polling starts, so the broadcasts that
        // pass it to the parsers see a non-null handler.
        omnetPublicFeedEventsHandler = new OmnetPublicFeedEventsHandler(this);

        startPollingThread();
    }

    private void startPollingThread() {
        // Scheduled with zero delay; this object is passed both as the broadcast parser and as the
        // connection-state holder.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                OmnetPollingHelper.startPollingFeed(sgxState, OmnetLiveFeed.this, OmnetLiveFeed.this);
            }
        }, 0);
    }

    /**
     * One reusable pointer per struct type; each cast in parseBroadcast repoints it at the current
     * result instead of allocating a new one per broadcast.
     */
    private Pointer broadcastTypePointer = new Pointer(OmnetBroadcastType.class);
    private Pointer obChangePointer = new Pointer(OmnetOrderBookChange.class);
    private Pointer dealChangePointer = new Pointer(OmnetDealUser.class);
    private Pointer instrumentStatusPointer = new Pointer(OmnetInstrumentStatusInfo.class);
    private Pointer generalMessagePointer = new Pointer(OmnetGeneralMessage.class);

    @Override
    public void parseBroadcast(OmnetPollingResult result) {
        // First reads only the common header to get the broadcast name, then the same memory is
        // cast again to the struct that name selects.
        result.resultStruct.castTo(broadcastTypePointer);
        OmnetBroadcastType broadcastType = (OmnetBroadcastType) broadcastTypePointer.getReferencedObject();
        // BO2 goes to order-book handling, BD1 to deal handling, BI41 to instrument status, BI8 is
        // only logged, BI9 is dropped and any other name is logged as unhandled.
        if (broadcastType.getName().equals("BO2")) {
            result.resultStruct.castTo(obChangePointer);
            OmnetOrderBookChange orderBookChange = (OmnetOrderBookChange) obChangePointer.getReferencedObject();
            OmnetTradableChangedParser.handleOrderBookChange(omnetFH.getMarketsManager(), orderBookChange, omnetPublicFeedEventsHandler);
        } else if (broadcastType.getName().equals("BD1")) {
            result.resultStruct.castTo(dealChangePointer);
            OmnetDealUser dealUser = (OmnetDealUser) dealChangePointer.getReferencedObject();
            OmnetTickerChangedParser.handleDealInMarket(omnetFH.getMarketsManager(), dealUser, omnetPublicFeedEventsHandler);
        } else if (broadcastType.getName().equals("BI41")) {
            result.resultStruct.castTo(instrumentStatusPointer);
            OmnetInstrumentStatusInfo instrumentStatus = (OmnetInstrumentStatusInfo) instrumentStatusPointer.getReferencedObject();
            OmnetTradableChangedParser.parse(
                omnetFH.getMarketsManager(),
                instrumentStatus,
                getListeners());
        } else if (broadcastType.getName().equals("BI8")) {
            result.resultStruct.castTo(generalMessagePointer);
            OmnetGeneralMessage generalMessage = (OmnetGeneralMessage) generalMessagePointer.getReferencedObject();
            log.info("Received BI8 with struct: " + generalMessage);
        } else if (broadcastType.getName().equals("BI9")) {
            // BI9 is ignored silently
        } else {
            log.info("Feed received broadcast type " + broadcastType + ", will not handle");
        }
    }

    /**
     * Clears the tradable's book and sequence state, publishes the empty book, then rebuilds it
     * from a fresh snapshot of this tradable's series alone.
     */
    public void refreshFromSnapshotForTradable(Tradable tradable) {
        log.info("In refreshFromSnapshotForTradable for " + tradable.getName());
        OmnetTradableExtension ext = (OmnetTradableExtension) tradable.ext;
        /*Get snapshot for series*/
        ext.snapshotSent = true;
        tradable.initBidAsk();
        ext.seqNum = -1;
        // Both per-side snapshot sequence sets are emptied so that earlier values do not carry
        // into the new snapshot.
        ext.bidSnapshotSeqNum.clear();
        ext.askSnapshotSeqNum.clear();
        PlatformUIUtils.reportInfoMsg("Omnet Requesting snapshot for tradable " + tradable.getName());
        // Sent after initBidAsk and before the snapshot request, so listeners see both sides
        // cleared before the new levels arrive.
        getListeners().tradableChange.tradableChanged(tradable, BidAskChange.both, BarakTimestamp.now());
        // A synchronous request for this single series, unlike the bulk snapshot-and-subscribe
        // done in startListen.
        OmnetCompleteSnapshot snapshot = OmnetAPIServices.snapshotForSeries(sgxState, ext.series);
        for (OmnetAnswerTotalOrderBook answerTotalOrderBook : snapshot.answerTotalOrderBooks) {
            OmnetTradableChangedParser.handleSnapshot(getListeners(), omnetFH.getMarketsManager(), answerTotalOrderBook);
        }
    }

    @Override
    public void handleError(String error) {
        // Polling errors are reported as fatal messages; the connected flag is not changed here.
        PlatformUIUtils.reportFatalMsg("Could not poll Omnet feed, error is: " + error);
    }

    @Override
    public String getName() {
        return "Feed";
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void reconnect() {
        // Passes the feed handler as the ConnectionListener, so it receives connected() on
        // success; a failed login throws PlatformException from connect.
        connect(omnetFH);
    }

    public IDFeedHandlerListeners getListeners() {
        // Listeners owned by the feed handler; the snapshot, status and refresh paths all publish
        // through them.
        return omnetFH.listeners;
    }

    public Pointer.Void getState() {
        // Null before connect; after each reconnect it returns the newly created session.
        return sgxState;
    }

}
