package com.dorrovan.mmm.runner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/**
 * The KRX feed (settings/KRX) in a FeedsServer runner: its fixed data comes from a loopback cache
 * server stand-in (A0 batch records for two K2I futures, a call, a put and a spread), its quotes
 * (B6) from a loopback UDP relay stand-in; a Client feed on that FeedsServer then gets the future's
 * book with the quoted prices.
 */
public class KRXFeedTest {

    /**
     * The nearer future: it is the first batch record and the issue the quote is sent for.
     */
    private static final String FUTURE = "KR4101X30001";

    @Test(timeout = 120000)
    public void quotesReachTheBook() throws Exception {
        // Two futures (information type 01), a spread, and a call and a put (type 03) at strike
        // 350, all under K2I.
        List<String> fixData = Arrays.asList(
                batchRecord("01", FUTURE, "F 202703", "F 202703", "20270311", 0),
                batchRecord("01", "KR4101X60001", "F 202706", "F 202706", "20270610", 0),
                batchRecord("01", "KR4401X3X001", "SP 2703 2706", "SP 2703 2706", "20270311", 0),
                batchRecord("03", "KR4201X3C001", "C 202703 350.0", "C 202703 350.0", "20270311", 350),
                batchRecord("03", "KR4301X3P001", "P 202703 350.0", "P 202703 350.0", "20270311", 350));
        try (CacheServerStandIn cacheServer = new CacheServerStandIn(fixData);
             UdpRelayStandIn relay = new UdpRelayStandIn()) {
            Map<String, String> server = new HashMap<String, String>();
            server.put("cachedServerPort", String.valueOf(cacheServer.port()));
            // Relay address given as ip/port.
            server.put("marketDataIPAndPorts", "127.0.0.1/" + relay.port());
            server.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            server.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
            server.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            Map<String, String> client = new HashMap<String, String>();
            // The client wires its SocketConnectPort to the server's accept port, shares the
            // server's snapshot and market ports, and needs its own free accept port.
            client.put("baseAssets", "600");
            client.put("futureMonths", "K2I(0,1)");
            client.put("optionMonths", "K2I(0)");
            client.put("SocketConnectPort", server.get("SocketAcceptPort"));
            client.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            client.put("snapshotPort", server.get("snapshotPort"));
            client.put("marketPort", server.get("marketPort"));
            try (FeedRunnerProcess krx = new FeedRunnerProcess("KRX", server).start();
                 FeedRunnerProcess clientRunner = new FeedRunnerProcess("ClientFeed", client)) {
                // The quote goes out only after the server logs its snapshot loop start;
                // relay.send also waits until the feed has registered its address.
                assertNotNull(krx.logTail(), krx.awaitLine("Starting snapshot loop", 45));
                relay.send(quote(FUTURE, "35050", "35100"));
                // The client starts only after the quote has been sent.
                clientRunner.start();
                // Bid "35050" has two implied decimals, 350.50, and is expected as 350.5 with the
                // quantity 000003 read as 3.
                assertNotNull(clientRunner.logTail(), clientRunner.awaitLine("K2I \\S+ \\w+ bid layer 0: 3 @ 350.5", 45));
            }
        }
    }

