/*
 * Replays an ICE market snapshot stream into each market priced on this feed's product, then hands
 * control to live deltas. Each market's MarketSnapshot message gives the last included sequence
 * number and how many book-entry messages follow. Once those are counted down, the tradable is
 * marked processed so that delta handling switches to live updates. When every tracked market is
 * done, the listener is called once with the sequence number and request id, and the registered
 * feed is disconnected; reset re-arms this for a new request.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEMarketFeeds;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketSnapshotMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMulticastMessage;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.api.ice.feedhandler.util.baseassets.ICEBaseAssetExt;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class ICESnapshotParser extends ICEAbstractMarketParser {
    private static final Logger log = Logger.getLogger(ICESnapshotParser.class);
	
    /**
     * Once true, parse ignores all messages until reset.
     */
    private boolean snapshotProcessed = false;

    /**
     * Market ids still awaiting their snapshot, guarded by the set's own lock; emptying it ends
     * processing. If it starts empty, no message ever triggers postSnapshotProcessing.
     */
    public final Set<Integer> productsInSnapshot = new HashSet<Integer>();
    public Feed feed;

    /**
     * Holds the lastMessageSequenceId of the most recent snapshot message across all markets; this
     * value goes to the listener.
     */
    private int lastMsgNum = -1;
	private SnapshotProcessedListener listener;
	private int snapshotRequestId;

	public ICESnapshotParser(final ICEMarketFeeds feeds, final MarketsManager marketsManager, 
			final FeedHandlerListeners listeners, final SnapshotProcessedListener listener, 
			boolean tolerantParser, final int snapshotRequestId) {
        super(feeds, marketsManager, listeners, tolerantParser);

        this.listener = listener;
        this.snapshotRequestId = snapshotRequestId;

        //Add in market list only products related to the IceFeedType
        for (final Tradable tradable : marketsManager.getMasterOfTradables().getAllTradables()) {
            if (tradable.ext instanceof ICETradableExt) {
            	BaseAssetExt baExt = Tradable.getBaseAssetByTradable(tradable).getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
            	if(baExt != null && baExt instanceof ICEBaseAssetExt ) {
            		// Only markets whose base asset's ICE price feed matches this feed's product
            		// are tracked.
            		if(((ICEBaseAssetExt)baExt).priceFeed == feeds.productNum) {
            			productsInSnapshot.add(((ICETradableExt) tradable.ext).marketId);
            		}
            	}
            }
        }
    }

    private void postSnapshotProcessing() {
        // This guard means the listener runs once per reset.
        if (!snapshotProcessed) {
            snapshotProcessed = true;
            listener.snapshotProcessed(lastMsgNum, snapshotRequestId);
            log.info("ICE market snapshot processed with msgNum " + lastMsgNum);

            destroySnapshotStream();
        }
    }

    private void destroySnapshotStream() {
        //disconnect feed
        if (null != feed) {
            // Failures are logged, not thrown, so parse is unaffected.
            try {
                feed.disconnect();
            }
            catch(Exception ex) {
                log.error("Error disconnecting after end of market snapshot processing", ex);
            }
        }
    }
    
    @Override
    public void registerFeed(final Feed feed) {
        // Without a registered feed, finishing the snapshot disconnects nothing.
        this.feed = feed;
    }

    @Override
    public void parse(final Object messageObj) {
        final ICEMulticastMessage message = (ICEMulticastMessage) messageObj;
        if(snapshotProcessed)
        	return;
        
        final int marketId = message.marketId;

        final Tradable tradable = marketsManager.getTradable(String.valueOf(marketId));
        
        boolean marketInSnapshot;
        synchronized (productsInSnapshot) {
			marketInSnapshot = productsInSnapshot.contains(marketId);
		}
        
        // Messages for untracked or finished markets, and for unknown tradables, are ignored.
        if(marketInSnapshot && tradable != null && tradable.ext instanceof ICETradableExt) {
            final ICETradableExt tradableExt = (ICETradableExt)tradable.ext;
            
            // if snapshot message is first message coming from current market
            if (message.messageType == ICEMessageTypes.MarketSnapshot.getId()) {
            	final ICEMarketSnapshotMessage snapshotMessage = (ICEMarketSnapshotMessage)message;
            	lastMsgNum = snapshotMessage.lastMessageSequenceId;

            	// a delta message which arrived before the snapshot will have put into tradable.deltaMessages
	            synchronized (tradableExt.deltaMessages) {
	            	// the snapshot's book entries are processed only if no delta is buffered or the first
	            	// buffered delta is older than the snapshot's last message id
	                if(tradableExt.deltaMessages.isEmpty() || 
	                		tradableExt.deltaMessages.keySet().iterator().next() < lastMsgNum) {
	                		// Example: lastMsgNum 500 with a first buffered key of 480 sets the
	                		// count. A first key of 520 leaves the count unchanged, and if it is
	                		// -1 the message is not handled below.
	                		tradableExt.snapshotMessagesToProcess = snapshotMessage.numOfBookEntries;
	                }
	            }
            } else if(tradableExt.snapshotMessagesToProcess > 0) {
            	// Example: with 3 book entries, the snapshot message sets 3 and is handled; the
            	// next three messages are handled at 2, 1 and 0, and the last one completes the
            	// market. With 0 entries, the market completes on the snapshot message itself.
            	tradableExt.snapshotMessagesToProcess--;
            }
                        
            if(tradableExt.snapshotMessagesToProcess != -1) {
            	handleMessage(message);
            }

            if(tradableExt.snapshotMessagesToProcess == 0) {
                // The delta parser replays only buffered deltas numbered above this value, and the
                // flag below switches it to live handling.
                tradableExt.lastMsgReceived = lastMsgNum;
                tradableExt.snapshotProcessed = true;
                synchronized (productsInSnapshot) {
                	log.info("Done handling snapshot for " + tradable.getNameForDisplay());
                    // Removal also makes the market check above skip any later messages for this
                    // market.
                    productsInSnapshot.remove(marketId);

                    if(productsInSnapshot.isEmpty()) {
                        postSnapshotProcessing();
                        log.error("Reached end of snapshot");
                    }
                }
            }
        }

    }
    
    /**
     * Sets the new request id and re-adds the tracked markets; lastMsgNum and each tradable's
     * counters keep their values until new messages change them.
     */
    public void reset(final int snapshotRequestId) {
    // renew snapshot processing depending on request
    	this.snapshotRequestId = snapshotRequestId;
        snapshotProcessed = false;
        
    	// As in the constructor, only ICE tradables priced on this feed are added.
    	for(Tradable tradable : marketsManager.getMasterOfTradables().getAllTradables()) {
    		if (tradable.ext instanceof ICETradableExt) {
    			BaseAssetExt baExt = Tradable.getBaseAssetByTradable(tradable).getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
    			if(baExt instanceof ICEBaseAssetExt && ((ICEBaseAssetExt)baExt).priceFeed == feeds.productNum) {
    				productsInSnapshot.add(((ICETradableExt)tradable.ext).marketId);
    			}
    		}
    	}
    }
}
