/*
 * Both tests feed hand-built FAST messages over loopback multicast: a security definition for
 * security 777, a two-sided snapshot, and an incremental bid change for each round. One test reads
 * a live MainRunner's log for the book it builds. The other records the packets with CMERecorder
 * and checks that a replay logs the last increment. Dates come from the current time plus 40 days,
 * so the expected month label moves with the clock.
 */
package com.dorrovan.mmm.runner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.openfast.Message;

import static org.junit.Assert.assertTrue;

/**
 * CME FAST feed through MainRunner (settings/CME): a security definition on the fixed-data
 * channel, a book snapshot and incremental refreshes on loopback multicast build the EURUSD
 * future's book.
 */
public class CMEFeedRunnerTest {

    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        Map<String, String> overrides = new HashMap<>();
        overrides.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        try (MainRunnerProcess runner = new MainRunnerProcess("CME", overrides);
             LoopbackMulticast exchange = new LoopbackMulticast("settings/CME/CmeMdpFastTemplate.xml")) {
            Message definition = definition(exchange);
            Message snapshot = snapshot(exchange);
            boolean snapshotApplied = false;
            // Up to 199 rounds, 300 ms apart, stopping early if the runner exits; each round
            // resends the definition, the snapshot and the next increment.
            for (int seq = 1; seq < 200 && runner.isAlive(); seq++) {
                send(exchange, definition, snapshot, seq);
                String log = runner.logTail();
                // Latches once the log shows EURUSD and the snapshot ask 20 @ 1.1251 (11251 ×
                // DisplayFactor 0.0001). It stays true in later rounds even after the log tail no
                // longer holds those lines.
                snapshotApplied |= log.contains(" EURUSD ") && log.contains(" New ask layer 0: 20 @ 1.1251");
                // the book as the next update finds it: the bid changed by the last increment
                if (snapshotApplied && log.contains((30 + seq - 1) + " @ 1.125 # 0 ; ")) {
                    // Passing also needs the log tail at that moment to hold no "Layer not found".
                    assertTrue(runner.logTail(), !log.contains("Layer not found"));
                    return;
                }
                Thread.sleep(300);
            }
            // Reached when all rounds pass or the runner dies without the expected bid line; it
            // fails with the log.
            assertTrue(runner.logTail(), false);
        }
    }

    /**
     * CMERecorder records the same packets (settings/CME recorder groups); MainRunner replays them
     * with FeedSource=Manager and builds the book from the recorded increments.
     */
    @Test(timeout = 240000)
    public void recordedPacketsReplayToBook() throws Exception {
        try (RecordReplay run = new RecordReplay("CME", "com.dorrovan.mmm.api.cme.feedhandler.feed.recorder.CMERecorder");
             LoopbackMulticast exchange = new LoopbackMulticast("settings/CME/CmeMdpFastTemplate.xml")) {
            // Packets are sent only after the recorder logs "group joined".
            boolean recording = run.recording("group joined", 3);
            assertTrue(run.recorderLog(), recording);
            Message definition = definition(exchange);
            Message snapshot = snapshot(exchange);
            // Five rounds, sequences 1 to 5, set the bid size to 31 up to 35. The replay check
            // looks for the last one, 35 @ 1.125 (11250 × 0.0001).
            for (int seq = 1; seq <= 5; seq++) {
                send(exchange, definition, snapshot, seq);
                Thread.sleep(100);
            }
            boolean replayed = run.replayLogs("CME F EURUSD " + month() + " Change bid layer 0: 35 @ 1.125", new HashMap<String, String>());
            assertTrue(run.replayLog(), replayed);
        }
    }

    /**
     * Expiry 40 days from now as yyyyMMdd. Its first six characters give MaturityMonthYear and the
     * whole string the event date.
     */
    private static String expiry() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(40)));
    }

    /**
     * Reformats the expiry as an upper-case English MMMyy label, the form the replayed book log
     * uses for the future.
     */
    private static String month() throws Exception {
        return new SimpleDateFormat("MMMyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyyMMdd").parse(expiry())).toUpperCase();
    }

    /**
     * Security 777 with DisplayFactor 0.0001, so feed prices such as 11250 appear in the log as
     * 1.125.
     */
    private static Message definition(LoopbackMulticast exchange) {
        String expiry = expiry();
        Message definition = exchange.message("MDSecurityDefinition", "MsgSeqNum=1", "SendingTime=20260101000000000",
                "TotNumReports=1", "ApplID=60", "SecurityGroup=6E", "Symbol=6EH7", "SecurityDesc=6EH7", "SecurityID=777",
                "CFICode=FFCXSX", "MaturityMonthYear=" + expiry.substring(0, 6), "DisplayFactor=0.0001");
        LoopbackMulticast.addGroup(definition, "Events", "EventType=7", "EventDate=" + expiry);
        LoopbackMulticast.addGroup(definition, "MDFeedTypes", "MDFeedType=GBX", "MarketDepth=10");
        return definition;
    }

    /**
     * Snapshot at RptSeq 0 with one level-1 bid (entry type 0) of 10 @ 11250 and one level-1 ask
     * (type 1) of 20 @ 11251.
     */
    private static Message snapshot(LoopbackMulticast exchange) {
        Message snapshot = exchange.message("MDSnapshotFullRefresh", "MsgSeqNum=1", "SendingTime=20260101000000000",
                "LastMsgSeqNumProcessed=0", "TotNumReports=1", "RptSeq=0", "SecurityID=777");
        LoopbackMulticast.addGroup(snapshot, "MDEntries", "MDEntryType=0", "MDEntryPx=11250", "MDEntrySize=10", "MDPriceLevel=1");
        LoopbackMulticast.addGroup(snapshot, "MDEntries", "MDEntryType=1", "MDEntryPx=11251", "MDEntrySize=20", "MDPriceLevel=1");
        return snapshot;
    }

    /** Fixed data and snapshot as each round repeats them, and the increment of sequence seq. */
    private static void send(LoopbackMulticast exchange, Message definition, Message snapshot, int seq) throws Exception {
        // The definition, the snapshot and the increment each go to their own group and port; only
        // the increment's packet sequence follows seq.
        exchange.send("239.255.21.1", 31001, LoopbackMulticast.cmePacket(1, exchange.encode(definition)));
        exchange.send("239.255.21.3", 31003, LoopbackMulticast.cmePacket(1, exchange.encode(snapshot)));
        Message delta = exchange.message("MDIncRefresh", "MsgSeqNum=" + seq, "SendingTime=20260101000000000");
        // Update action 1 changes the level-1 bid to size 30+seq at 11250, with RptSeq seq; round
        // 3, for example, sets 33 @ 1.125.
        LoopbackMulticast.addGroup(delta, "MDEntries", "MDUpdateAction=1", "MDEntryType=0", "SecurityID=777",
                "RptSeq=" + seq, "MDEntryPx=11250", "MDEntrySize=" + (30 + seq), "MDPriceLevel=1");
        exchange.send("239.255.21.5", 31005, LoopbackMulticast.cmePacket(seq, exchange.encode(delta)));
    }
}
