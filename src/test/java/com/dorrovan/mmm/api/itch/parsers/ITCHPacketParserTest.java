/*
 * Checks that ITCHPacketParser reads a packet header and then one length-prefixed message from a
 * stream that returns one byte per read call. Both reads must loop until they have their full byte
 * count.
 */
package com.dorrovan.mmm.api.itch.parsers;

import com.dorrovan.mmm.api.itch.ITCHMessageTypes;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHSecondsMessage;
import com.dorrovan.mmm.api.itch.packets.ITCHPacket;
import com.dorrovan.mmm.api.itch.packets.ITCHPacketHeader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ITCHPacketParserTest {

    @Test
    public void readsAPacketThatArrivesAByteAtATime() throws Exception {
        // 20-byte packet header (session, sequence number 42, one message), then a seconds message
        // with its two-byte length prefix.
        ByteBuffer packet = ByteBuffer.allocate(20 + 2 + 5);
        // 10 session bytes + 8-byte sequence number + 2-byte message count make the 20-byte
        // header.
        packet.put("SESSION001".getBytes(StandardCharsets.US_ASCII)).putLong(42).putShort((short) 1);
        // The length of 5 covers the type byte 'T' and the 4-byte seconds value.
        packet.putShort((short) 5).put((byte) 'T').putInt(3600);
        // a stream socket may hand over the bytes in several reads; here one byte per read
        InputStream stream = new ByteArrayInputStream(packet.array()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Capping len at 1 forces a separate read call for every byte.
                return super.read(b, off, Math.min(len, 1));
            }
        };

        ITCHPacketParser parser = new ITCHPacketParser();
        ITCHPacket itchPacket = new ITCHPacket(new ITCHPacketHeader());
        // readHeader reports success with true, and it must fill seqNum from bytes 10 to 17.
        assertTrue(parser.readHeader(stream, itchPacket));
        assertEquals(42, itchPacket.header.seqNum);
        // An empty map of messages by type is passed in. Type 'T' must come back as an
        // ITCHSecondsMessage holding 3600.
        ITCHMessage message = parser.readNextMessage(stream, new HashMap<ITCHMessageTypes, ITCHMessage>());
        assertEquals(3600, ((ITCHSecondsMessage) message).seconds);
    }
}
