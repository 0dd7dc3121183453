/*
 * Replays one recorded MDP3 stream, where each read either parses a packet header or decodes the
 * next message from the current packet with a decoder built from the dictionary version. Packets
 * reach the parser through setPacket and decoded messages through parse. Fixed-data feeds pass on
 * only one cycle, running from the first packet with sequence number 1 up to the next such packet.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.player;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.MDP3AbstractMarketParser;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.MDP3FixedDataParser;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3Packet;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3BinaryFixMessageDecoder;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import org.apache.log4j.Logger;

public class MDP3PlayerFeed extends PlayerFeed {

	protected static final Logger log = Logger.getLogger(MDP3PlayerFeed.class);

	private boolean isHeaderParsed = false;
	private MDP3BinaryFixMessageDecoder decoder;

	private FeedType feedType;
	private boolean startedDataLoop = false;
	private boolean finishedDataLoop = false;
	
	
	/**
	 * Public so the manager factory can assign these after construction; initInner requires the
	 * dictionary version to be non-null.
	 */
	public int channelId = 0;
	public String dictionaryVersion = null;
	private final MDP3FixedDataParser mdp3FixedDataParser;


	public MDP3PlayerFeed(String feedIPAndPort, Parser parser, FeedType feedType) {
		super(feedIPAndPort, parser);
		this.feedType = feedType;
		// Any other parser leaves the dictionary version null unless it is assigned from outside
		// before initInner.
		if (parser instanceof MDP3AbstractMarketParser) {
			dictionaryVersion = ((MDP3AbstractMarketParser) parser).getDictionaryVersion();
		}
		if (parser instanceof MDP3FixedDataParser) {
			mdp3FixedDataParser = (MDP3FixedDataParser)parser;
		} else {
			mdp3FixedDataParser = null;
		}
	}

	@Override
	public void initInner() {
		if (dictionaryVersion == null) {
			throw new PlatformException("Could not handle parser of type " + parser.getClass().getName());
		}
		MDP3TemplatesProvider mdp3TemplatesProvider = MDP3TemplatesProvider.getInstance();
		decoder = new MDP3BinaryFixMessageDecoder(mdp3TemplatesProvider.getDictionaryByVersion(dictionaryVersion), null);
		// The &= keeps server nanosecond time only for delta feeds and clears it for every other
		// type.
		serverTimeNano &= FeedType.Delta.equals(feedType);
		if (serverTimeNano) {
			initializeServerRecordingTimes();
		} 
	}

	
	@Override
	protected Object readNextMsgInner() throws Exception {
		Object message;
		// Until the fixed-data cycle starts, every call reads a fresh packet header; after that,
		// messages are decoded until the decoder reports that the packet is finished.
		if (isHeaderParsed && (!feedType.equals(FeedType.FixedData) || startedDataLoop)) {
			message = decoder.read();
			isHeaderParsed = !decoder.finishedPacketProcess;
		} else {
			readServerTime();
			Object mdp3Packet = decoder.readPacketHeader(channelIS);
			isHeaderParsed = true;
			// startedDataLoop only becomes true for fixed-data feeds, so delta feeds reset
			// lastPacketReceived on every header.
			if (!startedDataLoop) {
				lastPacketReceived = -1;
			}
			message = mdp3Packet;
		}
		return message;
	}
	
	@Override
	protected int extractSeqNumFromMessage(Object message) {
		if (message instanceof MDP3Packet) {
			MDP3Packet mdp3Packet = (MDP3Packet)message;
			return mdp3Packet.header.msgSeqNum;
		} else {
			// Decoded messages have no sequence number of their own and report lastPacketReceived
			// instead.
			return lastPacketReceived;
		}
	}
	
	@Override
	protected long extractNanosSinceMidnight(Object message) {
		long time = nanosSinceMidnight;
		// When server time is in use the recorded time is kept; otherwise the packet's sending
		// time since 1970 is converted to time since midnight.
		if (!useServerTime && (message instanceof MDP3Packet)) {
			MDP3Packet mdp3Packet = (MDP3Packet)message;
			long nanosSince1970 = mdp3Packet.header.sendingTime;

			time = convertNanosSince1970ToNanosSinceMidnight(nanosSince1970);

		}
		return time;
	}


	@Override
	public void processMessageInner(Object message, String feedIPAndPort) {
		if (message instanceof MDP3Packet) {
			if (checkFixedDataLoop()) {
				parser.setPacket(message, this.feedIPAndPort);
				// override dictionary version in MDP3FixedDataParser
				if (mdp3FixedDataParser != null) {
					mdp3FixedDataParser.setDictionaryVersion(dictionaryVersion);
				}
			}
		} else {
			parser.parse(message);
		}
	}

	private boolean checkFixedDataLoop() {
		if  (feedType.equals(FeedType.FixedData)) {
			// For sequence numbers 1, 2, 3, 1, 2, the first 1 starts the cycle and 1 to 3 are
			// passed on. The second 1 ends the cycle, so nothing after it reaches the parser.
			if (lastPacketReceived == 1) {
				if (!startedDataLoop) {
					startedDataLoop = true;
				} else {
					finishedDataLoop = true;
				}
			}
			return !finishedDataLoop && startedDataLoop;
		} else {
			return true;
		}
		
	}

	@Override
	protected FeedType getFeedType() {
		return feedType;
	}

	@Override
	public String getName() {
		return "MDP3";
	}
}
