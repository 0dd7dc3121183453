/*
 * Runs a full record-and-replay round. A QuickFIX/J acceptor on a clock-derived port plays the FIX
 * side. The subscription server and the recorder run as child runs through SettingsRun, with ports
 * and a shutdown time handed over as keys; afterwards the dumps and the replay's CSV output are
 * read back and checked. The acceptor answers each security definition request with two SXF
 * futures. It answers each market data request, per instrument, with a snapshot (bid 4500.25 × 10,
 * offer 4500.5 × 12) and two incremental bids, 4501.25 × 11 and 4502.25 × 12. The second test only
 * expects a replay of empty dumps to exit with code 0.
 */
package com.dorrovan.mmm.api.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrovan.mmm.api.gen.fh.feed.player.SettingsRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.DoubleField;
import quickfix.FieldNotFound;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryType;
import quickfix.field.MDUpdateAction;
import quickfix.field.MaturityDay;
import quickfix.field.MaturityMonthYear;
import quickfix.field.MsgType;
import quickfix.field.NoRelatedSym;
import quickfix.field.SecurityExchange;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityResponseID;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.field.TotalNumSecurities;
import quickfix.fix42.MarketDataIncrementalRefresh;
import quickfix.fix42.MarketDataRequest;
import quickfix.fix42.MarketDataSnapshotFullRefresh;
import quickfix.fix42.SecurityDefinition;

/**
 * FixRecorder (fixVersionName=TT) records through the TT subscription server, which logs on to a
 * QuickFIX/J acceptor standing in for TT's FIX adapter: FixData.dump and MarketData.dump. A
 * MainRunner replay of the recording (settings/TTReplay) builds the SXF futures with their prices
 * (autoPlayCSV rows, timed when they were recorded) and ends cleanly at the end of the recording;
 * a replay of empty dump files ends too.
 */
public class TTRecordReplayTest {

    /**
     * TemporaryFolder gives each test fresh directories and deletes them afterwards, so recordings
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** SXF futures three and six months ahead: SecurityID and MaturityMonthYear. */
    private static final String[][] FUTURES = new String[2][];

    static {
        // i = 0 gives the future three months ahead and i = 1 the one six months ahead; both are
        // computed once at class load from today's date, so the ids change from run to run.
        for (int i = 0; i < 2; i++) {
            LocalDate expiry = LocalDate.now().plusMonths(3 * (i + 1));
            // MMMyy gives the month's short name and a two-digit year, upper-cased here; the short
            // name follows the default locale. The second entry is the yyyyMM maturity.
            FUTURES[i] = new String[] {"SXF" + expiry.format(DateTimeFormatter.ofPattern("MMMyy")).toUpperCase(),
                    expiry.format(DateTimeFormatter.ofPattern("yyyyMM"))};
        }
    }

