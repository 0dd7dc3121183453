/*
 * Replays recorded ITCH data from channelIS and hands each item to the configured parser. When the
 * parser is an ITCHFixedDataParser, each read returns one length-prefixed TCP response. Otherwise
 * reads alternate between a packet header and the messages it announces, and
 * remainingMessagesInPacket and seqNumForPacketMessages carry that position from call to call.
 * initInner must run before reading so that the packet parser exists.
 */
package com.dorrovan.mmm.api.itch.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.ITCHMessageTypes;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPPacketTypes;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPResponse;
import com.dorrovan.mmm.api.itch.packets.ITCHPacket;
import com.dorrovan.mmm.api.itch.packets.ITCHPacketHeader;
import com.dorrovan.mmm.api.itch.parsers.ITCHFixedDataParser;
import com.dorrovan.mmm.api.itch.parsers.ITCHPacketParser;
import com.dorrovan.mmm.utils.ByteBufferWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class ITCHPlayerFeed extends PlayerFeed
{
    protected final static Logger log = Logger.getLogger(ITCHPlayerFeed.class);

    /**
     * Created in initInner; readNextMsgInner uses it on every non-fixed read, so reading before
     * initInner throws.
     */
    private ITCHPacketParser packetParser;
    /**
     * Messages still to be read from the current packet; zero means the next read expects a packet
     * header.
     */
    private int remainingMessagesInPacket = 0;
    private int seqNumForPacketMessages = 0;

    /**
     * The same instance is passed to every header read and is the object returned for each header.
     */
    final ITCHPacket packet = new ITCHPacket(new ITCHPacketHeader());
    private final Map<ITCHMessageTypes, ITCHMessage> messagesMap = new HashMap<ITCHMessageTypes, ITCHMessage>();
    private FeedType feedType;
    private static final int READ_ATTEMPTS = 5;

    public ITCHPlayerFeed(String feedIPAndPort, Parser parser, FeedType feedType)
    {
        super(feedIPAndPort, parser);
        this.feedType = feedType;
    }

    @Override
    public void initInner()
    {
        packetParser = new ITCHPacketParser();

        // server time is only used for delta feeds
        serverTimeNano &= FeedType.Delta.equals(feedType);

        // The &= can only clear the flag, so server recording times are set up only for Delta
        // feeds whose flag was already on.
        if (serverTimeNano)
        {
            initializeServerRecordingTimes();
        }
    }

    /**
     * Example: a header with seqNum 100 and msgCount 3 is returned first, the next three calls
     * return messages numbered 100, 101 and 102, and the fourth call reads a new header. A failed
     * header read returns null and leaves the count at zero, so the next call tries a header
     * again.
     */
    @Override
    protected Object readNextMsgInner() throws Exception
    {
        if (parser instanceof ITCHFixedDataParser)
        {
            return getFixedDataMessage();
        }

        if (remainingMessagesInPacket == 0)
        {
            readServerTime();

            if (packetParser.readHeader(channelIS, packet))
            {
                seqNumForPacketMessages = (int) packet.header.seqNum;
                remainingMessagesInPacket = packet.header.msgCount;

                return packet;
            }
            return null;
        }
        else
        {
            // The count drops before the read, so a read that returns null still uses up one slot
            // of the packet without advancing the numbering.
            remainingMessagesInPacket--;
            ITCHMessage message = packetParser.readNextMessage(channelIS, messagesMap);

            if (message != null)
            {
                message.sequenceNum = seqNumForPacketMessages;
                seqNumForPacketMessages++;
            }

            return message;
        }
    }

    @Override
    protected int extractSeqNumFromMessage(Object message)
    {
        if (message instanceof ITCHPacket)
        {
            ITCHPacket packet = (ITCHPacket) message;
            // A packet reports its header's number, which is also the number given to its first
            // message.
            return (int) packet.header.seqNum;
        }
        else if (message instanceof ITCHMessage)
        {
            ITCHMessage msg = (ITCHMessage) message;
            return msg.sequenceNum;
        } // else message is SoupTCPResponse

        return lastPacketReceived;
    }

    @Override
    protected long extractNanosSinceMidnight(Object message)
    {
        long time = nanosSinceMidnight;

        if (!useServerTime && (message instanceof ITCHPacket))
        {
            // TODO: get nano seconds for ITCH packet based on nano seconds for individual messages
        }

        return time;
    }

    /**
     * Headers go to setPacket together with the feed address; messages and fixed-data responses go
     * to parse.
     */
    @Override
    public void processMessageInner(Object message, String feedIPAndPort)
    {
        if (message instanceof ITCHPacket)
        {
            ITCHPacket packet = (ITCHPacket) message;
            parser.setPacket(packet, feedIPAndPort);
        }
        else
        {
            parser.parse(message);
        }
    }

    private Object getFixedDataMessage() throws IOException
    {
        ByteBufferWrapper msgHeader = new ByteBufferWrapper(Short.SIZE / Byte.SIZE + 1);

        // size of message header is Short + 1 byte (the type)
        int read = readFromChannel(channelIS, msgHeader.ba, Short.SIZE / Byte.SIZE + 1);

        // A header still short after the retries yields null.
        if (read == (Short.SIZE / Byte.SIZE + 1))
        {
            // The length counts the type byte, so a length of 21 leaves a 20-byte body, while a
            // length of 0 gives -1 and is rejected below.
            short packetLength = (short) (msgHeader.bb.getShort() - 1);
            char messageType = (char) msgHeader.ba[2];
            SoupTCPPacketTypes msgType = SoupTCPPacketTypes.getByType(messageType);

            if (packetLength < 0)
            {
                log.error("Invalid message length " + (packetLength + 1) + " for message type " + messageType);
                return null;
            }

            ByteBufferWrapper msgBody = new ByteBufferWrapper(packetLength);
            msgBody.bb.clear();

            int bodyBytesRead = readFromChannel(channelIS, msgBody.ba, packetLength);

            if (bodyBytesRead == packetLength)
            {
                // An unrecognised type yields a null response, and the body already read is
                // dropped with a null return.
                SoupTCPResponse response = ITCHMessageUtil.getTCPResponseByType(msgType, packetLength);

                if (response != null)
                {
                    response.deSerialize(msgBody.bb);

                    return response;
                }
            }
        }

        return null;
    }

    /**
     * Reads up to bytesToRead bytes from the stream into the buffer. Reading is retried at least
     * READ_ATTEMPTS times, and for as long as nothing has been read, until the requested amount has arrived.
     */
    protected static int readFromChannel(InputStream channel, byte[] buffer, int bytesToRead) throws IOException
    {
        int readBytes = 0;
        int i = 0;

        // A negative read means end of stream and ends the loop, so the count returned can be
        // below bytesToRead. Example: asking for 3 bytes that arrive as 1, 1 and 1 takes three
        // passes and returns 3.
        while ((i < READ_ATTEMPTS || readBytes == 0) && readBytes < bytesToRead)
        {
            int read = channel.read(buffer, readBytes, bytesToRead - readBytes);
            if (read < 0)
            {
                break;
            }
            readBytes += read;

            i++;
        }

        return readBytes;
    }

    @Override
    protected FeedType getFeedType()
    {
        return this.feedType;
    }

    @Override
    public String getName()
    {
        return "NFX";
    }
}
