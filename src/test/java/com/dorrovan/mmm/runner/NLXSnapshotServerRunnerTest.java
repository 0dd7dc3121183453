/*
 * Starts MainRunner with settings/NLXSnapshotServer, points its FIX reference-data connection at a
 * QuickFIX/J acceptor run in this test, then asks the snapshot server for the GBL_NLX future group
 * over a plain line socket. The acceptor answers each application message from the feed with six
 * spread definitions and two futures. The test reads reply lines up to the one starting with G and
 * keeps the line for the first future's SecurityID. It requires both lines and a runner still
 * alive afterwards.
 */
package com.dorrovan.mmm.runner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.field.MaturityDate;
import quickfix.field.MaturityMonthYear;
import quickfix.field.SecurityID;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.fix50.SecurityDefinition;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class NLXSnapshotServerRunnerTest {

    /** Symbols of the NLX base assets in NLXBaseAssetExtension. */
    private static final String[] BASE_ASSET_SYMBOLS = {"NU", "NB", "NS", "NI", "NL", "NR"};
    /** SecurityID of the first GBL_NLX (NU) future the stand-in defines; the second is the next number. */
    private static final int GBL_FUTURE_ID = 4001;

    @Test(timeout = 180000)
    public void snapshotServerAnswersAfterReferenceData() throws Exception {
        int port = MainRunnerProcess.freePort();
        int fixPort = MainRunnerProcess.freePort();
        SocketAcceptor exchange = referenceDataStandIn(fixPort);
        exchange.start();
        try {
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("SnapshotServerPort", String.valueOf(port));
            overrides.put("SocketConnectPort", String.valueOf(fixPort));
            try (MainRunnerProcess runner = new MainRunnerProcess("NLXSnapshotServer", overrides)) {
                boolean accepted = runner.acceptsConnection(port, 120);
                assertTrue(runner.logTail(), accepted);
                String endOfSnapshot = null;
                String futureLine = null;
                try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    socket.setSoTimeout(20000);
                    // A single request naming the GBL_NLX future group, ended by a newline.
                    socket.getOutputStream().write("Future:GBL_NLX\n".getBytes(StandardCharsets.US_ASCII));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    String line;
                    // Reads until a line starting with G or until the server closes; 20 seconds of
                    // silence throws SocketTimeoutException and fails the test. The trailing comma
                    // keeps "O4001," from matching a line such as "O40011,".
                    while (endOfSnapshot == null && (line = reader.readLine()) != null) {
                        if (line.startsWith("G")) {
                            endOfSnapshot = line;
                        } else if (line.startsWith("O" + GBL_FUTURE_ID + ",")) {
                            futureLine = line;
                        }
                    }
                }
                assertNotNull(runner.logTail(), endOfSnapshot);
                // the book state of the first GBL_NLX future (month 0 of futureMonths)
                assertNotNull(runner.logTail(), futureLine);
                // The runner must have survived serving the request.
                assertTrue(runner.logTail(), runner.isAlive());
            }
        } finally {
            exchange.stop(true);
        }
    }

    /**
     * Loopback FIX acceptor standing in for the NLX reference-data session: once the feed asks for
     * its application messages, it sends one spread definition per NLX base asset, which is what
     * the feed waits for before it processes the reference data, and two GBL_NLX futures (expiring
     * in one and in four months).
     */
    private static SocketAcceptor referenceDataStandIn(int port) throws Exception {
        // This side is NLX and the runner's side NLX_CLIENT; a logon under other CompIDs matches
        // no session here.
        SessionID sessionID = new SessionID("FIXT.1.1", "NLX", "NLX_CLIENT");
        SessionSettings settings = new SessionSettings();
        settings.setString("ConnectionType", "acceptor");
        settings.setString("StartTime", "00:00:00");
        settings.setString("EndTime", "00:00:00");
        settings.setString("HeartBtInt", "30");
        settings.setString("SocketAcceptAddress", "127.0.0.1");
        settings.setString("SocketAcceptPort", String.valueOf(port));
        settings.setString("DefaultApplVerID", "FIX.5.0");
        settings.setString("UseDataDictionary", "N");
        settings.setString(sessionID, "BeginString", "FIXT.1.1");
        return new SocketAcceptor(new ApplicationAdapter() {
            @Override
            public void fromApp(Message request, SessionID id) {
                // Every application message from the feed triggers the whole set again, spreads
                // first and then futures.
                for (String symbol : BASE_ASSET_SYMBOLS) {
                    SecurityDefinition definition = new SecurityDefinition();
                    definition.set(new Symbol(symbol + "SPREAD"));
                    definition.set(new SecurityID(symbol + "1"));
                    // Type 11 marks a spread; one per base asset, six in all.
                    definition.set(new SecurityType("11"));
                    Session.lookupSession(id).send(definition);
                }
                for (int i = 0; i < 2; i++) {
                    // i = 0 expires one month ahead and i = 1 four months ahead. A run in January
                    // gives maturity months of February and May, SecurityIDs 4001 and 4002, and
                    // symbols NU plus yyyyMM.
                    LocalDate expiry = LocalDate.now().plusMonths(1 + 3 * i);
                    String maturityMonth = expiry.format(DateTimeFormatter.ofPattern("yyyyMM"));
                    SecurityDefinition future = new SecurityDefinition();
                    future.set(new Symbol("NU" + maturityMonth));
                    future.set(new SecurityID(String.valueOf(GBL_FUTURE_ID + i)));
                    // Type 3 marks a future, as opposed to 11 for the spreads above.
                    future.set(new SecurityType("3"));
                    future.set(new MaturityMonthYear(maturityMonth));
                    future.set(new MaturityDate(expiry.format(DateTimeFormatter.BASIC_ISO_DATE)));
                    Session.lookupSession(id).send(future);
                }
            }
        }, new MemoryStoreFactory(), settings, new ScreenLogFactory(settings), new DefaultMessageFactory());
    }
}
