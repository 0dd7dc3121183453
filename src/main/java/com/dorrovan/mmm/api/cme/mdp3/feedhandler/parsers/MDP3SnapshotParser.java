/*
 * Reads one market snapshot and reports when it is complete. The first message supplies
 * LastMsgSeqNumProcessed, and every message goes through handleMessage and is counted. When the
 * count equals the TotNumReports field of the message just handled, the listener receives the last
 * sequence number and request id, and the snapshot feed is disconnected if one was registered.
 * From then on, messages are ignored until reset prepares the parser for a new request.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEFeedDesc;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3MarketFeeds;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TemplatesProvider;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.model.markets.MarketsManager;

import org.apache.log4j.Logger;

/**
 * Responsible to Parse Snapshot message and inform listener on snapshot completion
 *
 */
public class MDP3SnapshotParser extends MDP3AbstractMarketParser {
	private static final Logger log = Logger.getLogger(MDP3SnapshotParser.class);

	  private boolean snapshotProcessed = false;
	  public Feed feed;
	  /**
	   * -1 marks that the value has not yet been read from the current snapshot.
	   */
	  private int lastMsgNum = -1;
	  private SnapshotProcessedListener listener;
	  private int snapshotRequestId;
	  private int numOfMessagesProcessed = 0;
	  private FieldFactory ff = null;
	
	  public MDP3SnapshotParser(MDP3MarketFeeds feeds, MarketsManager marketsManager,
			  FeedHandlerListeners feedHandlerListeners, SnapshotProcessedListener listener, boolean tolerantParser, int snapshotRequestId) {
	    super(feeds, marketsManager, feedHandlerListeners, tolerantParser);
	    this.listener = listener;
	    this.snapshotRequestId = snapshotRequestId;
	    
	    // The field dictionary is chosen by the version on snapshot stream A, so the field lookups
	    // in parse follow that version.
	    final String dictionaryVersion = ((CMEFeedDesc)feeds.snapshotStreamA).dictionaryVersion;
	    ff = new FieldFactory(MDP3TemplatesProvider.getInstance().getDictionaryByVersion(dictionaryVersion));
	  }
	
	  private void postSnapshotProcessing() {
	      if (!snapshotProcessed) {
	        snapshotProcessed = true;
	        // MDP3DeltaParser, as a listener, uses lastMsgNum to drop buffered incremental
	        // messages at or below it.
	        listener.snapshotProcessed(lastMsgNum,snapshotRequestId);
	
	        if (log.isInfoEnabled()) {
	          log.info("MDP market snapshot processed. lastMsgNum: " + lastMsgNum);
	        }
	
	        if (snapshotProcessed) {
	          destroySnapshotStream();
	        } else if (log.isInfoEnabled()){
	          log.info("Will not destroy snapshot stream");
	        }
	      }
	    }
	  
	    private void destroySnapshotStream() {
	        if (null != feed) {
	          try {
	            // Disconnect failures are logged and not rethrown, so the snapshot still counts as
	            // complete.
	            feed.disconnect();
	          } catch (Exception ex) {
	            log.error("Error disconnecting after end of market snapshot processing", ex);
	          }
	        }
	      }
	  
			@Override
			public void registerFeed(Feed feed) {
				this.feed = feed;
			}
	
		@Override
		public void parse(Object messageObj) {
			final Group message = (Group) messageObj;
			if (snapshotProcessed) {
				return;
			}
			if (lastMsgNum == -1) {
		        lastMsgNum = ff.getLong(message, CMEMessageFields.LastMsgSeqNumProcessed.name()).intValue();
		        if (log.isInfoEnabled())
		          log.info("lastMsgNum=" + lastMsgNum);
		     }
		
		    handleMessage(message);
		
		    numOfMessagesProcessed++;
		    // Example: with TotNumReports 3, the third handled message completes the snapshot, and
		    // later ones return early at the flag check.
		    if (numOfMessagesProcessed == ff.getLong(message, CMEMessageFields.TotNumReports.name()).longValue()) {
		    	postSnapshotProcessing();
		    }
		}
	
		/**
		 * Clears the completion flag, counter and lastMsgNum so the next message starts a fresh
		 * snapshot under the new request id; the registered feed is kept.
		 */
		public void reset(int snapshotRequestId) {
			this.snapshotRequestId = snapshotRequestId;
			snapshotProcessed = false;
			numOfMessagesProcessed = 0;
		    lastMsgNum = -1;
		    if (log.isInfoEnabled()) {
		    	log.info("Reset snapshot");
		    }
		}

		public int getSnapshotRequestId() {
			return snapshotRequestId;
		}
}
