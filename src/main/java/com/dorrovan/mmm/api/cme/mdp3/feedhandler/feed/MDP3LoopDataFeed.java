/*
 * Live MDP3 feed for streams that repeat in cycles, each restarting at sequence number 1; its
 * tasks accept packets from exactly one complete cycle. A task starts by skipping message bodies
 * and starts accepting at the first packet numbered 1. It stops at the next packet numbered 1 and
 * ignores everything after until reset. A gap inside the cycle restarts the wait for a new cycle;
 * on the main task it also clears lastPacketReceived and resets a snapshot parser.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed;

import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.live.MDP3LiveFeed;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.MDP3SnapshotParser;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3Packet;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;

import org.apache.log4j.Logger;

public class MDP3LoopDataFeed extends MDP3LiveFeed {
	protected static final Logger log = Logger.getLogger(MDP3LoopDataFeed.class);
	
	public int feedChannelId = 0;
	public boolean finishedFixedDataProcess = false;
	
	public MDP3LoopDataFeed(FeedType feedType, Parser parser, FeedDesc feedDescA,	FeedDesc feedDescB, int feedChannelId, AbstractFeedHandler feedHandler) {
		super(feedType, parser, feedDescA, feedDescB, feedHandler);
		this.feedChannelId = feedChannelId;
	}
	
	@Override
	protected MDP3ParseFeedTask createParseFeedTask(boolean isMain) {
		return new MDP3ParseFixedFeedTask(isMain);
	}
	
	@Override
	public void reset() {
		// Clears the feed-level sequence so the next cycle's packets count as new, then restarts
		// both tasks' cycle tracking.
		lastPacketReceived = -1;
		((MDP3ParseFixedFeedTask)parseMainFeedTask).reset();
		((MDP3ParseFixedFeedTask)parseBackupFeedTask).reset();
	}

	protected class MDP3ParseFixedFeedTask extends MDP3AbstractFeed.MDP3ParseFeedTask {
		private boolean startedDataLoop;
		private boolean finishedDataLoop;
		private int msgSeqNum;

		public MDP3ParseFixedFeedTask(boolean isMain) {
			super(isMain);
		}
		
		@Override
		protected void initialize() {
			super.initialize();
			// Resetting after the socket is set up means a task starts by reading headers only,
			// until it sees a packet numbered 1.
			reset();
		}
		
		protected void reset() {
			// With skipping on, readNext reads only packet headers, so no messages are decoded
			// before a cycle starts.
			isSkippingMessages = true;
			startedDataLoop = false;
			finishedDataLoop = false;
			msgSeqNum = 0;			
		}
		
		// Packets are relevant only for one full loop: from the first sequence number 1 until the next one
		@Override
		protected boolean isPacketRelevant(Object packet) {
			int currentMsgSeqNum = ((MDP3Packet)packet).header.msgSeqNum;
			// The first packet numbered 1 opens the cycle; a second one closes it, after which
			// every packet returns false until reset.
			if (currentMsgSeqNum == 1) {
				isSkippingMessages = false;
				if (!startedDataLoop) {
					startedDataLoop = true;
				} else {
					finishedDataLoop = true;
				}
				if (log.isInfoEnabled())
					log.info("currentMsgSeqNum=1, finishedDataLoop=" + finishedDataLoop + ", isMain=" + isMain + ", msgSeqNum=" + msgSeqNum);
			} else if (log.isInfoEnabled() && (currentMsgSeqNum%100) == 0) {
				log.info("currentMsgSeqNum=" + currentMsgSeqNum + ", isMain=" + isMain);
			}
			if (startedDataLoop && !finishedDataLoop) {
				// Numbers must run 1, 2, 3 without gaps: from msgSeqNum 2, packet 3 is accepted,
				// but packet 4 resets the task and is itself rejected, and waiting resumes for the
				// next packet 1.
				if (msgSeqNum+1 != currentMsgSeqNum) {
					log.error("Missing packets on loop. Starting over. last seqNum: " + msgSeqNum + " current seqNum: " + currentMsgSeqNum + ", isMain=" + isMain);
					reset();
					// Only the main task restarts the snapshot parser, reusing its current
					// snapshot request id.
					if (isMain && parser instanceof MDP3SnapshotParser) {
						lastPacketReceived = -1;
						MDP3SnapshotParser snapshotParser = (MDP3SnapshotParser)parser;
						snapshotParser.reset(snapshotParser.getSnapshotRequestId());
					}
				} else {
					msgSeqNum = currentMsgSeqNum;					
				}
			}
			return (!finishedDataLoop && startedDataLoop);
		}
	}
}
