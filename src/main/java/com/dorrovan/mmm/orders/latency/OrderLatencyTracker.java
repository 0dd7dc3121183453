/*
 * Times one side of an order from creation until the OMS first answers and until the matching
 * change appears in the feed's book. orderHandled stamps the OMS answer, and the bid/ask callbacks
 * stamp the first matching book change. Once the stamps required by OLTsManager's flags exist, or
 * the manager's sweep times it out, doneTracking runs once, unlinks the tracker's node and appends
 * an OLTResult to the manager's results.
 */
package com.dorrovan.mmm.orders.latency;

import com.dalrolio.capital.model.entity.NativeQuote;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.QuoteAction;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListener;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to track the time it takes between sending an order to when it is placed in the market,
 * and the time until the OMS handles it.
 * Subclasses can track quotes instead of orders.
 */
public class OrderLatencyTracker implements RawBidAskChangeListener {

    private final Order order;
    private final OLTsManager oltsManager;
    /**
     * Matching fields are copied at construction, while the getters below read the live order or
     * quote when the result is built.
     */
    private final String tradableId;
    private final TradableType tradableType;
    private final BuySell buySell;
    private final int orderAm;
    private final float orderPrice;
    private final OrderAction orderAction;
    private final int tcCount;
    public final boolean trackInBookLatency, trackWithUpdate, trackWithSleep;
    /**
     * Starts empty here and is handed to OLTResult as is.
     */
    public final Map<String, Long> timeTags;

    /**
     * Set by OLTsManager right after construction; doneTracking calls node.remove(), so it must be
     * set before the tracker can finish.
     */
    public Node<OrderLatencyTracker> node = null;
    /**
     * Two clocks: sendTime is in nanoseconds and is paired with orderApprovedTime and inBookTime,
     * while sendTimeMillis is market time used by the timeout sweep and getMaxOMSRoundTrip.
     */
    public final long sendTime = System.nanoTime();
    public final long sendTimeMillis = MarketTimeManager.instance.getMarketTime();
    /**
     * -1 means not yet stamped; every check uses > 0.
     */
    protected long orderApprovedTime = -1;
    protected long inBookTime = -1;
    private boolean doneTracking = false;

    /**
     * When set, its tracker is passed into the result.
     */
    public Order coverOrder = null;


    public OrderLatencyTracker(Order order, OLTsManager oltsManager, OrderAction orderAction, int tcCount) {
        // The three tracking flags are all derived from the order's cover information.
        this(order, oltsManager, orderAction, tcCount, order.getTradable().getId(), order.getTradable().getType(), order.getBuySell(), order.getAmount(), order.getPrice(), FeedLatencyTrackerCoverInformation.isFeedLatencyTrackerCoverInfo(order.getCoverInformation()), FeedLatencyTrackerCoverInformation.shouldUpdate(order.getCoverInformation()), FeedLatencyTrackerCoverInformation.shouldSleep(order.getCoverInformation()));
    }

    /**
     * Lets QuoteLatencyTracker supply side, amount and price without an Order.
     */
    protected OrderLatencyTracker(Order order, OLTsManager oltsManager, OrderAction orderAction, int tcCount, String tradableId, TradableType tradableType, BuySell buySell, int orderAm, float orderPrice, boolean trackInBookLatency, boolean trackWithUpdate, boolean trackWithSleep) {
        this.order = order;
        this.oltsManager = oltsManager;
        this.timeTags = new HashMap<String, Long>();
        this.tradableId = tradableId;
        this.tradableType = tradableType;
        this.buySell = buySell;
        this.orderAm = orderAm;
        this.orderPrice = orderPrice;
        this.orderAction = orderAction;
        this.tcCount = tcCount;
        this.trackInBookLatency = trackInBookLatency;
        this.trackWithUpdate = trackWithUpdate;
        this.trackWithSleep = trackWithSleep;
    }

    protected String getTradableId() {
        return order.getTradable().getId();
    }

