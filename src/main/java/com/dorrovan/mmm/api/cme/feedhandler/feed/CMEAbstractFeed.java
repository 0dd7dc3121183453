/*
 * Base for CME feeds that decode FAST messages. Each feed owns a main and a backup parse task, and
 * each task reads channel A or B depending on the configured main feed. On the main task, the
 * sequence number of each packet header decides the path: in-order packets go to the parser on the
 * executor, gaps are cached and then recovered, and duplicates are skipped. The backup task only
 * caches packets. Sequence state lives in the outer lastPacketReceived, which checkSequenceOrder
 * advances.
 */
package com.dorrovan.mmm.api.cme.feedhandler.feed;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.CMEParseUtils;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.packets.CMEPacketHeader;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMEProperties;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openfast.Message;
import org.openfast.MessageInputStream;
import org.openfast.template.MessageTemplate;

public abstract class CMEAbstractFeed extends AbstractFeed {

	protected static final Logger log = Logger.getLogger(CMEAbstractFeed.class);
	/**
	 * Read once at class load. The value "A" gives the main task channel A; any other value gives
	 * it channel B.
	 */
	protected static final String mainFeed = CMEProperties.instance.getMainFeed();

	protected final CMETemplatesProvider templatesProvider;
	protected final FeedType feedType;

	public CMEAbstractFeed (
		final CMETemplatesProvider templatesProvider,
		final FeedType feedType,
        final Parser parser,
        final AbstractFeedHandler feedHandler)
    {
		super(parser, feedHandler, CMEProperties.instance);
		// The overridable factory runs before templatesProvider and feedType are assigned, so task
		// constructors in subclasses must not read them.
		parseMainFeedTask = createParseFeedTask(true);
		parseBackupFeedTask = createParseFeedTask(false);
		this.templatesProvider = templatesProvider;
		this.feedType = feedType;
	}

	protected CMEParseFeedTask createParseFeedTask(final boolean isMain) {
		return new CMEParseFeedTask(isMain);
	}

	protected class CMEParseFeedTask extends ParseFeedTask {

		protected InputStream channel;
		protected MessageInputStream messageIS;

		/**
		 * Starts false, so the first read expects a packet header.
		 */
		protected boolean isHeaderParsed = false ;

		public CMEParseFeedTask(final boolean isMain) {
			super(isMain);
		}

