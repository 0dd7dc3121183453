package com.dorrovan.mmm.runner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * LSE feed through MainRunner (settings/LSE, the MX HSVF handler reading MXHSV.properties): the
 * instrument key of a BAX future retransmitted over TCP, then market depth messages on loopback
 * multicast build its book.
 */
public class LSEFeedRunnerTest {

    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        try (ServerSocket retransmit = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> serveRetransmissions(retransmit));
            server.setDaemon(true);
            server.start();
            Map<String, String> overrides = new HashMap<>();
            overrides.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            overrides.put("RetransmitMarketPortA", String.valueOf(retransmit.getLocalPort()));
            overrides.put("RetransmitMarketPortB", String.valueOf(retransmit.getLocalPort()));
            try (MainRunnerProcess runner = new MainRunnerProcess("LSE", overrides);
                 LoopbackMulticast exchange = new LoopbackMulticast()) {
                boolean bookBuilt = false;
                for (int seq = 1; seq < 200 && runner.isAlive(); seq++) {
                    exchange.send("239.255.25.1", 35001, message(seq, "HF", "M" + future() + "T" + "1" + "1"
                            + "097000" + "3" + String.format("%05d", 30 + seq) + "01" + "097010" + "3" + "00020" + "02"));
                    String log = runner.logTail();
                    bookBuilt |= log.contains(" BAX") && log.contains(" ask layer 0: 20 @ 97.01 ");
                    if (bookBuilt && log.contains(" bid layer 0: " + (30 + seq - 1) + " @ 97.0 ")) {
                        return;
                    }
                    Thread.sleep(300);
                }
                assertTrue(runner.logTail(), false);
            }
        }
    }

    /**
     * The MX recorder (MXHSVRecorder, on settings/LSE) records the future's key, summary and
     * market depth sent on the level 2 line; MainRunner replays them with FeedSource=Manager and
     * builds the book.
     */
    @Test(timeout = 240000)
    public void recordedPacketsReplayToBook() throws Exception {
        Map<String, String> overrides = new HashMap<>();
        overrides.put("recorderGroupsTimeToShutdown", RecordReplay.at(12));
        try (RecordReplay run = new RecordReplay("LSE", "com.dorrovan.mmm.api.mx.feedHandler.feed.recorder.MXHSVRecorder", overrides);
             LoopbackMulticast exchange = new LoopbackMulticast()) {
            boolean recording = run.recording("group joined", 1);
            assertTrue(run.recorderLog(), recording);
            String price = "097000" + "3";
            exchange.send("239.255.25.1", 35001, message(1, "JF", "M" + future() + "15" + "000100" + "000001" + "099000" + "2"
                    + "090000" + "2" + "000500" + "3" + "    " + "    " + String.format("%-30s", future()) + "00002500" + "000025" + "2" + "CAD"));
            exchange.send("239.255.25.1", 35001, message(2, "NF", "M" + future() + price + "00010" + price + "00010" + price + price
                    + price + price + price + "+" + "000000" + "3" + "00000000" + price + "0000000"));
            for (int seq = 3; seq <= 5; seq++) {
                Thread.sleep(100);
                exchange.send("239.255.25.1", 35001, message(seq, "HF", "M" + future() + "T" + "1" + "1"
                        + "097000" + "3" + String.format("%05d", 30 + seq) + "01" + "097010" + "3" + "00020" + "02"));
            }
            overrides.remove("recorderGroupsTimeToShutdown");
            boolean replayed = run.replayLogs(" bid layer 0: 35 @ 97.0 ", overrides);
            assertTrue(run.replayLog(), replayed);
        }
    }

    /** Root symbol, month code and one-digit year of a BAX future expiring 3 months ahead. */
    private static String future() {
        LocalDate expiry = LocalDate.now().plusMonths(3);
        return "BAX" + "FGHJKMNQUVXZ".charAt(expiry.getMonthValue() - 1) + expiry.getYear() % 10;
    }

    private static byte[] message(int seq, String type, String body) {
        return ("\u0002" + String.format("%09d", seq) + type + body + "\u0003").getBytes(StandardCharsets.US_ASCII);
    }

    /** Acknowledges the login, then answers each retransmission request with the future's key and summary. */
    private static void serveRetransmissions(ServerSocket serverSocket) {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> {
                    try (Socket s = socket) {
                        InputStream in = s.getInputStream();
                        OutputStream out = s.getOutputStream();
                        String request = readMessage(in);
                        int seq = 1;
                        out.write(message(seq++, "KI", ""));
                        String price = "097000" + "3";
                        while ((request = readMessage(in)) != null) {
                            if (request.startsWith("RT", 9)) {
                                out.write(message(seq++, "RB", ""));
                                out.write(message(1, "JF", "M" + future() + "15" + "000100" + "000001" + "099000" + "2" + "090000"
                                        + "2" + "000500" + "3" + "    " + "    " + String.format("%-30s", future()) + "00002500"
                                        + "000025" + "2" + "CAD"));
                                out.write(message(2, "NF", "M" + future() + price + "00010" + price + "00010" + price + price
                                        + price + price + price + "+" + "000000" + "3" + "00000000" + price + "0000000"));
                                // the first message after the keys that is not a key ends the fixed data
                                out.write(message(3, "HF", "M" + future() + "T" + "1" + "1" + price + "00010" + "01"
                                        + "097010" + "3" + "00020" + "02"));
                                out.write(message(seq++, "RE", ""));
                                out.flush();
                            }
                        }
                    } catch (IOException closed) {
                        // the session is over
                    }
                });
                session.setDaemon(true);
                session.start();
            }
        } catch (IOException closed) {
            // the test is over
        }
    }

    /** The text between STX and ETX, or null at the end of the stream. */
    private static String readMessage(InputStream in) throws IOException {
        int b;
        while ((b = in.read()) != 2) {
            if (b < 0) {
                return null;
            }
        }
        StringBuilder text = new StringBuilder();
        while ((b = in.read()) != 3) {
            if (b < 0) {
                return null;
            }
            text.append((char) b);
        }
        return text.toString();
    }
}
