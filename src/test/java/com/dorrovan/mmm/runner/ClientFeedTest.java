package com.dorrovan.mmm.runner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import quickfix.Group;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SocketAcceptor;
import quickfix.StringField;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryType;
import quickfix.field.MDPriceLevel;
import quickfix.field.MDUpdateAction;
import quickfix.field.Symbol;
import quickfix.fix50.MarketDataIncrementalRefresh;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The Client feed (settings/ClientFeed) against a running FeedsServer (settings/FIXFeed, fed by the
 * loopback NLX stand-in): it gets the server's markets over the management FIX session and their
 * prices over the server's FAST TCP streams.
 */
public class ClientFeedTest {

    @Test(timeout = 120000)
    public void clientGetsMarketsAndPricesFromFeedsServer() throws Exception {
        int nlxPort = MainRunnerProcess.freePort();
        SocketAcceptor exchange = FixNLXFeedTest.nlxStandIn(nlxPort, false);
        // Started before either runner, so FeedsServer finds it listening on nlxPort.
        exchange.start();
        Map<String, String> server = new HashMap<String, String>();
        server.put("SocketConnectPort", String.valueOf(nlxPort));
        server.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        server.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
        server.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        Map<String, String> client = new HashMap<String, String>();
        // The client dials the server's FIX accept port and uses the same snapshot and market
        // ports, so these values are copied from the server map rather than drawn as new free
        // ports.
        client.put("SocketConnectPort", server.get("SocketAcceptPort"));
        // The client gets its own accept port, apart from the server's.
        client.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        client.put("snapshotPort", server.get("snapshotPort"));
        client.put("marketPort", server.get("marketPort"));
        try (FeedRunnerProcess feedsServer = new FeedRunnerProcess("FIXFeed", server).start();
             FeedRunnerProcess clientRunner = new FeedRunnerProcess("ClientFeed", client)) {
            assertNotNull(feedsServer.logTail(), feedsServer.awaitLine("GBL_NLX MAR28 New ask layer 0: 7 @ 102.0", 60));
            clientRunner.start();
            // The \w+ takes whatever single action word comes before "bid layer 0", so the check
            // passes on the level-0 bid 5 @ 101.5 whatever that word is.
            String book = clientRunner.awaitLine("GBL_NLX MAR28 \\w+ bid layer 0: 5 @ 101.5", 45);
            assertNotNull(clientRunner.logTail(), book);
        } finally {
            // Runs after the try-with-resources has closed both runners, and also when an
            // assertion failed.
            exchange.stop(true);
        }
    }

    /** The server has no markets for GBM_NLX and answers its requests with "no data"; the client starts all the same. */
    @Test(timeout = 120000)
    public void clientStartsWhenTheServerHasNoDataForABaseAsset() throws Exception {
        int nlxPort = MainRunnerProcess.freePort();
        SocketAcceptor exchange = FixNLXFeedTest.nlxStandIn(nlxPort, false);
        exchange.start();
        Map<String, String> server = new HashMap<String, String>();
        server.put("SocketConnectPort", String.valueOf(nlxPort));
        server.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        server.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
        server.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        Map<String, String> client = new HashMap<String, String>();
        client.put("SocketConnectPort", server.get("SocketAcceptPort"));
        client.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        client.put("snapshotPort", server.get("snapshotPort"));
        client.put("marketPort", server.get("marketPort"));
        // The client asks for two base assets and for months 0 and 1 of both GBL_NLX and GBM_NLX.
        // The GBL_NLX bid appearing below shows the client carried on past the GBM_NLX request.
        client.put("baseAssets", "4000,4100");
        client.put("futureMonths", "GBL_NLX(0,1);GBM_NLX(0,1)");
        try (FeedRunnerProcess feedsServer = new FeedRunnerProcess("FIXFeed", server).start();
             FeedRunnerProcess clientRunner = new FeedRunnerProcess("ClientFeed", client)) {
            assertNotNull(feedsServer.logTail(), feedsServer.awaitLine("GBL_NLX MAR28 New ask layer 0: 7 @ 102.0", 60));
            clientRunner.start();
            assertNotNull(clientRunner.logTail(), clientRunner.awaitLine("GBL_NLX MAR28 \\w+ bid layer 0: 5 @ 101.5", 45));
        } finally {
            exchange.stop(true);
        }
    }

