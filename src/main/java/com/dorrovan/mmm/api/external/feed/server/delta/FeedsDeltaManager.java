/*
 * Turns bid/ask changes and ticker-driven top-of-book wipes of tradables into delta messages,
 * which are encoded and sent over a FAST connection. Callers build the deltas on their own thread,
 * then hand them to a single-thread executor. That executor assigns each delta the next number
 * from the manager's shared sequence counter and watches the queue backlog. When filtering is on,
 * prevBidPrice and prevAskPrice hold the top-of-book price last published per tradable. The two
 * wipe-time maps hold back re-publishing a top quote for a timeout after clearAndSuspend deleted
 * it. connect must run before any send or reconnect, because those use fastConnection.
 */
package com.dorrovan.mmm.api.external.feed.server.delta;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerProperties;
import com.dorrovan.mmm.api.external.feed.server.QuoteInfoLatencyTestingManager;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIDataEntryType;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIMarketDelta;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPITradableChange;
import com.dorrovan.mmm.api.external.feed.server.api.data.MarketAPIUpdateAction;
import com.dorrovan.mmm.api.external.feed.server.module.FeedsManager;
import com.dorrovan.mmm.api.external.feed.server.util.FeedsFastConnection;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.openfast.Message;

public class FeedsDeltaManager {
    private static final Logger log = Logger.getLogger(FeedsDeltaManager.class);

    /**
     * Static, so error ids are unique across all instances; the resolve path passes the current
     * value, which is the most recently issued id.
     */
    protected static AtomicInteger feedErrorIDGenerator = new AtomicInteger();

    private final FeedsManager manager;
    /**
     * A single worker thread means deltas are sent, and given sequence numbers, in the order they
     * were submitted.
     */
    private final ThreadPoolExecutor marketExec = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    /**
     * Market time in nanoseconds at which clearAndSuspend deleted this tradable's top bid; the
     * entry is cleared once a new top bid is published.
     */
    private final Map<Tradable, Long> lastTimeTickerWipedBidTopOfBook = new ConcurrentHashMap<>();
    private final Map<Tradable, Long> lastTimeTickerWipedAskTopOfBook = new ConcurrentHashMap<>();

    /**
     * A key is present only while a top-of-book price is considered live on the feed;
     * clearAndSuspend removes it, and the filter path re-adds it.
     */
    public HashMap<Tradable, Float> prevBidPrice;
    public HashMap<Tradable, Float> prevAskPrice;

    private FeedsFastConnection fastConnection;
    /**
     * Makes the backlog error fire once per episode and the resolve message fire once when the
     * queue drains.
     */
    private boolean deltaErrorMessageSent = false;
    private boolean isManagerEnabled = GlobalProperties.getInstance().isFeedServerLoggingEnabled();
    private QuoteInfoLatencyTestingManager quotesRecorderManager;

    /**
     * Milliseconds converted to nanoseconds to compare with getMarketTimeNanos; for example, 250
     * ms becomes 250,000,000 ns.
     */
    private long timeoutNanoAfterTickerWipedTopOfBook = GlobalProperties.getInstance().getTimeoutMilliAfterTickerWipedTopOfBook() * 1000000;

    public boolean useLogicToFilterTickersAndQuotes = GlobalProperties.getInstance().getUseLogicToFilterTickersAndQuotes();

    public FeedsDeltaManager(FeedsManager manager) {
        this.manager = manager;

        this.prevBidPrice = new HashMap<>();
        this.prevAskPrice = new HashMap<>();

        // The recorder exists only when this flag is set, and sendDeltaMessage checks the same
        // flag before using it.
        if(isManagerEnabled) {
            quotesRecorderManager = new QuoteInfoLatencyTestingManager(true);
        }
    }