    /**
     * The cache server closes the connection after the batch records without sending "end": the
     * fixed data is still taken and the feed goes on to listen.
     */
    @Test(timeout = 120000)
    public void fixDataIsTakenWhenTheCacheServerClosesBeforeEnd() throws Exception {
        List<String> fixData = Arrays.asList(
                batchRecord("01", FUTURE, "F 202703", "F 202703", "20270311", 0),
                batchRecord("01", "KR4101X60001", "F 202706", "F 202706", "20270610", 0),
                batchRecord("01", "KR4401X3X001", "SP 2703 2706", "SP 2703 2706", "20270311", 0),
                batchRecord("03", "KR4201X3C001", "C 202703 350.0", "C 202703 350.0", "20270311", 350),
                batchRecord("03", "KR4301X3P001", "P 202703 350.0", "P 202703 350.0", "20270311", 350));
        try (CacheServerStandIn cacheServer = new CacheServerStandIn(fixData, false);
             UdpRelayStandIn relay = new UdpRelayStandIn()) {
            Map<String, String> server = new HashMap<String, String>();
            server.put("cachedServerPort", String.valueOf(cacheServer.port()));
            server.put("marketDataIPAndPorts", "127.0.0.1/" + relay.port());
            server.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            server.put("snapshotPort", String.valueOf(MainRunnerProcess.freePort()));
            server.put("marketPort", String.valueOf(MainRunnerProcess.freePort()));
            try (FeedRunnerProcess krx = new FeedRunnerProcess("KRX", server).start()) {
                assertNotNull(krx.logTail(), krx.awaitLine("Korea Live Feed Start Listening Unicast", 45));
            }
        }
    }

    /** One cache-server line: the 5-character header (A0, information type, market) and an A0 body. */
    private static String batchRecord(String informationType, String isin, String koreanAbbrev, String englishAbbrev,
                                      String expiry, int strike) {
        // Everything below is the body; the 5-character header is prepended on return.
        StringBuilder body = new StringBuilder();
        field(body, 5, "00001");
        field(body, 8, "20261212");
        field(body, 12, isin);
        field(body, 6, "000001");
        field(body, 11 + 9 + 80, "");
        field(body, 40, koreanAbbrev);
        field(body, 80, "");
        field(body, 40, englishAbbrev);
        field(body, 8 + 8 + 1, "");
        field(body, 1, "C");
        field(body, 1 + 3 + 78, "");
        zeros(body, 12);
        field(body, 3, "K2I");
        field(body, 1 + 2 + 12 + 12 + 8 + 11, "");
        field(body, 8, expiry);
        // 17 characters: the strike as 9 digits, then 8 zeros. For example, 350 becomes
        // "000000350" followed by "00000000".
        field(body, 17, String.format("%09d00000000", strike));
        field(body, 1, "N");
        zeros(body, 17 + 21);
        field(body, 2, "");
        zeros(body, 12);
        field(body, 2, "00");
        field(body, 12, "");
        zeros(body, 12 + 7 + 17);
        field(body, 2 + 1 + 1, "");
        zeros(body, 17);
        field(body, 1, "N");
        zeros(body, 17);
        field(body, 2, "");
        zeros(body, 15 + 15 + 17);
        field(body, 1, "");
        zeros(body, 12 + 12 + 17);
        field(body, 1, "0");
        field(body, 1, "");
        zeros(body, 15);
        // Four groups of one blank character and 12 zeros, the first followed by one more blank.
        for (int i = 0; i < 4; i++) {
            field(body, i == 0 ? 1 : 1, "");
            zeros(body, 12);
            if (i == 0) {
                field(body, 1, "");
            }
        }
        field(body, 8 + 8 + 2 + 1, "");
        zeros(body, 12 + 10);
        for (int i = 0; i < 2; i++) {
            field(body, 1, "");
            zeros(body, 12);
        }
        zeros(body, 10);
        for (int i = 0; i < 4; i++) {
            field(body, 1, "");
            zeros(body, 12);
        }
        field(body, 32, "");
        zeros(body, 8 + 8 + 8 + 16 + 12 + 22 + 12 + 22 + 6 + 15);
        field(body, 4, "");
        zeros(body, 9);
        field(body, 20, "");
        // Header "A0", the two-character information type, then "1".
        return "A0" + informationType + "1" + body;
    }