    /**
     * ClientMulticastRecorder (settings/ClientFeed) records the fixed data and the multicast price
     * changes of a FeedsServer (settings/FIXFeed with useMulticast=true); a Client feed replay of
     * the recording writes the recorded bids as CSV rows and ends.
     */
    @Test(timeout = 240000)
    public void recorderRecordsFeedsServerAndRecordingReplays() throws Exception {
        int nlxPort = MainRunnerProcess.freePort();
        SocketAcceptor exchange = FixNLXFeedTest.nlxStandIn(nlxPort, false);
        exchange.start();
        Map<String, String> server = new HashMap<String, String>();
        server.put("SocketConnectPort", String.valueOf(nlxPort));
        server.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
        server.put("useMulticast", "true");
        server.put("snapshotAddress", "239.255.31.1");
        server.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
        server.put("marketAddress", "239.255.31.2");
        server.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
        // The recorder copies every server setting, the multicast groups included, and only
        // repoints SocketConnectPort at the server's FIX accept port.
        Map<String, String> recorder = new HashMap<String, String>(server);
        recorder.put("SocketConnectPort", server.get("SocketAcceptPort"));
        String group = "239.255.31.2_" + server.get("marketPort");
        try (FeedRunnerProcess feedsServer = new FeedRunnerProcess("FIXFeed", server).start();
             FeedRunnerProcess clientRecorder = new FeedRunnerProcess("ClientFeed", recorder)) {
            // Appended to the recorder's FeedsServer.properties before the recorder starts: the
            // market group to record and a shutdown time 50 seconds from now as HH:mm:ss, which
            // waitFor(60) below relies on for the recorder to exit.
            Files.write(new File(clientRecorder.dir, "FeedsServer.properties").toPath(), ("\nrecorderGroups=" + group.replace('_', '/')
                    + "/127.0.0.1\nrecorderGroupsTimeToShutdown=" + LocalTime.now().plusSeconds(50).format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                    + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
            clientRecorder.start("com.dorrovan.mmm.api.external.feed.client.recorder.ClientMulticastRecorder");
            assertNotNull(feedsServer.logTail(), feedsServer.awaitLine("GBL_NLX MAR28 New ask layer 0: 7 @ 102.0", 60));
            // Three SecurityDefinitions in the recorder's log show it has the fixed data before
            // any prices are pushed.
            assertNotNull(clientRecorder.logTail(), clientRecorder.awaitLine("Fix Data processed with 3 SecurityDefinition", 40));
            // Two bid changes, 101.25 then 101.75, each of size 6 at level 1; the replay CSV must
            // later show both.
            for (double bid : new double[] {101.25, 101.75}) {
                MarketDataIncrementalRefresh incremental = new MarketDataIncrementalRefresh();
                incremental.setField(new StringField(1180, "P"));
                Group entry = new MarketDataIncrementalRefresh.NoMDEntries();
                entry.setField(new MDUpdateAction(MDUpdateAction.CHANGE));
                entry.setField(new MDEntryType(MDEntryType.BID));
                entry.setField(new MDEntryPx(bid));
                entry.setField(new MDEntrySize(6));
                entry.setField(new MDPriceLevel(1));
                entry.setField(new Symbol("NUH8"));
                incremental.addGroup(entry);
                Session.sendToTarget(incremental, new SessionID("FIXT.1.1", "NLX", "NLX_CLIENT"));
                Thread.sleep(1000);
            }
            // The recorder must exit on its own within 60 seconds, after its appended shutdown
            // time passes.
            assertTrue(clientRecorder.logTail(), clientRecorder.waitFor(60));

            Map<String, String> replay = new HashMap<String, String>();
            replay.put("marketAddress", "239.255.31.2");
            replay.put("marketPort", server.get("marketPort"));
            replay.put("feedForOMSServer", "false");
            replay.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            try (FeedRunnerProcess clientReplay = new FeedRunnerProcess("ClientFeed", replay)) {
                // Replay settings: feed source Manager reading the recorder's folder, with
                // automatic play and CSV output switched on.
                Files.write(new File(clientReplay.dir, "GlobalProperties.properties").toPath(), ("\nK300FeedSource_Client=Manager\nautoPlayCSV=true\nautoPlay=true\nK300RecordingsDirectory="
                        + clientRecorder.dir.getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
                Files.write(new File(clientReplay.dir, "fix.feed.client.properties").toPath(), "\nprotocolString=Client\n".getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.APPEND);
                clientReplay.startOnDisplay();
                assertTrue(clientReplay.logTail(), clientReplay.waitFor(90));
                // Exactly one CSV file is expected; with none or several, rows stays empty and the
                // assertion below fails.
                File[] csv = new File(clientReplay.dir, "CSV").listFiles();
                String rows = csv.length == 1 ? new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.US_ASCII) : "";
                // Both pushed bids must appear next to GBL_NLX MAR28 in the rows, showing the
                // replay carried both recorded changes.
                assertTrue(clientReplay.logTail() + rows, rows.contains("GBL_NLX MAR28") && rows.contains("101.25") && rows.contains("101.75"));
            }
        } finally {
            exchange.stop(true);
        }
    }
}
