/*
 * Replays recorded ICE data by turning the byte stream into objects for the parser. With a
 * fixed-data parser, each read returns one response message. Otherwise, reads alternate between a
 * packet header and the messages that header announces: remainingMessagesInPacket tracks the
 * position and seqNumForPacketMessages numbers the messages. Packets go to parser.setPacket and
 * messages to parser.parse, while sequence numbers and times are read back out for the inherited
 * player logic. initInner must run before any read, because it creates the packet parser.
 */
package com.dorrovan.mmm.api.ice.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEFixedDataParser;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.ICEPacketParser;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMulticastMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP.ICEResponse;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.packets.ICEPacket;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.packets.ICEPacketHeader;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ICEPlayerFeed extends PlayerFeed {
    protected static final Logger log = Logger.getLogger(ICEPlayerFeed.class);

    private ICEPacketParser packetParser;
    /**
     * Counts the messages still to read from the current packet; at zero, the next read is a
     * packet header.
     */
    private int remainingMessagesInPacket = 0;
    private int seqNumForPacketMessages = 0;
    /**
     * A single packet object is reused for every header, so a returned packet is overwritten by
     * the next header read.
     */
    final ICEPacket packet = new ICEPacket(new ICEPacketHeader());
    private final Map<ICEMessageTypes, ICEMulticastMessage> messagesMap = new HashMap<>();
    private FeedType feedType;

    private static final int READ_ATTEMPTS = 5;

    public ICEPlayerFeed(final String feedIPAndPort, Parser parser, FeedType feedType) {
        super(feedIPAndPort, parser);
        this.feedType = feedType;
    }

    @Override
    public void initInner() {
        packetParser = new ICEPacketParser();
        // Server time stays on only if it was already on and this is a Delta feed; every other
        // feed type uses the packet send times.
        serverTimeNano &= FeedType.Delta.equals(feedType);
        if (serverTimeNano) {
            initializeServerRecordingTimes();
        }
    }

    @Override
    protected Object readNextMsgInner() throws Exception {

        if (parser instanceof ICEFixedDataParser) {
            return getFixedDataMessage();
        }

        // If the header cannot be read, null is returned and the counter stays at zero, so the
        // next call calls packetDone again and retries the header.
        if (remainingMessagesInPacket == 0) {
            //done reading all messages from packet, close packet
            parser.packetDone();

            readServerTime();

            if (packetParser.readHeader(channelIS, packet)) {
                seqNumForPacketMessages = packet.header.sequenceNum;
                remainingMessagesInPacket = packet.header.numOfMessages;
                return packet;
            } else {
                return null;
            }

        } else {
            // The counter drops even when no message comes back, so a packet announcing 3 messages
            // gets at most 3 message reads. The sequence number advances only for real messages:
            // with header sequence 100, they get 100, 101 and 102.
            remainingMessagesInPacket--;
            final ICEMulticastMessage message = packetParser.readNextMessage(channelIS, messagesMap);
            if (message != null) {
                message.sequenceNum = seqNumForPacketMessages;
                seqNumForPacketMessages++;
            }
            return message;
        }
    }

    @Override
    protected int extractSeqNumFromMessage(Object msgObj) {
        if (msgObj instanceof ICEPacket) {
            ICEPacket packet = (ICEPacket) msgObj;
            return packet.header.sequenceNum;
        } else if (msgObj instanceof ICEMulticastMessage) {
            ICEMulticastMessage msg = (ICEMulticastMessage) msgObj;
            return msg.sequenceNum;
        } else {
            // Any other object, such as a fixed-data response, reuses the last packet sequence
            // received.
            return lastPacketReceived;
        }
    }

    @Override
    protected long extractNanosSinceMidnight(Object msgObj) {
        long time = nanosSinceMidnight;

        // Only packets carry a send time, in epoch milliseconds: 1,500 ms becomes 1,500,000,000 ns
        // before the midnight conversion. Messages, and reads in server-time mode, keep the
        // current nanosSinceMidnight.
        if (!useServerTime && msgObj instanceof ICEPacket) {
            ICEPacket packet = (ICEPacket) msgObj;
            final long millis = packet.header.sendTime;
            final long nanosSince1970 = TimeUnit.MILLISECONDS.toNanos(millis);
            time = convertNanosSince1970ToNanosSinceMidnight(nanosSince1970);
        }

        return time;
    }

    @Override
    public void processMessageInner(Object msgObj, String feedIPAndPort) {
        if (msgObj instanceof ICEPacket) {
            ICEPacket packet = (ICEPacket) msgObj;
            parser.setPacket(packet, feedIPAndPort);
        } else {
            parser.parse(msgObj);
        }
    }

    //reads a 3 byte header (type, body length) and the body of a response message
    private Object getFixedDataMessage() throws IOException {
        final ByteBufferWrapper msgHeader = new ByteBufferWrapper(3);
        int read = readFromChannel(channelIS, msgHeader.ba, 3);

        // A header still short after the retries yields null.
        if (read == 3) {
            // Byte 0 holds the message type, and bytes 1–2 hold the body length, read as a short
            // through the wrapper's buffer.
            char messageType = (char) msgHeader.ba[0];
            ICEMessageTypes msgType = ICEMessageTypes.getByType(messageType);
            short bodyLength = msgHeader.bb.getShort(1);
            if (bodyLength <= 30_000) {
                final ByteBufferWrapper msgBody = new ByteBufferWrapper(bodyLength);
                msgBody.bb.clear();
                final int bodyBytesRead = readFromChannel(channelIS, msgBody.ba, bodyLength);
                // A short body read, or a type with no matching response class, yields null
                // instead of a partly filled response.
                if (bodyBytesRead == bodyLength) {
                    final ICEResponse response = ICEMessageUtil.getResponseByType(msgType, bodyLength);
                    if (response != null) {
                        response.deSerialize(msgBody.bb);
                        return response;
                    }
                }
            }
        }
        return null;
    }


    //reads repeatedly until bytesToRead bytes were read, at most READ_ATTEMPTS times unless nothing was read yet
    protected static int readFromChannel(InputStream channel, byte[] buffer, int bytesToRead) throws IOException {
        int readBytes = 0;
        int i = 0;

        // Stops after READ_ATTEMPTS reads once some bytes have arrived, keeps reading without
        // limit while nothing has arrived, and stops at end of stream. For example, asking for 3
        // bytes and getting 1, 1, 0, 0, 0 returns 2.
        while ((i < READ_ATTEMPTS || readBytes == 0) && readBytes < bytesToRead) {
            int readRes = channel.read(buffer, readBytes, bytesToRead - readBytes);
            if (readRes < 0) {
                break;
            }
            readBytes += readRes;
            i++;
        }

        return readBytes;
    }

    @Override
    protected FeedType getFeedType() {
        return feedType;
    }

    @Override
    public String getName() {
        return "ICE";
    }
}
