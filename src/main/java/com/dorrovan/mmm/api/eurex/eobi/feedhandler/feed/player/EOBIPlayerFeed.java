/*
 * Replays recorded EOBI traffic for one ip and port. A call reads and returns a packet header, and
 * the following calls decode that packet's messages one at a time until the decoder reports the
 * packet finished. Packets go to the parser through setPacket, and decoded groups go through
 * parse. For fixed data only one full cycle is forwarded: from the first packet with sequence 1 up
 * to, but not including, the next packet with sequence 1.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.feed.player;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageTemplate;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITemplatesProvider;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.EOBIAbstractMarketParser;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIPacket;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBIProperties;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.util.EOBITemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.Field;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class EOBIPlayerFeed extends PlayerFeed {

	EOBITemplatesProvider templatesProvider;

	/**
	 * True from the reading of a packet header until the decoder finishes that packet's messages;
	 * it decides what the next read returns.
	 */
	private boolean isHeaderParsed = false;

	private boolean startedDataLoop = false;

	private boolean finishedDataLoop = false;

	private EOBIBinaryFixMessageDecoder decoder;

	public String dictionaryVersion = null;

	private FeedType feedType;

	public EOBIPlayerFeed(String feedIPAndPort, Parser parser, FeedType feedType) {
		super(feedIPAndPort, parser);
		this.feedType = feedType;

		// dictionaryVersion stays null for any parser that is not an EOBIAbstractMarketParser, and
		// initInner() then throws.
		if (parser instanceof EOBIAbstractMarketParser) {
			dictionaryVersion = ((EOBIAbstractMarketParser) parser).getDictionaryVersion();
		}
	}

	@Override
	public void initInner() {
		if (dictionaryVersion == null) {
			throw new PlatformException("Could not handle parser of type " + parser.getClass().getName());
		}

		EOBITemplatesProvider eobiTemplatesProvider = EOBITemplatesProvider.getInstance();

		decoder = new EOBIBinaryFixMessageDecoder(eobiTemplatesProvider.getDictionaryByVersion(dictionaryVersion), null);

		// Server-recorded times are kept only for delta feeds; for every other type the flag is
		// cleared even if it was set.
		serverTimeNano &= FeedType.Delta.equals(feedType);
		if (serverTimeNano) {
			initializeServerRecordingTimes();
		}
	}

	@Override
	protected Object readNextMsgInner() throws Exception {
		// For fixed data before the loop has started, every call takes the header branch, so only
		// packet headers are returned until checkFixedDataLoop() sees sequence 1.
		if (isHeaderParsed && !(feedType.equals(FeedType.FixedData) && !startedDataLoop)) {
			Group message = decoder.read();
			// Once the decoder has consumed the packet's last message, the next call reads a new
			// header.
			isHeaderParsed = !decoder.finishedPacketProcess;
			return message;
		} else {
			readServerTime();
			Object header = decoder.readPacketHeader(channelIS);
			isHeaderParsed = true;
			// before the data loop starts, sequence tracking restarts from this packet header
			if (!startedDataLoop) {
				lastPacketReceived = -1;
			}
			return header;
		}
	}

	@Override
	protected int extractSeqNumFromMessage(Object message) {
		if (message instanceof EOBIPacket) {
			return ((EOBIPacket) message).header.msgSeqNum;
		}
		// Decoded messages carry no sequence number, so they report the current lastPacketReceived
		// and leave the sequence unchanged.
		return lastPacketReceived;
	}

	@Override
	protected long extractNanosSinceMidnight(Object message) {
		// The inherited time is the default. Only a packet header supplies its own sending time,
		// converted from nanoseconds since 1970, and only when server time is not in use.
		long time = nanosSinceMidnight;
		if (!useServerTime && message instanceof EOBIPacket) {
			long nanosSince1970 = ((EOBIPacket) message).header.sendingTime;
			time = convertNanosSince1970ToNanosSinceMidnight(nanosSince1970);
		}
		return time;
	}

	@Override
	public void processMessageInner(Object msgObj, String feedIPAndPort) {
		if (message instanceof EOBIPacket) {
			if (checkFixedDataLoop()) {
				parser.setPacket(message, this.feedIPAndPort);
			}
		} else {
			parser.parse(message);
		}
	}

	private boolean checkFixedDataLoop() {
		// Example for fixed data with packet sequences 7, 8, 1, 2, 3, 1. Packets 7 and 8 are
		// dropped. The first 1 sets startedDataLoop, so 1, 2 and 3 are passed on. The second 1
		// sets finishedDataLoop, so it and everything after it are dropped. Other feed types
		// always pass.
		if (feedType.equals(FeedType.FixedData)) {
			if (lastPacketReceived == 1) {
				if (!startedDataLoop) {
					startedDataLoop = true;
				} else {
					finishedDataLoop = true;
				}
			}

			return (!finishedDataLoop && startedDataLoop);
		}

		return true;
	}

	/**
	 * Standalone tool that prints TimeStampHeader sending times from the recording file named by
	 * the first argument; the feed
	 * itself never calls it.
	 */
	public static void main(String args[]) throws FileNotFoundException {
		EMDITemplatesProvider templatesProvider = EMDITemplatesProvider.getTemplateProvider(FeedType.Delta);

		File recFile = new File(args[0]);
		BufferedInputStream channelIS = new BufferedInputStream(new FileInputStream(recFile), 512000);

		org.openfast.MessageInputStream mis = new MessageInputStream(channelIS);

		for (MessageTemplate template : templatesProvider.templates) {
			if (template.getId() != null) {
				mis.registerTemplate(new Integer(template.getId()), template);
			}
		}

		if (EOBIProperties.instance.getVersion() > 2) {
			mis.registerTemplate(120, new MessageTemplate(EMDIMessageTemplate.Reset.name(), new Field[] {}));
		}

		InputStream is = new FileInputStream("./EOBIRecFastTemplate.xml");
		MessageTemplateLoader loader = new XMLMessageTemplateLoader();

		MessageTemplate[] templates = loader.load(is);

		for (MessageTemplate template : templates) {
			if (template.getId() != null) {
				mis.registerTemplate(new Integer(template.getId()), template);
			}
		}

		// The loop has no exit other than an exception, such as reaching the end of the file; the
		// exception is printed.
		try {
			while (true) {
				Message message = mis.readMessage();
				if (EMDIMessageTemplate.TimeStampHeader.name().equals(message.getTemplate().getName())) {

					// SendingTime is read from its raw bytes as a big-endian long, which is the
					// ByteBuffer default.
					byte[] bytes = message.getBytes("SendingTime");
					ByteBuffer buffer = ByteBuffer.wrap(bytes);
					System.out.println("TimeStampHeader SendingTime=" + buffer.getLong());
					System.out.println(message);

				}
			}
		} catch (Exception ex) {
			System.out.println("error: " + ex);
		}
	}

	@Override
	protected FeedType getFeedType() {
		return feedType;
	}

	@Override
	public String getName() {
		return "EOBI";
	}

}
