/*
 * Feeds a CME MDP3 EURUSD future to MainRunner and checks its log for the book, either live or by
 * recording the packets and replaying them. Messages are written by hand in little-endian SBE: a
 * body goes into a buffer, message prepends the 10-byte message header, and packet prepends a
 * sequence number and a sending time. Each pass sends a definition on the instrument channel, an
 * increment and a snapshot, all keyed by SECURITY_ID.
 */
package com.dorrovan.mmm.runner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * CME MDP3 (SBE) feed through MainRunner (settings/MDP3): a future definition on the instrument
 * channel, book snapshots and incremental refreshes on loopback multicast build the EURUSD
 * future's book.
 */
public class MDP3FeedRunnerTest {

    /**
     * Links the definition, snapshot and increment entries to one instrument.
     */
    private static final int SECURITY_ID = 777;
    /**
     * Maximum values stand for absent optional price and int fields.
     */
    private static final long NULL_PRICE = Long.MAX_VALUE;
    private static final int NULL_INT = Integer.MAX_VALUE;

    @Test(timeout = 120000)
    public void packetsBuildBookWithPrices() throws Exception {
        try (MainRunnerProcess runner = new MainRunnerProcess("MDP3",
                Collections.singletonMap("SocketAcceptPort", String.valueOf(MainRunnerProcess.freePort())));
             LoopbackMulticast exchange = new LoopbackMulticast()) {
            long expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(40);
            boolean snapshotApplied = false;
            // Definition and snapshot packets always carry sequence 1 on their channels; only the
            // increment channel advances.
            for (int seq = 1; seq < 200 && runner.isAlive(); seq++) {
                exchange.send("239.255.22.1", 32001, packet(1, definition(expiry)));
                exchange.send("239.255.22.5", 32005, packet(seq, increment(seq)));
                exchange.send("239.255.22.3", 32003, packet(1, snapshot(seq)));
                String log = runner.logTail();
                // The snapshot's ask of 20 at 11251 × 10^7 is expected in the log as 1.1251.
                snapshotApplied |= log.contains(" EURUSD ") && log.contains(" New ask layer 0: 20 @ 1.1251");
                // Previous pass's volume, as the latest increment may not be processed yet; at seq
                // 5 this is 34.
                if (snapshotApplied && log.contains("Change bid layer 0: " + (30 + seq - 1) + " @ 1.125 ")) {
                    // Besides the expected bid, any "Layer not found" in the log fails the test.
                    assertTrue(runner.logTail(), !log.contains("Layer not found"));
                    return;
                }
                Thread.sleep(300);
            }
            assertTrue(runner.logTail(), false);
        }
    }

    /**
     * MDP3Recorder records the same packets (settings/MDP3 recorder groups); MainRunner replays them
     * with FeedSource=Manager and builds the book from the recorded increments.
     */
    @Test(timeout = 240000)
    public void recordedPacketsReplayToBook() throws Exception {
        try (RecordReplay run = new RecordReplay("MDP3", "com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.recorder.MDP3Recorder");
             LoopbackMulticast exchange = new LoopbackMulticast()) {
            // Fails with the recorder log unless three group joins are seen before sending.
            boolean recording = run.recording("group joined", 3);
            assertTrue(run.recorderLog(), recording);
            long expiry = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(40);
            for (int seq = 1; seq <= 5; seq++) {
                exchange.send("239.255.22.1", 32001, packet(1, definition(expiry)));
                exchange.send("239.255.22.5", 32005, packet(seq, increment(seq)));
                exchange.send("239.255.22.3", 32003, packet(1, snapshot(seq)));
                Thread.sleep(100);
            }
            // 35 = 30 + 5, the bid from the fifth increment.
            boolean replayed = run.replayLogs("Change bid layer 0: 35 @ 1.125 ", new HashMap<String, String>());
            assertTrue(run.replayLog(), replayed);
        }
    }

