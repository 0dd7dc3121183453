/*
 * Drives the runner against a synthetic exchange. A daemon thread on a loopback TCP socket serves
 * the fixed data session: login, one future definition, then an empty strategy answer. The tests
 * then push binary packets to two loopback multicast groups, one carrying type 's' price level
 * messages and the other a snapshot followed by type 'm' price level messages. All builders share
 * one byte layout: message() frames a type byte and a short length, packet() prepends a 16-byte
 * header, and written() trims a scratch ByteBuffer to what was put into it. Each test passes by
 * polling the runner's log for a book line.
 */
package com.dorrovan.mmm.runner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * ICE feed through MainRunner (settings/ICE): the product definition of a FTSE future ("Z") over
 * TCP, then a book snapshot and price level changes on loopback multicast build its book.
 */
public class ICEFeedRunnerTest {

    /**
     * The same market id is written into the definition, the snapshot and every price level
     * message built here.
     */
    private static final int MARKET_ID = 5001;
    private static final short MARKET_TYPE = 215;

    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        try (ServerSocket fixedData = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> serveFixedData(fixedData));
            server.setDaemon(true);
            server.start();
            Map<String, String> overrides = new HashMap<>();
            overrides.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            overrides.put("FixedDataPortA", String.valueOf(fixedData.getLocalPort()));
            try (MainRunnerProcess runner = new MainRunnerProcess("ICE", overrides);
                 LoopbackMulticast exchange = new LoopbackMulticast()) {
                boolean snapshotApplied = false;
                // At most 199 rounds with a 300 ms pause each, about a minute of sending. The loop
                // also stops as soon as the runner process has died, which ends in the failing
                // assertion below.
                for (int seq = 1; seq < 200 && runner.isAlive(); seq++) {
                    // Prices are in hundredths, so 751250 is 7512.5. The quantity 30 + seq differs
                    // every round, which lets the log line below be matched to a specific round.
                    exchange.send("239.255.23.2", 33002, packet(seq, priceLevel('s', '1', 751250, 30 + seq)));
                    // The snapshot packet always carries packet sequence 1, while the snapshot
                    // inside it reports seq as the last message sequence.
                    exchange.send("239.255.23.1", 33001, packet(1, snapshot(seq),
                            priceLevel('m', '1', 751250, 30 + seq), priceLevel('m', '2', 751300, 20)));
                    String log = runner.logTail();
                    // Once the ask line "20 @ 7513.0" (751300 hundredths) has been seen in any
                    // round, the flag stays true through the |=.
                    snapshotApplied |= log.contains(" FTSE ") && log.contains(" New ask layer 0: 20 @ 7513.0");
                    // The expected quantity is the previous round's: at seq 5 it looks for 34, the
                    // quantity sent at seq 4.
                    if (snapshotApplied && log.contains("Change bid layer 0: " + (30 + seq - 1) + " @ 7512.5 ")) {
                        assertTrue(runner.logTail(), !log.contains("Layer not found"));
                        return;
                    }
                    Thread.sleep(300);
                }
                // Reached only when the rounds ran out or the runner died without the expected
                // lines.
                assertTrue(runner.logTail(), false);
            }
        }
    }

    /**
     * ICERecorder records the fixed data from the TCP server and the same multicast packets
     * (settings/ICE recorder groups); MainRunner replays them with FeedSource=Manager and builds
     * the book.
     */
    @Test(timeout = 240000)
    public void recordedPacketsReplayToBook() throws Exception {
        try (ServerSocket fixedData = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> serveFixedData(fixedData));
            server.setDaemon(true);
            server.start();
            Map<String, String> overrides = new HashMap<>();
            overrides.put("FixedDataPortA", String.valueOf(fixedData.getLocalPort()));
            // The recorder gets a shutdown time so that it ends by itself. The key is removed
            // again before the replay starts.
            overrides.put("recorderGroupsTimeToShutdown", RecordReplay.at(15));
            try (RecordReplay run = new RecordReplay("ICE", "com.dorrovan.mmm.api.ice.feedhandler.feed.recorder.ICERecorder", overrides);
                 LoopbackMulticast exchange = new LoopbackMulticast()) {
                // Packets are sent only after "group joined" has been logged twice, matching the
                // two groups used below; multicast datagrams sent before a join are not delivered
                // to the joining socket.
                boolean recording = run.recording("group joined", 2);
                assertTrue(run.recorderLog(), recording);
                Thread.sleep(1000);
                // Five rounds; the last bid quantity is 30 + 5 = 35, which is the line the replay
                // must log.
                for (int seq = 1; seq <= 5; seq++) {
                    exchange.send("239.255.23.2", 33002, packet(seq, priceLevel('s', '1', 751250, 30 + seq)));
                    exchange.send("239.255.23.1", 33001, packet(1, snapshot(seq),
                            priceLevel('m', '1', 751250, 30 + seq), priceLevel('m', '2', 751300, 20)));
                    Thread.sleep(100);
                }
                overrides.remove("recorderGroupsTimeToShutdown");
                boolean replayed = run.replayLogs("Change bid layer 0: 35 @ 7512.5 ", overrides);
                assertTrue(run.replayLog(), replayed);
            }
        }
    }

    /** The futures definition's 3-byte header arrives in two TCP reads; the fixed data session still completes. */
    @Test(timeout = 120000)
    public void fixedDataCompletesWhenHeaderArrivesSplit() throws Exception {
        try (ServerSocket fixedData = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The split variant sends the definition's first byte and the rest in two writes, half
            // a second apart.
            Thread server = new Thread(() -> serveFixedData(fixedData, true));
            server.setDaemon(true);
            server.start();
            Map<String, String> overrides = new HashMap<>();
            overrides.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            overrides.put("FixedDataPortA", String.valueOf(fixedData.getLocalPort()));
            try (MainRunnerProcess runner = new MainRunnerProcess("ICE", overrides)) {
                // Up to 200 polls at 300 ms intervals, stopping early if the runner dies.
                for (int i = 0; i < 200 && runner.isAlive(); i++) {
                    if (runner.logTail().contains("Done collecting fixed data")) {
                        return;
                    }
                    Thread.sleep(300);
                }
                assertTrue(runner.logTail(), false);
            }
        }
    }

    private static void serveFixedData(ServerSocket serverSocket) {
        serveFixedData(serverSocket, false);
    }

    /** Answers the login, then the futures definition request with one market and the strategy request with none. */
    private static void serveFixedData(ServerSocket serverSocket, boolean splitHeader) {
        // One connection only. The single read drops the login request, up to 1024 bytes, without
        // parsing it.
        try (Socket socket = serverSocket.accept()) {
            InputStream in = socket.getInputStream();
            in.read(new byte[1024]);
            OutputStream out = socket.getOutputStream();
            // A 425-byte login body: int 1, the status character '0', and zero bytes after that.
            ByteBuffer login = ByteBuffer.allocate(425);
            login.putInt(1).put((byte) '0');
            out.write(message('A', login.array()));
            byte[] definition = message('B', futureDefinition());
            // The earlier login is flushed first. Then only the first of the definition's three
            // header bytes is sent, and after a pause the rest; the 500 ms pauses make the runner
            // very likely to see the header in separate reads.
            if (splitHeader) {
                out.flush();
                Thread.sleep(500);
                out.write(definition, 0, 1);
                out.flush();
                Thread.sleep(500);
                out.write(definition, 1, definition.length - 1);
            } else {
                out.write(definition);
            }
            // A 105-byte body: int 3, status '0', the text, then zero padding.
            ByteBuffer noStrategies = ByteBuffer.allocate(105);
            noStrategies.putInt(3).put((byte) '0').put("No UDS markets".getBytes(StandardCharsets.US_ASCII));
            out.write(message('S', noStrategies.array()));
            out.flush();
            // Reading until EOF holds the session open for as long as the runner keeps its end
            // open; any exception ends the thread quietly.
            while (in.read(new byte[1024]) >= 0) {
                // holds the session open until the runner goes away
            }
        } catch (Exception closed) {
            // the test is over
        }
    }

    /** FutureDefinitionResponse: market 5001, contract "Z   ...!" (FTSE), tradable, prices in hundredths. */
    private static byte[] futureDefinition() {
        // Expiry is 40 days ahead. If that lands before the 10th it moves 10 more days, so the day
        // of month is always 10 or later: the 3rd becomes the 13th.
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DAY_OF_YEAR, 40);
        if (expiry.get(Calendar.DAY_OF_MONTH) < 10) {
            expiry.add(Calendar.DAY_OF_YEAR, 10);
        }
        // A 1000-byte scratch buffer; written() returns only the bytes actually put.
        ByteBuffer body = ByteBuffer.allocate(1000);
        body.putInt(2).putShort(MARKET_TYPE).putShort((short) 1).putInt(MARKET_ID);
        chars(body, "Z   FMZ0027!", 35);
        body.put((byte) 'O').put((byte) '2').putInt(50).putInt(1).putInt(1);
        chars(body, "FTSE 100 Index Future", 120);
        // Calendar months count from 0, hence the + 1.
        body.putShort((short) expiry.get(Calendar.YEAR)).putShort((short) (expiry.get(Calendar.MONTH) + 1))
                .putShort((short) expiry.get(Calendar.DAY_OF_MONTH));
        body.put((byte) 'N').put((byte) 'N').putInt(0).putInt(0).put((byte) 'N').put((byte) ' ');
        body.putLong(0).putLong(0).put((byte) '2').putInt(1).putInt(1);
        chars(body, "GBP", 20);
        body.putLong(0).putLong(0).putInt(0).put((byte) '0').putLong(0).putLong(0).putInt(0).put((byte) '0');
        body.putLong(0).put((byte) 'N');
        chars(body, "", 15);
        body.put((byte) 'N').putShort((short) 0).putShort((short) 0).putShort((short) 0).putLong(0).putLong(0);
        body.putShort((short) 0);
        chars(body, "FTSE", 62);
        body.putShort((short) 0);
        chars(body, "", 80);
        body.putShort((short) 0);
        chars(body, "", 39);
        body.put((byte) ' ').put((byte) 'N').put((byte) 'Y').put((byte) '2').putInt(0).put((byte) '0').putShort((short) 0);
        body.put((byte) 'N').put((byte) ' ').put((byte) '0').putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(0);
        return written(body);
    }

    /** MarketSnapshot: 2 book entries follow, the last message sequence is seq. */
    private static byte[] snapshot(int seq) {
        ByteBuffer body = ByteBuffer.allocate(200);
        body.putInt(MARKET_ID).putShort(MARKET_TYPE).put((byte) 'O').putInt(0);
        body.putInt(0).putInt(0).putInt(0).putInt(0).putLong(0).putLong(0);
        // The putInt(2) is the entry count, matching the two 'm' price level messages the tests
        // place after the snapshot in the same packet.
        body.putLong(0).putLong(0).putLong(0).putInt(2).putLong(0).putInt(0).putLong(0).putLong(0);
        body.putInt(seq).putShort((short) 0).put(new byte[10]).put((byte) 'N').putLong(0);
        return message('C', written(body));
    }

    /** A price level message of the given type at level 1 of a side ('1' bid, '2' ask). */
    private static byte[] priceLevel(char type, char side, long price, int quantity) {
        // 26 of the 30 bytes are used: id 4, side 1, level 1, price 8, quantity 4, then 2, 4 and
        // 2.
        ByteBuffer body = ByteBuffer.allocate(30);
        body.putInt(MARKET_ID).put((byte) side).put((byte) 1).putLong(price).putInt(quantity).putShort((short) 1)
                .putInt(0).putShort((short) 0);
        return message(type, written(body));
    }

    /**
     * Pads the text with zero bytes to exactly length bytes; an empty value writes length zeros.
     * Text longer than length makes arraycopy throw IndexOutOfBoundsException.
     */
    private static void chars(ByteBuffer body, String value, int length) {
        byte[] bytes = new byte[length];
        byte[] text = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, bytes, 0, text.length);
        body.put(bytes);
    }

    /** Type, body length and body. */
    private static byte[] message(char type, byte[] body) {
        // A 3-byte header of the type byte and the big-endian short body length, followed by the
        // body.
        ByteBuffer message = ByteBuffer.allocate(3 + body.length);
        message.put((byte) type).putShort((short) body.length).put(body);
        return message.array();
    }

    /** The bytes written so far. */
    private static byte[] written(ByteBuffer body) {
        // Copies position() bytes from the start of the backing array.
        return Arrays.copyOf(body.array(), body.position());
    }

    /** Packet header (session, sequence number, message count, send time) and the messages. */
    private static byte[] packet(int seqNum, byte[]... messages) {
        // 16 header bytes: short session 2, int sequence 4, short message count 2, long send time
        // 8.
        int length = 16;
        for (byte[] message : messages) {
            length += message.length;
        }
        ByteBuffer packet = ByteBuffer.allocate(length);
        packet.putShort((short) 1).putInt(seqNum).putShort((short) messages.length).putLong(System.currentTimeMillis());
        for (byte[] message : messages) {
            packet.put(message);
        }
        return packet.array();
    }
}
