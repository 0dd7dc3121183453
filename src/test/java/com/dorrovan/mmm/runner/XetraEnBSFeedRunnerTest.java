/*
 * Two tests drive the XetraEnBS runner with FAST packets built and sent from this JVM, and both
 * use sendCycle to produce them. The first starts MainRunner and a FeedsServer price client on
 * free ports. A daemon thread repeats sendCycle until the sender is closed, and the test waits for
 * a published snapshot with the expected prices. The second passes sendCycle as the traffic source
 * to EurexEnBSFeedRunnerTest.recordAndReplay and checks the replay's CSV. Only the reference
 * group's port is configured; the snapshot, delta and trade addresses and ports reach the runner
 * inside the reference data itself.
 */
package com.dorrovan.mmm.runner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.openfast.GroupValue;
import org.openfast.Message;

import static org.junit.Assert.assertTrue;

/**
 * The XetraEnBS feed through MainRunner (settings/XetraEnBS, the FeedsServer runner): reference,
 * snapshot and delta packets encoded with the shipped E130 templates and sent on loopback
 * multicast build the ADS stock whose book the FeedsServer then publishes with those prices.
 */
public class XetraEnBSFeedRunnerTest {

    static final String REF = "239.255.21.1";
    static final String SNAPSHOT = "239.255.21.2";
    static final String DELTA = "239.255.21.3";
    static final String TRADES = "239.255.21.4";
    /** The FeedsServer finds a base asset's stock by its underlying stock id, the ISIN. */
    static final String ISIX = "DE000A1EWWW0";

