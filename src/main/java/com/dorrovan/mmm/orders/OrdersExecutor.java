/*
 * Turns trading requests into validated, guarded orders and two-sided quotes, hands them to a
 * RealOrdersExecutor for sending, and keeps an OrderRegistry in step. A new order passes from the
 * buy and sell overloads through price rounding and newOrder. It is then validated and checked by
 * the guard, recorded in the registry, and checked for a forced reject and a self deal. Only then
 * is it latency-tracked, sent, written to the audit trail and counted with oms.messageSent, in
 * that order. Updates, deletes, single quotes and mass quotes follow the same shape, each with its
 * own pending flags and registry calls. Rejections found here reach the OMS later, on a shared
 * background thread, and self-deal attempts can also send an alert mail on a second thread.
 */
package com.dorrovan.mmm.orders;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.MyNDC;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSAuditTrailIfc;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.orders.latency.OLTsManager;
import com.dorrovan.mmm.orders.latency.OrderAction;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.mail.MailSender;
import com.dorrovan.mmm.utils.sounds.SoundUtil;
import com.dorrovan.mmm.utils.userref.UserRefManager;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * One instance serves one OMS and account pair. Its constructor registers it with the registry
 * through setOrderExecutor, and every send path below goes through the same registry and real
 * executor.
 */
public class OrdersExecutor {

    private static final Logger log = Logger.getLogger(OrdersExecutor.class);

    /**
     * Read once when the class loads and shared by all instances. When true, updateOrder copies
     * the original amount, fill amount and average fill price from the order being replaced onto
     * its replacement.
     */
    public static final boolean shouldSaveOrderDataOnUpdate = GlobalProperties.getInstance().shouldSaveOrderDataOnUpdate();

    /**
     * Static, so every instance shares one thread. Each delayed reject callback runs here, so the
     * OMS hears of a rejection off the calling thread, after the method that scheduled it has
     * decided to return false.
     */
    private static final ScheduledExecutorService rejectDelayedExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Public and static so the static mail helper and any instance can use it. Mail work runs on
     * this separate thread and does not hold up the order path.
     */
    public static final ScheduledExecutorService sendMailExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Holds the sent, open, deleted-pending and marked-for-deletion orders and the quotes. Every
     * send path records here before the real executor is called.
     */
    private final OrderRegistry orderRegistry;

    private final OMS oms;
    private final OMSAccount omsAccount;
    private final OMSType omsType;
    /**
     * Taken from the OMS once, at construction. Together with the global OMS switch it turns the
     * self-deal checks on.
     */
    private final boolean useDealsPrevention;
    /**
     * Does the actual sending. It also answers the feature and user-reference questions that the
     * methods below forward to it.
     */
    protected final RealOrdersExecutor realOrdersExecutor;
    protected final GuardManager guardManager;
    /**
     * Fixed in the constructor. Alert mails are sent only outside server mode, for an OMS type
     * other than SimLight, and for an OMS that is not simulated.
     */
    private final boolean shouldSendSelfDealMail;
    /**
     * May be null. Every use below is guarded by a null check.
     */
    private final OLTsManager oltsManager;

    /**
     * When false, sendSingleOrder skips orderRegistry.orderSent for new orders. Replacement orders
     * in updateOrder are registered either way.
     */
    private boolean trackOrders = true;

    /**
     * Optional, null by default. When null, no audit entries are written.
     */
    private OMSAuditTrailIfc auditTrail = null;

    /**
     * Caps the price nudge used by the advance and regress step methods. The nudge is also limited
     * to half the step at the current price.
     */
    private final static float EPSILON = 0.0001F;

    /**
     * Filled once by the static block and used by the static mail helper.
     */
    private static final String[] mailRecipients;

    static {
        // Runs before any instance exists, so user references can be generated as soon as the
        // first order is built.
        UserRefManager.init();
        mailRecipients = GlobalProperties.getInstance().getSelfDealMailRecipients();
    }


    /**
     * Copies the OMS type, the deals-prevention flag and the latency manager from the OMS once, so
     * later changes on the OMS are not seen by this instance.
     */
    public OrdersExecutor(OrderRegistry orderRegistry, RealOrdersExecutor realOrdersExecutor, GuardManager guardManager, OMS oms, OMSAccount omsAccount) {
        this.orderRegistry = orderRegistry;
        this.oms = oms;
        this.omsAccount = omsAccount;
        this.omsType = oms.getOMSType();
        this.useDealsPrevention = oms.isUseDealsPrevention();
        orderRegistry.setOrderExecutor(this);
        this.realOrdersExecutor = realOrdersExecutor;
        this.guardManager = guardManager;
        this.oltsManager = oms.oltsManager;
        // Worked case: in client mode with a real, non-SimLight OMS the flag is true. Server mode,
        // a SimLight OMS or a simulated OMS each make it false.
        shouldSendSelfDealMail = !GlobalProperties.getInstance().getAppMode().isServer() && omsType != OMSType.OMSTypeEnum.SimLight
                && !oms.isSim();
    }

    public OMS getOms() {
        return oms;
    }

    public OMSAccount getOmsAccount() {
        return omsAccount;
    }

    /**
     * Affects only whether new orders are registered as sent. It does not affect validation, the
     * guard or sending.
     */
    public void setTrackOrders(boolean trackOrders) {
        this.trackOrders = trackOrders;
    }

    /**
     * Plain limit sell with LMT execution and LMT order type. Like every sell overload, it ends in
     * the account-taking sellEx, where the price is rounded.
     */
    public Order sell(Tradable tradable, int amount, float price) {
        return sellEx(tradable, amount, price, ExecutionType.LMT, OrderType.LMT);
    }

    public Order sell(Tradable tradable, int amount, float price, ExecutionType executionType) {
        return sellEx(tradable, amount, price, executionType, OrderType.LMT);
    }

    /**
     * The only entry point that sets the short-sell flag. Every other sell path passes false.
     */
    public Order sellShort(Tradable tradable, int amount, float price, ExecutionType executionType) {
        return sellEx(tradable, amount, price, executionType, OrderType.LMT, true, 0);
    }

    /**
     * An explicit account is used as given. A null account falls back to the executor's default
     * account in newOrder.
     */
    public Order sell(Account account, Tradable tradable, int amount, float price) {
        return sellEx(account, tradable, amount, price, ExecutionType.LMT, OrderType.LMT, false, 0);
    }

    public Order sell(Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType) {
        return sellEx(tradable, amount, price, executionType, orderType);
    }

    private Order sellEx(Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType) {
        return sellEx(tradable, amount, price, executionType, orderType, false, 0);
    }

    private Order sellEx(Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType, int icebergAmount) {
        return sellEx(tradable, amount, price, executionType, orderType, false, icebergAmount);
    }

    private Order sellEx(Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType, boolean sellShort, int icebergAmount) {
        return sellEx(null, tradable, amount, price, executionType, orderType, sellShort, icebergAmount);
    }

