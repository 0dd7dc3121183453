/*
 * Splits MDP3 packets into messages and decodes each SBE body, all in the single buffer owned by
 * SBEBinaryFixMessageDecoder. readPacket takes a datagram from the multicast socket, and
 * readPacketHeader takes a length-prefixed packet from a stream. Each fills the buffer, decodes
 * the 12-byte packet header and sets bufferPosition to the first message. read is then called once
 * per message and advances bufferPosition by the declared message size. It stops when it returns
 * null or finishedPacketProcess becomes true. The message header object is reused and overwritten
 * by every call.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.parsers.SBEBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.binaryfix.schema.SBEDictionary;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3MessageHeader;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3Packet;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3PacketHeader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

public class MDP3BinaryFixMessageDecoder {
    private Logger log = Logger.getLogger(MDP3BinaryFixMessageDecoder.class);
    private final static boolean isVerbose = GlobalProperties.getInstance().fixFeedHandlerIsVerbose();

    private final SBEBinaryFixMessageDecoder decoder;
    private FieldFactory ff;
    private MulticastSocket socket;
    /**
     * Offset of the next message in the buffer. Every new packet resets it to 12, just past the
     * packet header.
     */
    private int bufferPosition = 0;

    /**
     * Set true when the last message ends exactly at the limit, or when a size or length check
     * fails.
     */
    public boolean finishedPacketProcess = false;

    private MDP3MessageHeader messageHeader = new MDP3MessageHeader();

    public MDP3BinaryFixMessageDecoder(SBEDictionary dictionary, MulticastSocket socket) {
        // With no byte order given, decoding uses little-endian.
        this(dictionary, socket, ByteOrder.LITTLE_ENDIAN);
    }

    public MDP3BinaryFixMessageDecoder(SBEDictionary dictionary, MulticastSocket socket, ByteOrder order) {
        this.decoder = new SBEBinaryFixMessageDecoder(dictionary, order);
        this.socket = socket;
        this.ff = new FieldFactory(dictionary);
    }



    public Group read() throws IOException {
        final ByteBuffer buffer = decoder.getBuffer();
        int headerLength = MDP3MessageHeader.LENGTH;

        // read restores the position from bufferPosition, so each call starts at the next message
        // wherever the previous decode left the buffer.
        buffer.position(bufferPosition);

        if (!decodeHeader(headerLength))
            return null;

        // A size smaller than the header, or one that runs past the received bytes, ends the
        // packet. For example, at position 12 a size of 50 with a limit of 40 is rejected.
        if (messageHeader.msgSize < headerLength || bufferPosition + messageHeader.msgSize > buffer.limit()) {
            log.error("Couldn't parse message, invalid message size " + messageHeader.msgSize + " at position " + bufferPosition + " of " + buffer.limit());
            finishedPacketProcess = true;
            return null;
        }

        Group body = decoder.decode(messageHeader, headerLength);

        // Advance to the next message in the packet by the size the header declares
        bufferPosition += messageHeader.msgSize;
        // For example, a 100-byte packet holding messages of 40 and 48 bytes finishes after the
        // second, because 12 + 40 + 48 = 100.
        finishedPacketProcess = bufferPosition == buffer.limit();

        return body;
    }

    /**
     * Returns false and ends the packet if fewer than headerLength bytes remain. On success the
     * position ends exactly headerLength bytes past where it started.
     */
    public boolean decodeHeader(int headerLength) {
        final ByteBuffer buffer = decoder.getBuffer();

        // Moving to the limit drops the rest of the packet once the header is short.
        if (buffer.remaining() < headerLength) {
            log.error("Couldn't parse message header, not enough bytes read (" + buffer.remaining() + " instead of " + headerLength + ")");
            buffer.position(buffer.limit());
            finishedPacketProcess = true;
            return false;
        }

        int headerEnd = buffer.position() + headerLength;
        messageHeader.deSerialize(buffer);
        buffer.position(headerEnd);
        return true;
    }

    /**
     * Returns false without reading once the socket is closed. Otherwise it blocks until a
     * datagram arrives and fills the caller's packet header in place.
     */
    public boolean readPacket(MDP3Packet mdp3Packet) throws IOException {
        final ByteBuffer buffer = decoder.getBuffer();
        int headerLength = MDP3PacketHeader.LENGTH;

        if (socket.isClosed())
            return false;

        buffer.clear();
        // The datagram is received straight into the buffer's backing array, so the buffer must be
        // array-backed.
        DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
        socket.receive(packet);

        // receive writes into the array without moving the buffer's position, so the limit comes
        // from the datagram's length.
        buffer.flip();
        buffer.limit(packet.getLength());
        bufferPosition = headerLength;

        int headerEnd = buffer.position() + headerLength;
        mdp3Packet.header.deSerialize(buffer);
        buffer.position(headerEnd);

        return true;
    }

    // Reads a length-prefixed packet from the stream and decodes its header
    public Object readPacketHeader(InputStream channelIS) throws IOException {
        final ByteBuffer packetSize = ByteBuffer.allocate(4);
        int bytesRead = readUpTo(channelIS, packetSize.array(), 4);

        // A short length prefix, which means the stream ended, returns null.
        if(bytesRead != 4)
            return null;


        final ByteBuffer buffer = decoder.getBuffer();
        buffer.clear();
        int headerLength = MDP3PacketHeader.LENGTH;

        // packetSize is a fresh ByteBuffer, so the prefix is read big-endian whatever byte order
        // the decoder uses.
        int size = packetSize.getInt();
        // A size below the header length or above the buffer's capacity returns null instead of
        // reading.
        if (size < headerLength || size > buffer.capacity())
            return null;

        // A single read can return fewer than size bytes, so reading goes on until size bytes
        // arrive or the stream ends; the limit is set to what actually arrived.
        int read = readUpTo(channelIS, buffer.array(), size);
        // A packet cut off before its header ends returns null.
        if (read < headerLength)
            return null;

        buffer.flip();
        buffer.limit(read);
        bufferPosition = headerLength;

        MDP3PacketHeader result = new MDP3PacketHeader();

        int headerEnd = buffer.position() + headerLength;
        result.deSerialize(buffer);
        buffer.position(headerEnd);

        // Unlike readPacket, this returns a new packet object instead of filling one from the
        // caller.
        return new MDP3Packet(result);
    }

    /**
     * Blocks until len bytes arrive or read returns -1, and returns the number of bytes stored,
     * which can be less than len.
     */
    private static int readUpTo(InputStream in, byte[] b, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(b, total, len - total);
            if (n < 0)
                break;
            total += n;
        }
        return total;
    }
}