    public void connect() throws Exception {
        String marketIp = FeedsServerProperties.instance.getMarketAddress();
        int marketPort = FeedsServerProperties.instance.getMarketPort();

        // The last argument is the first packet sequence number, so a fresh connection starts
        // numbering at 1.
        fastConnection = FeedsFastConnection.createConnection("Delta", marketIp, marketPort, 1, 1);



        // Periodically logs how many delta tasks are still waiting in the executor queue, but only
        // when there are some; the timer values are one minute and thirty seconds.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                int size = marketExec.getQueue().size();

                if (size != 0) {
                    log.info("Waiting messages: " + size);
                }
            }
        },  1 * 60 * 1000, 30 * 1000);
    }

    public void disconnect() {
        try {
            // Any failure is only logged, including the case where connect never created a
            // connection.
            fastConnection.disconnect();
        } catch (Exception e) {
            log.warn("Exception while closing snapshot manager", e);
        }
    }

    public void reconnect() throws Exception {
        String marketIp = FeedsServerProperties.instance.getMarketAddress();
        int marketPort = FeedsServerProperties.instance.getMarketPort();

        // Packet numbering continues from the last packet sent, so the new connection does not
        // restart at 1.
        int firstPacketSeq = fastConnection.getLastPacketNumSent() + 1;
        fastConnection = FeedsFastConnection.createConnection("Delta", marketIp, marketPort, 1, firstPacketSeq);
    }

    /**
     * For each side named, a Delete is sent for the current best quote only if that side's top
     * price was published before; it also starts the suppression window for that side.
     */
    public void clearAndSuspend(Tradable tradable, BuySell side, BarakTimestamp timestamp) {
        MarketAPIMarketDelta delta = new MarketAPIMarketDelta(tradable.getId(), true, manager.getExchange(tradable), tradable.getTradingPhase(), tradable.getVolume());

        if (side.isBuy()) {
            if (prevBidPrice.containsKey(tradable)) {
                // Reads the book's first quote as the top of book, sent at level 1; this assumes
                // the side's quote array is not empty.
                NativeQuote q = tradable.getBids().nQuotes[0];
                prevBidPrice.remove(tradable);
                delta.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Bid, MarketAPIUpdateAction.Delete, Float.valueOf(q.price), Integer.valueOf(1), Integer.valueOf(q.amount)));
                log.info(System.nanoTime() + " deleting bid quote due to ticker wiping top of book " + q);

                lastTimeTickerWipedBidTopOfBook.put(tradable, MarketTimeManager.instance.getMarketTimeNanos());
            }
        }

        if (side.isSell()) {
            if (prevAskPrice.containsKey(tradable)) {
                NativeQuote q = tradable.getAsks().nQuotes[0];
                prevAskPrice.remove(tradable);
                delta.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Offer, MarketAPIUpdateAction.Delete, Float.valueOf(q.price), Integer.valueOf(1), Integer.valueOf(q.amount)));
                log.info(System.nanoTime() + " deleting ask quote due to ticker wiping top of book " + q);

                lastTimeTickerWipedAskTopOfBook.put(tradable, MarketTimeManager.instance.getMarketTimeNanos());
            }
        }

        // If neither side had a published top price, no message is queued.
        if (!delta.updates.isEmpty()) {
            sendDeltaMessage(delta, timestamp);
        }
    }

    public void handleTradableChanged(Tradable tradable, BidAskChange change, BarakTimestamp timestamp) {
        MarketAPIMarketDelta delta = new MarketAPIMarketDelta(tradable.getId(), true, manager.getExchange(tradable), tradable.getTradingPhase(), tradable.getVolume());

        // With filtering on, only level 1 can produce an update, though level still counts up over
        // every quote; with filtering off, every level is sent as a Change.
        if (change.bidChanged() || change.bidAmountChanged()) {
            int level = 1;
            for (NativeQuote q : tradable.getBids().nQuotes) {
                if(useLogicToFilterTickersAndQuotes) {
                    // handle top of book bid quotes that were wiped when ticker arrives
                    if (level == 1 && (!prevBidPrice.containsKey(tradable) || q.price != prevBidPrice.get(tradable))) {
                        // A change that arrives within the timeout after a wipe is skipped. For
                        // example, with a 200 ms timeout, a change 150 ms after the wipe is
                        // dropped and the key stays absent, so the first change after 200 ms is
                        // sent as New.
                        if (!lastTimeTickerWipedBidTopOfBook.containsKey(tradable) || (MarketTimeManager.instance.getMarketTimeNanos() - lastTimeTickerWipedBidTopOfBook.get(tradable) > timeoutNanoAfterTickerWipedTopOfBook)) {
                            // New when no top bid is live on the feed (first publish or after a
                            // wipe), Change otherwise.
                            if (!prevBidPrice.containsKey(tradable)) {
                                delta.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Bid, MarketAPIUpdateAction.New, Float.valueOf(q.price), Integer.valueOf(level), Integer.valueOf(q.amount)));
                            } else {
                                delta.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Bid, MarketAPIUpdateAction.Change, Float.valueOf(q.price), Integer.valueOf(level), Integer.valueOf(q.amount)));
                            }
                            prevBidPrice.put(tradable, q.price);
                            // Publishing a top bid ends any suppression window for that tradable.
                            lastTimeTickerWipedBidTopOfBook.remove(tradable);
                        }
                    }
                }
                else
                    delta.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Bid, MarketAPIUpdateAction.Change, Float.valueOf(q.price), Integer.valueOf(level), Integer.valueOf(q.amount)));

                level++;
            }
        }
        // Same logic as the bid side, applied to asks, with entries typed as Offer.
        if (change.askChanged() || change.askAmountChanged()) {
            int level = 1;
            for (NativeQuote q : tradable.getAsks().nQuotes) {
                if(useLogicToFilterTickersAndQuotes) {
                    // handle top of book ask quotes that were wiped when ticker arrives
                    if (level == 1 && (!prevAskPrice.containsKey(tradable) || q.price != prevAskPrice.get(tradable))) {
                        if (!lastTimeTickerWipedAskTopOfBook.containsKey(tradable) || (MarketTimeManager.instance.getMarketTimeNanos() - lastTimeTickerWipedAskTopOfBook.get(tradable) > timeoutNanoAfterTickerWipedTopOfBook)) {
                            if (!prevAskPrice.containsKey(tradable)) {
                                delta.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Offer, MarketAPIUpdateAction.New, Float.valueOf(q.price), Integer.valueOf(level), Integer.valueOf(q.amount)));
                            } else {
                                delta.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Offer, MarketAPIUpdateAction.Change, Float.valueOf(q.price), Integer.valueOf(level), Integer.valueOf(q.amount)));

                            }
                            prevAskPrice.put(tradable, q.price);
                            lastTimeTickerWipedAskTopOfBook.remove(tradable);
                        }
                    }
                }
                else
                    delta.updates.add(new MarketAPITradableChange(tradable.getId(), MarketAPIDataEntryType.Offer, MarketAPIUpdateAction.Change, Float.valueOf(q.price), Integer.valueOf(level), Integer.valueOf(q.amount)));

                level++;
            }
        }

        if (!delta.updates.isEmpty()) {
            sendDeltaMessage(delta, timestamp);
        }
    }

    /**
     * Everything here runs on the single executor thread, so the sequence number is assigned at
     * send time rather than at submission time.
     */
    public void sendDeltaMessage(final MarketAPIMarketDelta delta, final BarakTimestamp timestamp) {
        marketExec.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    int queueSize = marketExec.getQueue().size();

                    // The size read here excludes the running task itself; crossing the configured
                    // maximum raises one error until the queue next drains to zero.
                    if (deltaErrorMessageSent == false && queueSize > GlobalProperties.getInstance().getFeedServerMaxMessagesInQueue()) {
                        int errorId = feedErrorIDGenerator.incrementAndGet();
                        String errorMsg = "Feed Server Error - Delta queue has " + queueSize + " messages";
                        manager.feedErrorOccurred("Client", errorId, errorMsg);
                        deltaErrorMessageSent = true;
                        log.error(errorMsg);
                    }

                    if (deltaErrorMessageSent && queueSize == 0) {
                        String okMsg = "Feed Server - Delta queue empty";
                        manager.feedErrorResolved(feedErrorIDGenerator.get(), okMsg);
                        deltaErrorMessageSent = false;
                        log.info(okMsg);
                    }

                    // The sequence counter belongs to the manager, so the number is set on the
                    // delta just before it is encoded.
                    delta.seqNum = manager.seqNum.getAndIncrement();
                    Message msg = fastConnection.encodeAndSend(delta, true);

                    // If nothing was sent while clients are listening, the number is given back so
                    // the sequence stays gap-free. For example, the counter goes 5→6 on
                    // assignment, then back to 5. It is clamped so it never drops below 1.
                    if (null == msg && fastConnection.hasListeners()) {
                        int newSeq = manager.seqNum.decrementAndGet();
                        log.info("Message was null - decrement seq to " + newSeq);
                        if (newSeq < 1)
                            manager.seqNum.set(1);
                    }

                    // A quote is recorded only for a delta that was actually sent and that came
                    // with a timestamp.
                    if(isManagerEnabled)
                        if(null != timestamp && null != msg) {
                            quotesRecorderManager.addQuote(timestamp, delta);
                        }
                } catch (Exception e) {
                    // Any failure is reported to the manager and logged, and the task still
                    // returns true, so the Future never completes exceptionally.
                    manager.notifyDeltaFeedError("Error sending message to clients");
                    log.error("Error sending delta message", e);
                }
                return true;
            }
        });
    }
}