    /**
     * All sell overloads end here. The price is snapped to the tradable's grid with
     * RoundingMode.UP before the order is built. buyEx uses DOWN, so the two sides round in
     * opposite directions.
     */
    private Order sellEx(Account account, Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType, boolean sellShort, int icebergAmount) {
        price = tradable.getClosestPrice(price, RoundingMode.UP);
        return newOrder(account, tradable, amount, price, BuySell.sell, executionType, orderType, sellShort, icebergAmount);
    }

    /**
     * Plain limit buy. All buy overloads end in the account-taking buyEx.
     */
    public Order buy(Tradable tradable, int amount, float price) {
        return buyEx(tradable, amount, price, ExecutionType.LMT, OrderType.LMT);
    }

    public Order buy(Tradable tradable, int amount, float price, ExecutionType executionType) {
        return buyEx(tradable, amount, price, executionType, OrderType.LMT);
    }

    public Order buy(Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType) {
        return buyEx(tradable, amount, price, executionType, orderType);
    }

    public Order buy(Account account, Tradable tradable, int amount, float price) {
        return buyEx(account, tradable, amount, price, ExecutionType.LMT, OrderType.LMT, 0);
    }

    private Order buyEx(Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType) {
        return buyEx(null, tradable, amount, price, executionType, orderType, 0);
    }

    private Order buyEx(Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType, int icebergAmount) {
        return buyEx(null, tradable, amount, price, executionType, orderType, icebergAmount);
    }

    /**
     * All buy overloads end here. The price is snapped with RoundingMode.DOWN, and a buy is never
     * flagged as a short sell.
     */
    private Order buyEx(Account account, Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType, int icebergAmount) {
        price = tradable.getClosestPrice(price, RoundingMode.DOWN);
        return newOrder(account, tradable, amount, price, BuySell.buy, executionType, orderType, false, icebergAmount);
    }

    /**
     * Builds the order with a fresh user reference, falling back to
     * realOrdersExecutor.getAccount() when the account is null. Returns null only when validation
     * fails. Otherwise it returns the order even if the guard or a later check stopped it from
     * being sent.
     */
    public Order newOrder(Account account, Tradable tradable, int amount, float price, BuySell action, ExecutionType executionType, OrderType orderType, boolean sellShort, int icebergAmount) {
        String userRef = getNextUserRef();
        Account accountToUse = (account == null) ? realOrdersExecutor.getAccount() : account;
        Order newOrder = new Order(tradable, amount, price, action, accountToUse, executionType, userRef, orderType, icebergAmount);
        newOrder.isSellShort = sellShort;
        return newOrder(newOrder);
    }

    /**
     * The boolean from sendSingleOrder is ignored. An order stopped by the guard, a forced reject
     * or the self-deal check is still logged and returned, and the caller learns of the rejection
     * only through the OMS callback.
     */
    public Order newOrder(Order newOrder) {
        if (!validateOrder(newOrder)) {
            return null;
        }

        // The portfolio is stamped only while positions reporting is on. Otherwise it is left as
        // the order already had it.
        if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
            newOrder.setPortfolio(PositionsServerSubscriptionManager.getInstance().getActivePortfolio().getPortfolioName());
        }
        // A new order is its own original. updateOrder copies this ID onto every replacement, so
        // all orders in a chain of updates share it.
        newOrder.setOriginalID(newOrder.getUserReference());

        sendSingleOrder(newOrder);

        logNewOrder(newOrder);

