/*
 * Periodically publishes a full book snapshot of every tradable known to the feeds manager over a
 * snapshot connection. connect opens the connection with packet numbering starting from 1. It then
 * starts a single-thread loop that first runs after one second and reschedules itself every ten
 * seconds. Each run sends only while the connected flag is set, so disconnect and reconnect pause
 * and resume output without stopping the loop. Each cycle stamps every snapshot with the delta
 * sequence number read at its start, its position and the total count, so receivers can line
 * snapshots up against the delta stream.
 */
package com.dorrovan.mmm.api.external.feed.server.snapshot;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIDataEntryType;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketSnapshot;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPITradableChange;
import com.dorrovan.mmm.api.external.feed.server.module.FeedsManager;
import com.dorrovan.mmm.api.external.feed.server.util.FeedsFastConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class FeedsSnapshotManager {
    private static final Logger log = Logger.getLogger(FeedsSnapshotManager.class);

    private final FeedsManager manager;
    private FeedsFastConnection fastConnection;
    /**
     * Written by connect, disconnect and reconnect and read by the snapshot thread; while false, a
     * cycle skips sending but still reschedules itself.
     */
    private boolean connected = false;

    /**
     * One thread runs every snapshot cycle, so cycles never overlap and a slow send delays the
     * next one.
     */
    private final ScheduledExecutorService snapshotExec = Executors.newSingleThreadScheduledExecutor();


    public FeedsSnapshotManager(FeedsManager manager) {
        this.manager = manager;
    }


    public void connect() throws Exception {
        String snapshotIp = FeedsServerProperties.instance.getSnapshotAddress();
        int snapshotPort = FeedsServerProperties.instance.getSnapshotPort();

        fastConnection = FeedsFastConnection.createConnection("Snapshot", snapshotIp, snapshotPort, FeedsFastConnection.ConstStreamID, 1);
        connected = true;

        startSnapshotExec();
    }

    public void disconnect() {
        connected = false;

        try {
            fastConnection.disconnect();
        } catch (Exception e) {
            log.warn("Exception while closing snapshot manager", e);
        }
    }

    /**
     * Replaces the connection without touching the loop, which connect already scheduled. Packet
     * numbering carries on from the current connection's last sent number plus one, so a
     * connection must already exist.
     */
    public void reconnect() throws Exception {
        String snapshotIp = FeedsServerProperties.instance.getSnapshotAddress();
        int snapshotPort = FeedsServerProperties.instance.getSnapshotPort();

        fastConnection = FeedsFastConnection.createConnection("Snapshot", snapshotIp, snapshotPort, FeedsFastConnection.ConstStreamID, fastConnection.getLastPacketNumSent()+1);
        connected = true;
    }


    private void startSnapshotExec() {
        log.info("Starting snapshot loop");

        snapshotExec.schedule(new Runnable() {
            public void run() {
                handleSnapshot();
            }
        }, 1, TimeUnit.SECONDS);
    }

    /**
     * Reschedules itself after each run, whether or not it sent, so the ten second cadence keeps
     * going while connected is false.
     */
    private void handleSnapshot() {
        if (connected) {
            sendSnapshot();
        }

        snapshotExec.schedule(new Runnable() {
            public void run() {
                handleSnapshot();
            }
        }, 10, TimeUnit.SECONDS);
}

    private void sendSnapshot() {
        //get current delta packet sequence number
        int lastDeltaSeqSent = manager.seqNum.get();

        try {
            // Copying into a set gives a fixed collection whose size becomes totalNum; iteration
            // follows the set's hash order, so seq numbers are not tied to any ordering of the
            // IDs.
            Set<String> allTradableIDs = new HashSet<String>(manager.getAllTradableIDs());
            int seq = 1;
            int totalNum = allTradableIDs.size();

            //first build all snapshots, then send them
            List<MarketAPIMarketSnapshot> snapshotList = new ArrayList<MarketAPIMarketSnapshot>();
            for (String tradableID : allTradableIDs) {
                Tradable tradable = manager.getTradable(tradableID);

                MarketAPIMarketSnapshot snapshot =
                        new MarketAPIMarketSnapshot(tradable.getId(),
                                manager.getExchange(tradable), seq, tradable.getTradingPhase(), tradable.getVolume(), totalNum, lastDeltaSeqSent);

                extractSnapshot(snapshot, tradable); //extract from book
                snapshotList.add(snapshot);

                // Positions run from 1 to totalNum; with three tradables the snapshots carry seq
                // 1, 2 and 3 and totalNum 3.
                seq++;
            }

            //then send all
            for (MarketAPIMarketSnapshot snapshot : snapshotList) {
                sendSnapshotMessage(snapshot);
            }
        } catch (Exception e) {
            // Any failure in building or sending is reported to the manager and logged once, and
            // the next scheduled cycle still runs.
            manager.notifySnapshotFeedError("Error sending message to clients");
            log.error("Exception while sending snapshot num " + lastDeltaSeqSent, e);
        }
    }


    /**
     * Appends entries in a fixed order: all bid levels, all offer levels, then base price, last
     * deal and settlement. Levels are numbered from 1 separately for each side, so two bids and
     * one ask yield Bid 1, Bid 2, Offer 1.
     */
    public void extractSnapshot(MarketAPIMarketSnapshot snapshot, Tradable tradable) {
        int level = 1;
        for (NativeQuote q : tradable.getBids().nQuotes)
            snapshot.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Bid, null, q.price, level++, q.amount));

        level = 1;
        for (NativeQuote q : tradable.getAsks().nQuotes)
            snapshot.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Offer, null, q.price, level++, q.amount));

        snapshot.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Base, null, tradable.getBasePrice(), null, null));

        int lastDealVolume = tradable.getLastDealVolume();
        // A negative last deal volume is sent as 0, while the last deal price is sent unchanged.
        if (lastDealVolume < 0)
            lastDealVolume = 0;
        snapshot.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Last, null, tradable.getLastDealPrice(), null, lastDealVolume));
        snapshot.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Settlement, null, tradable.getLastSettlement(), null, null));
    }

    private void sendSnapshotMessage(MarketAPIMarketSnapshot snapshot) {
        // Flush is requested for every snapshot, so each one goes out without waiting for later
        // writes.
        fastConnection.encodeAndSend(snapshot, true);
    }
}
