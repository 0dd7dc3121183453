package com.dorrovan.mmm.runner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.openfast.GroupValue;
import org.openfast.Message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The EurexEMDI feed through MainRunner (settings/EurexEMDI, the FeedsServer runner): reference
 * data, depth snapshot and depth incremental packets encoded with the shipped EMDI 1.0 templates
 * and sent on loopback multicast build an FDAX future whose book the FeedsServer publishes.
 */
public class EurexEMDIFeedRunnerTest {

    static final String REF = "239.255.22.1";
    static final String SNAPSHOT = "239.255.22.2";
    static final String DELTA = "239.255.22.3";
    static final long SECURITY = 1001;
    static final int SEGMENT = 89;

    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        int fixPort = MainRunnerProcess.freePort();
        int snapshotPort = MainRunnerProcess.freePort();
        int[] ports = {MainRunnerProcess.freePort(), MainRunnerProcess.freePort(), MainRunnerProcess.freePort()};
        Map<String, String> overrides = new HashMap<String, String>();
        overrides.put("SocketAcceptPort", String.valueOf(fixPort));
        overrides.put("snapshotPort", String.valueOf(snapshotPort));
        overrides.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        overrides.put("FixedDataPortA", String.valueOf(ports[0]));
        overrides.put("FixedDataPortB", String.valueOf(ports[0]));
        try (MainRunnerProcess runner = new MainRunnerProcess("EurexEMDI", overrides);
             FastMulticastSender exchange = new FastMulticastSender("settings/EurexEMDI/RDD1.0FastTemplates-1.1.xml", null);
             FastMulticastSender market = new FastMulticastSender("settings/EurexEMDI/EMDI1.0FastTemplates-1.1.xml", "Reset");
             FastMulticastSender snapshots = new FastMulticastSender("settings/EurexEMDI/EMDS1.0FastTemplates-1.1.xml", "Reset");
             FeedsServerPriceClient client = new FeedsServerPriceClient(fixPort, snapshotPort, 32, "FUT", "settings/EurexEMDI/BarakFastTemplates.xml")) {
            Thread feed = new Thread(() -> {
                try {
                    for (int cycle = 1; ; cycle++) {
                        sendCycle(exchange, snapshots, market, ports, cycle);
                        Thread.sleep(300);
                    }
                } catch (Exception stopped) {
                    // the sender was closed
                }
            });
            feed.setDaemon(true);
            feed.start();
            boolean published = client.snapshotWithPrices(String.valueOf(SECURITY), 90, 12345.5, 12347.0);
            assertTrue(runner.logTail(), published);
        }
    }

    /**
     * EMDIRecorder records the reference and incremental groups (the incrementals add the bid
     * and the offer, then change them: a recording has no snapshot stream); MainRunner replaying
     * that recording (FeedSource=Manager, autoPlay, recordings window on the Xvfb display) builds
     * the future's book from the incrementals alone.
     */
    @Test(timeout = 170000)
    public void recordingReplaysToBookWithPrices() throws Exception {
        int[] ports = {MainRunnerProcess.freePort(), MainRunnerProcess.freePort(), MainRunnerProcess.freePort()};
        Map<String, String> recorderKeys = new HashMap<String, String>();
        recorderKeys.put("recorderRefGroups", REF + "/" + ports[0] + "/127.0.0.1");
        recorderKeys.put("recorderGroups", DELTA + "/" + ports[2] + "/127.0.0.1");
        recorderKeys.put("serverTimeNano", "true");
        try (FeedRunnerProcess recorder = new FeedRunnerProcess("EurexEMDI", recorderKeys);
             FastMulticastSender exchange = new FastMulticastSender("settings/EurexEMDI/RDD1.0FastTemplates-1.1.xml", null);
             FastMulticastSender market = new FastMulticastSender("settings/EurexEMDI/EMDI1.0FastTemplates-1.1.xml", "Reset")) {
            // the reference recorder closes its file after a minute, the process exits after that
            Files.write(new File(recorder.dir, "EMDI.properties").toPath(), ("\nrecorderRefGroupsTimeToLive=1\nrecorderGroupsTimeToShutdown="
                    + RecordReplay.at(63) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            recorder.start("com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.recorder.EMDIRecorder");
            assertTrue(recorder.logTail(), recorder.awaitLine("Starting to listen to EMDI - " + REF, 30) != null);
            for (int cycle = 1; cycle <= 5; cycle++) {
                sendRecordedCycle(exchange, market, ports, cycle);
                Thread.sleep(300);
            }
            assertTrue(recorder.logTail(), recorder.waitFor(90));

            int fixPort = MainRunnerProcess.freePort();
            int snapshotPort = MainRunnerProcess.freePort();
            Map<String, String> replayKeys = new HashMap<String, String>();
            replayKeys.put("SocketAcceptPort", String.valueOf(fixPort));
            replayKeys.put("snapshotPort", String.valueOf(snapshotPort));
            replayKeys.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            replayKeys.put("serverTimeNano", "true");
            replayKeys.put("FixedDataPortA", String.valueOf(ports[0]));
            replayKeys.put("FixedDataPortB", String.valueOf(ports[0]));
            try (FeedRunnerProcess replay = new FeedRunnerProcess("EurexEMDI", replayKeys)) {
                Files.write(new File(replay.dir, "EMDI.properties").toPath(), "\nFeedSource=Manager\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                Files.write(new File(replay.dir, "GlobalProperties.properties").toPath(), ("\nK300FeedSource_EurexEMDI=Manager\nautoPlay=true\nK300RecordingsDirectory="
                        + recorder.dir.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                replay.startOnDisplay();
                // the replay ends (autoPlay exits) with the recording, so the book is read from its log
                assertNotNull(replay.logTail(), replay.awaitLine("F DAX \\w+ New bid layer 0: 5 @ 12345.5", 60));
                assertNotNull(replay.logTail(), replay.awaitLine("F DAX \\w+ New ask layer 0: 5 @ 12346.5", 5));
            }
        }
    }

    /** A reference cycle, and an incremental that adds the bid 12345.5 and the offer 12346.5 in the first cycle and changes them later. */
    static void sendRecordedCycle(FastMulticastSender ref, FastMulticastSender market, int[] ports, int cycle) throws Exception {
        ref.send(REF, ports[0], header(ref, "RDPacketHeader", cycle), report(ref, 0), product(ref, ports), future(ref), report(ref, 1));
        Message delta = market.message("DepthIncremental");
        delta.setInteger("MarketSegmentID", SEGMENT);
        delta.setInteger("MsgSeqNum", cycle);
        GroupValue bid = entry(delta, "MDIncGrp", cycle == 1 ? 0 : 1, 0, 12345.5, 1);
        bid.setLong("SecurityID", SECURITY);
        GroupValue offer = entry(delta, "MDIncGrp", cycle == 1 ? 0 : 1, 1, 12346.5, 1);
        offer.setLong("SecurityID", SECURITY);
        FastMulticastSender.sequence(delta, "MDIncGrp", bid, offer);
        market.send(DELTA, ports[2], header(market, "EMDPacketHeader", cycle), delta);
    }

    /**
     * One cycle, each channel's packets numbered by the cycle: reference data (a report opening
     * the cycle, the FDAX product with its snapshot and incremental feeds, one future, a report
     * closing it), a depth snapshot of the book after the previous incremental (bid 12345.5, offer
     * 12346.5, from the second cycle on also 12347.0) and an incremental (message sequence number =
     * cycle) that adds the offer at 12347.0 in the first cycle and changes it later.
     */
    static void sendCycle(FastMulticastSender ref, FastMulticastSender snapshots, FastMulticastSender market, int[] ports, int cycle) throws Exception {
        ref.send(REF, ports[0], header(ref, "RDPacketHeader", cycle), report(ref, 0), product(ref, ports), future(ref), report(ref, 1));

        Message snapshot = snapshots.message("DepthSnapshot");
        snapshot.setInteger("MarketSegmentID", SEGMENT);
        snapshot.setLong("SecurityID", SECURITY);
        snapshot.setInteger("LastMsgSeqNumProcessed", cycle - 1);
        if (cycle == 1) {
            FastMulticastSender.sequence(snapshot, "MDSshGrp", entry(snapshot, "MDSshGrp", -1, 0, 12345.5, 1), entry(snapshot, "MDSshGrp", -1, 1, 12346.5, 1));
        } else {
            FastMulticastSender.sequence(snapshot, "MDSshGrp", entry(snapshot, "MDSshGrp", -1, 0, 12345.5, 1), entry(snapshot, "MDSshGrp", -1, 1, 12346.5, 1),
                    entry(snapshot, "MDSshGrp", -1, 1, 12347.0, 2));
        }
        snapshots.send(SNAPSHOT, ports[1], header(snapshots, "EMDPacketHeader", cycle), snapshot);

        Message delta = market.message("DepthIncremental");
        delta.setInteger("MarketSegmentID", SEGMENT);
        delta.setInteger("MsgSeqNum", cycle);
        GroupValue offer = entry(delta, "MDIncGrp", cycle == 1 ? 0 : 1, 1, 12347.0, 2);
        offer.setLong("SecurityID", SECURITY);
        FastMulticastSender.sequence(delta, "MDIncGrp", offer);
        market.send(DELTA, ports[2], header(market, "EMDPacketHeader", cycle), delta);
    }

    /** The FDAX product with its snapshot and incremental feeds. */
    private static Message product(FastMulticastSender ref, int[] ports) {
        Message product = ref.message("ProductSnapshot");
        product.setInteger("MarketSegmentID", SEGMENT);
        product.setString("MarketSegment", "FDAX");
        product.setInteger("MarketSegmentStatus", 0);
        product.setInteger("PartitionID", 0);
        FastMulticastSender.sequence(product, "Feeds", feed(product, 1, SNAPSHOT, ports[1]), feed(product, 0, DELTA, ports[2]));
        return product;
    }

    /** The future, expiring in 30 days. */
    private static Message future(FastMulticastSender ref) {
        Message future = ref.message("InstrumentSnapshot");
        future.setLong("SecurityID", SECURITY);
        future.setInteger("SecurityType", 1);
        future.setInteger("SecurityStatus", 0);
        GroupValue segment = FastMulticastSender.group(future, "MarketSegmentGrp");
        segment.setInteger("MarketSegmentID", SEGMENT);
        FastMulticastSender.sequence(future, "MarketSegmentGrp", segment);
        Date expiry = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        GroupValue descriptor = FastMulticastSender.group(future, "SimpleInstrumentDescriptorGroup");
        descriptor.setString("MaturityDate", new SimpleDateFormat("yyyyMMdd").format(expiry));
        descriptor.setString("MaturityMonthYear", new SimpleDateFormat("yyyyMM").format(expiry));
        future.setFieldValue("SimpleInstrumentDescriptorGroup", descriptor);
        return future;
    }

    private static Message header(FastMulticastSender sender, String name, int seqNum) {
        Message header = sender.message(name);
        header.setByteVector("PacketSeqNum", ByteBuffer.allocate(4).putInt(seqNum).array());
        header.setByteVector("SendingTime", ByteBuffer.allocate(8).putLong(TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())).array());
        if ("EMDPacketHeader".equals(name)) {
            header.setByteVector("PerformanceIndicator", ByteBuffer.allocate(4).putInt(0).array());
        }
        return header;
    }

    private static Message report(FastMulticastSender ref, int event) {
        Message report = ref.message("MarketDataReport");
        report.setInteger("MDReportEvent", event);
        return report;
    }

    private static GroupValue feed(Message product, int type, String address, int port) {
        GroupValue feed = FastMulticastSender.group(product, "Feeds");
        feed.setInteger("MDFeedType", type);
        feed.setInteger("MDBookType", 0);
        feed.setInteger("MarketDepth", 5);
        feed.setString("MDPrimaryFeedLineID", address);
        feed.setInteger("MDPrimaryFeedLineSubID", port);
        feed.setString("MDSecondaryFeedLineID", address);
        feed.setInteger("MDSecondaryFeedLineSubID", port);
        return feed;
    }

    private static GroupValue entry(Message message, String sequence, int updateAction, int type, double price, int level) {
        GroupValue entry = FastMulticastSender.group(message, sequence);
        if (updateAction >= 0) {
            entry.setInteger("MDUpdateAction", updateAction);
        }
        entry.setInteger("MDEntryType", type);
        entry.setDecimal("MDEntryPx", price);
        entry.setInteger("MDEntrySize", 5);
        entry.setInteger("MDPriceLevel", level);
        return entry;
    }
}
