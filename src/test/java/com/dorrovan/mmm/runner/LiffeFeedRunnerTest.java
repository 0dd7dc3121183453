/*
 * Feeds one EURIBOR future to MainRunner over loopback multicast and checks its log for the
 * resulting book, either live or after a recorder has captured the packets and MainRunner replays
 * them. The runner first refreshes over TCP management channels, so a server thread answers those
 * requests before multicast data is read. Each packet is a 16-byte header from header followed
 * either by an 8-byte refresh body or by one FAST message that LoopbackMulticast encodes from the
 * settings templates. update builds the MarketUpdate used by both the incremental and the snapshot
 * stream, so the snapshot differs only by its added ask group.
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.openfast.Message;

import static org.junit.Assert.assertTrue;

/**
 * Liffe feed through MainRunner (settings/Liffe): refresh requests answered on the TCP management
 * channel, then the standing data of a EURIBOR future, a book refresh and market updates on
 * loopback multicast build its book.
 */
public class LiffeFeedRunnerTest {

    /**
     * Shared by the standing data and every update, so all of them refer to the same instrument.
     */
    private static final int SYMBOL_INDEX = 4242;

    /**
     * Fixed data and the snapshot are resent on every pass, so the runner gets them whenever it
     * joins; the test passes once the log shows the snapshot's ask and a bid from the incremental
     * stream.
     */
    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local to
        // this machine.
        try (ServerSocket management = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> serveManagement(management));
            // Daemon, so the endless accept loop cannot keep the test JVM running.
            server.setDaemon(true);
            server.start();
            // One port serves all three management channels because serveManagement answers every
            // request the same way.
            String port = String.valueOf(management.getLocalPort());
            Map<String, String> overrides = new HashMap<>();
            overrides.put("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort()));
            overrides.put("FixedDataManagementPort", port);
            overrides.put("SnapshotManagementPort", port);
            overrides.put("HighLowSnapshotManagementPort", port);
            try (MainRunnerProcess runner = new MainRunnerProcess("Liffe", overrides);
                 LoopbackMulticast exchange = new LoopbackMulticast("settings/Liffe/UTPMD_FAST_Templates_1.3.0.xml")) {
                // An expiry 40 days ahead keeps the future unexpired when the standing data is
                // read.
                String expiry = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(40)));
                Message standingData = exchange.message("OutrightStandingData", "SymbolIndex=" + SYMBOL_INDEX,
                        "ContractType=F", "ProductCode=I  ", "ExpiryDate=" + expiry);
                // Each stream keeps its own packet sequence, bumped once per packet sent on it;
                // the incremental stream uses seq directly.
                int fixedSeq = 0;
                int snapshotSeq = 0;
                boolean snapshotApplied = false;
                for (int seq = 1; seq < 200 && runner.isAlive(); seq++) {
                    // Refresh start (580) and end (581) bracket the standing data; lastSeqNum 0
                    // because this stream has no increments.
                    exchange.send("239.255.24.1", 34001, refresh(++fixedSeq, 104, 580, 0));
                    exchange.send("239.255.24.1", 34001, market(++fixedSeq, 104, exchange.encode(standingData)));
                    exchange.send("239.255.24.1", 34001, refresh(++fixedSeq, 104, 581, 0));
                    exchange.send("239.255.24.5", 34005, market(seq, 4, exchange.encode(update(exchange, seq, 97500, 30 + seq))));
                    // Same bid as the increment just sent, plus an ask group of type 4 at 97510
                    // for 20.
                    Message book = update(exchange, seq, 97500, 30 + seq);
                    LoopbackMulticast.addGroup(book, "UpdateSubMsg", "UpdateType=4", "Price=97510", "Volume=20");
                    // The refresh markers carry seq as lastSeqNum, tying this snapshot to the
                    // increment with series sequence seq.
                    exchange.send("239.255.24.3", 34003, refresh(++snapshotSeq, 4, 580, seq));
                    exchange.send("239.255.24.3", 34003, market(++snapshotSeq, 4, exchange.encode(book)));
                    exchange.send("239.255.24.3", 34003, refresh(++snapshotSeq, 4, 581, seq));
                    String log = runner.logTail();
                    // Sticky flag, since the snapshot's ask line may scroll out of a later log
                    // tail.
                    snapshotApplied |= log.contains(" EURIBOR ") && log.contains(" Assimilate ask layer null: 20 @ 97.51 ");
                    // Expects the previous pass's volume because the latest update may not be
                    // processed yet; for example at seq 5 it looks for a bid of 34.
                    if (snapshotApplied && log.contains("Assimilate bid layer null: " + (30 + seq - 1) + " @ 97.5 ")) {
                        return;
                    }
                    Thread.sleep(300);
                }
                // Reached only when the runner died or 199 passes went by without the book; fails
                // with the log tail as message.
                assertTrue(runner.logTail(), false);
            }
        }
    }

    /**
     * LiffeRecorder records the standing data (refreshed over the management channel) and the
     * market updates (settings/Liffe recorder groups); MainRunner replays them with
     * FeedSource=Manager and builds the book.
     */
    @Test(timeout = 240000)
    public void recordedPacketsReplayToBook() throws Exception {
        // The recorder also refreshes standing data over the management channel, so the same
        // server is needed here.
        try (ServerSocket management = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread server = new Thread(() -> serveManagement(management));
            server.setDaemon(true);
            server.start();
            String port = String.valueOf(management.getLocalPort());
            Map<String, String> overrides = new HashMap<>();
            overrides.put("FixedDataManagementPort", port);
            overrides.put("SnapshotManagementPort", port);
            overrides.put("HighLowSnapshotManagementPort", port);
            // Removed again before replay, so only the recording run gets this setting.
            overrides.put("recorderGroupsTimeToShutdown", RecordReplay.at(15));
            try (RecordReplay run = new RecordReplay("Liffe", "com.dorrovan.mmm.api.liffe.feedhandler.feed.recorder.LiffeRecorder", overrides);
                 LoopbackMulticast exchange = new LoopbackMulticast("settings/Liffe/UTPMD_FAST_Templates_1.3.0.xml")) {
                // Sending before the recorder has joined its groups would lose packets, so a
                // missing join fails with the recorder log.
                boolean recording = run.recording("group joined", 3);
                assertTrue(run.recorderLog(), recording);
                Thread.sleep(1000);
                String expiry = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(40)));
                Message standingData = exchange.message("OutrightStandingData", "SymbolIndex=" + SYMBOL_INDEX,
                        "ContractType=F", "ProductCode=I  ", "ExpiryDate=" + expiry);
                // Sent once here, numbered 1 to 3 on the fixed-data stream.
                exchange.send("239.255.24.1", 34001, refresh(1, 104, 580, 0));
                exchange.send("239.255.24.1", 34001, market(2, 104, exchange.encode(standingData)));
                exchange.send("239.255.24.1", 34001, refresh(3, 104, 581, 0));
                Thread.sleep(200);
                // Five updates, so the last recorded bid volume is 30 + 5 = 35.
                for (int seq = 1; seq <= 5; seq++) {
                    exchange.send("239.255.24.5", 34005, market(seq, 4, exchange.encode(update(exchange, seq, 97500, 30 + seq))));
                    Thread.sleep(100);
                }
                overrides.remove("recorderGroupsTimeToShutdown");
                // 35 is the bid of the fifth update.
                boolean replayed = run.replayLogs("Assimilate bid layer null: 35 @ 97.5 ", overrides);
                assertTrue(run.replayLog(), replayed);
            }
        }
    }

    /** A MarketUpdate with the bid at the given price and volume. */
    private static Message update(LoopbackMulticast exchange, int seq, int price, int volume) {
        Message update = exchange.message("MarketUpdate", "SymbolIndex=" + SYMBOL_INDEX,
                "SeriesSequenceNumber=" + seq, "SourceTime=0");
        // Update type 3 is the bid side this method's comment refers to.
        LoopbackMulticast.addGroup(update, "UpdateSubMsg", "UpdateType=3", "Price=" + price, "Volume=" + volume);
        return update;
    }

    /** Answers every refresh request (36 bytes) with an accepted refresh response for source "Pegasus". */
    private static void serveManagement(ServerSocket serverSocket) {
        // The accept loop ends with an IOException when the test's try-with-resources closes the
        // server socket.
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> {
                    try (Socket s = socket) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        // readFully blocks until all 36 bytes arrive and throws at an early end of
                        // stream, which ends the session.
                        byte[] request = new byte[36];
                        in.readFully(request);
                        // Response length checks out as 2+2+4+4+2+1+1 = 16 header bytes plus
                        // 4+20+1+1+2 = 28, total 44.
                        ByteBuffer response = ByteBuffer.allocate(44);
                        response.putShort((short) 44).putShort((short) 23).putInt(1).putInt(0)
                                .putShort(ByteBuffer.wrap(request).getShort(12)).put((byte) 0).put((byte) 0);
                        // "Pegasus" is zero-padded to 20 bytes; 'A' marks the refresh as accepted.
                        response.putInt(1).put(Arrays.copyOf("Pegasus".getBytes(StandardCharsets.US_ASCII), 20))
                                .put((byte) 'A').put((byte) 0).putShort((short) 0);
                        OutputStream out = s.getOutputStream();
                        out.write(response.array());
                        out.flush();
                        // Keeps the session open, reading and discarding bytes until end of
                        // stream.
                        while (in.read() >= 0) {
                            // until the runner closes the management channel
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

    /** The 16-byte packet header: length, type 799 (market), sequence, time, stream, delivery flag, message count. */
    private static ByteBuffer header(int length, int seq, int streamId, int deliveryFlag, int messages) {
        // The length field counts the header itself, so a packet is 16 bytes plus its body.
        ByteBuffer packet = ByteBuffer.allocate(length);
        packet.putShort((short) length).putShort((short) 799).putInt(seq).putInt(0).putShort((short) streamId)
                .put((byte) deliveryFlag).put((byte) messages);
        return packet;
    }

    /** A refresh start (580) or end (581) packet. */
    private static byte[] refresh(int seq, int streamId, int type, int lastSeqNum) {
        // 24 = 16 header bytes plus an 8-byte body of length, type and lastSeqNum; delivery flag 1
        // and zero messages.
        ByteBuffer packet = header(24, seq, streamId, 1, 0);
        packet.putShort((short) 8).putShort((short) type).putInt(lastSeqNum);
        return packet.array();
    }

    /** A market data packet with one FAST message. */
    private static byte[] market(int seq, int streamId, byte[] message) {
        // Delivery flag 0 and a message count of 1.
        ByteBuffer packet = header(16 + message.length, seq, streamId, 0, 1);
        packet.put(message);
        return packet.array();
    }
}