		@Override
		protected void initialize() {
			try {
				// With mainFeed "A", the main task reads A and the backup reads B. With "B", or a
				// null value, main reads B and backup reads A.
				channel = ((isMain && "A".equals(mainFeed)) || (!isMain && !"A".equals(mainFeed))) ? channelAStream : channelBStream;
				messageIS = new MessageInputStream(channel);
				// Templates are registered under their id so the stream can decode messages that
				// refer to them. Templates with a null id are skipped.
				if (templatesProvider != null) {
					for (MessageTemplate template : templatesProvider.templates) {
						if (template.getId() != null)
							messageIS.registerTemplate(new Integer(template.getId()), template);
					}
				}
			} catch (Exception e) {
				// Failure is reported as fatal, and channel or messageIS may be left null.
				PlatformEnvironment.getInstance().handleException(new PlatformException(CMEAbstractFeed.this.getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
			}
		}

		@Override
		protected Object processMessageMainStream(Object message) throws IOException {
			// Takes the last object read and returns the next object still to be handled. For
			// example, with lastPacketReceived 10 and sequence 13, packet 13 is stored first, then
			// recovery is given 11 and 13.
			if ((message != null) && isPacket(message )) {
				if (isPacketRelevant(message)) {
					int sequenceNum = getPacketSeqNum(message);
					SeqOrder seqOrder = checkSequenceOrder(sequenceNum);
					switch (seqOrder) {
						case OK : message = readAndHandlePacketMessages(message); break;
						case MISSING : message = storePacketMessages(sequenceNum, message, true); message = recoverMissingPackets(message, lastPacketReceived + 1, sequenceNum); break;
						case DUPLICATE : message = skipPacketMessages(); break;
					}
				} else message = skipPacketMessages();
			} else {
				// Null or non-header input is logged and skipped by reading on.
				log.warn(CMEAbstractFeed.this.getName() + " : Unexpected message received in main stream " + message);
				message = readNext();
			}
			return message;
		}

		@Override
		protected Object readAndHandlePacketMessages(final Object packet) throws IOException {
			// Reads until the next header. A null read keeps the loop going only while connected.
			// Each message is copied into a final local for the runnable, because message is
			// reassigned. packetDone is queued after the packet's messages.
			handlePacket(packet, ipAndPort);
			Object message = readNext();
			while ((message == null && isConnected()) || (message != null && !isPacket(message))) {
				if (message != null) {
					final Object msgToHandle = message;
					exec.execute(new Runnable() {
						@Override
						public void run() {
							try {
								// The packet is set in the same task as the parse so each message
								// is paired with its own header. A parse failure is handled and
								// may trigger a reconnect.
								parser.setPacket(packet, ipAndPort);
								parser.parse(msgToHandle);
								handleExchangeTime(msgToHandle, packet, true);
							} catch (Exception e) {
								handleException(e);
								reconnectIfNeeded();
							}
						}
					});
				}
				message = readNext();
			}
			exec.execute(() -> parser.packetDone());
			return message;
		}

		private Object storePacketMessages(final int sequenceNumber, final Object packet, final boolean isMain) throws IOException {
			Object message = readNext();
			final List<Object> messages = new LinkedList<Object>();
			// Only packets ahead of lastPacketReceived are cached. Older packets are still read
			// and timed, but their messages are dropped.
			boolean addToCache = sequenceNumber > lastPacketReceived;
			while ((message == null && isConnected()) || (message != null && !isPacket(message))) {
				if ((message != null) && addToCache)
					messages.add(message);
				handleExchangeTime(message, packet, isMain);
				message = readNext();
			}
			if (addToCache) {
				// Caching runs on the saveToCache executor, and the list is not touched
				// afterwards.
				saveToCache.execute(() ->
					storeInCache(sequenceNumber, packet, messages)
				);
			}
			return message;
		}

		@Override
		protected Object storePacketMessages(final int sequenceNumber, final Object packet) throws IOException {
			return storePacketMessages(sequenceNumber, packet, true);
		}

		@Override
		protected Object processMessageBackupStream(Object message) throws IOException {
			if ((message != null) && isPacket(message)) {
				if (isPacketRelevant(message)) {
					int packetSeqNum = getPacketSeqNum(message);
					// The backup stream never parses directly; it only feeds the cache.
					message = storePacketMessages(packetSeqNum, message, false);
				} else
					message = skipPacketMessages();
			} else {
				log.warn(CMEAbstractFeed.this.getName() + " : Unexpected message received in backup stream " + message);
				message = readNext();
			}
			return message;
		}

		@Override
		protected Object readNext() throws IOException {
			// alternates between reading a packet header and a FAST message; returns null when the read fails
			Object ret = null;
			if (!isHeaderParsed) {
				// Resets the FAST stream before each packet header so decoding state starts fresh
				// for every packet.
				messageIS.reset();
				CMEPacketHeader header = CMEParseUtils.readPacketHeader(channel);					
				// A null header leaves isHeaderParsed false, so the next call tries a header
				// again.
				if (header == null) {
					log.error("!!PacketParser for header returned null!!");
				}
				else {
					ret = header;				
					isHeaderParsed = true;
				}
			}
			else {
				Message message = messageIS.readMessage();
				if (message == null) {
					log.error("!!messageIS returned null!! ipAndPort=" + ipAndPort);
				}
				else {
					ret = message;
					isHeaderParsed = false;
				}
			}
			return ret;
		}

		@Override
		protected void close() {
			// Close failures are only logged.
			try {channel.close();}catch (Exception e) {
				log.warn(CMEAbstractFeed.this.getName() + " isMain " + isMain + " failed closing channel", e);
			}
		}

		@Override
		protected boolean isPacket(Object msgType) {
			return msgType instanceof CMEPacketHeader;
		}

		@Override
		protected boolean isPacketRelevant(Object packet) {
			// Every packet counts here; subclasses narrow this.
			return true;
		}

		/**
		 * Hook with no CME behaviour; subclasses may override it.
		 */
		@Override
		protected void handlePacket(Object packet, String ipAndPort) {
		}

		/**
		 * Market time is taken from messages unless the feed type is FixedData. For packets whose
		 * sequence is a multiple of 1000, such as 3000, a log line and a latency check run once
		 * per message of that packet.
		 */
		private void handleExchangeTime(Object message, Object packet, boolean isMain) {
			if (isValidForInitTime()) {
				setMarketTimeIfNeeded(message);
			}
			int sequenceNum = getPacketSeqNum(packet);
			if (sequenceNum % 1000 == 0) {
				log.info(CMEAbstractFeed.this.getName() + (isMain ? " main" : " backup") + " handling packet #" + sequenceNum);
				checkLatencyVsExchange(message, isMain);
			}
		}
	}

	private boolean isValidForInitTime() {
		return !feedType.equals(FeedType.FixedData);
	}
		
	@Override
	protected SeqOrder checkSequenceOrder(int sequenceNum) {
		// Example with lastPacketReceived 10: sequence 10 is DUPLICATE, 11 is OK and stores 11,
		// and 13 is MISSING and leaves 10. Sequence 1 is never a duplicate, so after 500 a 1
		// returns OK and resets the value to 1. When the value is -1, no gap is reported.
		if  ((lastPacketReceived >= sequenceNum) && (sequenceNum != 1))
			return SeqOrder.DUPLICATE;

		if ((-1 != lastPacketReceived) && lastPacketReceived + 1 < sequenceNum)
			return SeqOrder.MISSING;

		lastPacketReceived = sequenceNum; // TODO : how would this work for other seqs, next packet type ?

		return SeqOrder.OK;
	}

	@Override
	protected FeedReconnect createReconnectionManager() {
		return new FeedReconnect(CMEProperties.instance);
	}

	@Override
	protected long getExchangeTime(Object object) {
		// A header has no sending time, so the wall clock is used. Any other object is cast to
		// Message and its SendingTime field is converted.
		if (!(object instanceof CMEPacketHeader)) {
			Message message = (Message) object;
			return CMEParseUtils.convertTime(message.getString(CMEMessageFields.SendingTime.name()));
		}
		return System.currentTimeMillis();
	}

	@Override
	protected long getExchangeTimeNanos(Object message) {
		// Precision is limited to milliseconds.
		return TimeUnit.MILLISECONDS.toNanos(getExchangeTime(message));
	}

	@Override
	protected int getPacketSeqNum(final Object message) {
		// Callers must pass a CMEPacketHeader, or the cast fails.
		return ((CMEPacketHeader) message).seqNum;
	}

	@Override
	public String getName() {
		// The name is "CME" followed by the feed type's string form.
		return "CME" + feedType;
	}

	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.CME;
	}
}