        return newOrder;
    }

    /**
     * Checks that the price is valid, skipping this check for MARKET orders, and then that the
     * amount is positive. Only the first failure is reported: oms.orderRejected is scheduled on
     * the reject thread and false is returned at once. For example, an amount of 0 with a valid
     * price fails the second check.
     */
    protected boolean validateOrder(final Order order) {
        float price = order.getPrice();
        if (!order.getTradable().isPriceValid(price) && order.getOrderType() != OrderType.MARKET) {
            rejectDelayedExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    oms.orderRejected(order, omsAccount, "Order rejected **FROM PEGASUS**: Price cannot be 0 or less!!!!! Order=" +
                            order.toString());
                }
            }, 500, TimeUnit.MICROSECONDS);
            return false;
        }
        int amount = order.getAmount();
        if (amount <= 0) {
            rejectDelayedExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    oms.orderRejected(order, omsAccount, "Order rejected **FROM PEGASUS**: Amount cannot be 0 or less!!!!! Order=" +
                            order.toString());
                }
            }, 500, TimeUnit.MICROSECONDS);
            return false;
        }

        return true;
    }

    /**
     * The whole message is built only when info logging is on. The theoretical value and the
     * iceberg amount are appended only when they are non-zero.
     */
    protected void logNewOrder(Order newOrder) {
        if (log.isInfoEnabled()) {
            Tradable tradable = newOrder.getTradable();
            BuySell action = newOrder.getBuySell();
            float price = newOrder.getPrice();
            float theoreticalValue = tradable.getTheoreticalValue();
            log.info(action + " " + newOrder.getAmount() + " " + tradable.getNameForDisplay() + " @ " + price +
                    " URef:" + newOrder.getUserReference()
                    + " execType:" + newOrder.getExecutionType() + " orderType:" + newOrder.getOrderType()
                    + " account:" + newOrder.getAccountString()
                    + ((theoreticalValue != 0) ? (" theoretical:" + theoreticalValue) : "")
                    + ((newOrder.getIcebergAmount() != 0) ? (" icebergAm:" + newOrder.getIcebergAmount()) : "")
            );
        }
    }

    /**
     * Each step runs only if every earlier one passed: the guard, the option counter, the
     * registry, the forced-reject check, the self-deal check, then the real send. Returns false
     * when any check stops the order. Otherwise it returns the real executor's own result.
     */
    protected boolean sendSingleOrder(Order order) {
        boolean success;
        success = guardManager.checkOrder(order);
        if (success) {
            if (order.getTradable().isOption()) {
                // Counts an option order once it has passed the guard, even if a later check
                // rejects it.
                OptionDealsAndOrdersCounter.advanceNewOrdersCount();
            }
            if (trackOrders) {
                // Recorded before the forced-reject and self-deal checks, so an order rejected by
                // them has already been registered as sent.
                orderRegistry.orderSent(order);
            }
            success = rejectOrderIfMarkedForReject(order);
            if (success) {
                // The self-deal check runs only when the forced-reject check has passed.
                success = rejectOrderForSelfDeal(order);
            }
            if (success) {
                if (oltsManager != null) {
                    oltsManager.trackOrder(order, OrderAction.NEW);
                }

                // Audit logging and messageSent below run whatever this call returns, because only
                // reaching this branch gates them.
                success = realOrdersExecutor.newOrder(order);

                if (auditTrail != null) {
                    auditTrail.logOrderSend(order, oms);
                }

                oms.messageSent();
            }

        }
        return success;
    }

    /**
     * Returns false when the self-deal check applies and orderRegistry.willCreateASelfDeal reports
     * true. The OMS rejection and the optional alert mail then run later, on the reject thread.
     */
    private boolean rejectOrderForSelfDeal(Order order) {
        boolean success = true;
        if (shouldCheckSelfDeal(order)) {
            if (orderRegistry.willCreateASelfDeal(order)) {
                success = false;

                rejectDelayedExecutor.schedule(() -> {
                    oms.orderRejected(order, omsAccount, "Order rejected **FROM PEGASUS**: order will cause self deal, uRef=" +
                            order.getUserReference());
                    sendMailForSelfDealAttempt(order);
                }, 500, TimeUnit.MICROSECONDS);
            }
        }

        return success;
    }

    /**
     * All four conditions must hold: deals prevention for this OMS, the global OMS self-deal
     * switch, a known trading phase, and that phase not being an auction. A null trading phase
     * means no check. The IOrder parameter lets orders and quotes share this test.
     */
    private boolean shouldCheckSelfDeal(IOrder order) {
        return  useDealsPrevention && OMS.isUseSelfDealsPreventionActive() &&
                order.getTradable().getTradingPhase() != null && !order.getTradable().getTradingPhase().isAuction();
    }

    /**
     * Quote counterpart of rejectOrderForSelfDeal. It reports through oms.quoteRejected and sends
     * the same optional alert mail.
     */
    private boolean rejectQuoteForSelfDeal(TwoSidedQuote quote) {
        boolean success = true;
        if (shouldCheckSelfDeal(quote)) {
            if (orderRegistry.willCreateASelfDeal(quote)) {
                success = false;

                rejectDelayedExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        oms.quoteRejected(quote, omsAccount,
                                "Quote rejected **FROM PEGASUS**: quote will cause self deal, order=" + quote.toString());
                        sendMailForSelfDealAttempt(quote);
                    }
                }, 500, TimeUnit.MICROSECONDS);
            }
        }

        return success;
    }

    @Deprecated
    public RealOrdersExecutor getRealOrdersExecutor() {
        return realOrdersExecutor;
    }

    /**
     * This and the capability queries that follow only forward to the real executor.
     */
    public boolean isDeleteAllOpenOrdersSupported(TradableType tradableType) {
        return realOrdersExecutor.isDeleteAllOpenOrdersSupported(tradableType);
    }

    public boolean isDeleteAllOpenOrdersForBaseAssetSupported(TradableType tradableType) {
        return realOrdersExecutor.isDeleteAllOpenOrdersForBaseAssetSupported(tradableType);
    }

    public boolean isTwoSideQuoteSupported() {
        return realOrdersExecutor.isTwoSideQuoteSupported();
    }

    public boolean isMassQuoteSupported() {
        return realOrdersExecutor.isMassQuoteSupported();
    }

    public boolean isIcebergSupported() {
        return realOrdersExecutor.isIcebergSupported();
    }

    public boolean canModifyTwoSidedQuote(TwoSidedQuote quote, float newBuyPrice, int newBuyAmount, float newSellPrice, int newSellAmount) {
        return realOrdersExecutor.canModifyTwoSidedQuote(quote, newBuyPrice, newBuyAmount, newSellPrice, newSellAmount);
    }

    /**
     * The same account that newOrder, twoSidedQuote and createMassQuote use when none is given.
     */
    public Account getDefaultAccount() {
        return realOrdersExecutor.getAccount();
    }


    /**
     * Fill-or-kill limit sell. The bid parameter is used as the limit price and, like any sell, is
     * rounded up.
     */
    public Order fokSell(Tradable tradable, int amount, float bid) {
        return sellEx(tradable, amount, bid, ExecutionType.FOK, OrderType.LMT);
    }

    public Order fokBuy(Tradable tradable, int amount, float bid) {
        return buyEx(tradable, amount, bid, ExecutionType.FOK, OrderType.LMT);
    }

    /**
     * Only BuySell.buy selects the buy path. Any other value is sent as a sell.
     */
    public Order fokBuyOrSell(BuySell action, Tradable tradable, int amount, float price) {
        if (action == BuySell.buy) {
            return fokBuy(tradable, amount, price);
        } else {
             return fokSell(tradable, amount, price);
        }
    }

    /**
     * Immediate-or-cancel counterpart of fokBuyOrSell, with the same buy-or-else-sell split.
     */
    public Order iocBuyOrSell(BuySell action, Tradable tradable, int amount, float price) {
        if (action == BuySell.buy) {
            return iocBuy(tradable, amount, price);
        } else {
            return iocSell(tradable, amount, price);
        }
    }

    public Order iocSell(Tradable tradable, int amount, float price) {
        return sellEx(tradable, amount, price, ExecutionType.IOC, OrderType.LMT);
    }

    public Order iocBuy(Tradable tradable, int amount, float price) {
        return buyEx(tradable, amount, price, ExecutionType.IOC, OrderType.LMT);
    }

    /**
     * Uses the LMO order type with LMT execution, and rounds the price as for any sell.
     */
    public Order openingSell(Tradable tradable, int amount, float bid) {
        return sellEx(tradable, amount, bid, ExecutionType.LMT, OrderType.LMO);
    }

    public Order openingBuy(Tradable tradable, int amount, float bid) {
        return buyEx(tradable, amount, bid, ExecutionType.LMT, OrderType.LMO);
    }

    /**
     * Returns true when a deletion for this ID is already pending, when the order is already
     * canceled, or when a delete is sent now. An order that is not yet approved, or that has no
     * ID, is only marked for deletion in the registry, and false is returned. A null order is
     * logged with a stack trace and returns false.
     */
    public boolean deleteOrder(Order order) {
        if (order == null) {
            log.error("Trying to delete null order.", new PlatformException("Trying to delete null order.", ExceptionSeverity.error));
            return false;
        }
        // Checked first, so repeated calls for an order whose deletion is already pending send
        // nothing more.
        if (orderRegistry.isInDeletedPendingOrders(order.getId()) ||
                order.getOrderStatus().isCanceled()) {
            return true;
        }
        else if (order.getOrderStatus().isApproved() &&
                    order.getId() != null) {
            // Counts the delete for options before the request is sent.
            if (order.getTradable().isOption()) {
                OptionDealsAndOrdersCounter.advanceDeleteOrdersCount();
            }
            // Recorded in the registry before the request reaches the real executor.
            orderRegistry.orderDeletionSent(order.getId());
            if (oltsManager != null) {
                oltsManager.trackOrder(order, OrderAction.DELETE);
            }
            realOrdersExecutor.deleteOrder(order);

            if (auditTrail != null) {
                auditTrail.logOrderDeletionSend(order, oms);
            }

            oms.messageSent();

            if (log.isInfoEnabled()) {
                log.info("Deleting order " + order + ", nano=" + System.nanoTime());
            }
            return true;
        }
        else {
            // Nothing is sent here. The order stays on the registry's marked-for-deletion list.
            orderRegistry.markForDeletion(order);

            if (log.isInfoEnabled()) {
                log.info("Marked for deletion order:" + order);
            }
            return false;
        }
    }

    /**
     * The replacement copies tradable, side, account, execution type, order type and iceberg
     * amount, and takes only the new price and amount. The price is not snapped to the grid here.
     * Whether the user reference changes is decided by getNextUserRefForUpdate.
     */
    public Order updateOrder(Order order, float newPrice, int newAmount) {
        String userRef = getNextUserRefForUpdate(order.getUserReference());
        Order newUpdateOrder = new Order(order.getTradable(), newAmount, newPrice, order.getBuySell(), order.getAccount(),
                order.getExecutionType(), userRef, order.getOrderType(), order.getIcebergAmount());
        return updateOrder(order, newUpdateOrder);
    }

    /**
     * Returns null when the old order has no ID or the replacement fails validation. Otherwise it
     * returns the replacement, even if the guard or a reject check stopped it from being sent. The
     * old order is flagged update-pending and linked both ways to its replacement before the guard
     * runs.
     */
    public Order updateOrder(Order order, Order newUpdateOrder) {
        if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
            newUpdateOrder.setPortfolio(order.getPortfolio());
        }
        // Every replacement keeps the first order's original ID, so all updates in a chain share
        // one original ID.
        newUpdateOrder.setOriginalID(order.getOriginalID());

        if (order.getId() != null) {
            // Validation happens only for orders with an ID, after the portfolio and original ID
            // have been copied.
            if (!validateOrder(newUpdateOrder)) {
                return null;
            }

            float newPrice = newUpdateOrder.getPrice();
            int newAmount = newUpdateOrder.getAmount();
            if (log.isInfoEnabled()) {
                log.info("Requesting update of order :" + order + ", to new amount : " + newAmount + ", new price : " +
                        newPrice + " , new URef : " + newUpdateOrder.getUserReference());
            }
            // Set before the guard check. The bulk delete and step methods skip update-pending
            // orders, so they leave this order alone while its replacement is in flight.
            order.setUpdatePending(true);
            newUpdateOrder.orderToReplace = order;
            order.orderToBeReplacedWith = newUpdateOrder;
            // For example, an order for 100 with 40 filled at an average of 10.5 passes 100, 40
            // and 10.5 to its replacement.
            if (shouldSaveOrderDataOnUpdate) {
                newUpdateOrder.setOriginalAmount(order.getOriginalAmount());
                newUpdateOrder.setFillAmount(order.getFillAmount());
                newUpdateOrder.setAverageFillPrice(order.getAverageFillPrice());
            }
            boolean success;
            try {
                // PlatformException is rethrown as it is, and any other exception is wrapped. Both
                // paths first clear the pending flag on the old order.
                success = guardManager.checkOrder(newUpdateOrder);
            }
            catch (PlatformException e) {
                order.setUpdatePending(false);
                throw e;
            }
            catch (Exception ex) {
                order.setUpdatePending(false);
                throw new PlatformException(ex.getMessage(), ex);
            }
            if (success) {
                if (order.getTradable().isOption()) {
                    OptionDealsAndOrdersCounter.advanceUpdateOrdersCount();
                }
                // Unlike new orders, replacements are registered here whatever trackOrders is set
                // to.
                orderRegistry.orderSent(newUpdateOrder);
                success = rejectOrderIfMarkedForReject(newUpdateOrder);
                if (success) {
                    success = rejectOrderForSelfDeal(newUpdateOrder);
                }
                if (success) {

                    if (oltsManager != null) {
                        oltsManager.trackOrder(newUpdateOrder, OrderAction.UPDATE);
                    }

                    realOrdersExecutor.updateOrder(order, newUpdateOrder);

                    if (auditTrail != null) {
                        auditTrail.logOrderUpdateSend(order, newUpdateOrder, oms);
                    }

                    oms.messageSent();
                }
            }
            return newUpdateOrder;
        }
        else {
            if (log.isInfoEnabled()) {
                log.warn("Order has no ID, can not update, uRef=" + order.getUserReference());
            }
            return null;
        }
    }

    /**
     * An order flagged shouldRejectOrder is never sent. A stop sound plays, an error is raised
     * through the platform environment, and the OMS later receives the rejection with the order's
     * own rejectOrderMessage.
     */
    private boolean rejectOrderIfMarkedForReject(final Order order) {
        boolean success = true;
        if (order.shouldRejectOrder) {
            success = false;
            SoundUtil.play(SoundUtil.TRADE_STOP);
            PlatformEnvironment.getInstance().handleException(new PlatformException("Closing Trader - Order Rejected too many times", ExceptionSeverity.error));
            rejectDelayedExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    oms.orderRejected(order, omsAccount, order.rejectOrderMessage);
                }
            }, 500, TimeUnit.MICROSECONDS);
        }
        return success;
    }

    /**
     * Quote counterpart of rejectOrderIfMarkedForReject, driven by shouldRejectQuote and
     * rejectQuoteMessage.
     */
    private boolean rejectQuoteIfMarkedForReject(final TwoSidedQuote quote) {
        boolean success = true;
        if (quote.shouldRejectQuote) {
            success = false;
            SoundUtil.play(SoundUtil.TRADE_STOP);
            PlatformEnvironment.getInstance().handleException(new PlatformException("Closing Trader - Quote Rejected too many times", ExceptionSeverity.error));
            rejectDelayedExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    oms.quoteRejected(quote, omsAccount, quote.rejectQuoteMessage);
                }
            }, 500, TimeUnit.MICROSECONDS);
        }
        return success;
    }

    /**
     * Dispatches on action.isBuy(). It uses plain limit buy and sell with default account and
     * types.
     */
    public Order buyOrSell(BuySell action, Tradable tradable, int amount, float price) {
        if (action.isBuy()) {
            return buy(tradable, amount, price);
        } else {
            return sell(tradable, amount, price);
        }
    }

    /**
     * Same dispatch, but with an explicit account, which reaches newOrder unchanged.
     */
    public Order buyOrSell(Account account, BuySell action, Tradable tradable, int amount, float price) {
        if (action.isBuy()) {
            return buy(account, tradable, amount, price);
        } else {
            return sell(account, tradable, amount, price);
        }
    }

    /**
     * This overload and the next two fill in LMT as the order type and 0 as the iceberg amount
     * where they are not given. All of them end in the seven-argument form.
     */
    public Order buyOrSell(BuySell action, Tradable tradable, int amount, float price, ExecutionType executionType) {
        return buyOrSell(action, tradable, amount, price, executionType, OrderType.LMT, 0);
    }

    public Order buyOrSell(BuySell action, Tradable tradable, int amount, float price, ExecutionType executionType, int icebergAmount) {
        return buyOrSell(action, tradable, amount, price, executionType, OrderType.LMT, icebergAmount);
    }

    public Order buyOrSell(BuySell action, Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType) {
        return buyOrSell(action, tradable, amount, price, executionType, orderType, 0);
    }

    /**
     * Passes the iceberg amount through to buyEx or sellEx, and from there into the Order
     * constructor.
     */
    public Order buyOrSell(BuySell action, Tradable tradable, int amount, float price, ExecutionType executionType, OrderType orderType, int icebergAmount) {
        if (action.isBuy()) {
            return buyEx(tradable, amount, price, executionType, orderType, icebergAmount);
        } else {
            return sellEx(tradable, amount, price, executionType, orderType, icebergAmount);
        }
    }

    /**
     * Sweeps three groups. Open orders are deleted now, sent orders are marked for deletion, and
     * active quotes are cancelled. GTC orders are kept in both order groups. The returned list
     * holds every non-null open order without a pending update, including GTC orders that were
     * kept. If the registry is null, an error is logged and an empty list is returned.
     */
    public List<Order> deleteAllOpenOrders() {
        List<Order> deletedOrders = new ArrayList<Order>();
        if (orderRegistry == null) {
            log.error("OrderRegistry was not set!!! Cant delete all open orders");
        } else {
            Collection<Order> openOrders = orderRegistry.getOpenOrders();
            Collection<Order> sentOrders = orderRegistry.getSentOrders();
            Collection<TwoSidedQuote> activeQuotes = orderRegistry.getActiveQuotes();
            if (log.isInfoEnabled()) {
                // The NDC entry tags every log line of this sweep with the thread ID. It is pushed
                // and popped under the same info-level check, so the stack stays balanced.
                MyNDC.push("deleteAllOpenOrders was triggered:" + Thread.currentThread().getId());
                logRegistryState(openOrders, sentOrders, activeQuotes);
            }
            if (openOrders != null)
            for (Order order : openOrders) {
                // Orders with an update in flight are skipped, since an update is already
                // replacing them.
                if (order != null && !order.isUpdatePending()) {
                    if (order.getExecutionType().equals(ExecutionType.GTC) == false) {
                        deleteOrder(order);
                    } else {
                        if (log.isInfoEnabled()) {
                            log.info("Will not delete GTC order " + order);
                        }
                    }
                    deletedOrders.add(order);
                }
            }
            if (sentOrders != null)
            for (Order order : sentOrders) {
                if (!order.getExecutionType().equals(ExecutionType.GTC)) {
                    // Sent orders have no confirmed status yet, so they are only marked for
                    // deletion here, not deleted.
                    orderRegistry.markForDeletion(order);
                    if (log.isInfoEnabled()) {
                        log.info("deleteAllOpenOrders - Marked for deletion order:" + order);
                    }
                } else {
                    if (log.isInfoEnabled()) {
                        log.info("Will not delete GTC sent order " + order);
                    }
                }
            }
            for (TwoSidedQuote quote : activeQuotes) {
                // A quote is cancelled only if no modify is pending on it and no cancel is already
                // pending for its quote ID and tradable.
                if (!quote.isPending() &&
                        !orderRegistry.isQuotePendingCancel(quote.getQuoteId(), quote.getTradable().getId())) {
                    // The real executor decides whether the cancel carries a fresh user reference.
                    // Otherwise the quote keeps its current one.
                    if (shouldUseNewUserRefForTwoSidedQuoteCancel()) {
                        quote.setUserReference(getNextUserRef());
                    }
                    cancelTwoSidedQuote(quote);
                }
            }
            if (log.isInfoEnabled()) {
                MyNDC.pop();
            }
        }
        return deletedOrders;
    }

    /**
     * When the real executor supports bulk deletion for this type, one request for the account and
     * type replaces the per-order sweep, and the registry is not touched here. Otherwise it runs
     * the same three-group sweep as deleteAllOpenOrders, filtered to tradables of the given type.
     * Nothing is returned.
     */
    public void deleteAllOpenOrdersByType(TradableType type) {
        if (isDeleteAllOpenOrdersSupported(type)) {
            realOrdersExecutor.deleteAllOpenOrders(omsAccount, type);
            oms.messageSent();
        }
        else {
            if (orderRegistry == null) {
                log.error("OrderRegistry was not set!!! Cant delete all open orders");
            } else {
                Collection<Order> openOrders = orderRegistry.getOpenOrders();
                Collection<Order> sentOrders = orderRegistry.getSentOrders();
                Collection<TwoSidedQuote> activeQuotes = orderRegistry.getActiveQuotes();
                if (log.isInfoEnabled()) {
                    MyNDC.push("deleteAllOpenOrdersByType was triggered:" + Thread.currentThread().getId());
                    logRegistryState(openOrders, sentOrders, activeQuotes);
                }
                // Unlike deleteAllOpenOrders, this loop does not check the collections or the
                // orders for null.
                for (Order order : openOrders) {
                    if (order.getTradable().getType() == type && !order.isUpdatePending()) {
                        if (!order.getExecutionType().equals(ExecutionType.GTC)) {
                            deleteOrder(order);
                        } else {
                            if (log.isInfoEnabled()) {
                                log.info("Will not delete GTC order " + order);
                            }
                        }
                    }
                }
                for (Order order : sentOrders) {
                    if (order.getTradable().getType() == type) {
                        if (!order.getExecutionType().equals(ExecutionType.GTC)) {
                            orderRegistry.markForDeletion(order);
                            if (log.isInfoEnabled()) {
                                log.info("deleteAllOpenOrdersByType - Marked for deletion order:" + order);
                            }
                        } else {
                            if (log.isInfoEnabled()) {
                                log.info("Will not delete GTC sent order " + order);
                            }
                        }
                    }
                }
                for (TwoSidedQuote quote : activeQuotes) {
                    if (quote.getTradable().getType() == type && !quote.isPending() &&
                            !orderRegistry.isQuotePendingCancel(quote.getQuoteId(), quote.getTradable().getId())) {
                        if (shouldUseNewUserRefForTwoSidedQuoteCancel()) {
                            quote.setUserReference(getNextUserRef());
                        }
                        cancelTwoSidedQuote(quote);
                    }
                }
                if (log.isInfoEnabled()) {
                    MyNDC.pop();
                }
            }
        }
    }

    /**
     * Logs one line of counts. It also reads the deleted-pending and marked-for-deletion sets
     * straight from the registry.
     */
    private void logRegistryState(Collection<Order> openOrders, Collection<Order> sentOrders, Collection<TwoSidedQuote> activeQuotes) {
        log.info("orders:" + openOrders.size() + " " +
                " sentOrders:" + sentOrders.size() + " " +
                " deletedPendingOrders:" + orderRegistry.getDeletedPendingOrders().size() + " " +
                " markedForDeletion:" + orderRegistry.getMarkedForDeletion().size() + " " +
                " activeQuotes:" + activeQuotes.size());
    }

    /**
     * Fill-or-kill buy for an explicit account. A null account falls back to the default account.
     */
    public Order fokBuy(Account account, Tradable tradable, int amount, float price) {
        return buyEx(account, tradable, amount, price, ExecutionType.FOK, OrderType.LMT, 0);
    }

    public Order fokSell(Account account, Tradable tradable, int amount, float price) {
        return sellEx(account, tradable, amount, price, ExecutionType.FOK, OrderType.LMT, false, 0);
    }

    /**
     * Deletes open orders and marks sent orders for one tradable, matched with equals. Unlike the
     * other sweeps, GTC orders are included, quotes are left alone, and the registry field is used
     * without a null check.
     */
    public void deleteAllOpenOrdersForTradable(Tradable tradable) {
        Collection<Order> openOrders = orderRegistry.getOpenOrders();
        Collection<Order> sentOrders = orderRegistry.getSentOrders();
        if (log.isInfoEnabled()) {
            MyNDC.push("deleteAllOpenOrdersForTradable was triggered");
            logRegistryState(openOrders, sentOrders, orderRegistry.getActiveQuotes());
        }
        for (Order order : openOrders) {
            if (order.getTradable().equals(tradable) && !order.isUpdatePending()) {
                deleteOrder(order);
            }
        }
        for (Order order : sentOrders) {
            if (order.getTradable().equals(tradable)) {
                orderRegistry.markForDeletion(order);
                if (log.isInfoEnabled()) {
                    log.info("deleteAllOpenOrdersForTradable - Marked for deletion order:" + order);
                }
            }
        }
        if (log.isInfoEnabled()) {
            MyNDC.pop();
        }
    }

    /**
     * Finds orders through the registry passed in rather than the field, while deleteOrder still
     * records through the field. Matches by the tradable's string ID and by side, and GTC orders
     * are included.
     */
    public void deleteAllOpenOrdersForTradableByAction(String tradableId, OrderRegistry orderRegistry, BuySell action) {
        if (orderRegistry == null) {
            log.error("OrderRegistry was not set!!! Cant delete all open orders for tradableid :" + tradableId);
        } else {
            Collection<Order> openOrders = orderRegistry.getOpenOrders();
            for (Order order : openOrders) {
                if (order.getTradable().getStringID().equals(tradableId) && order.getBuySell() == action && !order.isUpdatePending()) {
                    deleteOrder(order);
                }
            }
            Collection<Order> sentOrders = orderRegistry.getSentOrders();
            for (Order order : sentOrders) {
                if (order.getTradable().getStringID().equals(tradableId) && order.getBuySell() == action) {
                    orderRegistry.markForDeletion(order);
                    if (log.isInfoEnabled()) {
                        log.info("deleteAllOpenOrdersForTradableByAction - Marked for deletion order:" + order);
                    }
                }
            }
        }
    }

    /**
     * Moves each matching open order without a pending update one price step further in its own
     * direction, keeping its amount, by calling updateOrder. For example, a buy at 10.00 with a
     * step of 0.05 becomes an update to 10.05. Because updateOrder flags the order update-pending,
     * a second call before the update settles skips it.
     */
    public void advanceOneStepAllOpenOrdersForTradableByAction(String tradableId, OrderRegistry orderRegistry, BuySell action) {
        Collection<Order> openOrders = orderRegistry.getOpenOrders();
        for (Order order : openOrders) {
            if (order.getTradable().getStringID().equals(tradableId) && order.getBuySell() == action && !order.isUpdatePending()) {
                Tradable orderTradable =  order.getTradable();
                float originalOrderPrice = order.getPrice();
                // The price is nudged by EPSILON (at most half the step at the price) toward the
                // side the order is moving before the step is looked up, so a float price sitting
                // just under a step boundary does not select the step of the lower band. For
                // example, 9.9999 plus 0.0001 times the multiplier lands on 10.0, where the step
                // for prices at or above 10 applies.
                float step = (float)orderTradable.getStep(originalOrderPrice + Math.min(EPSILON, (float)orderTradable.getStep(originalOrderPrice) / 2) * action.getMult()); // cut error
                // Buys move up and sells move down by one step.
                float newOrderPrice = originalOrderPrice + step * (action.isBuy() ? 1 : -1);
                // The float sum is passed to getClosestPrice to get back a price on the tradable's
                // grid before the update is sent.
                newOrderPrice = orderTradable.getClosestPrice(newOrderPrice);
                updateOrder(order, newOrderPrice, order.getAmount());
            }
        }
    }

    /**
     * Mirror of the advance method: buys move down, sells move up, and the nudge before the step
     * lookup goes the other way. For a buy at 10.0, the step is looked up at 9.9999, so the step
     * of the band below 10 is used.
     */
    public void regressOneStepAllOpenOrdersForTradableByAction(String tradableId, OrderRegistry orderRegistry, BuySell action) {
        Collection<Order> openOrders = orderRegistry.getOpenOrders();
        for (Order order : openOrders) {
            if (order.getTradable().getStringID().equals(tradableId) && order.getBuySell() == action && !order.isUpdatePending()) {
                Tradable orderTradable =  order.getTradable();
                float originalOrderPrice = order.getPrice();
                float step = (float)orderTradable.getStep(originalOrderPrice - Math.min(EPSILON, (float)orderTradable.getStep(originalOrderPrice) / 2) * action.getMult()); // cut error
                float newOrderPrice = originalOrderPrice + step * (action.isBuy() ? -1 : 1);
                newOrderPrice = orderTradable.getClosestPrice(newOrderPrice);
                updateOrder(order, newOrderPrice, order.getAmount());
            }
        }
    }

    public OrderRegistry getOrderRegistry() {
        return orderRegistry;
    }

    /**
     * References come from the shared UserRefManager, keyed by this executor's OMS type.
     */
    public String getNextUserRef() {
        return UserRefManager.getNextUserRef(omsType);
    }

    /**
     * Keeps the old reference unless the real executor asks for a new one on updates.
     */
    public String getNextUserRefForUpdate(String oldUserRef) {
        if (realOrdersExecutor.generateNewUserRefForUpdate()) {
            return getNextUserRef();
        } else {
            return oldUserRef;
        }
    }

    /**
     * Same choice for a quote modify, made by the real executor from the quote and its new prices
     * and amounts.
     */
    public String getNextUserRefForTwoSidedQuoteUpdate(TwoSidedQuote quote, int newBuyAmount, float newBuyPrice, int newSellAmount, float newSellPrice) {
        if (realOrdersExecutor.generateNewUserRefForTwoSidedQuoteModify(quote, newBuyPrice, newBuyAmount, newSellPrice, newSellAmount)) {
            return getNextUserRef();
        } else {
            return quote.getUserReference();
        }
    }

    public boolean shouldUseSameUserRefInsideMassQuote() {
        return realOrdersExecutor.shouldUseSameUserRefInsideMassQuote();
    }

    public boolean shouldUseNewUserRefForTwoSidedQuoteCancel() {
        return realOrdersExecutor.shouldUseNewUserRefForTwoSidedQuoteCancel();
    }

    public OMSType getOmsType() {
        return omsType;
    }

    /*
            **************************************************
                                two sided quotes
            **************************************************
     */

    public void setAuditTrail(OMSAuditTrailIfc auditTrail) {
        this.auditTrail = auditTrail;
    }

    /**
     * Builds a quote with no quote ID yet, a fresh user reference and the default account, then
     * sends it through the overload below.
     */
    public TwoSidedQuote twoSidedQuote(Tradable tradable, int buyAmount, float buyPrice, int sellAmount, float sellPrice) {
        String userRef = getNextUserRef();
        Account account = realOrdersExecutor.getAccount();
        TwoSidedQuote newOrder = new TwoSidedQuote(null, userRef, tradable, account, buyPrice, buyAmount, sellPrice, sellAmount);
        return twoSidedQuote(newOrder);
    }

    /**
     * Unlike newOrder, a validation failure throws PlatformException instead of returning null. A
     * guard failure, a forced reject or a self deal stops the send without an exception, and the
     * quote is still logged and returned.
     */
    public TwoSidedQuote twoSidedQuote(TwoSidedQuote twoSidedQuote) {
        if(!validateQuote(twoSidedQuote)) {
            throw new PlatformException("Error sending two sided quote for tradable " + twoSidedQuote.getTradable().getStringID());
        }

        if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
            twoSidedQuote.setPortfolio(PositionsServerSubscriptionManager.getInstance().getActivePortfolio().getPortfolioName());
        }

        if (guardManager.checkTwoSidedQuote(twoSidedQuote)) {
            // Registered before the forced-reject and self-deal checks run.
            orderRegistry.quoteSent(twoSidedQuote);
            boolean success = rejectQuoteIfMarkedForReject(twoSidedQuote);
            if (success) {
                success = rejectQuoteForSelfDeal(twoSidedQuote);
                if (success) {
                    if (oltsManager != null) {
                        oltsManager.trackQuote(twoSidedQuote, OrderAction.NEW);
                    }
                    realOrdersExecutor.newTwoSidedQuote(twoSidedQuote);

                    if (auditTrail != null) {
                        auditTrail.logQuoteSend(twoSidedQuote, oms);
                    }

                    oms.messageSent();
                }
            }
        }

        logOutTwoSidedQuote(twoSidedQuote);

        return twoSidedQuote;
    }

    /**
     * The new quote keeps the old quote ID, tradable and account, and takes the new prices and
     * amounts.
     */
    public TwoSidedQuote modifyTwoSidedQuote(TwoSidedQuote twoSidedQuote, int newBuyAmount, float newBuyPrice, int newSellAmount, float newSellPrice) {
        String userRef = getNextUserRefForTwoSidedQuoteUpdate(twoSidedQuote, newBuyAmount, newBuyPrice, newSellAmount, newSellPrice);
        TwoSidedQuote newTwoSidedQuote = new TwoSidedQuote(twoSidedQuote.getQuoteId(), userRef, twoSidedQuote.getTradable(),
                twoSidedQuote.getAccount(), newBuyPrice, newBuyAmount, newSellPrice, newSellAmount);
        return modifyTwoSidedQuote(twoSidedQuote, newTwoSidedQuote);
    }

    /**
     * Throws when the new quote fails validation or the old one is not approved. The old quote is
     * flagged pending before the guard runs, so the sweeps skip it. Fills carry over: 30 bought
     * and 0 sold on the old quote become 30 and 0 on the new one. A guard exception clears the
     * flag and is wrapped in PlatformException.
     */
    public TwoSidedQuote modifyTwoSidedQuote(TwoSidedQuote twoSidedQuote, TwoSidedQuote newTwoSidedQuote) {
        if(!validateQuote(newTwoSidedQuote)) {
            throw new PlatformException("Error modifying two sided quote for tradable " + twoSidedQuote.getTradable().getStringID());
        }

        if (!twoSidedQuote.getStatus().isApproved()) {
            throw new PlatformException("Can't modify two sided quote for tradable " + twoSidedQuote.getTradable().getStringID() +
                    ", quote is not approved, status=" + twoSidedQuote.getStatus());
        }

        if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
            newTwoSidedQuote.setPortfolio(twoSidedQuote.getPortfolio());
        }
        twoSidedQuote.setPending(true);
        newTwoSidedQuote.quoteToReplace = twoSidedQuote;
        newTwoSidedQuote.setBuyFillAmount(twoSidedQuote.getBuyFillAmount());
        newTwoSidedQuote.setSellFillAmount(twoSidedQuote.getSellFillAmount());
        boolean success;
        try {
            success = guardManager.checkTwoSidedQuote(newTwoSidedQuote);
        } catch (Exception ex) {
            twoSidedQuote.setPending(false);
            throw new PlatformException(ex.getMessage(), ex);
        }
        if (success) {
            orderRegistry.quoteSent(newTwoSidedQuote);
            success = rejectQuoteIfMarkedForReject(newTwoSidedQuote);
            if (success) {
                success = rejectQuoteForSelfDeal(newTwoSidedQuote);
                if (success) {
                    if (oltsManager != null) {
                        // Latency tracking records the old quote here, while the audit trail logs
                        // both.
                        oltsManager.trackQuote(twoSidedQuote, OrderAction.UPDATE);
                    }
                    realOrdersExecutor.modifyTwoSidedQuote(twoSidedQuote, newTwoSidedQuote);

                    if (auditTrail != null) {
                        auditTrail.logTwoSidedQuoteModifySend(twoSidedQuote, newTwoSidedQuote, oms);
                    }

                    oms.messageSent();
                }
            }
        }

        logOutTwoSidedQuoteModify(twoSidedQuote, newTwoSidedQuote);

        return newTwoSidedQuote;
    }

    /**
     * Sends a cancel only for an approved quote with no cancel already pending. Otherwise it logs
     * at info and returns false without contacting the real executor.
     */
    public boolean cancelTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
        if (!orderRegistry.isQuotePendingCancel(
                twoSidedQuote.getQuoteId(), twoSidedQuote.getTradable().getId()) &&
                twoSidedQuote.getStatus().isApproved()) {

            // Recorded in the registry before the request is sent.
            orderRegistry.quoteCancelSent(twoSidedQuote);

            if (oltsManager != null) {
                oltsManager.trackQuote(twoSidedQuote, OrderAction.DELETE);
            }
            realOrdersExecutor.cancelTwoSidedQuote(twoSidedQuote);

            if (auditTrail != null) {
                auditTrail.logQuoteCancelSend(twoSidedQuote, oms);
            }

            oms.messageSent();

            logOutTwoSidedQuoteDelete(twoSidedQuote);

            return true;
        } else {
            if (log.isInfoEnabled()) {
                log.info("Ignoring cancel request for two sided quote for tradable " + twoSidedQuote.getTradable().getStringID() +
                        ", quote already pending");
            }
            return false;
        }
    }

    /**
     * Starts an empty mass quote with no ID, a fresh user reference and the default account.
     * Callers add quotes and can ask canAddQuoteToMassQuote first.
     */
    public MassQuote createMassQuote() {
        return new MassQuote(null, getNextUserRef(), realOrdersExecutor.getAccount());
    }

    public boolean canAddQuoteToMassQuote(MassQuote massQuote, TwoSidedQuote quote) {
        return realOrdersExecutor.canAddQuoteToMassQuote(massQuote, quote);
    }

    /**
     * An empty mass quote returns false and sends nothing. Each quote is validated and given the
     * portfolio. A quote that replaces another is flagged pending and takes over the fills, and a
     * validation or approval failure throws. A self-deal hit returns false and rejects the whole
     * mass quote on the reject thread. There is no forced-reject check on this path.
     */
    public boolean executeMassQuote(MassQuote massQuote) {
        if (massQuote.getQuotes().size() == 0) {
            return false;
        }

        for (TwoSidedQuote twoSidedQuote : massQuote.getQuotes()) {
            if(!validateQuoteAsPartOfMassQuote(twoSidedQuote)) {
                throw new PlatformException("Error sending two sided quote for tradable " + twoSidedQuote.getTradable().getStringID());
            }

            if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
                twoSidedQuote.setPortfolio(PositionsServerSubscriptionManager.getInstance().getActivePortfolio().getPortfolioName());
            }

            // A replacement needs its predecessor to still be approved. Its fill amounts come from
            // that predecessor.
            if (twoSidedQuote.quoteToReplace != null) {
                if (!twoSidedQuote.quoteToReplace.getStatus().isApproved()) {
                    throw new PlatformException("Can't modify two sided quote for tradable " + twoSidedQuote.getTradable().getStringID() +
                            ", quote is not approved, status=" + twoSidedQuote.getStatus());
                }

                twoSidedQuote.setPending(true);
                twoSidedQuote.setBuyFillAmount(twoSidedQuote.quoteToReplace.getBuyFillAmount());
                twoSidedQuote.setSellFillAmount(twoSidedQuote.quoteToReplace.getSellFillAmount());
            }
            if (shouldCheckSelfDeal(twoSidedQuote)) {
                if (orderRegistry.willCreateASelfDeal(twoSidedQuote)) {

                    rejectDelayedExecutor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            oms.massQuoteRejected(massQuote, omsAccount,
                                    "Quote rejected **FROM PEGASUS**: order will cause self deal, order=" +
                                            twoSidedQuote.toString());
                            sendMailForSelfDealAttempt(twoSidedQuote);
                        }
                    }, 500, TimeUnit.MICROSECONDS);

                    return  false;
                }
            }
        }

        // The guard is skipped when the real executor classes the mass quote as a delete. A guard
        // exception clears the pending flag on every quote in the batch before being wrapped.
        if (!realOrdersExecutor.isMassQuoteDelete(massQuote)) {
            try {
                guardManager.checkMassQuote(massQuote);
            } catch (Exception ex) {
                for (TwoSidedQuote twoSidedQuote : massQuote.getQuotes()) {
                    twoSidedQuote.setPending(false);
                }
                throw new PlatformException(ex.getMessage(), ex);
            }
        }

        // Whether the registry stores the mass quote follows the real executor's storeMassQuotes
        // answer.
        orderRegistry.massQuoteSent(massQuote, realOrdersExecutor.storeMassQuotes());
        realOrdersExecutor.executeMassQuote(massQuote);

        if (auditTrail != null) {
            auditTrail.logMassQuoteSend(massQuote, oms);
        }

        oms.messageSent();

        logOutMassQuote(massQuote);

        return true;
    }

    /**
     * A quote needs at least one positive side. A side with amount 0 is allowed and its price is
     * not checked. Errors go to the UI, not the OMS. For example, buy 0 at 0 with sell 10 at a
     * valid price passes, while amounts of 0 on both sides fail at once.
     */
    private boolean validateQuote(TwoSidedQuote quote) {
        if (quote.getBuyAmount() <= 0 && quote.getSellAmount() <= 0) {
            PlatformUIUtils.reportErrorMsg("Problem with two sided quote for " + quote.getTradable().getName() + " - Amounts cannot be 0 or less!!!!!");
            return false;
        }
        return validateQuoteSide(quote.getBuyPrice(), quote.getBuyAmount(), quote.getTradable(), BuySell.buy) &&
                validateQuoteSide(quote.getSellPrice(), quote.getSellAmount(), quote.getTradable(), BuySell.sell);
    }

    /**
     * A negative amount fails. A positive amount also needs a valid price.
     */
    private boolean validateQuoteSide(float price, int amount, Tradable tradable, BuySell side) {
        if (amount < 0) {
            PlatformUIUtils.reportErrorMsg("Problem with two sided quote for " + side + " " + tradable.getName() +
                    " - Amount cannot be less than 0!!!!!.  Amount is : " + amount);
            return false;
        }
        if (amount > 0 && !tradable.isPriceValid(price)) {
            PlatformUIUtils.reportErrorMsg("Problem with two sided quote for " + side + " " + tradable.getName() +
                    " - Price cannot be 0 or less!!!!!.  Price is : " + price);
            return false;
        }
        return true;
    }

    /**
     * An approved quote for which isEmpty is true passes without further checks. Any other quote
     * goes through validateQuote.
     */
    private boolean validateQuoteAsPartOfMassQuote(TwoSidedQuote twoSidedQuote) {
        return (twoSidedQuote.getStatus().isApproved() && twoSidedQuote.isEmpty()) ||
                validateQuote(twoSidedQuote);
    }

    private void logOutTwoSidedQuote(TwoSidedQuote quote) {
        if (log.isInfoEnabled()) {
            log.info("New Two Sided Quote::" + twoSidedQuoteToString(quote));
        }
    }

    private void logOutTwoSidedQuoteModify(TwoSidedQuote quote, TwoSidedQuote newQuote) {
        if (log.isInfoEnabled()) {
            log.info("Modify Two Sided Quote, new::" + twoSidedQuoteToString(newQuote) +
                    ", old:: Buy " + quote.getBuyAmount() + " @ " + quote.getBuyPrice() + " , Sell " +
                    quote.getSellAmount() + " @ " + quote.getSellPrice() + ", URef:" + quote.getUserReference());
        }
    }

    private void logOutTwoSidedQuoteDelete(TwoSidedQuote quote) {
        if (log.isInfoEnabled()) {
            log.info("Delete Two Sided Quote::" + twoSidedQuoteToString(quote));
        }
    }

    /**
     * Joins all quotes of the batch into one info line, each ended by a semicolon.
     */
    private void logOutMassQuote(MassQuote quote) {
        if (log.isInfoEnabled()) {
            StringBuilder s = new StringBuilder("Mass Quote:: ");
            for (TwoSidedQuote twoSidedQuote : quote.getQuotes()) {
                s.append(twoSidedQuoteToString(twoSidedQuote)).append("; ");
            }
            log.info(s.toString());
        }
    }

    /**
     * Includes the current thread name and the account number, so one quote can log differently
     * depending on the thread that logs it.
     */
    private String twoSidedQuoteToString(TwoSidedQuote quote) {
        return  "Buy "      + quote.getBuyAmount()  + " @ " + quote.getBuyPrice() +
                " , Sell "  + quote.getSellAmount() + " @ " + quote.getSellPrice() +
                ", "        + quote.getTradable().getNameForDisplay() +
                ", Id: "    + quote.getQuoteId() +
                ", URef:"   + quote.getUserReference() +
                ", Thread: " + Thread.currentThread().getName() +
                ", account:" + quote.getAccount().getAccountNumber();
    }

    /**
     * Does nothing unless alert mails are enabled for this instance. The zero delay means the mail
     * runs as soon as the mail thread is free.
     */
    private void sendMailForSelfDealAttempt(IOrder order) {
        if (shouldSendSelfDealMail) {
            sendMailExecutor.schedule(() -> {
                sendMailForSelfDealAttemptInner(order);
            }, 0, TimeUnit.MINUTES);
        }
    }

    /**
     * Static so it can run from the scheduled task without an instance. Any exception while
     * sending is logged and swallowed, so a mail failure never reaches the order path.
     */
    public static void sendMailForSelfDealAttemptInner(IOrder order) {
        try {
            MailSender.sendMailFromPegasus(mailRecipients, new String[]{"alerts@mail.example"},
                    new String[0], "Rejected Order: " + order + ", Portfolio=" + order.getPortfolio(),
                    "Attempt For Self Deal");
        } catch (Exception e) {
            log.error("Error sending self deal mail", e);
        }
    }

}
