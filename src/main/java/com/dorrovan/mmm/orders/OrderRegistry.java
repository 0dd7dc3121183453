/*
 * Tracks one account's orders and two-sided quotes from sending through the OMS's reports, and
 * turns those reports into deals. An order moves from sentOrders (keyed by user reference) to
 * orders (keyed by order id) on approval, then to deletedPendingOrders when a delete is sent, and
 * leaves on a delete report or a full deal. Quotes move the same way through pendingQuotes,
 * activeQuotes and pendingCancelQuotes. Each transition also updates a per-tradable price index
 * for self-deal checks and, when configured, the tradables' QuotesTradingExt state and a text dump
 * reloaded on connect. setOrderExecutor must be called before an approval can act on a deletion
 * mark.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.model.QuotesTradingExt;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * The order maps are concurrent because a scheduled checker thread reads sentOrders and
 * deletedPendingOrders while OMS callbacks change them. The TreeMaps inside the price index are
 * not concurrent, so every access to one in this class locks on that TreeMap.
 */
public class OrderRegistry
{
    private static final Logger log = Logger.getLogger(OrderRegistry.class);
    /**
     * Taken from the first character of the configured value when the class loads. orderApproved
     * treats a user reference that begins with this character as one created by this application.
     */
    public static final char userRefApplicationUniqueChar = GlobalProperties.getInstance().getUserRefApplicationUniqueChar().charAt(0);
    /**
     * These flags are read once, when the class loads, so a later change to the properties does
     * not reach this class.
     */
    protected static final boolean platformInSocialMode = GlobalProperties.getInstance().isPlatformInSocialMode();
    protected static final boolean notifyOnHistoryDealsWithURefPrefix = GlobalProperties.getInstance().shouldNotifyOnHistoryDealsWithUserRefPrefix();
    protected static final boolean clearTCStateEveryTC = GlobalProperties.getInstance().clearTCStateEveryTC();
    public static final boolean dumpOrderRegistryToFile = GlobalProperties.getInstance().dumpOrderRegistryToFile();
    /**
     * Name of the fallback portfolio; the approval paths use the same literal when no positions
     * server is reporting.
     */
    public static final String portfolioForLostDeals = "PortfolioForLostDeals";
    /**
     * Orders sent and not yet answered, keyed by user reference because the OMS id is not known
     * yet. orderSent adds them, and approval, rejection, modification or deletion reports take
     * them out.
     */
    protected ConcurrentHashMap<String, Order> sentOrders;
    /**
     * Orders for which a delete was sent and no delete report has arrived, keyed by order id;
     * orderDeletionSent moves them here from orders.
     */
    protected ConcurrentHashMap<String, Order> deletedPendingOrders;
    /**
     * Sent orders whose deletion was requested before approval, keyed by user reference.
     * deleteIfMarkedForDeletion sends the delete once the approval lands, and a rejection drops
     * the mark.
     */
    protected final ConcurrentHashMap<String, Order> markedForDeletion;
    /**
     * Approved open orders keyed by OMS order id.
     */
    protected ConcurrentHashMap<String, Order> orders;
    /**
     * Last report seen per order id in social mode, so a later report can give tryToDiscoverDeal
     * the previous fill amount and average price.
     */
    protected final ConcurrentHashMap<String, Order> ordersInSocialMode;
    /**
     * Self-deal index mapping tradable to price level to resting orders. Bid maps use
     * oppositeComparator so the highest price comes first, and ask maps use natural order so the
     * lowest comes first. Both are kept only when useDealsPrevention is on.
     */
    protected ConcurrentHashMap<Tradable, TreeMap<Float, Set<Order>>> openBids;
    protected ConcurrentHashMap<Tradable, TreeMap<Float, Set<Order>>> openAsks;
    /**
     * Same index for the two sides of two-sided quotes, filled by quoteSent and quoteModified.
     */
    protected ConcurrentHashMap<Tradable, TreeMap<Float, Set<TwoSidedQuote>>> openQuotesBids;
    protected ConcurrentHashMap<Tradable, TreeMap<Float, Set<TwoSidedQuote>>> openQuotesAsks;
    /**
     * Quotes awaiting approval, with user reference as the outer key and tradable id as the inner
     * key.
     */
    protected final ConcurrentHashMap<String, Map<String, TwoSidedQuote>> pendingQuotes;
    /**
     * Quotes awaiting a cancel report, with quote id as the outer key and tradable id as the inner
     * key; activeQuotes below uses the same keys.
     */
    protected final ConcurrentHashMap<String, Map<String, TwoSidedQuote>> pendingCancelQuotes;
    protected final ConcurrentHashMap<String, Map<String, TwoSidedQuote>> activeQuotes;
    /**
     * Mass quotes keyed by user reference, stored only when massQuoteSent is asked to.
     */
    protected final ConcurrentHashMap<String, MassQuote> pendingMassQuotes;
    /**
     * Set after construction by setOrderExecutor; deleteIfMarkedForDeletion calls it.
     */
    protected OrdersExecutor orderExecutor;
    /**
     * Relative path built from the account number, written by saveRegistryToFile and read by
     * loadRegistryFromFile.
     */
    protected final String fileName;
    protected final boolean handleEmptyUserRef;
    protected final OMS parentOMS;
    /**
     * Copied from the OMS at construction. When false, every index method returns at once and
     * every willCreateASelfDeal check answers false.
     */
    protected boolean useDealsPrevention;
    /**
     * One thread shared by all instances and created in the static block. Each instance whose
     * property asks for it schedules its own pending check here.
     */
    protected static final ScheduledExecutorService OMSResponseExecutor;
    // Bid price levels are kept in descending order so the best bid comes first
    private static final Comparator<Float> oppositeComparator = new Comparator<Float>() {
        @Override
        public int compare(Float o1, Float o2) {
            return o2.compareTo(o1);
        }
    };
    /**
     * Listener lists notified after the matching state change. Each list is walked from the
     * header's successor until the loop reaches a header node again.
     */
    public Header<ValueChangeListener<Order>> orderSentListeners;
    public Header<ValueChangeListener<Order>> orderDeletionSentListeners;
    public Header<ValueChangeListener<TwoSidedQuote>> quoteSentListeners;
    public Header<ValueChangeListener<TwoSidedQuote>> quoteCancelSentListeners;