    /** MDInstrumentDefinitionFuture (27) of EURUSD ("6E") on channel 320, expiring at the given time. */
    private static byte[] definition(long expiryMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(expiryMillis);
        ByteBuffer body = buffer();
        body.putInt(1).putShort((short) 320).put((byte) 0);
        chars(body, "6E", 6);
        chars(body, "6E", 6);
        chars(body, "6EF7", 20);
        body.putInt(SECURITY_ID);
        chars(body, "FFCXSX", 6);
        // Year, then the month made 1-based from Calendar's 0-based value, then two zero bytes.
        body.putShort((short) calendar.get(Calendar.YEAR)).put((byte) (calendar.get(Calendar.MONTH) + 1)).put((byte) 0).put((byte) 0);
        body.putLong(1000L); // DisplayFactor 0.0001
        body.putLong(NULL_PRICE);
        // Group header with block length 9 = one type byte plus an 8-byte time, and a count of 1.
        body.putShort((short) 9).put((byte) 1); // NoEvents
        body.put((byte) 7).putLong(TimeUnit.MILLISECONDS.toNanos(expiryMillis));
        // Block length 4 = 3 characters plus one byte, one entry.
        body.putShort((short) 4).put((byte) 1); // NoMDFeedTypes
        chars(body, "GBX", 3);
        body.put((byte) 10);
        // The fixed block before the groups is 4+2+1+6+6+20+4+6+5+8+8 = 70 bytes.
        return message(27, 70, body);
    }

    /** SnapshotFullRefresh (38): the book as of increment seq, bid 30+seq @ 11250, ask 20 @ 11251. */
    private static byte[] snapshot(int seq) {
        ByteBuffer body = buffer();
        // Fixed block of 4+4+4+4+8+1 = 25 bytes, matching the length passed to message.
        body.putInt(seq).putInt(1).putInt(SECURITY_ID).putInt(seq).putLong(System.nanoTime()).put((byte) 255);
        // Two entries of 8+4+4+1+1 = 18 bytes each; entry type '0' is the bid and '1' the ask.
        body.putShort((short) 18).put((byte) 2);
        body.putLong(11250L * 10000000L).putInt(30 + seq).putInt(NULL_INT).put((byte) 1).put((byte) '0');
        body.putLong(11251L * 10000000L).putInt(20).putInt(NULL_INT).put((byte) 1).put((byte) '1');
        return message(38, 25, body);
    }

    /** MDIncrementalRefreshBook (32): the bid amount changes to 30+seq, end of event. */
    private static byte[] increment(int seq) {
        ByteBuffer body = buffer();
        // Nine fixed bytes, the block length passed to message.
        body.putLong(System.nanoTime()).put((byte) 128);
        // One entry of 8+4+4+4+4+1+1+1 = 27 bytes.
        body.putShort((short) 27).put((byte) 1);
        body.putLong(11250L * 10000000L).putInt(30 + seq).putInt(SECURITY_ID).putInt(seq).putInt(NULL_INT)
                .put((byte) 1).put((byte) 1).put((byte) '0');
        return message(32, 9, body);
    }

    /**
     * 1024 bytes holds each message and packet built here.
     */
    private static ByteBuffer buffer() {
        return ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static void chars(ByteBuffer body, String value, int length) {
        // Text is zero-padded to length; text longer than length makes arraycopy throw.
        byte[] bytes = new byte[length];
        byte[] text = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, bytes, 0, text.length);
        body.put(bytes);
    }

    /** The message header (size, block length, template id, schema id, version 9) and the body. */
    private static byte[] message(int templateId, int blockLength, ByteBuffer body) {
        // Flip so the header can copy just the bytes written to the body.
        body.flip();
        ByteBuffer message = buffer();
        // Five shorts form the 10-byte header, so the size is 10 plus the body.
        message.putShort((short) (10 + body.remaining())).putShort((short) blockLength).putShort((short) templateId)
                .putShort((short) 1).putShort((short) 9).put(body);
        return bytes(message);
    }

    /** The packet header (sequence number, sending time) and one message. */
    private static byte[] packet(int seqNum, byte[] message) {
        ByteBuffer packet = buffer();
        // 4-byte sequence, then the current time converted to nanoseconds.
        packet.putInt(seqNum).putLong(TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())).put(message);
        return bytes(packet);
    }

    private static byte[] bytes(ByteBuffer buffer) {
        // Flip and copy only the written bytes, not the whole 1024-byte buffer.
        buffer.flip();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
