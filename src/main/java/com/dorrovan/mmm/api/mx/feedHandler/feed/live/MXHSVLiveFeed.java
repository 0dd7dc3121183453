/*
 * Receives MXHSV messages from multicast channels A and B. connect opens the channels through
 * LiveHelper and starts a main listener thread, plus a backup thread unless single-feed mode is
 * set. Each thread reads with MXHSVFeedMulticastReader, and parsing runs on the exec executor
 * against the feed handler. On a sequence gap the main task asks the handler for retransmission
 * and keeps caching later messages. Meanwhile a timer task replays cached messages in order until
 * the gap closes or the wait runs out. Retransmitted messages enter that same cache through
 * cacheMessage.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.live;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.AbstractFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedReconnect;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.live.LiveHelper;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVFeedMulticastReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVFeedReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MXHSVLiveFeed extends AbstractFeed {
	
	protected static final Logger log = Logger.getLogger(MXHSVLiveFeed.class);
    /**
     * "A" makes channel A the main stream; any other value makes B the main stream.
     */
    protected static final String mainFeed = MXHSVProperties.instance.getMainFeed();
    
	private final MXHSVFeedHandler feedHandler;
    protected boolean reading;
    protected boolean reportErrors = MXHSVProperties.instance.reportErrors();
    /**
     * Cleared at the start of connect and set only after the listener threads have been started.
     */
    private boolean connected = false;
    private final LiveHelper liveHelper;
    private final String line;
    
    /**
     * Upper bound, in milliseconds, on how long recoverMissingPackets waits for a gap to fill.
     */
    protected static final int MILLIS_TO_WAIT_FOR_MISSED_MSGS = 1000;
    protected static final int SLEEP_TIME_BETWEEN_RECOVERY_ATTEMPTS = 1;

	/**
	 * The parse tasks are created after liveHelper because their constructors read its main and
	 * backup addresses.
	 */
	public MXHSVLiveFeed(MXHSVFeedHandler feedHandler, Parser parser, FeedDesc feedDescA, FeedDesc feedDescB) {
		super(parser, feedHandler, MXHSVProperties.instance);
		this.feedHandler = feedHandler;
		this.liveHelper = new LiveHelper(this, MXHSVProperties.instance, feedDescA, feedDescB);

		line = MXHSVProperties.instance.getDefaultLine();
		parseMainFeedTask = new MXHSVLiveFeedParse(true);
		parseBackupFeedTask = new MXHSVLiveFeedParse(false);
	}
	
	@Override
    public void connect() throws IOException {
		connected = false;
		liveHelper.connect();
		// In single-feed mode only the main listener thread runs.
		if (!MXHSVProperties.instance.isSingleFeed()) {
			new Thread(parseBackupFeedTask, getName()+" backup listener").start();
		}
		new Thread(parseMainFeedTask, getName()+" main listener").start();
		connected = true;
	}
	
	@Override
	public boolean isConnected(){
		return connected;
	}

	@Override
    public void disconnect() throws IOException {
        // A second disconnect does nothing, because the first one clears the flag.
        if(isConnected()){
        	connected = false;
		    liveHelper.disconnect();
        }
	}
	
	/**
	 * Stores the message in the main task's cache under its own sequence number, where
	 * tryToRecoverFromCache can replay it.
	 */
	public void cacheMessage(MXHSVMessage message) {
		((MXHSVLiveFeedParse)parseMainFeedTask).saveMessageToCache(message.getSeqNumber(), message);
	}

	/**
	 * Sequence number of the newest message read from a stream, including messages cached for
	 * later; -1 before any read.
	 */
	protected int lastPacketRead = -1;
	private class MXHSVLiveFeedParse extends AbstractFeed.ParseFeedTask {
		
		protected InputStream stream;
		protected MXHSVFeedReader feedReader;
		
		public MXHSVLiveFeedParse(boolean isMain) {
			super(isMain);
			ipAndPort = isMain ? liveHelper.getMainIpAndPort() : liveHelper.getBackupIpAndPort();
		}

		@Override
		protected void initialize() {
			try{
				// The main task reads A when mainFeed is "A" and otherwise B, and the backup task
				// reads the other channel. For example, with mainFeed "B" and isMain true, the
				// test is true == false, so the task reads channelBStream.
				stream = isMain == ("A".equals(mainFeed)) ? channelAStream : channelBStream;
				feedReader = new MXHSVFeedMulticastReader(stream);
			}
			catch(Exception e){
				// An exception here is reported as fatal, and feedReader stays null.
				PlatformEnvironment.getInstance().handleException(
						new PlatformException(MXHSVLiveFeed.this.getName() + " isMain " + isMain + " failed initializing parser", ExceptionSeverity.fatal, e));
			}
		}
		
		@Override
		protected void close() {
			try {
				stream.close();
			} catch (Exception e) {
				log.warn(MXHSVLiveFeed.this.getName()+ (isMain ? " Main" : " Backup")  +" failed closing channel", e);
			}
		}
		
		@Override
		protected boolean isPacket(Object msgType){
			// Every object read counts as a packet.
			return true;
		}
		
		@Override
		protected boolean isPacketRelevant(Object packet){
			return true;
		}

		/**
		 * Messages are handled in handlePacketMessages instead.
		 */
		@Override
		protected void handlePacket(Object packet, String ipAndPort) {
		}
		
		@Override
		protected Object readNext() throws IOException {
			MXHSVMessage message = feedReader.readMessage(reportErrors);
			// Out-of-order numbers are recorded too, and missingMessages compares against them.
			lastPacketRead = message.getSeqNumber();
			return message;
		}

		@Override
		protected Object readAndHandlePacketMessages(Object object) throws IOException {
			// Passes a null message list, then returns the next message for the base read loop.
			handlePacketMessages(object, null);
			return readNext();
		}
		
		@Override
		protected void handlePacketMessages(Object packet, List<Object> messages) {
			MXHSVMessage message = (MXHSVMessage)packet;
			// Parsing runs asynchronously on exec, so reading is not blocked. A parse failure goes
			// to handleException and then to a reconnect check.
			exec.execute(() -> {
				try {
					message.parseMessage(feedHandler);
					parser.packetDone();
				} catch (Exception e) {
					handleException(e);
					reconnectIfNeeded();
				}
			});
		}

		@Override
		protected Object handleMissingPackets(Object message, int sequenceNum) throws IOException {
			// For example, with lastPacketReceived 10 and message 14 arriving, it warns that 11
			// was expected and recovers 11 through 13.
			log.warn("Expecting message number " + (lastPacketReceived + 1) + " but " + sequenceNum + " arrived");
			return recoverMissingPackets(message, lastPacketReceived + 1, sequenceNum - 1);
		}
		
		/**
		 * Runs on the timer; each tick replays contiguous cached messages and releases itself once
		 * lastPacketReceived has caught up with lastPacketRead.
		 */
		protected ScheduledTask recoverFromCache = new ScheduledTask() {
			@Override
			public void onTimer() {
				tryToRecoverFromCache();
				if (!missingMessages()) GlobalTimer.getInstance().releaseIfTaskExist(this);
			}
		};
		
		private void tryToRecoverFromCache() {
			// Recurses one number at a time. With 11 and 12 cached but not 13, it replays 11 and
			// 12 and stops at the gap.
			int toRecover = lastPacketReceived + 1;
			Object packet = getPacketFromCacheIfPresent(toRecover);
			List<Object> messages = getMessagesFromCacheIfPresent(toRecover);
			if (null != packet) {
				log.info("****Packet recovered from backup stream, seq=" + toRecover);
				handlePacketMessages(packet, messages);
				lastPacketReceived = toRecover;
				tryToRecoverFromCache();
			}
		}

		private boolean missingMessages() {
			return lastPacketReceived < lastPacketRead;
		}
		
		@Override
		public Object recoverMissingPackets(Object  message,int beginSeq, int endSeq) throws IOException {
			// Retransmission is requested before polling starts, so replies can reach the cache
			// through cacheMessage.
			feedHandler.requestMessageRecovery(beginSeq, endSeq);
			
			long end = System.currentTimeMillis() + MILLIS_TO_WAIT_FOR_MISSED_MSGS;
			GlobalTimer.getInstance().scheduleTask(recoverFromCache, 0L, SLEEP_TIME_BETWEEN_RECOVERY_ATTEMPTS);
			// Loops until the wait elapses or the timer task has released itself after the gap
			// closed, sorting each main-stream message with checkSequenceOrder.
			while (System.currentTimeMillis() < end && GlobalTimer.getInstance().isAlive(recoverFromCache)) {
				if (isPacket(message)) {
					if (isPacketRelevant(message)) {
						setMarketTimeIfNeeded(message);

						int sequenceNum = getPacketSeqNum(message);
						SeqOrder seqOrder = checkSequenceOrder(sequenceNum);
						if (shouldCheckLatencyVsExchange(message, sequenceNum)) {
							log.info(MXHSVLiveFeed.this.getName()+" main handling packet #" + sequenceNum);
							checkLatencyVsExchange(message, true);
						}
						switch (seqOrder) {
							// OK means the stream is contiguous again: the timer is stopped and
							// the message is handled normally.
							case OK:
								log.info("Live feed resumed");
								GlobalTimer.getInstance().releaseIfTaskExist(recoverFromCache);
								return readAndHandlePacketMessages(message);
							case MISSING:
								//a later message widens the range requested for recovery
								if (sequenceNum > endSeq) {
									// For example, with endSeq 13 and 16 arriving, it requests 14
									// to 15 and sets endSeq to 16; if 14 arrives instead, endSeq
									// just becomes 14.
									if (sequenceNum > endSeq + 1) {
										feedHandler.requestMessageRecovery(endSeq + 1, sequenceNum - 1);
									}
									endSeq = sequenceNum;
								}
								log.info("Storing "+sequenceNum);
								message = storePacketMessages(sequenceNum, message);
								break;
							case DUPLICATE:
								message = skipPacketMessages();
								break;
						}
					} else {
						message = skipPacketMessages();
					}
				} else {
					log.warn(MXHSVLiveFeed.this.getName() + " : Unexpected message received in main stream " + message);
				}
			}
			// On timeout the timer is stopped, and if a gap remains, whatever is cached from the
			// next expected number up to endSeq is replayed and the rest skipped.
			if (GlobalTimer.getInstance().isAlive(recoverFromCache)) {
				GlobalTimer.getInstance().releaseIfTaskExist(recoverFromCache);
				if (missingMessages()) {
					log.warn("Recovering available msgs and skipping");
					recoverAvailableMessagesAndContinue(lastPacketReceived+1, endSeq);
				}
			}
			return message;
		}

		@Override
		protected Object storePacketMessages(int sequenceNumber, Object packet) throws IOException {
			// Caches the message, then reads the next one so the recovery loop can continue.
			saveMessageToCache(sequenceNumber, packet);
			return readNext();
		}

		public void saveMessageToCache(int sequenceNumber, Object message) {
			// Caching runs on the saveToCache executor with an empty message list.
			saveToCache.execute(() -> storeInCache(sequenceNumber, message, new ArrayList<>()));
		}
	}

	@Override
	protected FeedReconnect createReconnectionManager() {
		return new FeedReconnect(MXHSVProperties.instance);
	}
	
	@Override
	public boolean shouldReconnect() {
		return true;
	}

	@Override
	protected long getExchangeTime(Object object) {
		return feedHandler.getExchangeTime();
	}

	@Override
	protected long getExchangeTimeNanos(Object message) {
		// Exchange time is in milliseconds, so the nanosecond value only has millisecond
		// precision.
		return TimeUnit.MILLISECONDS.toNanos(getExchangeTime(message));
	}

	@Override
	protected int getPacketSeqNum(Object message) {
		// Returns -1 for anything that is not an MXHSVMessage.
		return (message instanceof MXHSVMessage) ? ((MXHSVMessage)message).getSeqNumber() : -1;
	}

	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.MXHSV;
	}
	
	@Override
	public String getName(){
		return "MXHSVLiveFeed";
	}
	
	public String getLine() {
		return line;
	}
	
	@Override
	protected boolean shouldCheckLatencyVsExchange(Object message, int sequenceNum) {
		// Heartbeats and non-MXHSV objects are excluded from the latency check.
		return (message instanceof MXHSVMessage) && !((MXHSVMessage)message).isHeartbeat() && super.shouldCheckLatencyVsExchange(message, sequenceNum);
	}
}
