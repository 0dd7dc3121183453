/*
 * Reads one MXHSV stream through a player feed. initInner wraps the inherited channel input stream
 * in a reader, which readNextMsgInner then pulls messages from, so initInner must run first.
 * Sequence numbers and timestamps are taken from MXHSV messages, falling back to the last known
 * values otherwise. processMessageInner parses each message against the feed handler. On the
 * fixed-data feed, key definitions go to the fixed-data parser as contracts, and the first other
 * non-heartbeat message ends collection, subscribes futures and closes the feed.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.player;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MXHSVFixedDataParser;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader.MXHSVPlayerFeedReader;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MXHSVPlayerFeed extends PlayerFeed {
	protected final static Logger log = Logger.getLogger(MXHSVPlayerFeed.class);
	private final MXHSVFeedHandler feedHandler;
	private final FeedType feedType;
	private MXHSVPlayerFeedReader feedReader;
	public MXHSVPlayerFeed(String feedIPAndPort, Parser parser, MXHSVFeedHandler feedHandler, FeedType feedType) {
		super(feedIPAndPort, parser);
		this.feedHandler = feedHandler;
		this.feedType=feedType;
	}

	@Override
	public void initInner() {
		// The reader is created here and is required by readNextMsgInner.
		feedReader = new MXHSVPlayerFeedReader(channelIS);
		if(serverTimeNano) {
			initializeServerRecordingTimes();
		}
	}

	@SuppressWarnings("all")
	@Override
	protected MXHSVMessage readNextMsgInner() throws Exception {
		return feedReader.readMessage(true);
	}

	@SuppressWarnings("all")
	@Override
	protected int extractSeqNumFromMessage(Object msgObj) {
		if(msgObj instanceof MXHSVMessage) {
			MXHSVMessage msg = (MXHSVMessage)msgObj;
			return msg.getSeqNumber();
		}
		// Objects that are not MXHSV messages reuse lastPacketReceived.
		return lastPacketReceived;
	}

	@SuppressWarnings("all")
	@Override
	protected long extractNanosSinceMidnight(Object msgObj) {
		// Defaults to the current nanosSinceMidnight, so objects that are not MXHSV messages leave
		// the time unchanged.
		long time = nanosSinceMidnight;
		if(msgObj instanceof MXHSVMessage) {
			if(!this.serverTimeNano) {
				MXHSVMessage msg = (MXHSVMessage) msgObj;
				// Without serverTimeNano the stamp is read as epoch milliseconds: 1,500 ms becomes
				// 1,500,000,000 ns since 1970 before conversion to nanoseconds since midnight.
				long millis = msg.getTimeStamp();
				long nanosSince1970 = TimeUnit.MILLISECONDS.toNanos(millis);
				time = convertNanosSince1970ToNanosSinceMidnight(nanosSince1970);
			}
			else {
				MXHSVMessage msg = (MXHSVMessage) msgObj;
				// With serverTimeNano the stamp is taken as nanoseconds and converted directly.
				long nanos = msg.getTimeStamp();
				time = convertToNanosSinceMidnight(nanos);

			}
		}	
		return time;
	}

	@SuppressWarnings("all")
	@Override
	public void processMessageInner(Object msgObj, String feedIPAndPort) {
		// Works on the inherited message field; the msgObj argument is not consulted.
		if (this.message instanceof MXHSVMessage) {
			MXHSVMessage mxMessage = (MXHSVMessage) this.message;
			// The second argument is true for any nonzero sequence number and false only for zero.
			Object parsedMessage = mxMessage.parseMessage(this.feedHandler, mxMessage.getSeqNumber() != 0);
			// Heartbeats are skipped, and other feed types only get the parse call above.
			if (feedType == FeedType.FixedData && mxMessage.getMessageType() != MXHSVMessageType.Heartbeat) {
				MXHSVFixedDataParser fixedDataParser = (MXHSVFixedDataParser) this.parser;
				if (mxMessage.isKeyDefinition()) {
					fixedDataParser.addContract(parsedMessage);
				} else {
					HashSet<TradableType> tradableTypes = new HashSet<>();
					tradableTypes.add(TradableType.future);
					// Only futures are subscribed when collection ends, and open is cleared so
					// this player feed is marked closed.
					fixedDataParser	.fixDataCollected(tradableTypes);
					this.open = false;
				}
			}	        
		}
	}

	@Override
	protected FeedType getFeedType() {
		return feedType;
	}

	@Override
	public String getName() {
		return "MXHSV";
	}

}
