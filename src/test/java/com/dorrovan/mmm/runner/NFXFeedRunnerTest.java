/*
 * Drives MainRunner with settings/NFX against a Glimpse server run on a loopback socket inside the
 * test. That server writes SoupBinTCP packets carrying hand-built ITCH messages: login accepted,
 * one order book directory for a WTI future, a bid and an ask order, and end of snapshot. The
 * first test polls the runner's log until both orders appear as book changes. The second records
 * through NFXRecorder, multicasts a MoldUDP64 packet with two more add orders, and replays the
 * recording until its ask shows up. Each message carries the same order book id.
 */
package com.dorrovan.mmm.runner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * NFX (ITCH) feed through MainRunner (settings/NFX): over Glimpse (SoupBinTCP) the order book
 * directory of a WTI future ("TQ") and a book snapshot of two orders build its book.
 */
public class NFXFeedRunnerTest {

    /**
     * Written into the directory and into every add order, so all of them name the same order
     * book.
     */
    private static final int ORDER_BOOK_ID = 7001;

    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        // One loopback listener on an OS-chosen port serves as both FixedDataPortA and
        // SnapshotPort.
        try (ServerSocket glimpse = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> serveGlimpse(glimpse));
            server.setDaemon(true);
            server.start();
            Map<String, String> overrides = new HashMap<>();
            // A free port for the runner's own listening socket, so it does not clash with
            // anything already bound.
            overrides.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            overrides.put("FixedDataPortA", String.valueOf(glimpse.getLocalPort()));
            overrides.put("SnapshotPort", String.valueOf(glimpse.getLocalPort()));
            try (MainRunnerProcess runner = new MainRunnerProcess("NFX", overrides)) {
                boolean bid = false;
                boolean ask = false;
                // Up to 200 polls 300 ms apart, about a minute, stopping early if the runner
                // exits. Price 8550 at two decimals appears as 85.5. The flags are ORed so each
                // line only needs to be seen once while the tail moves on.
                for (int i = 0; i < 200 && runner.isAlive(); i++) {
                    String log = runner.logTail();
                    bid |= log.contains(" Change bid orderId 11: null to 10 @ 85.5 ");
                    ask |= log.contains(" Change ask orderId 12: null to 20 @ 85.6 ");
                    if (bid && ask) {
                        return;
                    }
                    Thread.sleep(300);
                }
                // Reached when the runner exited or the lines never appeared; the failure message
                // is the log tail.
                assertTrue(runner.logTail(), false);
            }
        }
    }

    /**
     * NFXRecorder records the order book directory over Glimpse and add orders on the delta group
     * (settings/NFX recorder groups); MainRunner replays them with FeedSource=Manager and builds
     * the book.
     */
    @Test(timeout = 240000)
    public void recordedPacketsReplayToBook() throws Exception {
        try (ServerSocket glimpse = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> serveGlimpse(glimpse));
            server.setDaemon(true);
            server.start();
            Map<String, String> overrides = new HashMap<>();
            overrides.put("FixedDataPortA", String.valueOf(glimpse.getLocalPort()));
            overrides.put("SnapshotPort", String.valueOf(glimpse.getLocalPort()));
            overrides.put("recorderGroupsTimeToShutdown", RecordReplay.at(15));
            try (RecordReplay run = new RecordReplay("NFX", "com.dorrovan.mmm.api.nfx.feedhandler.feed.recorder.NFXRecorder", overrides);
                 LoopbackMulticast exchange = new LoopbackMulticast()) {
                // A multicast datagram sent before the group is joined is not received, so the
                // test waits for the join, then a further second.
                boolean recording = run.recording("group joined", 2);
                assertTrue(run.recorderLog(), recording);
                Thread.sleep(1000);
                // MoldUDP64 packet with sequence number 1 carrying order 21 (bid 15 @ 85.40) and
                // order 22 (ask 25 @ 85.70); the replay is judged by the line for order 22.
                exchange.send("239.255.26.1", 36001, moldPacket(1, addOrder(21, 'B', 8540, 15), addOrder(22, 'S', 8570, 25)));
                // The replay run keeps the other overrides but leaves the shutdown line as the
                // settings file has it.
                overrides.remove("recorderGroupsTimeToShutdown");
                boolean replayed = run.replayLogs(" Change ask orderId 22: null to 25 @ 85.7 ", overrides);
                assertTrue(run.replayLog(), replayed);
            }
        }
    }

    /** MoldUDP64 packet: session, sequence number of the first message, message count, each message after its length. */
    private static byte[] moldPacket(long seqNum, byte[]... messages) {
        // The 1500-byte buffer bounds the packet, and the result is trimmed to the bytes written.
        // The header is a 10-byte session "1" padded with zero bytes, an 8-byte sequence number
        // and a 2-byte count, all big-endian as ByteBuffer writes by default.
        ByteBuffer packet = ByteBuffer.allocate(1500);
        packet.put(chars("1", 10)).putLong(seqNum).putShort((short) messages.length);
        for (byte[] message : messages) {
            packet.putShort((short) message.length).put(message);
        }
        return Arrays.copyOf(packet.array(), packet.position());
    }

    /** Each session: login accepted, the order book directory, a bid and an ask order, end of snapshot. */
    private static void serveGlimpse(ServerSocket serverSocket) {
        try {
            while (true) {
                // Each connection gets its own daemon thread, so a reconnect or a second session
                // from the runner is served too.
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> {
                    try (Socket s = socket) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        // Consumes the 49-byte SoupBinTCP login request (length, type and fields)
                        // without checking it.
                        in.readFully(new byte[49]);
                        OutputStream out = s.getOutputStream();
                        // Login accepted: session "1" right-aligned in 10 space-padded characters,
                        // then sequence number "1" in 20.
                        out.write(packet('A', (String.format("%10s", "1") + String.format("%20s", "1")).getBytes(StandardCharsets.US_ASCII)));
                        out.write(packet('S', directory()));
                        out.write(packet('S', addOrder(11, 'B', 8550, 10)));
                        out.write(packet('S', addOrder(12, 'S', 8560, 20)));
                        out.write(packet('S', "G1".getBytes(StandardCharsets.US_ASCII)));
                        out.flush();
                        // Holds the socket open, discarding input, until the runner closes its
                        // side; returning earlier would end the session.
                        while (in.read() >= 0) {
                            // heartbeats until the runner logs out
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

    /** Order book directory ('R'): a future (financial product 3) with prices in hundredths. */
    private static byte[] directory() {
        // Expiry 40 days ahead keeps the future unexpired on whatever day the test runs.
        LocalDate expiry = LocalDate.now().plusDays(40);
        // The letter is picked by month index. An expiry in March gives index 2, 'H'; a year
        // ending in 7 gives digit 7, so the symbol is "TQH7".
        String symbol = "TQ" + "FGHJKMNQUVXZ".charAt(expiry.getMonthValue() - 1) + expiry.getYear() % 10;
        ByteBuffer body = ByteBuffer.allocate(200);
        body.put((byte) 'R').putInt(0).putInt(ORDER_BOOK_ID).put(chars(symbol, 32)).put(chars("WTI", 32)).put(chars("", 12));
        // Financial product 3 (a future) and a decimals count of 2, which is why a price of 8550
        // reads as 85.5 in the book.
        body.put((byte) 3).put(chars("USD", 3)).putShort((short) 2).putShort((short) 0).putInt(0).putInt(1).putInt(1000).putLong(1);
        body.put((byte) 0).putInt(0).putInt(0).putInt(Integer.parseInt(expiry.format(DateTimeFormatter.BASIC_ISO_DATE)))
                .putShort((short) 0).put((byte) 0);
        return Arrays.copyOf(body.array(), body.position());
    }

    /** Add order ('A') at book position 1. */
    private static byte[] addOrder(long orderId, char side, int price, long quantity) {
        ByteBuffer body = ByteBuffer.allocate(40);
        // Price is an int at two decimals and quantity a long, so addOrder(11, 'B', 8550, 10) is
        // logged as "null to 10 @ 85.5".
        body.put((byte) 'A').putInt(0).putLong(orderId).putInt(ORDER_BOOK_ID).put((byte) side).putInt(1)
                .putLong(quantity).putInt(price).putShort((short) 0).put((byte) 0);
        return Arrays.copyOf(body.array(), body.position());
    }

    private static byte[] chars(String value, int length) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.US_ASCII), length);
    }

    /** SoupBinTCP packet: length (type and payload), type, payload. */
    private static byte[] packet(char type, byte[] payload) {
        // The 2-byte length counts the type byte and payload but not itself; payload "G1" gives
        // length 3 and 5 bytes in all.
        ByteBuffer packet = ByteBuffer.allocate(3 + payload.length);
        packet.putShort((short) (1 + payload.length)).put((byte) type).put(payload);
        return packet.array();
    }
}