    /**
     * Creates all maps and listener lists. The optional file reload is tied to the OMS's
     * connection callback, and the optional pending check is tied to the shared scheduler.
     */
    public OrderRegistry(final OMS parentOMS, final Account account, final MarketsManager marketsManager) {
        this.orderSentListeners = new Header<ValueChangeListener<Order>>();
        this.orderDeletionSentListeners = new Header<ValueChangeListener<Order>>();
        this.quoteSentListeners = new Header<ValueChangeListener<TwoSidedQuote>>();
        this.quoteCancelSentListeners = new Header<ValueChangeListener<TwoSidedQuote>>();
        this.parentOMS = parentOMS;
        this.fileName = "OrderRegistry." + account.getAccountNumber() + ".txt";
        this.sentOrders = new ConcurrentHashMap<String, Order>(64);
        this.deletedPendingOrders = new ConcurrentHashMap<String, Order>(32);
        this.markedForDeletion = new ConcurrentHashMap<String, Order>(32);
        this.orders = new ConcurrentHashMap<String, Order>(128);
        this.ordersInSocialMode = new ConcurrentHashMap<String, Order>(128);
        this.openBids = new ConcurrentHashMap<Tradable, TreeMap<Float, Set<Order>>>();
        this.openAsks = new ConcurrentHashMap<Tradable, TreeMap<Float, Set<Order>>>();
        this.openQuotesBids = new ConcurrentHashMap<Tradable, TreeMap<Float, Set<TwoSidedQuote>>>();
        this.openQuotesAsks = new ConcurrentHashMap<Tradable, TreeMap<Float, Set<TwoSidedQuote>>>();
        this.useDealsPrevention = parentOMS.isUseDealsPrevention();
        // Each connection reloads the dump into the live maps. Entries with the same key are
        // overwritten and other entries are kept.
        if (OrderRegistry.dumpOrderRegistryToFile) {
            parentOMS.registerConnectionListener(new ConnectionListener() {
                @Override
                public void connected() {
                    OrderRegistry.this.loadRegistryFromFile(marketsManager, account);
                }
            });
        }
        // True only for a Sivron OMS with the property set.
        this.handleEmptyUserRef = (parentOMS.getOMSType() == OMSType.OMSTypeEnum.Sivron && GlobalProperties.getInstance().handleEmptyUserRef());
        this.pendingQuotes = new ConcurrentHashMap<String, Map<String, TwoSidedQuote>>(128);
        this.pendingCancelQuotes = new ConcurrentHashMap<String, Map<String, TwoSidedQuote>>(128);
        this.activeQuotes = new ConcurrentHashMap<String, Map<String, TwoSidedQuote>>(128);
        this.pendingMassQuotes = new ConcurrentHashMap<String, MassQuote>();
        if (GlobalProperties.getInstance().checkOMSResponseForOrders()) {
            final int responseTimeout = GlobalProperties.getInstance().getQuotingControllerUpdateQuotePendingTimeout();
            // The alert threshold is two seconds more than the configured quote pending timeout.
            // With a timeout of 5, the checker runs every second after a 10 second delay and flags
            // orders pending longer than 7000 ms.
            final long millis = (2 + responseTimeout) * 1000;
            OrderRegistry.OMSResponseExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    OrderRegistry.this.checkOMSResponse(millis);
                }
            }, 10L, 1L, TimeUnit.SECONDS);
        }
    }

    /**
     * Matches an approval report against, in this order, a spread leg, a sent order by user
     * reference, an open order by id, and an order awaiting deletion; anything else is an order
     * this registry did not send. The result carries either a deal, when the report shows new
     * fills, or the updated stored order.
     */
    public OrderDealData orderApproved(final Order order) {
        final OrderDealData data = new OrderDealData((Deal)null, (Order)null);
        if (OrderRegistry.log.isInfoEnabled()) {
            OrderRegistry.log.info("Order Approved : " + this.parentOMS.getOMSType() + " " + order);
        }
        // A spread leg with shares in this report yields a deal from the report alone, and the
        // fill before the report is rebuilt from its totals. With 300 filled at average 10.2 and
        // 100 last shares at price 10.5, the old fill is 200 at (3060 - 1050) / 200 = 10.05.
        if (order.isSingleLegOfSpread() && order.getSingleLegLastShares() > 0) {
            final int oldFillAmount = order.getFillAmount() - order.getSingleLegLastShares();
            final float oldAvgFillPrice = (oldFillAmount == 0) ? 0.0f : ((order.getAverageFillPrice() * order.getFillAmount() - order.getSingleLegLastShares() * order.getPrice()) / oldFillAmount);
            final Deal deal = Order.tryToDiscoverDeal(order, order, order.getFillAmount(), order.getAverageFillPrice(), oldFillAmount, oldAvgFillPrice);
            data.setDeal(deal);
            // The leg takes the portfolio of the registered order with the same id. Failing that,
            // it takes the positions server's active portfolio, and failing that, the lost-deals
            // portfolio.
            order.origMLegOrder = this.orders.get(order.getId());
            String portfolioName;
            if (order.origMLegOrder != null) {
                portfolioName = order.origMLegOrder.getPortfolio();
            }
            else if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
                portfolioName = PositionsServerSubscriptionManager.getInstance().getActivePortfolio().getPortfolioName();
            }
            else {
                portfolioName = "PortfolioForLostDeals";
            }
            order.setPortfolio(portfolioName);
            return data;
        }
        // A null user reference skips the sentOrders lookup, since ConcurrentHashMap rejects null
        // keys.
        final Order orderFromRegistry = (order.getUserReference() != null) ? this.sentOrders.remove(order.getUserReference()) : null;
        if (orderFromRegistry != null) {
            // The entry is taken out of the self-deal index before fillFromSelectively and put
            // back after it. The index is keyed by price, and removal looks the entry up at the
            // price it was stored under.
            orderFromRegistry.myPositionOnBook = OrdersRegistryUtils.getLayerAmountByOrder(order);
            this.removeFromOrdersForSelfDealPrevention(orderFromRegistry);
            final Deal possibleDeal = orderFromRegistry.fillFromSelectively(order);
            this.insertIntoOrdersForSelfDealPrevention(orderFromRegistry);
            // The approved order is now keyed by its OMS id, and a deletion requested while it was
            // pending is sent straight away.
            this.orders.put(orderFromRegistry.getId(), orderFromRegistry);
            this.deleteIfMarkedForDeletion(orderFromRegistry);
            // A fill already present in the approval is flagged as an immediate deal and returned
            // instead of the order.
            if (possibleDeal != null) {
                possibleDeal.setIsImmediateDeal(true);
                data.setDeal(possibleDeal);
            }
            else {
                data.setOrder(orderFromRegistry);
            }
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
            if (OrderRegistry.log.isInfoEnabled()) {
                this.printSentOrdersToLog();
            }
            return data;
        }
        // A further approval for an order that is already open updates the stored order in place
        // and ends any conditional cancel.
        final Order approvedOrder = this.orders.get(order.getId());
        if (approvedOrder != null) {
            // The stored order is removed and reinserted in the self-deal index around the update.
            this.removeFromOrdersForSelfDealPrevention(approvedOrder);
            final Deal possibleDeal = approvedOrder.fillFromSelectively(order);
            this.insertIntoOrdersForSelfDealPrevention(approvedOrder);
            if (possibleDeal != null) {
                possibleDeal.setCrossOverFromCCToApproved(approvedOrder.isConditionallyCancelled());
                data.setDeal(possibleDeal);
            }
            else {
                data.setOrder(approvedOrder);
            }
            // The crossover flag records whether the order came back from a conditional cancel,
            // and then the conditional flag is cleared.
            approvedOrder.setCrossOverFromCCToApproved(approvedOrder.isConditionallyCancelled());
            approvedOrder.setConditionallyCancelled(false);
            return data;
        }
        // An approval for an order awaiting deletion puts it back among the open orders under the
        // same id.
        final Order deletePendingOrder = this.deletedPendingOrders.remove(order.getId());
        if (deletePendingOrder != null) {
            this.orders.put(deletePendingOrder.getId(), deletePendingOrder);
            this.removeFromOrdersForSelfDealPrevention(deletePendingOrder);
            final Deal possibleDeal = deletePendingOrder.fillFromSelectively(order);
            this.insertIntoOrdersForSelfDealPrevention(deletePendingOrder);
            if (possibleDeal != null) {
                possibleDeal.setCrossOverFromCCToApproved(deletePendingOrder.isConditionallyCancelled());
                data.setDeal(possibleDeal);
            }
            else {
                data.setOrder(deletePendingOrder);
            }
            deletePendingOrder.setCrossOverFromCCToApproved(deletePendingOrder.isConditionallyCancelled());
            deletePendingOrder.setConditionallyCancelled(false);
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
            return data;
        }
        // An order this registry never sent is given the active positions-server portfolio, or the
        // lost-deals portfolio, before any further handling.
        String portfolioName;
        if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
            portfolioName = PositionsServerSubscriptionManager.getInstance().getActivePortfolio().getPortfolioName();
        }
        else {
            portfolioName = "PortfolioForLostDeals";
        }
        order.setPortfolio(portfolioName);
        // In social mode, orders from elsewhere are adopted. One with a remaining amount becomes
        // an external open order, and any fill becomes a deal measured against the fill last seen
        // for that id.
        if (OrderRegistry.platformInSocialMode) {
            if (order.getAmount() > 0) {
                order.setCoverInformation(null);
                this.orders.put(order.getId(), order);
                order.setExternalOrder(true);
                data.setOrder(order);
                this.insertIntoOrdersForSelfDealPrevention(order);
            }
            // Reports flagged isGTCAck produce no deal here. With no earlier snapshot, the old
            // fill is 0, so the whole fill counts as new.
            if (order.getFillAmount() > 0 && !order.isGTCAck) {
                final Order orderInSocialMode = this.ordersInSocialMode.get(order.getId());
                int oldFillAmount2 = 0;
                float oldAverageFillPrice = 0.0f;
                if (orderInSocialMode != null) {
                    oldFillAmount2 = orderInSocialMode.getFillAmount();
                    oldAverageFillPrice = orderInSocialMode.getAverageFillPrice();
                    if (OrderRegistry.log.isInfoEnabled()) {
                        OrderRegistry.log.info("Found an old order in social mode map, oldFillAmount=" + oldFillAmount2 + ", oldAverageFillPrice=" + oldAverageFillPrice);
                    }
                }
                Deal deal;
                // For a GTC order with last shares, those shares are passed as the new fill amount
                // instead of the cumulative fill.
                if (order.getExecutionType().isGTC() && order.lastShares != 0) {
                    deal = Order.tryToDiscoverDeal(order, order, order.lastShares, order.getAverageFillPrice(), oldFillAmount2, oldAverageFillPrice);
                }
                else {
                    deal = Order.tryToDiscoverDeal(order, order, order.getFillAmount(), order.getAverageFillPrice(), oldFillAmount2, oldAverageFillPrice);
                }
                data.setDeal(deal);
                // A fully consumed order is remembered, so the next report for the same id is
                // measured from this fill.
                if (order.getAmount() == 0) {
                    this.ordersInSocialMode.put(order.getId(), order);
                    if (OrderRegistry.log.isInfoEnabled()) {
                        OrderRegistry.log.info("Adding order to social mode map, order=" + order);
                    }
                }
            }
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
            return data;
        }
        // Outside social mode, a filled report becomes a deal only when this is enabled and the
        // user reference starts with this application's character. The old fill is taken as 0, so
        // the whole fill becomes the deal.
        if (OrderRegistry.notifyOnHistoryDealsWithURefPrefix && order.getFillAmount() > 0) {
            final String orderURef = order.getUserReference();
            if (orderURef != null && !orderURef.isEmpty() && OrderRegistry.userRefApplicationUniqueChar == orderURef.charAt(0)) {
                final Deal deal = Order.tryToDiscoverDeal(order, order, order.getFillAmount(), order.getAverageFillPrice(), 0, 0.0f);
                data.setDeal(deal);
            }
        }
        // An unmatched report yields an empty result.
        return data;
    }

    /**
     * Looks up the replacement by user reference and copies its amount and price onto the order it
     * replaces, which stays the registered object. Returns that original, or null when the report
     * matches no sent order.
     */
    public Order orderModified(final Order order) {
        final Order modOrder = this.sentOrders.remove(order.getUserReference());
        if (modOrder != null) {
            // The sent order here must carry orderToReplace, because the lines below dereference
            // it.
            final Order origOrder = modOrder.orderToReplace;
            this.removeFromOrdersForSelfDealPrevention(origOrder);
            origOrder.setAmount(modOrder.getAmount());
            origOrder.setPrice(modOrder.getPrice());
            origOrder.setUpdatePending(false);
            origOrder.setConditionallyCancelled(false);
            // If the original shows more fills than the replacement knew about, the extra fills
            // come off the new amount. A fill of 30 against 10 known lowers the amount by 20.
            final int fillAmDiff = origOrder.getFillAmount() - modOrder.getFillAmount();
            if (fillAmDiff > 0) {
                origOrder.setAmount(origOrder.getAmount() - fillAmDiff);
            }
            this.insertIntoOrdersForSelfDealPrevention(origOrder);
            // The replacement's own index entry, added by orderSent, is dropped, so only the
            // original rests at the new price.
            this.removeFromOrdersForSelfDealPrevention(modOrder);
            if (OrderRegistry.log.isInfoEnabled()) {
                OrderRegistry.log.info("Order Modified : " + origOrder);
            }
            return origOrder;
        }
        return null;
    }

    /**
     * Sends the delete for an order whose deletion was requested while it was still pending. The
     * mark is removed first, so the delete is sent once per mark.
     */
    protected void deleteIfMarkedForDeletion(final Order order) {
        if (this.markedForDeletion.remove(order.getUserReference()) != null) {
            this.orderExecutor.deleteOrder(order);
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
        }
    }

    /**
     * Applies a conditional-cancel report like an approval, but leaves the order in its map and
     * sets its conditional flag. The spread-leg branch mirrors the one in orderApproved.
     */
    public OrderDealData orderConditionallyCancelled(final Order order) {
        final OrderDealData data = new OrderDealData((Deal)null, (Order)null);
        final String id = order.getId();
        if (order.isSingleLegOfSpread() && order.getSingleLegLastShares() > 0) {
            final int oldFillAmount = order.getFillAmount() - order.getSingleLegLastShares();
            final float oldAvgFillPrice = (oldFillAmount == 0) ? 0.0f : ((order.getAverageFillPrice() * order.getFillAmount() - order.getSingleLegLastShares() * order.getPrice()) / oldFillAmount);
            final Deal deal = Order.tryToDiscoverDeal(order, order, order.getFillAmount(), order.getAverageFillPrice(), oldFillAmount, oldAvgFillPrice);
            data.setDeal(deal);
            order.origMLegOrder = this.orders.get(id);
            String portfolioName;
            if (order.origMLegOrder != null) {
                portfolioName = order.origMLegOrder.getPortfolio();
            }
            else if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
                portfolioName = PositionsServerSubscriptionManager.getInstance().getActivePortfolio().getPortfolioName();
            }
            else {
                portfolioName = "PortfolioForLostDeals";
            }
            order.setPortfolio(portfolioName);
            return data;
        }
        // The report takes the stored order's status before the merge. Both maps are checked
        // without returning in between, so if the id were in both, the deal from
        // deletedPendingOrders is the one returned.
        final Order approvedOrder = this.orders.get(id);
        if (approvedOrder != null) {
            order.setOrderStatus(approvedOrder.getOrderStatus());
            this.removeFromOrdersForSelfDealPrevention(approvedOrder);
            final Deal possibleDeal = approvedOrder.fillFromSelectively(order);
            this.insertIntoOrdersForSelfDealPrevention(approvedOrder);
            approvedOrder.setConditionallyCancelled(true);
            data.setDeal(possibleDeal);
        }
        final Order deletePendingOrder = this.deletedPendingOrders.get(id);
        if (deletePendingOrder != null) {
            order.setOrderStatus(deletePendingOrder.getOrderStatus());
            this.removeFromOrdersForSelfDealPrevention(deletePendingOrder);
            final Deal possibleDeal = deletePendingOrder.fillFromSelectively(order);
            this.insertIntoOrdersForSelfDealPrevention(deletePendingOrder);
            deletePendingOrder.setConditionallyCancelled(true);
            data.setDeal(possibleDeal);
        }
        if (OrderRegistry.log.isInfoEnabled() && data.getDeal() != null) {
            OrderRegistry.log.info("orderConditionallyCancelled= " + order.toString());
        }
        return data;
    }

    /**
     * Finishes an order on a delete report, looking in deletedPendingOrders, then orders, then
     * sentOrders. The matched order leaves its map and the self-deal index, and any fills in the
     * report come back as a deal.
     */
    public OrderDealData orderDeleted(final Order order) {
        if (OrderRegistry.log.isInfoEnabled()) {
            OrderRegistry.log.info("orderDeleted= " + order.toString());
        }
        final OrderDealData data = new OrderDealData((Deal)null, (Order)null);
        final String id = order.getId();
        final Order deletePendingOrder = this.deletedPendingOrders.remove(id);
        if (deletePendingOrder != null) {
            this.removeFromOrdersForSelfDealPrevention(deletePendingOrder);
            final Deal possibleDeal = deletePendingOrder.fillFromSelectively(order);
            data.setDeal(possibleDeal);
            data.setOrder(deletePendingOrder);
            this.removeOrderFromQuotesTradingExt(deletePendingOrder);
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
            return data;
        }
        final Order liveOrder = this.orders.remove(id);
        if (liveOrder != null) {
            // The report inherits the stored portfolio, so a resulting deal is booked there.
            order.setPortfolio(liveOrder.getPortfolio());
            this.removeFromOrdersForSelfDealPrevention(liveOrder);
            final Deal possibleDeal = liveOrder.fillFromSelectively(order);
            data.setDeal(possibleDeal);
            data.setOrder(liveOrder);
            this.removeOrderFromQuotesTradingExt(liveOrder);
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
            return data;
        }
        // A delete for an order that was never approved is marked isImmediateDelete.
        if (order.getUserReference() != null && !order.getUserReference().isEmpty()) {
            final Order sentOrder = this.sentOrders.remove(order.getUserReference());
            if (sentOrder != null) {
                if (OrderRegistry.log.isInfoEnabled()) {
                    OrderRegistry.log.info("order deleted for sent order");
                }
                order.setPortfolio(sentOrder.getPortfolio());
                this.removeFromOrdersForSelfDealPrevention(sentOrder);
                final Deal possibleDeal = sentOrder.fillFromSelectively(order);
                data.setDeal(possibleDeal);
                data.setOrder(sentOrder);
                sentOrder.isImmediateDelete = true;
                this.removeOrderFromQuotesTradingExt(sentOrder);
                if (OrderRegistry.dumpOrderRegistryToFile) {
                    this.saveRegistryToFile();
                }
                return data;
            }
        }
        // In social mode, a delete for an unknown order can still carry fills, measured against
        // the last snapshot for its id.
        if (OrderRegistry.platformInSocialMode) {
            if (order.getFillAmount() > 0 && !order.isGTCAck) {
                final Order orderInSocialMode = this.ordersInSocialMode.get(order.getId());
                int oldFillAmount2 = 0;
                float oldAverageFillPrice = 0.0f;
                if (orderInSocialMode != null) {
                    oldFillAmount2 = orderInSocialMode.getFillAmount();
                    oldAverageFillPrice = orderInSocialMode.getAverageFillPrice();
                    if (OrderRegistry.log.isInfoEnabled()) {
                        OrderRegistry.log.info("Found an old order in social mode map, oldFillAmount=" + oldFillAmount2 + ", oldAverageFillPrice=" + oldAverageFillPrice);
                    }
                }
                final Deal deal = Order.tryToDiscoverDeal(order, order, order.getFillAmount(), order.getAverageFillPrice(), oldFillAmount2, oldAverageFillPrice);
                data.setDeal(deal);
            }
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
            return data;
        }
        return data;
    }

    /**
     * Drops a sent order on rejection and marks it Rejected with the message. If it was a
     * replacement, the original is no longer update pending and loses its link. Returns null when
     * no sent order matches.
     */
    public Order orderRejected(final Order order, final String rejectionMessage) {
        if (OrderRegistry.log.isInfoEnabled()) {
            OrderRegistry.log.info("orderRejected= " + order.toString() + ((rejectionMessage != null) ? (" :: " + rejectionMessage) : ""));
        }
        // Runs before the lookup, so the QuotesTradingExt entry is removed even when no sent order
        // matches.
        this.removeOrderFromQuotesTradingExt(order);
        final Order sentOrder = this.sentOrders.remove(order.getUserReference());
        if (sentOrder != null) {
            sentOrder.setOrderStatus(OrderStatus.Rejected);
            sentOrder.rejectOrderMessage = rejectionMessage;
            final Order orderToReplace = sentOrder.orderToReplace;
            if (orderToReplace != null) {
                orderToReplace.setUpdatePending(false);
                orderToReplace.orderToBeReplacedWith = null;
            }
            this.markedForDeletion.remove(order.getUserReference());
            this.removeFromOrdersForSelfDealPrevention(sentOrder);
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
            if (OrderRegistry.log.isInfoEnabled()) {
                this.printSentOrdersToLog();
            }
        }
        return sentOrder;
    }

    /**
     * Moves an open order to deletedPendingOrders and starts its pending clock; unknown ids change
     * nothing and notify no one. The order stays in the self-deal index here.
     */
    public void orderDeletionSent(final String id) {
        final Order order = this.orders.remove(id);
        if (order != null) {
            this.deletedPendingOrders.put(id, order);
            order.timeForPending = System.currentTimeMillis();
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
            Node<ValueChangeListener<Order>> node = this.orderDeletionSentListeners.next();
            while (node.isNotHeader()) {
                node.value.valueChanged(order);
                node = node.next();
            }
        }
    }

    /**
     * Registers a sent order under its user reference, starts its pending clock, and adds it to
     * the QuotesTradingExt state and the self-deal index before notifying listeners. A duplicate
     * user reference is reported, but the new order still replaces the old entry.
     */
    public void orderSent(final Order order) {
        if (this.sentOrders.containsKey(order.getUserReference())) {
            PlatformUIUtils.reportErrorMsg("******** SentOrders already contains key " + order.getUserReference() + " - contact a programmer");
            if (OrderRegistry.log.isInfoEnabled()) {
                this.printSentOrdersToLog();
            }
        }
        this.sentOrders.put(order.getUserReference(), order);
        order.timeForPending = System.currentTimeMillis();
        this.addOrderToQuotesTradingExt(order);
        this.insertIntoOrdersForSelfDealPrevention(order);
        Node<ValueChangeListener<Order>> node = this.orderSentListeners.next();
        while (node.isNotHeader()) {
            node.value.valueChanged(order);
            node = node.next();
        }
        if (OrderRegistry.dumpOrderRegistryToFile) {
            this.saveRegistryToFile();
        }
        if (OrderRegistry.log.isInfoEnabled()) {
            this.printSentOrdersToLog();
        }
    }

    public boolean willCreateASelfDeal(final Order order) {
        final Tradable tradable = order.getTradable();
        final float price = order.getPrice();
        final BuySell action = order.getBuySell();
        return this.willCreateASelfDeal(tradable, price, action);
    }

    /**
     * A buy would self-deal when the best resting ask of an open order or quote is at or below its
     * price, and a sell when the best resting bid is at or above it. With an ask at 10.5, a buy at
     * 10.5 gives true and a buy at 10.4 gives false.
     */
    public boolean willCreateASelfDeal(final Tradable tradable, final float price, final BuySell action) {
        if (!this.useDealsPrevention) {
            return false;
        }
        if (action.isBuy()) {
            TreeMap<Float, Set<Order>> tradableOrders = this.openAsks.get(tradable);
            if (isBuyCrossingSellOrder(tradableOrders, price)) {
                return true;
            }
            final TreeMap<Float, Set<TwoSidedQuote>> tradableQuotes = this.openQuotesAsks.get(tradable);
            return isBuyCrossingSellOrder(tradableQuotes, price);
        }
        else {
            final TreeMap<Float, Set<Order>> tradableOrders = this.openBids.get(tradable);
            if (isSellCrossingBuyOrder(tradableOrders, price)) {
                return true;
            }
            final TreeMap<Float, Set<TwoSidedQuote>> tradableQuotes = this.openQuotesBids.get(tradable);
            return isSellCrossingBuyOrder(tradableQuotes, price);
        }
    }

    /**
     * Checks the quote's buy price against open-order asks and its sell price against open-order
     * bids; the quote indexes are not consulted here.
     */
    public boolean willCreateASelfDeal(final TwoSidedQuote quote) {
        if (!this.useDealsPrevention) {
            return false;
        }
        TreeMap<Float, Set<Order>> tradableOrders = this.openAsks.get(quote.getTradable());
        if (isBuyCrossingSellOrder(tradableOrders, quote.getBuyPrice())) {
            return true;
        }
        tradableOrders = this.openBids.get(quote.getTradable());
        return isSellCrossingBuyOrder(tradableOrders, quote.getSellPrice());
    }

    // Compares the buy price with the first non-empty ask level
    private <T> boolean isBuyCrossingSellOrder(final TreeMap<Float, Set<T>> tradableSellOrders, final float buyPrice) {
        if (tradableSellOrders == null) {
            return false;
        }
        synchronized (tradableSellOrders) {
            if (tradableSellOrders.isEmpty()) {
                return false;
            }
            // Price levels stay in the map after they empty, so the loop skips levels whose set is
            // empty. level stays 0, which makes the test a plain non-empty check.
            int level = 0;
            for (final Map.Entry<Float, Set<T>> entry : tradableSellOrders.entrySet()) {
                if (level >= entry.getValue().size()) {
                    continue;
                }
                // The ask map is sorted ascending, so the first non-empty key is the lowest ask.
                return entry.getKey() <= buyPrice;
            }
            return false;
        }
    }

    // Compares the sell price with the first non-empty bid level
    private <T> boolean isSellCrossingBuyOrder(final TreeMap<Float, Set<T>> tradableBuyOrders, final float sellPrice) {
        if (tradableBuyOrders == null) {
            return false;
        }
        synchronized (tradableBuyOrders) {
            if (tradableBuyOrders.isEmpty()) {
                return false;
            }
            // Levels that have emptied are skipped in the same way as on the ask side.
            int level = 0;
            for (final Map.Entry<Float, Set<T>> entry : tradableBuyOrders.entrySet()) {
                if (level >= entry.getValue().size()) {
                    continue;
                }
                // With oppositeComparator, the first non-empty key is the highest bid.
                return entry.getKey() >= sellPrice;
            }
            return false;
        }
    }

    /**
     * Drops the whole self-deal index; it does nothing when prevention is off.
     */
    public void removeAllOpenOrdersForSelfDealPrevention() {
        if (!this.useDealsPrevention) {
            return;
        }
        this.openBids.clear();
        this.openAsks.clear();
        this.openQuotesBids.clear();
        this.openQuotesAsks.clear();
    }

    /**
     * Returns whether the order was newly added at its current price.
     */
    private boolean insertIntoOrdersForSelfDealPrevention(final Order order) {
        if (!this.useDealsPrevention) {
            return false;
        }
        TreeMap<Float, Set<Order>> tradableOrders;
        if (order.getBuySell().isBuy()) {
            // Locking the outer map makes the lookup and creation of a tradable's TreeMap one
            // step, so two threads cannot each install a different map for the same tradable.
            synchronized (this.openBids) {
                tradableOrders = this.openBids.get(order.getTradable());
                if (null == tradableOrders) {
                    tradableOrders = new TreeMap<Float, Set<Order>>(OrderRegistry.oppositeComparator);
                    this.openBids.put(order.getTradable(), tradableOrders);
                }
            }
        }
        else {
            synchronized (this.openAsks) {
                tradableOrders = this.openAsks.get(order.getTradable());
                if (null == tradableOrders) {
                    tradableOrders = new TreeMap<Float, Set<Order>>();
                    this.openAsks.put(order.getTradable(), tradableOrders);
                }
            }
        }
        return addToSelfDealPrevention(tradableOrders, order, order.getPrice());
    }

    /**
     * A quote enters the bid index only when its buy amount is positive, and the ask index only
     * when its sell amount is positive. Returns true if either side was added.
     */
    private boolean insertIntoQuotesForSelfDealPrevention(final TwoSidedQuote quote) {
        if (!this.useDealsPrevention) {
            return false;
        }
        boolean added = false;
        if (quote.getBuyAmount() > 0) {
            TreeMap<Float, Set<TwoSidedQuote>> tradableBidOrders;
            synchronized (this.openQuotesBids) {
                tradableBidOrders = this.openQuotesBids.get(quote.getTradable());
                if (null == tradableBidOrders) {
                    tradableBidOrders = new TreeMap<Float, Set<TwoSidedQuote>>(OrderRegistry.oppositeComparator);
                    this.openQuotesBids.put(quote.getTradable(), tradableBidOrders);
                }
            }
            added = addToSelfDealPrevention(tradableBidOrders, quote, quote.getBuyPrice());
        }
        if (quote.getSellAmount() > 0) {
            TreeMap<Float, Set<TwoSidedQuote>> tradableAskOrders;
            synchronized (this.openQuotesAsks) {
                tradableAskOrders = this.openQuotesAsks.get(quote.getTradable());
                if (null == tradableAskOrders) {
                    tradableAskOrders = new TreeMap<Float, Set<TwoSidedQuote>>();
                    this.openQuotesAsks.put(quote.getTradable(), tradableAskOrders);
                }
            }
            // The add comes first in the OR, so it still runs when the bid side already succeeded.
            added = (addToSelfDealPrevention(tradableAskOrders, quote, quote.getSellPrice()) || added);
        }
        return added;
    }

    /**
     * Creates the price level on first use as a synchronized HashSet. The TreeMap lock covers only
     * the level lookup, and the set's own lock covers the contains-and-add. Returns false for an
     * element already at that price.
     */
    private <T> boolean addToSelfDealPrevention(final TreeMap<Float, Set<T>> tradableOrders, final T order, final float orderPrice) {
        Set<T> existingOrders;
        synchronized (tradableOrders) {
            existingOrders = tradableOrders.get(orderPrice);
            if (null == existingOrders) {
                existingOrders = Collections.synchronizedSet(new HashSet<T>());
                tradableOrders.put(orderPrice, existingOrders);
            }
        }
        synchronized (existingOrders) {
            if (!existingOrders.contains(order)) {
                existingOrders.add(order);
                return true;
            }
        }
        return false;
    }

    /**
     * Removal uses the order's current price, so it must run before anything changes that price.
     * Returns false if prevention is off or no entry is found, and empty levels are left in the
     * map.
     */
    private boolean removeFromOrdersForSelfDealPrevention(final Order order) {
        if (!this.useDealsPrevention) {
            return false;
        }
        TreeMap<Float, Set<Order>> tradableOrders;
        if (order.getBuySell().isBuy()) {
            tradableOrders = this.openBids.get(order.getTradable());
        }
        else {
            tradableOrders = this.openAsks.get(order.getTradable());
        }
        return removeFromSelfDealsPrevention(tradableOrders, order.getPrice(), order);
    }

    /**
     * Tries both sides whatever the quote's amounts. The ask removal is the first operand of the
     * OR, so both removals always run.
     */
    private boolean removeFromQuotesForSelfDealPrevention(final TwoSidedQuote quote) {
        if (!this.useDealsPrevention) {
            return false;
        }
        final TreeMap<Float, Set<TwoSidedQuote>> bidTradableOrders = this.openQuotesBids.get(quote.getTradable());
        final TreeMap<Float, Set<TwoSidedQuote>> askTradableOrders = this.openQuotesAsks.get(quote.getTradable());
        final boolean bidRemoved = removeFromSelfDealsPrevention(bidTradableOrders, quote.getBuyPrice(), quote);
        return removeFromSelfDealsPrevention(askTradableOrders, quote.getSellPrice(), quote) || bidRemoved;
    }

    /**
     * The TreeMap lock is held only for the level lookup; the synchronized set handles the removal
     * itself.
     */
    private <T> boolean removeFromSelfDealsPrevention(final TreeMap<Float, Set<T>> tradableOrders, final float price, final T order) {
        if (null != tradableOrders) {
            Set<T> existingOrders;
            synchronized (tradableOrders) {
                existingOrders = tradableOrders.get(price);
            }
            if (null != existingOrders) {
                return existingOrders.remove(order);
            }
        }
        return false;
    }

    /**
     * Removes a quote's entries at its current buy and sell prices, where an entry matches when
     * its quote id equals oldQuoteId or it is the very object passed in.
     */
    private boolean removeOldFromQuotesForSelfDealPrevention(final TwoSidedQuote quote, final String oldQuoteId) {
        if (!this.useDealsPrevention) {
            return false;
        }
        final TreeMap<Float, Set<TwoSidedQuote>> bidTradableOrders = this.openQuotesBids.get(quote.getTradable());
        final TreeMap<Float, Set<TwoSidedQuote>> askTradableOrders = this.openQuotesAsks.get(quote.getTradable());
        final boolean bidRemoved = removeOldFromSelfDealsPrevention(bidTradableOrders, quote.getBuyPrice(), quote, oldQuoteId);
        return removeOldFromSelfDealsPrevention(askTradableOrders, quote.getSellPrice(), quote, oldQuoteId) || bidRemoved;
    }

    private boolean removeOldFromSelfDealsPrevention(final TreeMap<Float, Set<TwoSidedQuote>> quotes, final float price, final TwoSidedQuote quote, final String oldQuoteId) {
        if (null != quotes) {
            Set<TwoSidedQuote> existingQuotes;
            synchronized (quotes) {
                existingQuotes = quotes.get(price);
            }
            if (null != existingQuotes) {
                TwoSidedQuote quoteToRemove = null;
                for (final TwoSidedQuote existingQuote : existingQuotes) {
                    if (oldQuoteId != null && oldQuoteId.equals(existingQuote.getQuoteId()) || quote == existingQuote) {
                        quoteToRemove = existingQuote;
                        break;
                    }
                }
                if (quoteToRemove != null) {
                    return existingQuotes.remove(quoteToRemove);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Applies a deal to the registry. With shouldSaveOrderDataOnUpdate, a fill on an order being
     * replaced is carried over to its replacement, and a full deal removes the order from the open
     * or delete-pending map and from the index.
     */
    public void dealHappened(final Deal deal) {
        if (OrdersExecutor.shouldSaveOrderDataOnUpdate) {
            final Order orderFromDeal = deal.getOriginalOrder();
            if (orderFromDeal != null) {
                final Order newUpdatedOrder = orderFromDeal.orderToBeReplacedWith;
                if (newUpdatedOrder != null) {
                    // A replacement with 100 filled at 10.0 and a deal of 50 at 10.6 becomes 150
                    // filled at (1000 + 530) / 150 = 10.2, and its amount drops by 50.
                    final int origFillAmount = newUpdatedOrder.getFillAmount();
                    final int newFillAm = origFillAmount + deal.getAmount();
                    final float newAvgPrice = (newUpdatedOrder.getAverageFillPrice() * origFillAmount + deal.getPrice() * deal.getAmount()) / newFillAm;
                    newUpdatedOrder.setFillAmount(newFillAm);
                    newUpdatedOrder.setAverageFillPrice(newAvgPrice);
                    newUpdatedOrder.setAmount(newUpdatedOrder.getAmount() - deal.getAmount());
                }
            }
        }
        if (deal.isFullDeal()) {
            final String orderID = deal.getOrderID();
            // Deals on spread legs leave the maps alone, because a leg carries the id of the
            // registered multi-leg order, as orderApproved's lookup shows.
            if (orderID != null && (deal.getOriginalOrder() == null || !deal.getOriginalOrder().isSingleLegOfSpread())) {
                Order removedOrder = this.orders.remove(orderID);
                if (removedOrder == null) {
                    // The order is not open, so it may be awaiting deletion instead.
                    removedOrder = this.deletedPendingOrders.remove(orderID);
                    if (null != removedOrder) {
                        this.removeFromOrdersForSelfDealPrevention(removedOrder);
                    }
                    if (OrderRegistry.dumpOrderRegistryToFile) {
                        this.saveRegistryToFile();
                    }
                }
                else {
                    this.removeFromOrdersForSelfDealPrevention(removedOrder);
                    // In social mode, the filled order is kept as the snapshot for later reports
                    // with this id.
                    if (OrderRegistry.platformInSocialMode) {
                        this.ordersInSocialMode.put(orderID, deal.getOriginalOrder());
                        if (OrderRegistry.log.isInfoEnabled()) {
                            OrderRegistry.log.info("Adding order to social mode map after deletion, order=" + deal.getOriginalOrder());
                        }
                    }
                }
            }
            // The QuotesTradingExt entry is removed by user reference whenever the original order
            // is known, including for spread legs.
            if (deal.getOriginalOrder() != null) {
                this.removeOrderFromQuotesTradingExt(deal.getTradable(), deal.getBuySell(), deal.getOriginalOrder().getUserReference());
            }
        }
    }

    /**
     * Returns false whatever the order, and keeps no state for failed cancels.
     */
    public boolean orderCancledFailure(final Order order) {
        return false;
    }

    public int getOpenOrdersCount() {
        return this.orders.size();
    }

    /**
     * Returns the map's live values view, so it reflects later changes.
     */
    public Collection<Order> getOpenOrders() {
        return this.orders.values();
    }

    /**
     * Matches by tradable id and keeps only orders with a remaining amount; orders with a null
     * tradable or id are skipped.
     */
    public List<Order> getOpenOrdersForTradable(final String stringID) {
        final List<Order> ordersToTradable = new ArrayList<Order>();
        for (final Order order : this.orders.values()) {
            if (order != null && order.getTradable() != null && order.getTradable().getId() != null && order.getTradable().getId().equals(stringID) && order.getAmount() > 0) {
                ordersToTradable.add(order);
            }
        }
        return ordersToTradable;
    }

    /**
     * Net open amount, with each order's amount signed by its side's multiplier.
     */
    public int getOpenOrdersAmountByTradable(final String tradableId) {
        int amount = 0;
        if (this.orders != null) {
            for (final Order order : this.orders.values()) {
                if (order != null && order.getTradableId().equals(tradableId)) {
                    amount += order.getAmount() * order.getBuySell().getMult();
                }
            }
        }
        return amount;
    }

    public List<Order> getOpenOrdersByTradable(final String tradableId) {
        final List<Order> tempOrders = new ArrayList<Order>();
        if (this.orders != null) {
            for (final Order order : this.orders.values()) {
                if (order != null && order.getTradableId().equals(tradableId)) {
                    tempOrders.add(order);
                }
            }
        }
        return tempOrders;
    }

    /**
     * Compares tradable and side by reference, unlike the id-based lookups above.
     */
    public List<Order> getOpenOrdersByTradableAndSide(final Tradable tradable, final BuySell side) {
        final List<Order> tempOrders = new ArrayList<Order>();
        if (this.orders != null) {
            for (final Order order : this.orders.values()) {
                if (order != null && order.getTradable() == tradable && order.getBuySell() == side) {
                    tempOrders.add(order);
                }
            }
        }
        return tempOrders;
    }

    /**
     * The price is matched with exact float equality, so it must be the same value the order was
     * stored with.
     */
    public List<Order> getOpenOrdersByTradableSideAndPrice(final Tradable tradable, final BuySell side, final float price) {
        final List<Order> tempOrders = new ArrayList<Order>();
        if (this.orders != null) {
            for (final Order order : this.orders.values()) {
                if (order != null && order.getTradable() == tradable && order.getBuySell() == side && order.getPrice() == price) {
                    tempOrders.add(order);
                }
            }
        }
        return tempOrders;
    }

    public List<Order> getDeletePendingOrdersByTradableSideAndPrice(final Tradable tradable, final BuySell side, final float price) {
        final List<Order> tempOrders = new ArrayList<Order>();
        if (this.deletedPendingOrders != null) {
            for (final Order order : this.deletedPendingOrders.values()) {
                if (order != null && order.getTradable() == tradable && order.getBuySell() == side && order.getPrice() == price) {
                    tempOrders.add(order);
                }
            }
        }
        return tempOrders;
    }

    public Order getOrderByID(final String id) {
        return this.orders.get(id);
    }

    public Order getPendingCancelOrderByID(final String id) {
        return this.deletedPendingOrders.get(id);
    }

    /**
     * Linear scan of open orders that returns the first match, in the map's unspecified iteration
     * order.
     */
    public Order getOrderByURef(final String uRef) {
        final Collection<Order> orders = this.orders.values();
        for (final Order order : orders) {
            if (order.getUserReference().equals(uRef)) {
                return order;
            }
        }
        return null;
    }

    public Order getPendingCancelOrderByURef(final String uRef) {
        final Collection<Order> pendingCancelOrders = this.deletedPendingOrders.values();
        for (final Order order : pendingCancelOrders) {
            if (order.getUserReference().equals(uRef)) {
                return order;
            }
        }
        return null;
    }

    /**
     * Keyed by user reference; the mark is consumed by deleteIfMarkedForDeletion on approval or
     * dropped by orderRejected.
     */
    public void markForDeletion(final Order order) {
        if (order != null) {
            this.markedForDeletion.put(order.getUserReference(), order);
            if (OrderRegistry.dumpOrderRegistryToFile) {
                this.saveRegistryToFile();
            }
        }
    }

    public boolean isInDeletedPendingOrders(final String id) {
        return id != null && this.deletedPendingOrders.containsKey(id);
    }

    /**
     * True when the order's id awaits a delete report or its user reference is marked. A null id
     * gives false without checking the mark.
     */
    public boolean isInDeletedPendingOrMarkedForDeletion(final Order order) {
        return order.getId() != null && (this.deletedPendingOrders.containsKey(order.getId())
                || (order.getUserReference() != null && this.markedForDeletion.containsKey(order.getUserReference())));
    }

    public void setOrderExecutor(final OrdersExecutor orderExecutor) {
        this.orderExecutor = orderExecutor;
    }

    /**
     * Finds the sent order by the user reference of the deal's original order; returns null when
     * the deal carries no original order.
     */
    public Order getSentOrderByDeal(final Deal deal) {
        final Order originalOrder = deal.getOriginalOrder();
        if (originalOrder != null) {
            return this.getSentOrderByUserRef(originalOrder.getUserReference());
        }
        return null;
    }

    public Order getSentOrderByUserRef(final String userRef) {
        return this.sentOrders.get(userRef);
    }

    public Order getDeletePendingOrderByOrderId(final String orderId) {
        return this.deletedPendingOrders.get(orderId);
    }

    public boolean isOrderInSentOrders(final Order order) {
        return this.sentOrders.containsKey(order.getUserReference());
    }

    /**
     * Trading-extension state is cleared before the maps are emptied, because it is found through
     * the orders' tradables. Social-mode snapshots and the quote maps are left as they are.
     */
    public void clear() {
        this.removeAllOrdersFromQuotesTradingExt(this.orders.values());
        this.removeAllOrdersFromQuotesTradingExt(this.sentOrders.values());
        this.removeAllOrdersFromQuotesTradingExt(this.deletedPendingOrders.values());
        this.orders.clear();
        this.sentOrders.clear();
        this.deletedPendingOrders.clear();
        this.markedForDeletion.clear();
        this.removeAllOpenOrdersForSelfDealPrevention();
        if (OrderRegistry.dumpOrderRegistryToFile) {
            this.saveRegistryToFile();
        }
        if (OrderRegistry.log.isInfoEnabled()) {
            this.printSentOrdersToLog();
        }
    }

    public Collection<Order> getSentOrders() {
        return this.sentOrders.values();
    }

    public Collection<Order> getDeletedPendingOrders() {
        return this.deletedPendingOrders.values();
    }

    public Collection<Order> getMarkedForDeletion() {
        return this.markedForDeletion.values();
    }

    /**
     * Scans open orders with a remaining amount for the stock, whatever useDealsPrevention is set
     * to. A buy at 10.5 against a sell resting at 10.4 gives true.
     */
    public boolean canGenerateSelfDeal(final Stock stock, final float price, final BuySell action) {
        final List<Order> openOrdersForTradable = this.getOpenOrdersForTradable(stock.getId());
        for (final Order order : openOrdersForTradable) {
            if (order.isSell() && action.isBuy() && order.getPrice() <= price) {
                return true;
            }
            if (order.isBuy() && action.isSell() && order.getPrice() >= price) {
                return true;
            }
        }
        return false;
    }

    /**
     * QuotesTradingExt state is kept only when clearTCStateEveryTC is on, and the book side is
     * chosen by buy or sell.
     */
    private void addOrderToQuotesTradingExt(final Order order) {
        if (OrderRegistry.clearTCStateEveryTC) {
            final QuotesTradingExt tradingExt = (QuotesTradingExt)(order.getBuySell().isBuy() ? order.getTradable().getBids() : order.getTradable().getAsks()).getQuotesExt();
            tradingExt.addOrder(order);
        }
    }

    protected void removeOrderFromQuotesTradingExt(final Order order) {
        if (OrderRegistry.clearTCStateEveryTC) {
            this.removeOrderFromQuotesTradingExt(order.getTradable(), order.getBuySell(), order.getUserReference());
        }
    }

    private void removeOrderFromQuotesTradingExt(final Tradable tradable, final BuySell action, final String uRef) {
        if (OrderRegistry.clearTCStateEveryTC) {
            final QuotesTradingExt tradingExt = (QuotesTradingExt)(action.isBuy() ? tradable.getBids() : tradable.getAsks()).getQuotesExt();
            tradingExt.removeOrder(uRef);
        }
    }

    /**
     * Clears both sides' order state for every tradable that has any order in the collection, not
     * just the order's own side.
     */
    private void removeAllOrdersFromQuotesTradingExt(final Iterable<Order> orders) {
        if (OrderRegistry.clearTCStateEveryTC) {
            for (final Order order : orders) {
                final Tradable tradable = order.getTradable();
                ((QuotesTradingExt)tradable.getAsks().getQuotesExt()).clearOrders();
                ((QuotesTradingExt)tradable.getBids().getQuotesExt()).clearOrders();
            }
        }
    }

    /**
     * Open orders come first, then sent ones; an order is listed once for each map it appears in.
     */
    public List<Order> getOpenAndSentOrdersByTradable(final String tradableId) {
        final List<Order> tempOrders = new ArrayList<Order>();
        for (final Order order : this.orders.values()) {
            if (order != null && order.getTradableId().equals(tradableId)) {
                tempOrders.add(order);
            }
        }
        for (final Order order : this.sentOrders.values()) {
            if (order.getTradableId().equals(tradableId)) {
                tempOrders.add(order);
            }
        }
        return tempOrders;
    }

    public List<Order> getSentOrdersByTradable(final String tradableId) {
        final List<Order> tempOrders = new ArrayList<Order>();
        for (final Order order : this.sentOrders.values()) {
            if (order.getTradableId().equals(tradableId)) {
                tempOrders.add(order);
            }
        }
        return tempOrders;
    }

    public List<Order> getOpenSentAndDeletePendingOrdersForTradable(final String tradableId) {
        final List<Order> tempOrders = new ArrayList<Order>();
        for (final Order order : this.orders.values()) {
            if (order != null && order.getTradableId().equals(tradableId)) {
                tempOrders.add(order);
            }
        }
        for (final Order order : this.sentOrders.values()) {
            if (order != null && order.getTradableId().equals(tradableId)) {
                tempOrders.add(order);
            }
        }
        for (final Order order : this.deletedPendingOrders.values()) {
            if (order != null && order.getTradableId().equals(tradableId)) {
                tempOrders.add(order);
            }
        }
        return tempOrders;
    }

    /**
     * Hands the write to the GlobalTimer with no delay, so the maps are read when the task runs,
     * not when this is called, and each write replaces the whole file. Sections go out as
     * sentOrders, deletedPendingOrders, markedForDeletion and orders, the order
     * loadRegistryFromFile reads them back in.
     */
    protected void saveRegistryToFile() {
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                try {
                    final StringBuffer sb = new StringBuffer();
                    OrderRegistry.this.serializeMap(sb, OrderRegistry.this.sentOrders);
                    sb.append("\n\n");
                    OrderRegistry.this.serializeMap(sb, OrderRegistry.this.deletedPendingOrders);
                    sb.append("\n\n");
                    OrderRegistry.this.serializeMap(sb, OrderRegistry.this.markedForDeletion);
                    sb.append("\n\n");
                    OrderRegistry.this.serializeMap(sb, OrderRegistry.this.orders);
                    sb.append("\n\n");
                    FileUtils.writeStringToFile(new File(OrderRegistry.this.fileName), sb.toString());
                } catch (final Exception e) {
                    OrderRegistry.log.error("Error in saving registry to file", e);
                }
            }
        }, 0L);
    }

    /**
     * Each section starts with a marker token, so even an empty map writes a token and the four
     * sections stay aligned on reload.
     */
    private void serializeMap(final StringBuffer sb, final Map<String, Order> orders) {
        sb.append("AAA").append("##");
        for (final Order order : orders.values()) {
            this.serializeOrder(sb, order);
            sb.append("##");
        }
    }

    /**
     * Writes fourteen fields per order, each followed by $$, which deserializeMap reads back in
     * the same order.
     */
    private void serializeOrder(final StringBuffer sb, final Order order) {
        sb.append(order.getId())
                .append("$$")
                .append(order.getTradableId())
                .append("$$")
                .append(order.getTimeInMillis())
                .append("$$")
                .append(order.getAmount())
                .append("$$")
                .append(order.getOriginalAmount())
                .append("$$")
                .append(order.getFillAmount())
                .append("$$")
                .append(order.getPrice())
                .append("$$")
                .append(order.getAverageFillPrice())
                .append("$$")
                .append(order.getOrderStatus())
                .append("$$")
                .append(order.getBuySell().name())
                .append("$$")
                .append(order.getAccount().getAccountNumber())
                .append("$$")
                .append(order.getExecutionType())
                .append("$$")
                .append(order.getUserReference())
                .append("$$")
                .append(order.getOrderType())
                .append("$$");
    }

    /**
     * StringTokenizer treats each character of the delimiter string as a delimiter and drops empty
     * tokens, so the newlines between sections split the text into the four marker-led sections. A
     * missing file is skipped, and a parse error is logged after the maps read so far have been
     * filled.
     */
    private void loadRegistryFromFile(final MarketsManager marketsManager, final Account account) {
        try {
            final File file = new File(this.fileName);
            if (file.exists()) {
                final StringTokenizer mapSt = new StringTokenizer(FileUtils.readFileToString(file), "\n\n");
                this.deserializeMap(marketsManager, account, mapSt.nextToken(), this.sentOrders);
                this.deserializeMap(marketsManager, account, mapSt.nextToken(), this.deletedPendingOrders);
                this.deserializeMap(marketsManager, account, mapSt.nextToken(), this.markedForDeletion);
                this.deserializeMap(marketsManager, account, mapSt.nextToken(), this.orders);
            }
        } catch (final Exception e) {
            OrderRegistry.log.error("Error in loading registry from file", e);
        }
    }

    private void deserializeMap(final MarketsManager marketsManager, final Account account, final String mapStr, final Map<String, Order> ordersMap) {
        // The marker token that starts each section is skipped first.
        final StringTokenizer ordersSt = new StringTokenizer(mapStr, "##");
        ordersSt.nextToken();
        while (ordersSt.hasMoreTokens()) {
            final StringTokenizer fieldSt = new StringTokenizer(ordersSt.nextToken(), "$$");
            final String orderId = fieldSt.nextToken();
            final String tradableId = fieldSt.nextToken();
            final long timeInMillis = Long.parseLong(fieldSt.nextToken());
            final int amount = Integer.parseInt(fieldSt.nextToken());
            final int origAmount = Integer.parseInt(fieldSt.nextToken());
            final int fillAmount = Integer.parseInt(fieldSt.nextToken());
            final float price = Float.parseFloat(fieldSt.nextToken());
            final float avgFillPrice = Float.parseFloat(fieldSt.nextToken());
            final OrderStatus orderStatus = OrderStatus.valueOf(fieldSt.nextToken());
            final BuySell buySell = BuySell.valueOf(fieldSt.nextToken());
            // the stored account number is skipped; the given account is used instead
            fieldSt.nextToken();
            final ExecutionType executionType = ExecutionType.valueOf(fieldSt.nextToken());
            final String userRef = fieldSt.nextToken();
            final OrderType orderType = OrderType.valueOf(fieldSt.nextToken());
            // The tradable is resolved by id through the MarketsManager, and the given account
            // replaces the stored account number.
            final Order order = new Order(orderId, marketsManager.getTradable(tradableId), timeInMillis, amount, price, orderStatus, buySell, account, executionType, userRef, orderType, origAmount, fillAmount, avgFillPrice);
            // Restored orders and deletedPendingOrders are keyed by order id as at runtime; the
            // other maps are keyed by user reference.
            ordersMap.put((ordersMap == this.orders || ordersMap == this.deletedPendingOrders) ? orderId : userRef, order);
        }
    }

    /**
     * Logs only when the extra-logs property is on, listing each key with its hash code.
     */
    protected void printSentOrdersToLog() {
        if (GlobalProperties.getInstance().isExtraOrderRegistryLogs()) {
            OrderRegistry.log.info("******** SentOrders *************");
            try {
                for (final String key : this.sentOrders.keySet()) {
                    final Order order = this.sentOrders.get(key);
                    if (key != null && order != null) {
                        OrderRegistry.log.info("key=" + key + ", hashCode=" + key.hashCode() + ", value=" + order);
                    }
                }
            }
            catch (final Exception e) {
                OrderRegistry.log.error("Could not print sent orders", e);
            }
            OrderRegistry.log.info("******** SentOrders End *************");
        }
    }

    /**
     * Flattens the inner maps into a new list, so later registry changes do not show in it.
     */
    protected static Collection<TwoSidedQuote> getQuotes(final Map<String, Map<String, TwoSidedQuote>> map) {
        final Collection<TwoSidedQuote> list = new LinkedList<TwoSidedQuote>();
        for (final Map<String, TwoSidedQuote> quotesMap : map.values()) {
            for (final TwoSidedQuote twoSidedQuote : quotesMap.values()) {
                list.add(twoSidedQuote);
            }
        }
        return list;
    }

    public Collection<TwoSidedQuote> getPendingQuotes() {
        return getQuotes(this.pendingQuotes);
    }

    public Collection<TwoSidedQuote> getActiveQuotes() {
        return getQuotes(this.activeQuotes);
    }

    public Collection<TwoSidedQuote> getPendingCancelQuotes() {
        return getQuotes(this.pendingCancelQuotes);
    }

    /**
     * Returns the live inner values view when present, otherwise a new empty list.
     */
    protected static Collection<TwoSidedQuote> getQuotes(final Map<String, Map<String, TwoSidedQuote>> map, final String id) {
        final Map<String, TwoSidedQuote> quoteMap = map.get(id);
        return (null != quoteMap) ? quoteMap.values() : new LinkedList<TwoSidedQuote>();
    }

    public Collection<TwoSidedQuote> getPendingQuotes(final String userRef) {
        return getQuotes(this.pendingQuotes, userRef);
    }

    public Collection<TwoSidedQuote> getPendingCancelQuotes(final String quoteId) {
        return getQuotes(this.pendingCancelQuotes, quoteId);
    }

    /**
     * Inner maps are keyed by tradable id, so at most one quote is collected per outer key.
     */
    protected static Collection<TwoSidedQuote> getQuotes(final Map<String, Map<String, TwoSidedQuote>> map, final Tradable tradable) {
        final List<TwoSidedQuote> quotesForTradable = new LinkedList<TwoSidedQuote>();
        for (final Map<String, TwoSidedQuote> innerMap : map.values()) {
            final TwoSidedQuote quote = innerMap.get(tradable.getId());
            if (null != quote) {
                quotesForTradable.add(quote);
            }
        }
        return quotesForTradable;
    }

    public Collection<TwoSidedQuote> getPendingQuotes(final Tradable t) {
        return getQuotes(this.pendingQuotes, t);
    }

    public Collection<TwoSidedQuote> getActiveQuotes(final Tradable t) {
        return getQuotes(this.activeQuotes, t);
    }

    public Collection<TwoSidedQuote> getPendingCancelQuotes(final Tradable t) {
        return getQuotes(this.pendingCancelQuotes, t);
    }

    /**
     * The pending map is keyed by user reference, while the active and cancel-pending maps are
     * keyed by quote id.
     */
    public TwoSidedQuote getPendingQuote(final String userRef, final String tradableId) {
        return get(this.pendingQuotes, userRef, tradableId);
    }

    public TwoSidedQuote getActiveQuote(final String quoteId, final String tradableId) {
        return get(this.activeQuotes, quoteId, tradableId);
    }

    public TwoSidedQuote getPendingCancelQuote(final String quoteId, final String tradableId) {
        return get(this.pendingCancelQuotes, quoteId, tradableId);
    }

    /**
     * Scans every cancel-pending quote, since that map is keyed by quote id rather than user
     * reference.
     */
    public Collection<TwoSidedQuote> getPendingCancelQuotesByUserRef(final String userRef) {
        final List<TwoSidedQuote> quotes = new LinkedList<TwoSidedQuote>();
        for (final Map<String, TwoSidedQuote> innerMap : this.pendingCancelQuotes.values()) {
            for (final TwoSidedQuote twoSidedQuote : innerMap.values()) {
                if (twoSidedQuote.getUserReference().equals(userRef)) {
                    quotes.add(twoSidedQuote);
                }
            }
        }
        return quotes;
    }

    /**
     * Active quotes are checked first, then cancel-pending ones.
     */
    public TwoSidedQuote getActiveOrCancelPendingQuote(final String quoteId, final String tradableId) {
        final TwoSidedQuote quote = this.getActiveQuote(quoteId, tradableId);
        return (null != quote) ? quote : this.getPendingCancelQuote(quoteId, tradableId);
    }

    public boolean isQuotePending(final String userRef, final String tradableId) {
        return null != this.getPendingQuote(userRef, tradableId);
    }

    public boolean isQuoteActive(final String quoteId, final String tradableId) {
        return null != this.getActiveQuote(quoteId, tradableId);
    }

    public boolean isQuotePendingCancel(final String quoteId, final String tradableId) {
        return null != this.getPendingCancelQuote(quoteId, tradableId);
    }

    /**
     * Registers a quote under its user reference and tradable id, and adds both its sides to the
     * self-deal index before listeners hear of it.
     */
    protected void quoteSent(final TwoSidedQuote quote) {
        add(this.pendingQuotes, quote.getUserReference(), quote.getTradable().getId(), quote);
        this.insertIntoQuotesForSelfDealPrevention(quote);
        Node<ValueChangeListener<TwoSidedQuote>> node = this.quoteSentListeners.next();
        while (node.isNotHeader()) {
            node.value.valueChanged(quote);
            node = node.next();
        }
    }

    /**
     * Only an active quote, found by quote id and tradable id, moves to pendingCancelQuotes and
     * notifies listeners; otherwise nothing changes. The quote stays in the self-deal index until
     * its cancel report.
     */
    public void quoteCancelSent(final TwoSidedQuote quote) {
        if (null != remove(this.activeQuotes, quote.getQuoteId(), quote.getTradable().getId())) {
            add(this.pendingCancelQuotes, quote.getQuoteId(), quote.getTradable().getId(), quote);
            Node<ValueChangeListener<TwoSidedQuote>> node = this.quoteCancelSentListeners.next();
            while (node.isNotHeader()) {
                node.value.valueChanged(quote);
                node = node.next();
            }
        }
    }

    /**
     * A pending quote is merged with the report and moves to activeQuotes under the quote id the
     * report carries. An already active quote is updated in place. Returns the registry's quote,
     * or null if neither matches.
     */
    public TwoSidedQuote quoteApproved(final TwoSidedQuote quote) {
        if (OrderRegistry.log.isInfoEnabled()) {
            OrderRegistry.log.info("Quote approved : " + this.parentOMS.getOMSType() + " " + quote);
        }
        final TwoSidedQuote pendingQuoteFromRegistry = remove(this.pendingQuotes, quote.getUserReference(), quote.getTradable().getId());
        if (pendingQuoteFromRegistry != null) {
            pendingQuoteFromRegistry.fillFromSelectively(quote);
            add(this.activeQuotes, quote.getQuoteId(), quote.getTradable().getId(), pendingQuoteFromRegistry);
            return pendingQuoteFromRegistry;
        }
        final TwoSidedQuote activeQuoteFromRegistry = get(this.activeQuotes, quote.getQuoteId(), quote.getTradable().getId());
        if (activeQuoteFromRegistry != null) {
            activeQuoteFromRegistry.fillFromSelectively(quote);
            return activeQuoteFromRegistry;
        }
        return null;
    }

    /**
     * Applies a replacement's approval to the quote it replaces. The original leaves activeQuotes
     * under its old id, takes the new id, prices and amounts, and returns under the new id, with
     * its index entries moved to the new prices. Returns null when no pending replacement matches.
     */
    public TwoSidedQuote quoteModified(final TwoSidedQuote quote) {
        final TwoSidedQuote pendingQuoteFromRegistry = remove(this.pendingQuotes, quote.getUserReference(), quote.getTradable().getId());
        if (pendingQuoteFromRegistry != null) {
            final TwoSidedQuote origQuote = pendingQuoteFromRegistry.quoteToReplace;
            remove(this.activeQuotes, origQuote.getQuoteId(), origQuote.getTradable().getId());
            // Removed from the index before its prices change, since removal looks entries up by
            // price.
            this.removeFromQuotesForSelfDealPrevention(origQuote);
            origQuote.setQuoteId(quote.getQuoteId());
            origQuote.setBuyAmount(quote.getBuyAmount());
            origQuote.setBuyPrice(quote.getBuyPrice());
            origQuote.setSellAmount(quote.getSellAmount());
            origQuote.setSellPrice(quote.getSellPrice());
            origQuote.setPending(false);
            // Fills the report did not know of come off the new amount. A buy fill of 40 on the
            // original against 25 reported lowers the buy amount by 15.
            if (origQuote.getBuyFillAmount() > quote.getBuyFillAmount()) {
                origQuote.setBuyAmount(origQuote.getBuyAmount() - (origQuote.getBuyFillAmount() - quote.getBuyFillAmount()));
            }
            if (origQuote.getSellFillAmount() > quote.getSellFillAmount()) {
                origQuote.setSellAmount(origQuote.getSellAmount() - (origQuote.getSellFillAmount() - quote.getSellFillAmount()));
            }
            if (pendingQuoteFromRegistry.getBuyAmount() != quote.getBuyAmount() && OrderRegistry.log.isInfoEnabled()) {
                OrderRegistry.log.info("Quote modified - buy amount not the same, pendingQuoteFromRegistry=" + pendingQuoteFromRegistry + ", quote=" + quote);
            }
            if (pendingQuoteFromRegistry.getSellAmount() != quote.getSellAmount() && OrderRegistry.log.isInfoEnabled()) {
                OrderRegistry.log.info("Quote modified - sell amount not the same, pendingQuoteFromRegistry=" + pendingQuoteFromRegistry + ", quote=" + quote);
            }
            add(this.activeQuotes, quote.getQuoteId(), quote.getTradable().getId(), origQuote);
            this.insertIntoQuotesForSelfDealPrevention(origQuote);
            // The replacement's own entries, added by quoteSent, are dropped last.
            this.removeFromQuotesForSelfDealPrevention(pendingQuoteFromRegistry);
            if (OrderRegistry.log.isInfoEnabled()) {
                OrderRegistry.log.info("Quote Modified : " + origQuote);
            }
            return origQuote;
        }
        return null;
    }

    /**
     * Ends a quote on a cancel report, looking up the old quote id in pendingCancelQuotes and then
     * in activeQuotes. Its index entries are removed when they match by that id or by identity.
     */
    public TwoSidedQuote quoteCancelled(final TwoSidedQuote quote, final String oldQuoteId) {
        if (OrderRegistry.log.isInfoEnabled()) {
            OrderRegistry.log.info("Quote cancelled= " + quote);
        }
        final TwoSidedQuote pendingCancelQuoteFromRegistry = remove(this.pendingCancelQuotes, oldQuoteId, quote.getTradable().getId());
        if (pendingCancelQuoteFromRegistry != null) {
            pendingCancelQuoteFromRegistry.fillFromSelectively(quote);
            this.removeOldFromQuotesForSelfDealPrevention(pendingCancelQuoteFromRegistry, oldQuoteId);
            return pendingCancelQuoteFromRegistry;
        }
        final TwoSidedQuote activeQuoteFromRegistry = remove(this.activeQuotes, oldQuoteId, quote.getTradable().getId());
        if (activeQuoteFromRegistry != null) {
            activeQuoteFromRegistry.fillFromSelectively(quote);
            this.removeOldFromQuotesForSelfDealPrevention(activeQuoteFromRegistry, oldQuoteId);
            return activeQuoteFromRegistry;
        }
        return null;
    }

    /**
     * Drops a pending quote, marks it Rejected and releases the quote it was replacing; returns
     * null when none matches.
     */
    public TwoSidedQuote quoteRejected(final TwoSidedQuote quote, final String rejectionMessage) {
        if (OrderRegistry.log.isInfoEnabled()) {
            OrderRegistry.log.info("QuoteRejected= " + quote.toString() + ((rejectionMessage != null) ? (" :: " + rejectionMessage) : ""));
        }
        final TwoSidedQuote pendingQuoteFromRegistry = remove(this.pendingQuotes, quote.getUserReference(), quote.getTradable().getId());
        if (pendingQuoteFromRegistry != null) {
            pendingQuoteFromRegistry.setStatus(OrderStatus.Rejected);
            final TwoSidedQuote quoteToReplace = pendingQuoteFromRegistry.quoteToReplace;
            if (quoteToReplace != null) {
                quoteToReplace.setPending(false);
            }
            this.removeFromQuotesForSelfDealPrevention(pendingQuoteFromRegistry);
        }
        return pendingQuoteFromRegistry;
    }

    /**
     * A failed cancel moves the quote back to activeQuotes under the report's quote id.
     * quoteCancelSent left its index entries in place, so they are not touched here.
     */
    public TwoSidedQuote quoteCancelledFailure(final TwoSidedQuote quote, final String oldQuoteId) {
        final TwoSidedQuote pendingCancelQuoteFromRegistry = get(this.pendingCancelQuotes, oldQuoteId, quote.getTradable().getId());
        if (pendingCancelQuoteFromRegistry != null) {
            remove(this.pendingCancelQuotes, oldQuoteId, quote.getTradable().getId());
            add(this.activeQuotes, quote.getQuoteId(), quote.getTradable().getId(), pendingCancelQuoteFromRegistry);
            pendingCancelQuoteFromRegistry.fillFromSelectively(quote);
        }
        return pendingCancelQuoteFromRegistry;
    }

    /**
     * Finds the quote by the deal's order id among active and then cancel-pending quotes, and
     * charges the deal to the side for its direction. With 50 left on that side and a deal of 20,
     * 30 remain, the fill grows by 20 and the deal is not full. Once both sides reach 0, the quote
     * leaves both maps and the index.
     */
    public void quoteDealHappened(final Deal deal) {
        TwoSidedQuote origQuote = this.getActiveQuote(deal.getOrderID(), deal.getTradable().getId());
        if (origQuote == null) {
            origQuote = this.getPendingCancelQuote(deal.getOrderID(), deal.getTradable().getId());
        }
        if (origQuote != null) {
            deal.originalQuote = origQuote;
            final TwoSidedQuote.QuoteSide side = origQuote.getSide(deal.getBuySell());
            side.amount -= deal.getAmount();
            side.fillAmount += deal.getAmount();
            deal.setFullDeal(side.amount == 0);
            if (origQuote.getBuyAmount() == 0 && origQuote.getSellAmount() == 0) {
                remove(this.activeQuotes, deal.getOrderID(), deal.getTradable().getId());
                remove(this.pendingCancelQuotes, deal.getOrderID(), deal.getTradable().getId());
                this.removeFromQuotesForSelfDealPrevention(origQuote);
            }
        }
    }

    public MassQuote getPendingMassQuote(final String userRef) {
        return this.pendingMassQuotes.get(userRef);
    }

    public MassQuote getPendingMassQuoteByQuoteId(final String quoteId) {
        for (final MassQuote massQuote : this.pendingMassQuotes.values()) {
            if (massQuote.getQuoteId().equals(quoteId)) {
                return massQuote;
            }
        }
        return null;
    }

    /**
     * Each inner quote is handled on its own: an empty one is taken as a cancel of the active
     * quote, and any other as a new pending quote.
     */
    public void massQuoteSent(final MassQuote massQuote, final boolean storeMassQuotes) {
        if (storeMassQuotes) {
            this.pendingMassQuotes.put(massQuote.getUserReference(), massQuote);
        }
        for (final TwoSidedQuote twoSidedQuote : massQuote.getQuotes()) {
            if (twoSidedQuote.isEmpty()) {
                this.quoteCancelSent(twoSidedQuote);
            }
            else {
                this.quoteSent(twoSidedQuote);
            }
        }
    }

    /**
     * Only a stored mass quote can be rejected here. Each of its quotes goes through
     * quoteRejected, and those still pending are returned. If storeMassQuotes was false when it
     * was sent, the result is empty.
     */
    public List<TwoSidedQuote> massQuoteRejected(final MassQuote massQuote, final String rejectionMessage) {
        if (OrderRegistry.log.isInfoEnabled()) {
            OrderRegistry.log.info("Mass Quote rejected= " + massQuote + ", reason=" + rejectionMessage);
        }
        final List<TwoSidedQuote> rejectedQuotes = new ArrayList<TwoSidedQuote>();
        final MassQuote massQuoteFromRegistry = this.pendingMassQuotes.remove(massQuote.getUserReference());
        if (massQuoteFromRegistry != null) {
            for (final TwoSidedQuote twoSidedQuote : massQuoteFromRegistry.getQuotes()) {
                final TwoSidedQuote rejectedQuoteFromRegistry = this.quoteRejected(twoSidedQuote, rejectionMessage);
                if (rejectedQuoteFromRegistry != null) {
                    rejectedQuotes.add(rejectedQuoteFromRegistry);
                }
            }
        }
        return rejectedQuotes;
    }

    /**
     * Creates the inner map on first use and returns the quote it replaced, if any.
     */
    protected static TwoSidedQuote add(final Map<String, Map<String, TwoSidedQuote>> map, final String firstKey, final String secondKey, final TwoSidedQuote quote) {
        Map<String, TwoSidedQuote> innerMap = map.get(firstKey);
        if (null == innerMap) {
            innerMap = new ConcurrentHashMap<String, TwoSidedQuote>();
            map.put(firstKey, innerMap);
        }
        return innerMap.put(secondKey, quote);
    }

    protected static TwoSidedQuote get(final Map<String, Map<String, TwoSidedQuote>> map, final String firstKey, final String secondKey) {
        final Map<String, TwoSidedQuote> innerMap = map.get(firstKey);
        return (null != innerMap) ? innerMap.get(secondKey) : null;
    }

    /**
     * Drops the inner map once its last quote is removed, so an outer key exists only while it has
     * quotes.
     */
    protected static TwoSidedQuote remove(final Map<String, Map<String, TwoSidedQuote>> map, final String firstKey, final String secondKey) {
        final Map<String, TwoSidedQuote> innerMap = map.get(firstKey);
        if (null != innerMap) {
            final TwoSidedQuote remove = innerMap.remove(secondKey);
            if (remove != null && innerMap.isEmpty()) {
                map.remove(firstKey);
            }
            return remove;
        }
        return null;
    }

    /**
     * Runs on the shared scheduler thread. Reports, once per order through notifiedOnPending, any
     * sent or delete-pending order whose pending clock is older than millis; a clock of 0 means it
     * never started. With millis 7000 and an order sent 9 seconds ago, the message says 9 seconds.
     */
    protected void checkOMSResponse(final long millis) {
        final long currentTime = System.currentTimeMillis();
        for (final Order order : this.sentOrders.values()) {
            final long sendTimeInMillis = order.timeForPending;
            if (sendTimeInMillis != 0L && !order.notifiedOnPending && currentTime - millis > sendTimeInMillis) {
                PlatformEnvironment.getInstance().handleException(new PlatformException("Order " + order.toString() + "  has been Pending for more than " + (currentTime - sendTimeInMillis) / 1000L + " seconds", ExceptionSeverity.error));
                OrderRegistry.log.error("checkOMSResponse: Current Time= " + currentTime + " Send Time= " + sendTimeInMillis);
                order.notifiedOnPending = true;
            }
        }
        for (final Order order : this.deletedPendingOrders.values()) {
            final long sendTimeInMillis = order.timeForPending;
            if (sendTimeInMillis != 0L && !order.notifiedOnPending && currentTime - millis > sendTimeInMillis) {
                PlatformEnvironment.getInstance().handleException(new PlatformException("Deleted order " + order.toString() + " has been in Delete Pending for more than " + (currentTime - sendTimeInMillis) / 1000L + " seconds", ExceptionSeverity.error));
                OrderRegistry.log.error("checkOMSResponse: Current Time= " + currentTime + " Send Time= " + sendTimeInMillis);
                order.notifiedOnPending = true;
            }
        }
    }

    static {
        // Created once when the class loads and shared by every instance.
        OMSResponseExecutor = Executors.newSingleThreadScheduledExecutor();
    }
}
