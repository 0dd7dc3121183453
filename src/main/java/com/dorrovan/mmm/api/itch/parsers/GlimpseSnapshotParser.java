/*
 * Processes a SoupBinTCP snapshot stream. Login responses either mark the Glimpse TCP feed
 * connected or close it, and sequenced messages are applied as order book updates and trades. The
 * end-of-snapshot message triggers a one-time completion: the listener gets the last processed
 * sequence, both registered snapshot feeds are disconnected, and the feeds are told to connect to
 * the live stream. After that, parse drops every message until reset rearms the parser with a new
 * request id.
 */
package com.dorrovan.mmm.api.itch.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.SnapshotProcessedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.feed.ITCHMarketFeeds;
import com.dorrovan.mmm.api.itch.feed.live.GlimpseTCPFeed;
import com.dorrovan.mmm.api.itch.messages.ITCHEndOfSnapshotMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHTradeMessage;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLoginAcceptedResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPLoginRejectedResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPResponse;
import com.dorrovan.mmm.api.itch.messages.soupbintcp.SoupTCPSequencedDataResponse;
import com.dorrovan.mmm.api.itch.util.ITCHTradableExt;
import com.dorrovan.mmm.api.nlx.feedhandler.feed.live.NLXSnapshotFeed;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class GlimpseSnapshotParser extends ITCHAbstractMarketParser {

    private static final Logger log = Logger.getLogger(GlimpseSnapshotParser.class);

    /**
     * Set once the end-of-snapshot message is handled, and checked by parse and
     * postSnapshotProcessing so completion runs once per request.
     */
    private boolean snapshotProcessed = false;

    /**
     * Filled by reset with the order book ids of every ITCH tradable. It is never cleared in this
     * class, so ids from earlier resets stay, and the set drops duplicates.
     */
    public final Set<Integer> productsInSnapshot = new HashSet<Integer>();

    /**
     * This field hides the base class feed field of the same name, and registerFeed here sets only
     * this one.
     */
    public GlimpseTCPFeed feed;
    public NLXSnapshotFeed snapshotFeed;
    private SnapshotProcessedListener listener;
    /**
     * Passed to the listener along with the completion, and replaced by reset.
     */
    private int snapshotRequestId;


    public GlimpseSnapshotParser(
            ITCHMarketFeeds feeds,
            MarketsManager marketsManager,
            FeedHandlerListeners feedHandlerListeners,
            SnapshotProcessedListener listener,
            boolean tolerantParser,
            int snapshotRequestId) {

        super(feeds, marketsManager, feedHandlerListeners, FeedType.Snapshot, tolerantParser);
        this.listener  = listener;
        this.snapshotRequestId = snapshotRequestId;
    }

    private void postSnapshotProcessing(String sequenceNum) {
        if (!snapshotProcessed) {
            snapshotProcessed = true;
            // The end message's sequence text minus one is reported as the last processed message,
            // so "1001" reports 1000. A non-numeric string throws NumberFormatException before any
            // state is reported.
            Integer lastMsgProcessed = Integer.valueOf(sequenceNum) - 1;
            listener.snapshotProcessed(lastMsgProcessed, snapshotRequestId);
            log.info("Glimpse market snapshot processed with sequence " + lastMsgProcessed );
            // The snapshot feeds are released before the live stream connection is requested.
            destroySnapshotStream();
            feeds.connectToAMDStream();
        }
    }

    /**
     * Each feed is disconnected separately, and failures are only logged. This way one failing
     * disconnect stops neither the other disconnect nor the live connection that follows.
     */
    private void destroySnapshotStream() {
        if ( null != feed) {
            try {
                feed.disconnectAfterDone();
            } catch (Exception ex) {
                log.error("Error disconnecting after end of market snapshot processing", ex);
            }
        }
        if ( null != snapshotFeed) {
            try {
                snapshotFeed.disconnectAfterDone();
            } catch (Exception ex) {
                log.error("Error disconnecting after end of market snapshot processing", ex);
            }
        }
    }

    @Override
    public void registerFeed(Feed feed) {
        // Only the two snapshot feed types are kept, and any other feed is ignored.
        if ( feed instanceof GlimpseTCPFeed) {
            this.feed =  (GlimpseTCPFeed) feed;
        }
        else if ( feed instanceof NLXSnapshotFeed) {
            this.snapshotFeed =  (NLXSnapshotFeed) feed;
        }
    }

    @Override
    public void parse(Object msgObj) {
        // The cast comes before the done check, so an object that is not a SoupTCPResponse throws
        // even after completion.
        SoupTCPResponse message = (SoupTCPResponse)msgObj;

        if ( snapshotProcessed) return; // don't parse snapshot if already done

        parseResponse(message);
    }

    private void parseResponse(SoupTCPResponse response) {

        if (response instanceof SoupTCPLoginAcceptedResponse) {
            // Login responses call the Glimpse feed directly, so it must be registered first or a
            // NullPointerException follows.
            feed.TCPFeedConnected();
            log.info("Successfully connected to Glimpse TCP Snapshot with session " + ITCHMessageUtil.charToString(((SoupTCPLoginAcceptedResponse) response).session));
        }
        else if (response instanceof SoupTCPLoginRejectedResponse) {
            log.error("Error logging into Glimpse TCP Snapshot: " + response);
            feed.closeChannel();
        }
        else if (response instanceof SoupTCPSequencedDataResponse) {

            SoupTCPSequencedDataResponse sequencedDataResponse = (SoupTCPSequencedDataResponse) response;
            ITCHMessage itchMessage = sequencedDataResponse.message;

            if (itchMessage instanceof ITCHEndOfSnapshotMessage) {
                postSnapshotProcessing(ITCHMessageUtil.charToString(((ITCHEndOfSnapshotMessage) itchMessage).sequenceNum));
            }
            else {
                // trades for unknown books are ignored
                if (itchMessage instanceof ITCHTradeMessage) {
                    // Book ids are looked up as decimal strings.
                    Tradable tradable = marketsManager.getTradable( String.valueOf( ((ITCHTradeMessage)itchMessage).orderBookId ));
                    if (null != tradable) {
                        // Trades use this class's own handleTrade, which updates last deal and
                        // volume without dispatching book events or ticks.
                        handleTrade((ITCHTradeMessage) itchMessage, tradable);
                    }
                }
                else {
                    // All other messages, order updates included, take the base class path stamped
                    // with the current time.
                    handleMessage(itchMessage, BarakTimestamp.now());
                }
            }
        }
        else {
            log.error("Unhandled TCP response in fixedData: " + response);
        }
    }



    /**
     * Rearms the parser for a new snapshot request. It must be called before a second snapshot is
     * parsed, because parse drops everything once the flag is set.
     */
    public void reset(int snapshotRequestId) {
        this.snapshotRequestId = snapshotRequestId;
        snapshotProcessed = false;

        // collect the order book ids of all ITCH tradables
        for(Tradable t : marketsManager.getMasterOfTradables().getAllTradables()) {
            if ( t.ext instanceof ITCHTradableExt) {
                productsInSnapshot.add( ((ITCHTradableExt) t.ext).orderBookId);
            }
        }
    }

    // handles only gross trades (while snapshot is in progress)
    private void handleTrade(ITCHOrderBookMessage message, Tradable tradable) {
        ITCHTradableExt ext = (ITCHTradableExt) tradable.ext;

        // The last deal volume takes quantity, while the running volume grows by executedQuantity.
        // For example, 5 and 20 set the last volume to 5 and add 20 to the total.
        int quantity = (int)message.quantity;
        int totalQuantity = (int)message.executedQuantity;
        // The raw trade price is divided by the tradable's price denominator, and the cast throws
        // if ext is not an ITCHTradableExt.
        float price = message.tradePrice / ext.priceDenominator;

        tradable.setLastDealPrice(price);
        tradable.setLastDealVolume(quantity);
        tradable.setVolume(tradable.getVolume() + totalQuantity);
    }

}