    /** Answers security definition and market data requests for SXF on MX. */
    static class TTStandIn extends ApplicationAdapter {
        /**
         * QuickFIX/J hands only application messages to fromApp, so logon and heartbeats never
         * reach this switch.
         */
        @Override
        public void fromApp(Message message, SessionID sessionID) {
            try {
                String type = message.getHeader().getString(MsgType.FIELD);
                if (MsgType.SECURITY_DEFINITION_REQUEST.equals(type)) {
                    // Sends one SecurityDefinition per future, each echoing the request's
                    // SecurityReqID and giving TotalNumSecurities as 2.
                    for (String[] future : FUTURES) {
                        SecurityDefinition definition = new SecurityDefinition(new SecurityReqID(message.getString(SecurityReqID.FIELD)),
                                new SecurityResponseID("R" + future[0]), new TotalNumSecurities(FUTURES.length));
                        definition.set(new Symbol("SXF"));
                        definition.set(new SecurityExchange("MX"));
                        definition.set(new SecurityType("FUT"));
                        definition.set(new SecurityID(future[0]));
                        definition.set(new MaturityMonthYear(future[1]));
                        definition.set(new MaturityDay("15"));
                        definition.setField(new DoubleField(16454, 200));
                        Session.sendToTarget(definition, sessionID);
                    }
                } else if (MsgType.MARKET_DATA_REQUEST.equals(type)) {
                    MarketDataRequest.NoRelatedSym instrument = new MarketDataRequest.NoRelatedSym();
                    // Repeating groups are numbered from 1, so the loop runs to the NoRelatedSym
                    // count inclusive; getGroup refills the one instrument object on each pass.
                    for (int i = 1; i <= message.getInt(NoRelatedSym.FIELD); i++) {
                        message.getGroup(i, instrument);
                        String id = instrument.getString(SecurityID.FIELD);
                        MarketDataSnapshotFullRefresh snapshot = new MarketDataSnapshotFullRefresh(new Symbol("SXF"));
                        snapshot.set(new SecurityID(id));
                        snapshot.set(new SecurityExchange("MX"));
                        snapshot.addGroup(entry(new MarketDataSnapshotFullRefresh.NoMDEntries(), MDEntryType.BID, 4500.25, 10));
                        snapshot.addGroup(entry(new MarketDataSnapshotFullRefresh.NoMDEntries(), MDEntryType.OFFER, 4500.5, 12));
                        Session.sendToTarget(snapshot, sessionID);
                        // Step 1 sends bid 4501.25 × 11 and step 2 sends bid 4502.25 × 12, each in
                        // its own message after the snapshot.
                        for (int step = 1; step <= 2; step++) {
                            MarketDataIncrementalRefresh update = new MarketDataIncrementalRefresh();
                            MarketDataIncrementalRefresh.NoMDEntries bid = entry(new MarketDataIncrementalRefresh.NoMDEntries(), MDEntryType.BID, 4500.25 + step, 10 + step);
                            // In FIX 4.2 an incremental refresh has no instrument fields outside
                            // its entries, so each entry names its own security.
                            bid.set(new MDUpdateAction(MDUpdateAction.NEW));
                            bid.set(new SecurityID(id));
                            bid.set(new Symbol("SXF"));
                            bid.set(new SecurityExchange("MX"));
                            update.addGroup(bid);
                            Session.sendToTarget(update, sessionID);
                        }
                    }
                }
            } catch (Exception e) {
                // This fromApp declares no checked exceptions, so a missing field or a failed send
                // is rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        /**
         * Generic so one helper fills both snapshot and incremental entry groups and returns the
         * concrete type, which lets the caller keep setting fields on it.
         */
        private static <G extends quickfix.Group> G entry(G group, char type, double price, int size) {
            group.setField(new MDEntryType(type));
            group.setField(new MDEntryPx(price));
            group.setField(new MDEntrySize(size));
            return group;
        }
    }

    private static SocketAcceptor startStandIn(int port) throws Exception {
        // The acceptor is TTFIX talking to TT_CLIENT, so the connecting side must log on with
        // those comp ids reversed.
        SessionID sessionID = new SessionID("FIX.4.2", "TTFIX", "TT_CLIENT");
        SessionSettings settings = new SessionSettings();
        settings.setString("ConnectionType", "acceptor");
        settings.setString("StartTime", "00:00:00");
        settings.setString("EndTime", "00:00:00");
        settings.setString("SocketAcceptAddress", "127.0.0.1");
        settings.setString("SocketAcceptPort", String.valueOf(port));
        settings.setString("UseDataDictionary", "Y");
        // The path is resolved against the working directory, so the test has to run where
        // settings/TTReplay exists.
        settings.setString("DataDictionary", new File("settings/TTReplay/FIX42TT.xml").getAbsolutePath());
        settings.setString(sessionID, "BeginString", "FIX.4.2");
        SocketAcceptor acceptor = new SocketAcceptor(new TTStandIn(), new MemoryStoreFactory(), settings,
                new ScreenLogFactory(false, false, false), new DefaultMessageFactory());
        acceptor.start();
        return acceptor;
    }

    @Test(timeout = 300000)
    public void recordThroughSubscriptionServerThenReplay() throws Exception {
        // The FIX port is 21000 plus the clock modulo 9000, and the subscription server listens
        // 9000 above it, which keeps the two ports apart.
        int fixPort = 21000 + (int) (System.nanoTime() % 9000);
        int serverPort = fixPort + 9000;
        SocketAcceptor standIn = startStandIn(fixPort);
        File recorderDir = tmp.newFolder("recorder");
        String serverLog;
        // recordStart and recordEnd bracket the whole recording, and every replayed CSV timestamp
        // must fall between them.
        long recordStart = System.currentTimeMillis();
        long recordEnd;
        try {
            Map<String, String> keys = new HashMap<String, String>();
            keys.put("SocketConnectPort", String.valueOf(fixPort));
            keys.put("serverPort", String.valueOf(serverPort));
            try (SettingsRun server = new SettingsRun("TTSubscriptionServer", tmp.newFolder("server"), keys)) {
                server.start("com.dorrovan.mmm.api.tt.server.TTSubscriptionServerRunner");
                // The recorder starts only after the server logs that it bound, waiting up to 60;
                // on failure the message is the server's log tail.
                assertTrue(server.logTail(), server.awaitLog("server binded", 60));
                // The recorder is told to shut down 30 seconds from now and must exit with code 0
                // within the 90 allowed below.
                keys.put("timeToShutdown", LocalTime.now().plusSeconds(30).format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                try (SettingsRun recorder = new SettingsRun("TTRecorder", recorderDir, keys)) {
                    recorder.start("com.dorrovan.mmm.api.fix.feedhandler.recorder.FixRecorder");
                    assertEquals(recorder.logTail() + server.logTail(), Integer.valueOf(0), recorder.waitFor(90));
                }
                // Taken after the recorder has exited but before the server run is closed.
                recordEnd = System.currentTimeMillis();
                serverLog = server.logTail();
            }
        } finally {
            standIn.stop(true);
        }

        // Exactly one day directory is expected under Recordings.
        File[] days = new File(recorderDir, "Recordings").listFiles(File::isDirectory);
        assertEquals(1, days.length);
        // ISO-8859-1 maps each byte to one char, so binary dump content decodes without loss or
        // error.
        String fixData = new String(Files.readAllBytes(new File(days[0], "FixData.dump").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(fixData, fixData.contains(FUTURES[0][0]) && fixData.contains(FUTURES[1][0]));
        String marketData = new String(Files.readAllBytes(new File(days[0], "MarketData.dump").toPath()), StandardCharsets.ISO_8859_1);
        // 4502.25 is the last incremental bid, so finding it shows that updates after the snapshot
        // were recorded, not only the snapshot.
        assertTrue(serverLog + marketData, marketData.contains("4500.25") && marketData.contains("4502.25"));

        Map<String, String> replayKeys = new HashMap<String, String>();
        replayKeys.put("K300RecordingsDirectory", new File(recorderDir, "Recordings").getAbsolutePath());
        replayKeys.put("autoPlayCSV", "true");
        // The replay serves on the subscription server's port and reads the recorder's Recordings
        // directory.
        replayKeys.put("SocketAcceptPort", String.valueOf(serverPort));
        try (SettingsRun replay = new SettingsRun("TTReplay", tmp.newFolder("replay"), replayKeys)) {
            replay.start("com.dorrovan.mmm.runner.MainRunner");
            assertEquals(replay.logTail(), Integer.valueOf(0), replay.waitFor(150));
            assertFalse(replay.logTail(), replay.log().contains("BufferUnderflowException"));
            // The CSV file is named after the recorded day directory.
            String rows = new String(Files.readAllBytes(new File(replay.dir, "CSV/" + days[0].getName() + ".dat").toPath()), StandardCharsets.US_ASCII);
            assertTrue(replay.logTail() + rows, rows.contains("4500.25") && rows.contains("4502.25") && rows.contains("4500.5"));
            for (String row : rows.split("\n")) {
                // Fields are separated by ", \t ", and the third one is read as epoch
                // milliseconds.
                long time = Long.parseLong(row.split(", \t ")[2]);
                assertTrue(row, recordStart <= time && time <= recordEnd);
            }
        }
    }

    @Test(timeout = 120000)
    public void emptyRecordingEndsReplay() throws Exception {
        // Creates Recordings/<today as yyyyMMdd>, in which both dump files are created empty.
        File day = tmp.newFolder("Recordings", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        new File(day, "FixData.dump").createNewFile();
        new File(day, "MarketData.dump").createNewFile();
        Map<String, String> replayKeys = new HashMap<String, String>();
        replayKeys.put("K300RecordingsDirectory", day.getParentFile().getAbsolutePath());
        // autoPlayCSV is not set here, so only a clean exit is checked.
        replayKeys.put("SocketAcceptPort", String.valueOf(21000 + (int) (System.nanoTime() % 9000)));
        try (SettingsRun replay = new SettingsRun("TTReplay", tmp.newFolder("replay"), replayKeys)) {
            replay.start("com.dorrovan.mmm.runner.MainRunner");
            assertEquals(replay.logTail(), Integer.valueOf(0), replay.waitFor(90));
        }
    }
}
