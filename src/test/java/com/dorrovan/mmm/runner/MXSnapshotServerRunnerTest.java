package com.dorrovan.mmm.runner;

import com.dorrovan.mmm.api.mx.snaphsotServer.utils.MXMessageCreator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MXSnapshotServerRunnerTest {

    /**
     * Polls for up to 120 seconds, inside the 180-second JUnit limit. acceptsConnection returns
     * false early if the child exits, so a crash fails with the log tail rather than a test
     * timeout.
     */
    @Test(timeout = 180000)
    public void snapshotServerAcceptsConnection() throws Exception {
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess.ExchangeStandIn retransmit = new MainRunnerProcess.ExchangeStandIn()) {
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("FutureSnapshotServerPort", String.valueOf(port));
            overrides.put("RetransmitMarketPortA", String.valueOf(retransmit.port()));
            try (MainRunnerProcess runner = new MainRunnerProcess("MXSnapshotServer", overrides)) {
                boolean accepted = runner.acceptsConnection(port, 120);
                assertTrue(runner.logTail(), accepted);
            }
        }
    }

    /** oms=None (no order management) is handled by PlatformRunner.setupForeign: the runner starts without an OMS. */
    @Test(timeout = 120000)
    public void startsWithoutOMS() throws Exception {
        // Same setup as the first test with oms=None added; the 60-second poll fits the shorter
        // 120-second limit.
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess.ExchangeStandIn retransmit = new MainRunnerProcess.ExchangeStandIn()) {
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("oms", "None");
            overrides.put("FutureSnapshotServerPort", String.valueOf(port));
            overrides.put("RetransmitMarketPortA", String.valueOf(retransmit.port()));
            try (MainRunnerProcess runner = new MainRunnerProcess("MXSnapshotServer", overrides)) {
                boolean accepted = runner.acceptsConnection(port, 60);
                assertTrue(runner.logTail(), accepted);
            }
        }
    }

    /** A client with no future or option groups sends an empty request line; it still gets the end marker. */
    @Test(timeout = 180000)
    public void emptyRequestIsAnsweredWithEndMarker() throws Exception {
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess.ExchangeStandIn retransmit = new MainRunnerProcess.ExchangeStandIn()) {
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("FutureSnapshotServerPort", String.valueOf(port));
            overrides.put("RetransmitMarketPortA", String.valueOf(retransmit.port()));
            try (MainRunnerProcess runner = new MainRunnerProcess("MXSnapshotServer", overrides)) {
                // The listener has to be up before the client socket below connects; otherwise new
                // Socket would fail with a refused connection instead of a readable assertion.
                assertTrue(runner.logTail(), runner.acceptsConnection(port, 120));
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    // A 20-second read timeout makes a missing reply end readLine with
                    // SocketTimeoutException instead of hanging until the test limit.
                    socket.setSoTimeout(20000);
                    // Autoflush sends the lone line terminator at once, as a request naming no
                    // groups.
                    new PrintWriter(socket.getOutputStream(), true).println("");
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Order is checked: the begin marker line comes first and the end marker line
                    // directly after it, with nothing in between for an empty request.
                    assertEquals(MXMessageCreator.createSnapshotTransmitBeginMessage(), reader.readLine());
                    assertEquals(MXMessageCreator.createSnapshotTransmitEndMessage(), reader.readLine());
                }
            }
        }
    }
}
