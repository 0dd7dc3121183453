/*
 * Base class for MDP3 multicast feeds. Each feed owns a main and a backup parse task, each reading
 * its own socket from LiveHelper. A task alternates between reading a packet header and decoding
 * the binary FIX messages in that packet, using the dictionary version from feed description A;
 * isHeaderParsed records which comes next. A packet is handled live, with each message going to
 * the shared parser and then packetDone. Or it is cached as copies by sequence number and replayed
 * later through handlePacketMessages. Delta feeds also run a timer that warns after 30 silent
 * seconds and reports recovery.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEFeedDesc;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.MDP3FixedDataParser;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3Packet;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3PacketHeader;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3BinaryFixMessageDecoder;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.net.MulticastSocket;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class MDP3AbstractFeed extends AbstractFeed {
	protected static final Logger log = Logger.getLogger(MDP3AbstractFeed.class);

	protected final FeedType feedType;
	protected final LiveHelper liveHelper;
	private final String dictionaryVersion;
	private final MDP3FixedDataParser mdp3FixedDataParser;

	public MDP3AbstractFeed(FeedType feedType, Parser parser, FeedDesc feedDescA, FeedDesc feedDescB, AbstractFeedHandler feedHandler) {
		super(parser, feedHandler, MDP3Properties.instance);
		// Only description A supplies the dictionary version; both tasks decode with it.
		this.dictionaryVersion = ((CMEFeedDesc)feedDescA).dictionaryVersion;		
		// For any other parser this field stays null and handlePacket skips setting the dictionary
		// version.
		if (parser instanceof MDP3FixedDataParser)
			this.mdp3FixedDataParser = (MDP3FixedDataParser)parser;
		else
			this.mdp3FixedDataParser = null;
		this.liveHelper = new LiveHelper(this, MDP3Properties.instance, feedDescA, feedDescB);
		// The overridable factory method lets subclasses supply their own task type; feedType is
		// assigned only after the tasks are built, so task constructors must not read it, while
		// initialize reads it later through checkMulticastHeartbeat.
		this.parseMainFeedTask = createParseFeedTask(true);
		this.parseBackupFeedTask = createParseFeedTask(false);
		this.feedType = feedType;
	}
	
	protected MDP3ParseFeedTask createParseFeedTask(boolean isMain) {
		return new MDP3ParseFeedTask(isMain);
	}
		
	/**
	 * One task per socket; isSkippingMessages, set by subclasses, makes every readNext read a
	 * packet header instead of decoding messages.
	 */
	protected class MDP3ParseFeedTask extends AbstractFeed.ParseFeedTask {
		protected MulticastSocket socket = null;
		private MDP3BinaryFixMessageDecoder decoder;
		protected boolean isHeaderParsed = false;
		protected boolean isSkippingMessages = false;
		private MDP3Packet packet = new MDP3Packet(new MDP3PacketHeader());
		/**
		 * Starting at -1, the first timer check warns unless a packet has been seen, as any market
		 * time above 29999 exceeds -1 + 30000.
		 */
		protected long lastMessageTime = -1;
		protected boolean sentWarningMessage = false;
		protected final int SECONDS_FOR_LAST_MESSAGE = 30;

		public MDP3ParseFeedTask(boolean isMain) {
			super(isMain);
		}

		@Override
		protected void initialize() {
			try {
				this.socket = isMain? liveHelper.getMainSocket(): liveHelper.getBackupSocket();
				final MDP3TemplatesProvider mdp3TemplatesProvider = MDP3TemplatesProvider.getInstance();
				this.decoder = new MDP3BinaryFixMessageDecoder(mdp3TemplatesProvider.getDictionaryByVersion(dictionaryVersion), this.socket);
				// Any failure here is reported as fatal; the socket and decoder may then stay
				// unset.
				checkMulticastHeartbeat();
			} catch (Exception e) {
				PlatformEnvironment.getInstance().handleException(new PlatformException(getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
			}
		}
		
		@Override
		protected Object readNext() throws IOException {
			// After the decoder reports the packet finished, isHeaderParsed turns false so the
			// next call reads a new header instead of a message.
			if (isHeaderParsed && !isSkippingMessages) {
				Group message;
				message = decoder.read();
				if (message == null)
					log.error("!!MessageParser returned null!! ipAndPort=" + ipAndPort);
				else {
					isHeaderParsed = !decoder.finishedPacketProcess;
				}
				return message;
			}
			// The same packet object is filled by every header read, so a caller that keeps it
			// past the next read must copy it; on failure the old contents are returned and
			// isHeaderParsed is left unchanged.
			if (!decoder.readPacket(packet))
				log.error("!!PacketParser for header returned null!!");
			else { 
				isHeaderParsed = true;
			}
			return packet;			
		}
		
		@Override
		protected void close() {
			try {
				this.socket.close();
			} catch(Exception e) {
				log.warn(getName() + " isMain " + isMain + " failed closing channel", e);
			}
		}

		@Override
		protected boolean isPacket(Object msg) {
			return msg instanceof MDP3Packet;
		}
		
		@Override
		protected boolean isPacketRelevant(Object packet) {
			// Every packet counts as relevant here; the only effect is recording its arrival time
			// for the heartbeat check.
			lastMessageTime = MarketTimeManager.instance.getMarketTime();
			return true;
		}

		@Override
		protected void handlePacket(Object packet, String ipAndPort) {
			try {
				// The parser is given the packet before any of its messages; a failure is reported
				// and may trigger a reconnect instead of propagating.
				MDP3AbstractFeed.this.parser.setPacket(packet, this.ipAndPort);
				if (MDP3AbstractFeed.this.mdp3FixedDataParser !=null) 
					MDP3AbstractFeed.this.mdp3FixedDataParser.setDictionaryVersion(MDP3AbstractFeed.this.dictionaryVersion);
			} catch (Exception e) {
				handleException(e);
				reconnectIfNeeded();
			}
		}

		@Override
		protected Object readAndHandlePacketMessages(Object packet) throws IOException {
			handlePacket(packet, this.ipAndPort);
			Object message = readNext();
			// Reads on while a read returns null and the connection is up, or while it returns a
			// message rather than a packet; it stops at the next packet header, which is returned
			// as the next packet, or at null after disconnecting. packetDone runs once even if
			// some messages failed to parse.
			while (message == null && isConnected() || message != null && !isPacket(message)) {
				if (message != null)
					try {
						MDP3AbstractFeed.this.parser.parse(message);
					} catch (Exception e) {
						handleException(e);
						reconnectIfNeeded();
					}
				message = readNext();
			}
			MDP3AbstractFeed.this.parser.packetDone();
			return message;
		}

		@Override
		protected Object storePacketMessages(final int sequenceNumber, Object packet) throws IOException {
			Object packetCopy = packet;
			Object message = readNext();
			List<Object> messagesCopy = new LinkedList<Object>();
			// Only packets newer than the last received one are cached; older ones are still read
			// to the end to keep the stream aligned, then dropped. Example: with
			// lastPacketReceived 41, packet 42 is stored, while packet 40's messages are read and
			// discarded.
			boolean addToCache = (sequenceNumber > lastPacketReceived);
			if (addToCache)
				packetCopy = ((MDP3Packet)packet).copy();
			while (message == null && isConnected() || message != null && !isPacket(message)) {
				if (message != null && addToCache)
					messagesCopy.add(((Group)message).copy());
				message = readNext();
			}
			if (addToCache) {
				storeInCache(sequenceNumber, packetCopy, messagesCopy);
			}
			return message;
		}
		
		@Override
		protected void handlePacketMessages(Object packet, List<Object> messages) {
			// Each cached message is parsed on its own, so one failure does not stop the rest of
			// the replay.
			for (Object message : messages) {
				try {
					MDP3AbstractFeed.this.parser.parse(message);
				} catch (Exception e) {
					handleException(e);
					reconnectIfNeeded();
				}
			}
		}

		@Override
		protected void printSequencesInCache() {
			try {
				final List<Integer> seqList = getSortedSequencesInCache();
				// An empty cache makes get(0) throw; that is caught and only logged.
				log.info("Sequence in backup: first=" + seqList.get(0) + ", last=" + seqList.get(seqList.size()-1) + ", size=" + seqList.size());
			} catch (Exception e) {
				log.error("Error in printSequencesInCache", e);
			}
		}

		// Periodically warns when the delta feed has received no packets for SECONDS_FOR_LAST_MESSAGE seconds
		private void checkMulticastHeartbeat() {
			// Only delta feeds get the check; each task schedules its own timer with a 30000 ms
			// delay and period.
			if (feedType == FeedType.Delta) {
				GlobalTimer.getInstance().scheduleTask(() -> {
				long currentTime = MarketTimeManager.instance.getMarketTime();
				// The warning is sent once, then suppressed by sentWarningMessage until a packet
				// arrives within the window again.
				if (!sentWarningMessage && (lastMessageTime + (SECONDS_FOR_LAST_MESSAGE*1000)) < currentTime ) {
					PlatformEnvironment.getInstance().dispatchRecoverableMessage("Warning! MDP3 Feed is not getting any messages. Check Multicast connection");
					log.error("MDP3 Feed is not getting any messages. Check Multicast connection");
					sentWarningMessage = true;
				} else if ((lastMessageTime + (SECONDS_FOR_LAST_MESSAGE*1000)) >= currentTime){
					if (sentWarningMessage)
						PlatformEnvironment.getInstance().dispatchInformationMessage("MDP3 feed recovered");
					sentWarningMessage = false;	
				}
				}, SECONDS_FOR_LAST_MESSAGE*1000, SECONDS_FOR_LAST_MESSAGE*1000);
			}
		}		
	}
	
	@Override
	protected FeedReconnect createReconnectionManager() {
		return new FeedReconnect(MDP3Properties.instance);
	}
	
	@Override
	protected long getExchangeTime(Object object) {
		if (object instanceof MDP3Packet) 
			return TimeUnit.NANOSECONDS.toMillis(((MDP3Packet)object).header.sendingTime);
		else
			return System.currentTimeMillis();
	}

	@Override
	protected long getExchangeTimeNanos(Object message) {
		if (message instanceof MDP3Packet) 
			return ((MDP3Packet)message).header.sendingTime;
		else
			return System.nanoTime();
	}

	@Override
	protected int getPacketSeqNum(Object message) {
		// The cast means only MDP3Packet objects may be passed here.
		return ((MDP3Packet)message).header.msgSeqNum;
	}

	@Override
	public String getName() {
		return "MDP3" + feedType;
	}

	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.MDP3;
	}

}