    protected String getOrderId() {
        return order.getId();
    }

    protected String getUserReference() {
        return order.getUserReference();
    }

    @Override
    public void bidChanged(Tradable t, BarakTimestamp barakTimestamp, QuoteAction qAction, int position, float pricePtr, int changeSize, int quoteSize, boolean cmd, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {

        //Bid changes are only relevant for buy trackers
        if (inBookTime > 0 || buySell.isSell() || !tradableId.equals(t.getId())) {
            return;
        }

        // Example: a buy NEW for 5 at 100.5 matches a bid Add or ChangeAdd at 100.5 with
        // changeSize 5, but not one with changeSize 3; a DELETE needs a Remove or ChangeRemove of
        // 5 at 100.5. Prices are compared with exact float equality.
        if ((qAction == QuoteAction.Add || qAction == QuoteAction.ChangeAdd) && orderPrice == pricePtr && (orderAction == OrderAction.NEW || orderAction == OrderAction.UPDATE) && orderAm == changeSize
                || (qAction == QuoteAction.Remove || qAction == QuoteAction.ChangeRemove) && orderPrice == pricePtr && orderAction == OrderAction.DELETE && orderAm == changeSize) {
            inBookTime = barakTimestamp.currentNanoTime;
            // Finish now if the OMS has already answered or approvals are not tracked; otherwise
            // orderHandled finishes it later.
            if (orderApprovedTime > 0 || !OLTsManager.trackOrderApproves) {
                doneTracking();
            }
        }
    }


    @Override
    public void askChanged(Tradable t, BarakTimestamp barakTimestamp, QuoteAction qAction, int position, float pricePtr, int changeSize, int quoteSize, boolean cmd, NativeQuote[] oldQuotes, NativeQuote[] newQuotes) {
        // Mirror of bidChanged: buy trackers and other tradables are ignored, as is anything after
        // the first in-book stamp.
        if (inBookTime > 0 || buySell.isBuy() || !tradableId.equals(t.getId())) {
            return;
        }

        //We need to have the check of the orderAm in order to prevent false positives, for example 2 orders on the same level
        if ((qAction == QuoteAction.Add || qAction == QuoteAction.ChangeAdd) && orderPrice == pricePtr && (orderAction == OrderAction.NEW || orderAction == OrderAction.UPDATE) && orderAm == changeSize
                || (qAction == QuoteAction.Remove || qAction == QuoteAction.ChangeRemove) && orderPrice == pricePtr && orderAction == OrderAction.DELETE && orderAm == changeSize) {
            inBookTime = barakTimestamp.currentNanoTime;
            if (orderApprovedTime > 0 || !OLTsManager.trackOrderApproves)
                doneTracking();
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


    public void orderHandled(Order order) {
        // The first OMS response wins; later ones and a null order are ignored.
        if (orderApprovedTime > 0 || order == null)
            return;

        orderApprovedTime = System.nanoTime();
        // Finish if the book change was already seen or in-market tracking is off; otherwise the
        // feed callback finishes it.
        if (inBookTime > 0 || !OLTsManager.trackOrdersInMarket) {
            doneTracking();
        }
    }

    protected void doneTracking() {
        doneTracking(false);
    }

    public void doneTracking(boolean timeout) {
        // Makes repeat calls, such as a sweep after normal completion, no-ops, so only one result
        // is ever recorded per tracker.
        if (doneTracking)
            return;

        doneTracking = true;

        node.remove();
        // Identifiers come from the overridable getters, so quote trackers with a null order still
        // report values. Success is recorded as !timeout.
        oltsManager.results.addLast(new OLTResult(getTradableId(), getUserReference(), getOrderId(), tradableType, buySell, orderAm, orderPrice, sendTime, sendTimeMillis, inBookTime, orderApprovedTime, !timeout, tcCount, orderAction, timeTags, coverOrder != null ? coverOrder.tracker : null));
    }
}
