package com.dorrovan.mmm.runner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import quickfix.SocketAcceptor;

import static org.junit.Assert.assertNotNull;

/**
 * The NLX feed (settings/NLXFeed) in a FeedsServer runner: reference data from the loopback NLX FIX
 * stand-in, then the order book snapshot from a loopback snapshot-server stand-in (the line format
 * NLXSnapshotServer serves: ITCH add orders, then end of snapshot) reaches the book.
 */
public class NLXFeedTest {

    @Test(timeout = 90000)
    public void snapshotReachesTheBook() throws Exception {
        int fixPort = MainRunnerProcess.freePort();
        // Stopped in the finally block, so the acceptor goes down even when the runner fails.
        SocketAcceptor exchange = FixNLXFeedTest.nlxStandIn(fixPort, true);
        exchange.start();
        try (ServerSocket snapshotServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread snapshots = new Thread(() -> serveSnapshot(snapshotServer));
            snapshots.setDaemon(true);
            snapshots.start();
            Map<String, String> overrides = new HashMap<String, String>();
            overrides.put("SocketConnectPort", String.valueOf(fixPort));
            overrides.put("SnapshotPort", String.valueOf(snapshotServer.getLocalPort()));
            overrides.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            overrides.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
            overrides.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            try (FeedRunnerProcess runner = new FeedRunnerProcess("NLXFeed", overrides).start()) {
                // The 75 seconds for the bid cover reference data and then the snapshot; the ask
                // comes from the same snapshot, so 10 more seconds suffice. Price 1015000 is
                // expected as 101.5.
                assertNotNull(runner.logTail(), runner.awaitLine("GBL_NLX MAR28 Change bid orderId 1: null to 5 @ 101.5", 75));
                assertNotNull(runner.logTail(), runner.awaitLine("GBL_NLX MAR28 Change ask orderId 2: null to 7 @ 102.0", 10));
            }
        } finally {
            exchange.stop(true);
        }
    }

    private static void serveSnapshot(ServerSocket serverSocket) {
        // Serves a single connection. It reads the request line, sends two add-order lines and
        // "G1", then keeps the socket open for a minute so no close reaches the runner while it
        // builds the book.
        try (Socket socket = serverSocket.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            in.readLine();
            out.println("A1,101,B,5,1015000,0");
            out.println("A2,101,S,7,1020000,0");
            out.println("G1");
            Thread.sleep(60000);
        } catch (IOException | InterruptedException closed) {
            // the test is over
        }
    }
}
