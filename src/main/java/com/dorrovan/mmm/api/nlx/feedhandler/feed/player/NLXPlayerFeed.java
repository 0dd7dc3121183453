/*
 * Replays one recorded NLX feed, turning its byte stream into objects for the parser. For
 * fixed-data parsers each read yields one SoupBinTCP response; otherwise reads alternate between a
 * packet header and the messages it announces, with counters tracking how many remain and which
 * sequence number comes next. processMessageInner hands packets to parser.setPacket and everything
 * else to parser.parse. initInner must run before the first non-fixed-data read because it creates
 * the packet parser.
 */
package com.dorrovan.mmm.api.nlx.feedhandler.feed.player;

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

@SuppressWarnings("javadoc")
public class NLXPlayerFeed extends PlayerFeed {

	protected static final Logger log = Logger.getLogger(NLXPlayerFeed.class);

	private ITCHPacketParser packetParser;
	private int remainingMessagesInPacket = 0;
	private int seqNumForPacketMessages = 0;
	/**
	 * One packet instance is reused, so each header read overwrites the packet returned before.
	 */
	final ITCHPacket packet = new ITCHPacket(new ITCHPacketHeader());
	/**
	 * Passed to every readNextMessage call and kept for the feed's whole life.
	 */
	private final Map<ITCHMessageTypes, ITCHMessage> messagesMap = new HashMap<ITCHMessageTypes, ITCHMessage>();
	private FeedType feedType;
	private static final int READ_ATTEMPTS = 5;

	public NLXPlayerFeed(String feedIPAndPort, Parser parser, FeedType feedType) {
		super(feedIPAndPort, parser);
		this.feedType = feedType;
	}

	@Override
	public void initInner() {
		packetParser = new ITCHPacketParser();
	}

	protected Object readNextMsgInner() throws Exception {
		if (parser instanceof ITCHFixedDataParser) {
			return getFixedDataMessage();
		} else {
			// Example: a header with seqNum 100 and msgCount 3 returns the packet, then the next
			// three calls return messages numbered 100, 101 and 102. The packet is returned even
			// when the header read fails, leaving the counters unchanged.
			if (remainingMessagesInPacket == 0) {
				readServerTime();
				if (packetParser.readHeader(channelIS, packet)) {
					seqNumForPacketMessages = (int) packet.header.seqNum;
					remainingMessagesInPacket = packet.header.msgCount;
				}

				return packet;
			} else {
				// Decremented before reading, so a null message still uses up one slot of the
				// packet's count.
				remainingMessagesInPacket--;
				ITCHMessage message = packetParser.readNextMessage(channelIS, messagesMap);
				if (message != null) {
					message.sequenceNum = seqNumForPacketMessages;
					seqNumForPacketMessages++;
				}

				return message;
			}
		}
	}

	protected int extractSeqNumFromMessage(Object message) {
		if (message instanceof ITCHPacket) {
			ITCHPacket packet = (ITCHPacket) message;
			return (int) packet.header.seqNum;
		} else if (message instanceof ITCHMessage) {
			ITCHMessage msg = (ITCHMessage) message;
			return msg.sequenceNum;
		}
		// Anything else, such as fixed-data responses or null, reuses the last received packet
		// number.
		return lastPacketReceived;
	}

	@SuppressWarnings("unused")
	protected long extractNanosSinceMidnight(Object message) {
		long time = nanosSinceMidnight;
		if (!useServerTime && message instanceof ITCHPacket) {
		}

		return time;
	}

	public void processMessageInner(Object message, String feedIPAndPort) {
		if (message instanceof ITCHPacket) {
			ITCHPacket packet = (ITCHPacket) message;
			parser.setPacket(packet, feedIPAndPort);
		} else {
			parser.parse(message);
		}
	}

	private Object getFixedDataMessage() throws IOException {
		ByteBufferWrapper msgHeader = new ByteBufferWrapper(3);
		int read = readFromChannel(channelIS, msgHeader.ba, 3);
		if (read == 3) {
			// The two-byte length counts the type byte too, so a length of 10 means a 9-byte body
			// follows the 3-byte header.
			short packetLength = (short) (msgHeader.bb.getShort() - 1);
			char messageType = (char) msgHeader.ba[2];
			SoupTCPPacketTypes msgType = SoupTCPPacketTypes.getByType(messageType);
			ByteBufferWrapper msgBody = new ByteBufferWrapper(packetLength);
			msgBody.bb.clear();
			int bodyBytesRead = readFromChannel(channelIS, msgBody.ba, packetLength);
			if (bodyBytesRead == packetLength) {
				SoupTCPResponse resp = ITCHMessageUtil.getTCPResponseByType(msgType, packetLength);
				if (resp != null) {
					resp.deSerialize(msgBody.bb);
					return resp;
				}
			}
		}
		// Reached on a short header or body read, or when no response class matches the type.
		return null;
	}

	/**
	 * Either reads requested number of bytes from the channel or the maximum number of read attempts
	 * given by <code>READ_ATTEMPTS</code>
	 * @param channel
	 * @param buffer
	 * @param bytesToRead
	 * @return number of bytes read
	 * @throws IOException
	 */
	protected static int readFromChannel(InputStream channel, byte[] buffer, int bytesToRead)
	throws IOException {
		int readBytes = 0;
		// Stops once bytesToRead bytes are in (capped at the buffer length) or at end of stream;
		// after five counted reads it keeps going while nothing has arrived. Example: reads of 2
		// and 1 for 3 requested bytes return 3 after two calls.
		for (int i = 0; i < READ_ATTEMPTS || readBytes == 0;) {
			if (readBytes >= bytesToRead) {
				break;
			}
			// continue filling the buffer after the bytes already read
			int read = channel.read(buffer, readBytes, Math.min(bytesToRead, buffer.length) - readBytes);
			if (read < 0) {
				break;
			}
			readBytes += read;
			i++;
		}
		return readBytes;

	}

	@Override
	protected FeedType getFeedType() {
		return feedType;
	}

	public String getName() {
		return "NLX";
	}

}
