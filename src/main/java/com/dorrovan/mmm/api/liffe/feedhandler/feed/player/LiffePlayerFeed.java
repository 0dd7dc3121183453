/*
 * Replays one recorded Liffe channel. Each read returns either a whole packet decoded by
 * LiffePacketParser or one FAST message from the current packet body. remainingMessagesInPacket
 * links the two: readNextMsgInner reads a new packet only when it is zero. processMessageInner
 * sets it from a market packet header and then drains it between parser.setPacket and
 * parser.packetDone. Timestamps come from the packet send time unless server time is in use.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeMarketPacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeSnapshotType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers.LiffePacketParser;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTemplatesProvider;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTimeUtils;
import com.dorrovan.mmm.utils.ByteBufferInputStream;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;

public class LiffePlayerFeed extends PlayerFeed {
	protected final static Logger log = Logger.getLogger(LiffePlayerFeed.class);

	protected final LiffeTemplatesProvider templatesProvider;
	public MessageInputStream mis = null;
	protected LiffePacketParser packetParser;
	/**
	 * Zero means the next read starts a new packet; a positive value counts messages still to read
	 * from the current one.
	 */
	protected int remainingMessagesInPacket = 0;
	
	private FeedType feedType;

	public LiffePlayerFeed(String feedIPAndPort, Parser parser, LiffeTemplatesProvider templatesProvider, FeedType feedType) {
		super(feedIPAndPort, parser);
		this.templatesProvider = templatesProvider;
		this.packetParser = new LiffePacketParser();
		
		this.feedType = feedType;
	}

	@Override
	public void initInner() {
		// Built once over the market parser's body buffer, so message reads see the bytes the
		// packet parser places there.
		mis = new MessageInputStream(new ByteBufferInputStream(packetParser.getMarketParser().body));
		
		if (null != templatesProvider){
			for (final MessageTemplate template : templatesProvider.templates) {
				// Templates without an id are skipped and cannot be decoded.
				if (template.getId() != null) {
					final Integer templateId = new Integer(template.getId());

					mis.registerTemplate(templateId, template);
				}
			}
		}
		
		// Server-time stamping is kept only for Delta feeds; for example, a FixedData feed that
		// starts with it set ends with it cleared.
		serverTimeNano &= FeedType.Delta.equals(feedType);
		
		if (serverTimeNano)
			initializeServerRecordingTimes();
	}

	@Override
	protected Object readNextMsgInner() throws Exception {
		if (0 == remainingMessagesInPacket) {
			// FixedData recordings skip the server-time read before each packet.
			if (!feedType.equals(FeedType.FixedData))
				readServerTime();
			
			// Clears the FAST decoding context so the new packet's messages do not depend on the
			// previous packet.
			mis.reset();
			return packetParser.read(channelIS);
		} else {
			remainingMessagesInPacket--;
			return mis.readMessage();
		}
	}

	@Override
	protected int extractSeqNumFromMessage(Object msgObj) {
		if (msgObj instanceof LiffePacket) {
			final LiffePacket packet = (LiffePacket) msgObj;

			return packet.header.sequenceNum;
		} else {
			// Individual messages carry no sequence number, so they report the last packet's
			// number.
			return lastPacketReceived;
		}
	}
	 
	@Override
	protected long extractNanosSinceMidnight(Object msgObj) {
		// Defaults to nanosSinceMidnight; it is replaced by the packet's converted send time only
		// when server time is off and the object is a packet.
		long time = nanosSinceMidnight;

		if (!useServerTime && msgObj instanceof LiffePacket) {
			final LiffePacket packet = (LiffePacket) msgObj;
			final long millis = LiffeTimeUtils.convertToMillis(packet.header.sendTime);
			
			time = convertNanosSince1970ToNanosSinceMidnight(TimeUnit.MILLISECONDS.toNanos(millis));
		}
		return time;
	}

	@Override
	public void processMessageInner(Object msgObj, String feedIPAndPort) {
		if (message instanceof LiffePacket) {
			LiffePacket packet = (LiffePacket) message;

			if (packet instanceof LiffeMarketPacket) {
				LiffeMarketPacket marketPacket = (LiffeMarketPacket) packet;

				// Refresh start and end packets leave the count unchanged, which after a fully
				// drained packet is zero, so no messages are read for them.
				if (!LiffeSnapshotType.refresh_start.equals(marketPacket.type)
						&& !LiffeSnapshotType.refresh_end.equals(marketPacket.type)) {

					remainingMessagesInPacket = marketPacket.header.numOfMessages;

					// A negative count is logged and clamped, e.g. -3 becomes 0 and the loop reads
					// nothing.
					if (remainingMessagesInPacket < 0) {
						log.info("!!!remainingMessagesInPacket=" + remainingMessagesInPacket + ", ipAndPort=" + feedIPAndPort + ", " + marketPacket.header);
						remainingMessagesInPacket = 0;
					}
				}

				parser.setPacket(marketPacket, this.feedIPAndPort);

				try {
					while (remainingMessagesInPacket > 0) {
						message = readNextMsgInner();

						if (message == null) {
							// A null read means the recording has ended; clearing open stops the
							// feed.
							open = false;

							log.info("Reached the end of the " + getName() + " inputStream");
							break;
						} else {
							parser.parse(message);
						}
					}

					// Reached after a normal drain or a null-triggered break, but not after an
					// exception.
					parser.packetDone();
				} catch (Exception ex) {
					open = false;

					log.error("PlayerFeed - Error reading next msg", ex);
				}
			}
		} else {
			// Non-packet objects go straight to the parser without touching the message count.
			parser.parse(msgObj);
		}
	}

	@Override
	protected FeedType getFeedType() {
		return feedType;
	}

	@Override
	public String getName() {
		// The same name is returned for every channel, whatever its address.
		return "LIFFE";
	}
}