    /**
     * Passes only if the snapshot and the later delta are both decoded and applied to the same
     * stock, which the FeedsServer then publishes.
     */
    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        // The same port numbers go to the runner's overrides and to the client, so the client
        // connects to the sockets the runner opens.
        int fixPort = MainRunnerProcess.freePort();
        int snapshotPort = MainRunnerProcess.freePort();
        int refPort = MainRunnerProcess.freePort();
        // Index 0 is the snapshot stream, 1 the delta stream and 2 the trade stream, the order
        // sendCycle advertises them in.
        int[] streamPorts = {MainRunnerProcess.freePort(), MainRunnerProcess.freePort(), MainRunnerProcess.freePort()};
        Map<String, String> overrides = new HashMap<String, String>();
        overrides.put("SocketAcceptPort", String.valueOf(fixPort));
        overrides.put("snapshotPort", String.valueOf(snapshotPort));
        overrides.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        // Reference data is sent to refPort, so the runner's reference stream must listen on the
        // same port.
        overrides.put("serviceBRefInfoStreamPort", String.valueOf(refPort));
        try (MainRunnerProcess runner = new MainRunnerProcess("XetraEnBS", overrides);
             FastMulticastSender exchange = new FastMulticastSender("settings/XetraEnBS/E130_X0008002_FINAL.xml", "FASTReset");
             FeedsServerPriceClient client = new FeedsServerPriceClient(fixPort, snapshotPort, 3201, "CS", "settings/XetraEnBS/BarakFastTemplates.xml")) {
            // A cycle sent before the runner has joined its groups is not received, so cycles are
            // repeated every 300 ms. The loop ends only when a send or sleep throws, which happens
            // once the try block closes the sender.
            Thread feed = new Thread(() -> {
                try {
                    while (true) {
                        sendCycle(exchange, refPort, streamPorts);
                        Thread.sleep(300);
                    }
                } catch (Exception stopped) {
                    // the sender was closed
                }
            });
            // As a daemon, a thread still sleeping at the end of the test cannot keep the JVM
            // alive.
            feed.setDaemon(true);
            feed.start();
            // The ask 61.5 comes only from the delta, replacing the snapshot's 61.0, so seeing it
            // together with the bid 60.5 shows the delta was applied on top of the snapshot.
            boolean published = client.snapshotWithPrices(ISIX, 90, 60.5, 61.5);
            assertTrue(runner.logTail(), published);
        }
    }

    /**
     * ENBSRecorder records the reference, delta and trade groups; the XetraEnBS replay of that
     * recording (autoPlayCSV) plays it to its end, exits with its date and leaves the stock's book
     * rows in its CSV.
     */
    @Test(timeout = 240000)
    public void recordingReplaysToItsEnd() throws Exception {
        // The stream ports are fresh here too, because recording and replay learn them from the
        // reference data as well.
        int refPort = MainRunnerProcess.freePort();
        int[] streamPorts = {MainRunnerProcess.freePort(), MainRunnerProcess.freePort(), MainRunnerProcess.freePort()};
        try (FastMulticastSender exchange = new FastMulticastSender("settings/XetraEnBS/E130_X0008002_FINAL.xml", "FASTReset")) {
            // The recorded streams are given as "address/port" pairs joined by ";", delta first
            // and then trades; the snapshot stream is not in the list. The lambda sends one full
            // cycle each time it is called and returns null.
            String csv = EurexEnBSFeedRunnerTest.recordAndReplay("XetraEnBS", "XEnBS.properties", REF, refPort,
                    DELTA + "/" + streamPorts[1] + ";" + TRADES + "/" + streamPorts[2], () -> {
                        sendCycle(exchange, refPort, streamPorts);
                        return null;
                    });
            // 61.5 appears only in the delta, so finding it in the CSV shows the recorded delta
            // was replayed.
            assertTrue(csv, csv.contains("61.5"));
        }
    }

    /**
     * One cycle: instrument reference data naming the snapshot, delta and all-trade-price
     * streams, a snapshot in continuous trading (bid 60.5, ask 61.0) and a delta adding an ask at
     * 61.5.
     */
    static void sendCycle(FastMulticastSender exchange, int refPort, int[] streamPorts) throws Exception {
        // Reference data must go out first in each cycle, since it is what tells the runner which
        // groups and ports carry this stock's snapshot, delta and trades.
        Message instrument = exchange.message("InstrumentReferenceData");
        // Stream types "1", "2" and "3" map to the snapshot, delta and trade groups, each on its
        // own port from streamPorts.
        FastMulticastSender.sequence(instrument, "MDFeedTypes", stream(instrument, "1", SNAPSHOT, streamPorts[0]),
                stream(instrument, "2", DELTA, streamPorts[1]), stream(instrument, "3", TRADES, streamPorts[2]));
        // The group is made from the template's SecListGroup element and then written back as that
        // sequence's only entry.
        GroupValue security = FastMulticastSender.group(instrument, "SecListGroup");
        // Both ids hold the ISIN, because the FeedsServer looks the stock up by it.
        security.setString("isix", ISIX);
        security.setString("isin", ISIX);
        security.setString("instMnem", "ADS");
        security.setDecimal("referencePrice", 60.0);
        FastMulticastSender.sequence(instrument, "SecListGroup", security);
        // StartRefData, the instrument and EndRefData go out together in a single send to the
        // reference group.
        exchange.send(REF, refPort, exchange.message("StartRefData"), instrument, exchange.message("EndRefData"));

        Message snapshot = exchange.message("InsideMarketSnapshotInformation");
        snapshot.setString("isix", ISIX);
        // The timestamp is the local time of day in milliseconds, taken fresh for each message.
        snapshot.setLong("timestamp", millisSinceMidnight());
        snapshot.setInteger("instrStatus", 26);
        // These sequences are set empty, so only the depth entries carry any data.
        FastMulticastSender.sequence(snapshot, "EntriesPrcQty");
        FastMulticastSender.sequence(snapshot, "EntriesAtp");
        // With no update action, the snapshot states the full book: type "2" is the bid at 60.5
        // for 100 and type "1" is the ask at 61.0 for 200.
        FastMulticastSender.sequence(snapshot, "EntriesDepth",
                entry(snapshot, null, "2", 60.5, 100), entry(snapshot, null, "1", 61.0, 200));
        exchange.send(SNAPSHOT, streamPorts[0], snapshot);

        Message delta = exchange.message("InsideMarketDeltaInformation");
        delta.setString("isix", ISIX);
        delta.setLong("timestamp", millisSinceMidnight());
        delta.setInteger("instrStatus", 26);
        FastMulticastSender.sequence(delta, "EntriesPrcQty");
        FastMulticastSender.sequence(delta, "EntriesQty");
        // A single ask entry at price level 1 carries 61.5 for 300, with update action "1".
        FastMulticastSender.sequence(delta, "EntriesDepth", entry(delta, "1", "1", 61.5, 300));
        exchange.send(DELTA, streamPorts[1], delta);
    }

    /**
     * Milliseconds since local midnight; for example, 08:30:00.250 gives 30,600,250.
     */
    static long millisSinceMidnight() {
        // Converting nanoseconds to milliseconds truncates the sub-millisecond part.
        return TimeUnit.NANOSECONDS.toMillis(java.time.LocalTime.now().toNanoOfDay());
    }

    /**
     * Builds one MDFeedTypes entry on stream service "B", giving the multicast address and port
     * where that stream is sent.
     */
    private static GroupValue stream(Message instrument, String type, String address, int port) {
        GroupValue stream = FastMulticastSender.group(instrument, "MDFeedTypes");
        stream.setString("streamType", type);
        stream.setString("streamService", "B");
        stream.setString("inetAddr", address);
        stream.setInteger("port", port);
        return stream;
    }

    /**
     * A null updateAction leaves the field unset, as snapshot entries need. Every entry sits at
     * price level 1, so a delta with the same type at level 1 lands on the snapshot's top level.
     */
    private static GroupValue entry(Message message, String updateAction, String type, double price, int quantity) {
        GroupValue entry = FastMulticastSender.group(message, "EntriesDepth");
        if (updateAction != null) {
            entry.setString("updateAction", updateAction);
        }
        entry.setString("entryType", type);
        entry.setDecimal("entryPrc", price);
        entry.setInteger("entryQty", quantity);
        entry.setInteger("entryPrcLvl", 1);
        return entry;
    }
}
