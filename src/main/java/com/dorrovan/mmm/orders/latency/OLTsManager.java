/*
 * Measures how long orders and two-sided quotes take to be answered by the OMS and to show up in
 * the feed's book, by implementing both the feed and OMS listener interfaces. trackOrder and
 * trackQuote append trackers to the shared trackers list. Raw bid/ask events are fanned out to
 * trackers flagged for in-book tracking, and OMS callbacks are routed to the tracker stored on the
 * order or quote. A finished tracker unlinks itself and appends an OLTResult to results, and a
 * timer closes out stale trackers. tradableChanged keeps a sliding tick count that each new
 * tracker copies when it is created.
 */
package com.dorrovan.mmm.orders.latency;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.baml.BAMLLatency;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.oms.listeners.QuoteChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.orders.latency.ui.LatencyPanelUI;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class OLTsManager implements TradableChangeListener, RawBidAskChangeListener, OrderChangeListener, QuoteChangeListener, DealHappenedListener {
    public static final boolean trackLatency = GlobalProperties.getInstance().shouldTrackLatency();
    /**
     * These two flags decide what a tracker waits for: with trackOrdersInMarket off, the OMS
     * answer alone finishes it; with trackOrderApproves off, the matching book change alone
     * finishes it.
     */
    public static final boolean trackOrdersInMarket = GlobalProperties.getInstance().shouldTrackOrdersInMarket();
    public static final boolean trackOrderApproves = GlobalProperties.getInstance().shouldTrackOrderApproves();
    /**
     * Width, in market-time millis, of the tick window kept by tradableChanged.
     */
    public static final int oltsWindowDurationInMillis = GlobalProperties.getInstance().getOLTsWindowDurationInMillis();

    /**
     * Runs the 100 ms delayed update-or-cancel for trackWithSleep orders on one thread, so those
     * follow-ups never run concurrently with each other.
     */
    private static final ScheduledExecutorService moduleThreadExecutor = Executors.newSingleThreadScheduledExecutor();

    public List<BAMLLatency> bamlLatencyValues = new ArrayList<>();
    /**
     * Trackers still waiting; each tracker keeps the node returned by addLast so doneTracking can
     * unlink it.
     */
    final Header<OrderLatencyTracker> trackers = new Header<OrderLatencyTracker>();
    /**
     * Appended in completion order, which is why getMaxOMSRoundTrip walks it from the end.
     */
    public final Header<OLTResult> results = new Header<OLTResult>();
    /**
     * Market-time millis of recent ticks, oldest first; tcCounterSize is kept equal to its length
     * by hand.
     */
    private Header<Long> tcCounterHelper = new Header<Long>();
    private int tcCounterSize = 0;

    private final FeedHandler feedHandler;
    private final OMS oms;

    public OLTsManager(FeedHandler fh, OMS oms) {
        this.feedHandler = fh;
        this.oms = oms;

        // Timeout sweep: any tracker sent more than 5000 ms of market time before the sweep runs
        // is finished with timeout=true, recording an unsuccessful result.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                long currTime = MarketTimeManager.instance.getMarketTime();
                for (Node<OrderLatencyTracker> node = trackers.next(); node.isNotHeader(); node = node.next()) {
                    OrderLatencyTracker olt = node.value;
                    // Example: sent at 1,000,000 and swept at 1,006,000 gives 6000 > 5000, so it
                    // times out; swept at 1,005,000 gives exactly 5000 and it stays.
                    if (currTime - olt.sendTimeMillis > 5000) {
                        olt.doneTracking(true);
                    }
                }
            }
        }, 10000, 10000);
    }

    /**
     * Only orders that are LMT in both order type and execution type get a tracker, so OMS
     * callbacks for other orders find no tracker set by this method. The tracker snapshots the
     * current tick count.
     */
    public void trackOrder(Order o, OrderAction orderAction) {
        if (o.getOrderType() == OrderType.LMT && o.getExecutionType() == ExecutionType.LMT) {
            o.tracker = new OrderLatencyTracker(o, this, orderAction, tcCounterSize);
            o.tracker.node = trackers.addLast(o.tracker);
        }
    }

    /**
     * One tracker per side, both in trackers. Quote trackers are built with trackInBookLatency
     * false, so bidChanged/askChanged here never forward to them. They finish through quoteHandled
     * or, while trackOrdersInMarket is on, only through the timeout sweep.
     */
    public void trackQuote(TwoSidedQuote q, OrderAction orderAction) {
        q.buyTracker = new QuoteLatencyTracker(q, BuySell.buy, this, orderAction, tcCounterSize);
        q.buyTracker.node = trackers.addLast(q.buyTracker);

        q.sellTracker = new QuoteLatencyTracker(q, BuySell.sell, this, orderAction, tcCounterSize);
        q.sellTracker.node = trackers.addLast(q.sellTracker);
    }


    // xxxxxxxxxxxxxxxxxxxx TradableChangeListener
    // xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    @Override
    public void tradableChanged(Tradable t, BidAskChange bidAskChange, BarakTimestamp barakTimestamp) {
        //Remove the older ticks
        for (Node<Long> node = tcCounterHelper.next(); node.isNotHeader(); node = node.next()) {
            Long time = node.value;
            // Drops ticks older than the window. With a 1000 ms window and a tick at 5000, a
            // stored 3900 (gap 1100) is removed, while 4000 (gap exactly 1000) stays. The whole
            // list is scanned rather than stopping at the first kept entry.
            if (barakTimestamp.millis - time > oltsWindowDurationInMillis) {
                node.remove();
                tcCounterSize--;
            }
        }

        //Add this tick
        tcCounterHelper.addLast(Long.valueOf(barakTimestamp.millis));
        // The count includes the current tick, so a tracker created right after it sees it.
        tcCounterSize++;
    }


    @Override
    public void bidChanged(Tradable t, BarakTimestamp barakTimestamp, QuoteAction qAction, int position, float pricePtr, int changeSize, int quoteSize, boolean cmd, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
        Node<OrderLatencyTracker> node = trackers.next();
        while (node.isNotHeader()) {
            // Feed events go only to in-book trackers; each tracker then filters by side,
            // tradable, price, size and action itself.
            if (node.value.trackInBookLatency)
                node.value.bidChanged(t, barakTimestamp, qAction, 0, pricePtr, changeSize, quoteSize, cmd, oldQuotes, newQuotes);
            node = node.next();
        }
    }


    @Override
    public void askChanged(Tradable t, BarakTimestamp barakTimestamp, QuoteAction qAction, int position, float pricePtr, int changeSize, int quoteSize, boolean cmd, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
        Node<OrderLatencyTracker> node = trackers.next();
        while (node.isNotHeader()) {
            if (node.value.trackInBookLatency)
                node.value.askChanged(t, barakTimestamp, qAction, 0, pricePtr, changeSize, quoteSize, cmd, oldQuotes, newQuotes);
            node = node.next();
        }
    }


    @Override
    public void bidChanged(Tradable t, BarakTimestamp barakTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean cmd, boolean impliedChange) {
        //Don't have a case for this yet
    }


    @Override
    public void askChanged(Tradable t, BarakTimestamp barakTimestamp, NativeQuote[] oldQuotes, NativeQuote[] newQuotes, boolean cmd, boolean impliedChange) {
        //Don't have a case for this yet
    }


    // xxxxxxxxxxxxxxxxxxxx OrderChangeListener
    // xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
    @Override
    public void orderApproved(final Order order) {
        // Any OMS approval stamps the tracker first; the follow-up update or delete happens
        // afterwards, either after 100 ms on moduleThreadExecutor or inline.
        final OrderLatencyTracker tracker = order.tracker;
        if (tracker != null) {
            tracker.orderHandled(order);

            if (tracker.trackWithSleep)
                moduleThreadExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        updateOrCancelOrder(order, tracker);
                    }
                }, 100, TimeUnit.MILLISECONDS);

            else
                updateOrCancelOrder(order, tracker);
        }
    }

    /**
     * For update tests, replaces the order with one at a new price. The price comes from
     * LatencyHelper.decreasePrice for a buy or increasePrice for a sell, snapped by
     * getClosestPriceNew, and the new order gets the next update user reference. For in-book tests
     * without update, the order is deleted instead. If neither flag is set, nothing is sent.
     */
    protected void updateOrCancelOrder(Order order, OrderLatencyTracker tracker) {
        if (tracker.trackWithUpdate) {
            Tradable tradable = order.getTradable();
            float newPrice = tradable.getClosestPriceNew(order.getBuySell().isBuy() ? LatencyHelper.decreasePrice(tradable, order.getPrice(), 1) : LatencyHelper.increasePrice(tradable, order.getPrice(), 1), order.getBuySell());
            OrdersExecutor oe = oms.getAccount(order.getAccount().getAccountNumber()).getOrdersExecutor();
            String nextUserRef = oe.getNextUserRefForUpdate(order.getUserReference());
            Order updatedOrder = new Order(order.getTradable(), order.getAmount(), newPrice, order.getBuySell(), order.getAccount(), order.getExecutionType(), nextUserRef, order.getOrderType());
            // The replacement carries cover info built with false as its first argument and the
            // current sleep flag.
            updatedOrder.setCoverInformation(FeedLatencyTrackerCoverInformation.getCoverInfo(false, tracker.trackWithSleep));
            oe.updateOrder(order, updatedOrder);

        } else if (tracker.trackInBookLatency) {
            oms.getAccount(order.getAccount().getAccountNumber()).getOrdersExecutor().deleteOrder(order);
        }
    }


    @Override
    public void orderModified(Order order) {
        OrderLatencyTracker tracker = order.tracker;
        if (tracker != null) {
            // Any OMS response (modify, delete, cancel failure) counts as handling; orderHandled
            // keeps only the first.
            tracker.orderHandled(order);
        }
    }


    @Override
    public void orderDeleted(Order order) {
        OrderLatencyTracker tracker = order.tracker;
        if (tracker != null) {
            tracker.orderHandled(order);
        }
    }


    @Override
    public void orderCancledFailure(Order order) {
        OrderLatencyTracker tracker = order.tracker;
        if (tracker != null) {
            tracker.orderHandled(order);
        }
    }


    @Override
    public void dealHappened(Deal deal) {
        // A deal is matched through its original order's tracker. On an in-book latency test
        // order, a fill stops the latency test in the UI and reports an error-severity platform
        // exception.
        OrderLatencyTracker tracker = deal.getOriginalOrder() != null ? deal.getOriginalOrder().tracker : null;
        if (tracker != null) {
            tracker.orderHandled(deal.getOriginalOrder());
            if (tracker.trackInBookLatency) {
                LatencyPanelUI.stopLatencyTest();
                PlatformEnvironment.getInstance().handleException(new PlatformException("Latency Test Executed Trade - check you configuration", ExceptionSeverity.error));
            }
        }
    }

    /**
     * Clears all trackers and results.
     */
    public void reset() {
        // The tick window in tcCounterHelper and tcCounterSize is left as it is.
        trackers.clear();
        results.clear();
    }


    public String getName() {
        return feedHandler.getFeedHandlerType().name() + "_" + oms.getOMSType().name();
    }

    @Override
    public void quoteApproved(TwoSidedQuote tsQuote) {
        handleQuote(tsQuote);
    }


    @Override
    public void quoteModified(TwoSidedQuote tsQuote) {
        handleQuote(tsQuote);
    }


    @Override
    public void quoteCancelled(TwoSidedQuote tsQuote) {
        handleQuote(tsQuote);
    }


    @Override
    public void quoteCancelledFailure(TwoSidedQuote tsQuote) {
        handleQuote(tsQuote);
    }


    @Override
    public void quoteDealHappened(Deal deal) {
        //Not needed for OLTs
    }


    /**
     * Every quote lifecycle event counts as handling for both sides; each side stamps only the
     * first.
     */
    private void handleQuote(TwoSidedQuote tsQuote) {
        QuoteLatencyTracker bt = tsQuote.buyTracker;
        QuoteLatencyTracker st = tsQuote.sellTracker;

        if (bt != null)
            bt.quoteHandled(tsQuote);

        if (st != null)
            st.quoteHandled(tsQuote);
    }


    /**
     * @param timeInPastInMillis how far back in market time to look
     * @return the max amount of time we waited for the API response in the last X millis.
     */
    public double getMaxOMSRoundTrip(int timeInPastInMillis) {
        // Example: market time 60000 with a 10000 ms look-back gives startTrack 50000, and the
        // backward walk stops at the first result sent before 50000.
        long startTrack = MarketTimeManager.instance.getMarketTime() - timeInPastInMillis;
        double max = 0;
        for (Node<OLTResult> resultNode = results.prev(); resultNode.isNotHeader(); resultNode = resultNode.prev()) {
            // Results with no positive send time are skipped without ending the scan. If nothing
            // qualifies, the result is 0.
            if (resultNode.value.sendTimeMillis > 0) {
                if (resultNode.value.sendTimeMillis < startTrack)
                    break;

                double timeTaken = resultNode.value.getOMSRoundTrip();
                if (timeTaken > max)
                    max = timeTaken;
            }
        }

        return max;
    }


}