    /** A B6 futures quote: best bid and ask (5 digits, 2 decimals) of 3 each, no estimated price. */
    private static byte[] quote(String issueCode, String bid, String ask) {
        // Starts with the fixed "B6011" prefix. Each side has five levels of a blank sign, a
        // 5-digit price and a 6-digit quantity, and only the first level is filled.
        StringBuilder body = new StringBuilder("B6011");
        field(body, 12, issueCode);
        field(body, 2 + 2, "01");
        field(body, 2, "40");
        zeros(body, 6);
        for (int i = 0; i < 5; i++) {
            field(body, 1, " ");
            field(body, 5, i == 0 ? bid : "00000");
            field(body, 6, i == 0 ? "000003" : "000000");
        }
        zeros(body, 6);
        for (int i = 0; i < 5; i++) {
            field(body, 1, " ");
            field(body, 5, i == 0 ? ask : "00000");
            field(body, 6, i == 0 ? "000003" : "000000");
        }
        zeros(body, 5 + 20 + 5 + 20);
        field(body, 8, "09000000");
        field(body, 1, " ");
        zeros(body, 5 + 1);
        return body.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Pads with spaces and cuts to exactly width characters: field(body, 2, "") adds two spaces,
     * and a longer value is truncated without any error.
     */
    private static void field(StringBuilder body, int width, String value) {
        StringBuilder padded = new StringBuilder(value);
        while (padded.length() < width) {
            padded.append(' ');
        }
        body.append(padded, 0, width);
    }

    /**
     * Appends width '0' characters; width 0 or less appends nothing.
     */
    private static void zeros(StringBuilder body, int width) {
        for (int i = 0; i < width; i++) {
            body.append('0');
        }
    }

    /**
     * Loopback TCP stand-in for KoreaCacheServer: "loadFix" gets the batch records, then "end"
     * unless told to close without it.
     */
    static class CacheServerStandIn implements AutoCloseable {
        /**
         * Listens on a free loopback port from construction on; the port is read through port().
         */
        private final ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());

        CacheServerStandIn(final List<String> fixData) throws IOException {
            this(fixData, true);
        }

        /**
         * Every accepted connection reads one line. If it is "loadFix", all records are written;
         * any other first line gets no records. "end" follows when sendEnd is set, then the socket
         * closes and the next connection is accepted. println flushes on each line.
         */
        CacheServerStandIn(final List<String> fixData, final boolean sendEnd) throws IOException {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket socket = serverSocket.accept()) {
                            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                            if ("loadFix".equals(in.readLine())) {
                                for (String line : fixData) {
                                    out.println(line);
                                }
                            }
                            if (sendEnd) {
                                out.println("end");
                            }
                        }
                    }
                } catch (IOException closed) {
                    // closed by close()
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        @Override
        public void close() throws IOException {
            serverSocket.close();
        }
    }

    /**
     * Loopback stand-in for the multicast-to-unicast relay: the feed registers with an empty
     * datagram, and quotes are then sent to the address it registered from.
     */
    static class UdpRelayStandIn implements AutoCloseable {
        /**
         * A free loopback UDP port; the feed is pointed at it through marketDataIPAndPorts.
         */
        private final DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        /**
         * volatile because the receiver thread writes it and send() reads it on the test thread.
         */
        private volatile InetSocketAddress client;

        UdpRelayStandIn() throws IOException {
            Thread receiver = new Thread(() -> {
                try {
                    while (true) {
                        // A 16-byte buffer: only the sender's address is used, and longer
                        // datagrams are cut off.
                        DatagramPacket packet = new DatagramPacket(new byte[16], 16);
                        socket.receive(packet);
                        // Every datagram re-registers, so quotes go to the most recent sender.
                        client = (InetSocketAddress) packet.getSocketAddress();
                    }
                } catch (IOException closed) {
                    // closed by close()
                }
            });
            receiver.setDaemon(true);
            receiver.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        void send(byte[] message) throws Exception {
            // Polls every 200 ms with no limit of its own; only the test timeout bounds the wait.
            while (client == null) {
                Thread.sleep(200);
            }
            socket.send(new DatagramPacket(message, message.length, client));
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
