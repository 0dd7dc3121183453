package com.dorrovan.mmm.runner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.openfast.GroupValue;
import org.openfast.Message;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The EurexEnBS feed through MainRunner (settings/EurexEnBS, the FeedsServer runner): reference,
 * snapshot and delta packets encoded with the shipped E130 templates and sent on loopback
 * multicast build an FDAX future whose book the FeedsServer then publishes with those prices.
 */
public class EurexEnBSFeedRunnerTest {

    /**
     * Loopback multicast groups of the reference, snapshot and delta channels. The recorder
     * listens on REF, and the replay records only DELTA besides it.
     */
    static final String REF = "239.255.20.1";
    static final String SNAPSHOT = "239.255.20.2";
    static final String DELTA = "239.255.20.3";
    /**
     * The one contract id carried by the reference, snapshot and delta messages, so they all build
     * a single book. It is also the SecurityID the price client waits for.
     */
    static final String CONTRACT = "FDAX0001";

    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        // The snapshot and delta stream ports are never written into the settings. The runner
        // learns them only from the stream entries of the product reference message.
        int fixPort = MainRunnerProcess.freePort();
        int snapshotPort = MainRunnerProcess.freePort();
        int refPort = MainRunnerProcess.freePort();
        int snapshotStreamPort = MainRunnerProcess.freePort();
        int deltaStreamPort = MainRunnerProcess.freePort();
        Map<String, String> overrides = new HashMap<String, String>();
        overrides.put("SocketAcceptPort", String.valueOf(fixPort));
        overrides.put("snapshotPort", String.valueOf(snapshotPort));
        // marketPort only has to be free; nothing here reads it.
        overrides.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        overrides.put("serviceBRefInfoStreamPort", String.valueOf(refPort));
        try (MainRunnerProcess runner = new MainRunnerProcess("EurexEnBS", overrides);
             FastMulticastSender exchange = new FastMulticastSender("settings/EurexEnBS/E130_X0008002_FINAL.xml", "FastReset");
             FeedsServerPriceClient client = new FeedsServerPriceClient(fixPort, snapshotPort, 32, "FUT", "settings/EurexEnBS/BarakFastTemplates.xml")) {
            // The cycle repeats every 300 ms because the runner joins the groups some time after
            // it starts, and datagrams sent before that are lost. The loop ends when a send throws
            // after try-with-resources closes the sender.
            Thread feed = new Thread(() -> {
                try {
                    while (true) {
                        sendCycle(exchange, refPort, snapshotStreamPort, deltaStreamPort);
                        Thread.sleep(300);
                    }
                } catch (Exception stopped) {
                    // the sender was closed
                }
            });
            // Daemon, so a feed thread still asleep when the test ends cannot keep the JVM alive.
            feed.setDaemon(true);
            feed.start();
            // 12346.5 is the snapshot's ask and 12347.0 the delta's ask, so one snapshot holding
            // both shows the snapshot and the delta were both applied.
            boolean published = client.snapshotWithPrices(CONTRACT, 90, 12346.5, 12347.0);
            assertTrue(runner.logTail(), published);
        }
    }

    /**
     * ENBSRecorder records the reference and delta groups; MainRunner replaying that recording
     * (ENBSFeedSource=Manager, autoPlayCSV, recordings window on the Xvfb display) plays it to
     * its end, exits with its date and leaves the future's book rows in CSV/&lt;date&gt;.dat.
     */
    @Test(timeout = 240000)
    public void recordingReplaysToItsEnd() throws Exception {
        int refPort = MainRunnerProcess.freePort();
        int snapshotStreamPort = MainRunnerProcess.freePort();
        int deltaStreamPort = MainRunnerProcess.freePort();
        try (FastMulticastSender exchange = new FastMulticastSender("settings/EurexEnBS/E130_X0008002_FINAL.xml", "FastReset")) {
            // The recorder gets the delta group but not the snapshot group. The replay runs with
            // notUsingSnapshotStreams, so its book comes from reference and delta data only.
            String csv = recordAndReplay("EurexEnBS", "EnBS.properties", REF, refPort, DELTA + "/" + deltaStreamPort, () -> {
                sendCycle(exchange, refPort, snapshotStreamPort, deltaStreamPort);
                return null;
            });
            // The row holds the delta's bid 12345.0, its ask 12347.0 and 9, the quantity of that
            // ask entry.
            assertTrue(csv, csv.contains("12345.0, \t 12347.0, \t 9"));
        }
    }

    /**
     * Records the reference group and the other groups with ENBSRecorder (from a copy of
     * settings/EurexEnBS, which records the Xetra groups too) while the cycle is sent five times,
     * then replays the recording through MainRunner on a copy of the settings folder with
     * autoPlayCSV; returns the CSV the replay wrote after it exited with the recording's date.
     */
    static String recordAndReplay(String settings, String feedProperties, String ref, int refPort, String groups,
            Callable<Void> cycle) throws Exception {
        Map<String, String> recorderKeys = new HashMap<String, String>();
        recorderKeys.put("recorderRefGroups", ref + "/" + refPort);
        recorderKeys.put("recorderGroups", groups);
        try (FeedRunnerProcess recorder = new FeedRunnerProcess("EurexEnBS", recorderKeys)) {
            // the reference recorder closes its file after a minute, the process exits after that
            Files.write(new File(recorder.dir, "EnBS.properties").toPath(), ("\nrecorderRefGroupsTimeToLive=1\nrecorderGroupsTimeToShutdown="
                    + RecordReplay.at(63) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            recorder.start("com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.recorder.multicast.ENBSRecorder");
            // The recorder must be listening on the reference group before any cycle is sent, or
            // those datagrams are lost.
            assertNotNull(recorder.logTail(), recorder.awaitLine("Starting to listen to ENBS - " + ref, 30));
            for (int i = 0; i < 5; i++) {
                cycle.call();
                Thread.sleep(300);
            }
            // The recorder has to exit by itself within 90 s. The replay reads its recordings only
            // after that.
            assertTrue(recorder.logTail(), recorder.waitFor(90));

            Map<String, String> replayKeys = new HashMap<String, String>();
            replayKeys.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            replayKeys.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
            replayKeys.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            // The replay keeps the recorded reference port.
            replayKeys.put("serviceBRefInfoStreamPort", String.valueOf(refPort));
            try (FeedRunnerProcess replay = new FeedRunnerProcess(settings, replayKeys)) {
                Files.write(new File(replay.dir, feedProperties).toPath(), "\nENBSFeedSource=Manager\nnotUsingSnapshotStreams=true\n"
                        .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                Files.write(new File(replay.dir, "GlobalProperties.properties").toPath(), ("\nK300FeedSource_" + settings
                        + "=Manager\nautoPlayCSV=true\nK300RecordingsDirectory=" + recorder.dir.getAbsolutePath() + "\n")
                        .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                // Not headless: the replay feeds open their recordings window.
                replay.startOnDisplay();
                // BASIC_ISO_DATE gives yyyyMMdd, the form of both the exit log line and the CSV
                // file name.
                String date = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
                assertTrue(replay.logTail(), replay.waitFor(90));
                assertTrue(replay.logTail(), replay.log().contains("Exiting execution for date " + date));
                return new String(Files.readAllBytes(new File(replay.dir, "CSV/" + date + ".dat").toPath()), StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * One cycle of the three channels: product and single-leg reference data, an order book
     * snapshot (bid 12345.5, ask 12346.5) and a delta that adds a bid at 12345.0 and an ask at
     * 12347.0.
     */
    static void sendCycle(FastMulticastSender exchange, int refPort, int snapshotPort, int deltaPort) throws Exception {
        Message product = exchange.message("ProductReferenceInformation");
        product.setString("prodId", "FDAX");
        product.setDecimal("prevUndrClsPrc", 12300.0);
        FastMulticastSender.sequence(product, "streams",
                stream(product, "1", SNAPSHOT, snapshotPort), stream(product, "2", DELTA, deltaPort));
        Message future = exchange.message("SingleLegReferenceInformation");
        future.setString("prodId", "FDAX");
        future.setString("cntrId", CONTRACT);
        future.setString("cntrType", "F");
        // Expiry is 30 days from now, so the future is unexpired whatever day the test runs.
        future.setString("cntrExpDate", new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30))));
        future.setDecimal("prvSttlPrc", 12310.0);
        future.setString("instrStatus", "1");
        // Each kind of reference data goes in its own datagram between its Start and End messages.
        exchange.send(REF, refPort, exchange.message("StartProductReferenceInformation"), product,
                exchange.message("EndProductReferenceInformation"));
        exchange.send(REF, refPort, exchange.message("StartSingleLegReferenceInformation"), future,
                exchange.message("EndSingleLegReferenceInformation"));

        Message snapshot = exchange.message("OrderBookSnapshotInformation");
        snapshot.setFieldValue("contractDescription", contract(snapshot));
        snapshot.setLong("hiResTimestamp", microsSinceMidnight());
        snapshot.setLong("totTrdQty", 100);
        // Snapshot entries carry no updateAction. Type "2" is the bid at 12345.5 (qty 7) and type
        // "1" the ask at 12346.5 (qty 8), both at level 1.
        FastMulticastSender.sequence(snapshot, "entries",
                entry(snapshot, null, "2", 12345.5, 7, 1), entry(snapshot, null, "1", 12346.5, 8, 1));
        exchange.send(SNAPSHOT, snapshotPort, exchange.message("StartSingleLegSnapshotInformation"), snapshot,
                exchange.message("EndSingleLegSnapshotInformation"));

        Message delta = exchange.message("OrderBookDeltaInformation");
        delta.setFieldValue("contractDescription", contract(delta));
        delta.setLong("hiResTimestamp", microsSinceMidnight());
        // Update action "1" at level 2 puts a bid at 12345.0 (qty 6) and an ask at 12347.0 (qty 9)
        // behind the snapshot's top level.
        FastMulticastSender.sequence(delta, "entries", entry(delta, "1", "2", 12345.0, 6, 2), entry(delta, "1", "1", 12347.0, 9, 2));
        // The delta is sent alone, with no Start/End messages around it.
        exchange.send(DELTA, deltaPort, delta);
    }

    /** Exchange time stamps are the time of day; the feed takes them as the market time. */
    static long microsSinceMidnight() {
        // Example: at 10:00:00 toNanoOfDay is 36,000,000,000,000, which gives 36,000,000,000 µs.
        return TimeUnit.NANOSECONDS.toMicros(java.time.LocalTime.now().toNanoOfDay());
    }

    /**
     * Called with type "1" for the snapshot stream and "2" for the delta stream. Service "B"
     * matches the serviceBRefInfoStreamPort setting.
     */
    private static GroupValue stream(Message product, String type, String address, int port) {
        GroupValue stream = FastMulticastSender.group(product, "streams");
        stream.setString("streamType", type);
        stream.setString("streamService", "B");
        stream.setString("streamAddr", address);
        stream.setInteger("streamPort", port);
        stream.setInteger("mktDpth", 5);
        return stream;
    }

    private static GroupValue contract(Message message) {
        GroupValue contract = FastMulticastSender.group(message, "contractDescription");
        contract.setString("cntrId", CONTRACT);
        return contract;
    }

    /**
     * A null updateAction leaves the field unset, as snapshot entries need.
     */
    private static GroupValue entry(Message message, String updateAction, String type, double price, int quantity, int level) {
        GroupValue entry = FastMulticastSender.group(message, "entries");
        if (updateAction != null) {
            entry.setString("updateAction", updateAction);
        }
        entry.setString("entryType", type);
        entry.setDecimal("entryPrc", price);
        entry.setInteger("entryQty", quantity);
        entry.setInteger("entryPrcLvl", level);
        return entry;
    }
}
