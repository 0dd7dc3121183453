/*
 * Converts FIX 5.0 execution reports into Order objects and hands each one to the OMS callback
 * that matches its status. Most other message types are only logged or ignored. parse calls
 * parseOrder, which resolves the tradable and account through the OMS, maps OrdStatus to an
 * OrderStatus, and derives the remaining quantity and average fill price. handleOrder then
 * dispatches on that status. When no tradable is registered yet, a report whose symbol is unknown
 * is re-queued on a shared single-thread scheduler and tried again every second. Protected hooks
 * such as getSymbol, getUserRefPegasusFormat and calcAvgPrice let subclasses change how fields are
 * read.
 */
package com.dorrovan.mmm.api.fix.oms.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

import quickfix.CharField;
import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.field.NoSides;
import quickfix.field.OrdStatus;
import quickfix.field.OrdType;
import quickfix.field.Side;
import quickfix.fix50.BusinessMessageReject;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.MassQuoteAcknowledgement;
import quickfix.fix50.Message;
import quickfix.fix50.OrderMassCancelReport;
import quickfix.fix50.QuoteStatusReport;
import quickfix.fix50.TradeCaptureReport;
import quickfix.fixt11.Reject;

public class Fix50ExecutionReportParser {

    protected static final Logger log = Logger.getLogger(Fix50ExecutionReportParser.class);
    /**
     * Shared OMS facade used for tradable, account and order lookups and for every status
     * callback.
     */
    protected final JpOms oms;

    public Fix50ExecutionReportParser(JpOms oms) {
        this.oms = oms;
    }

    /**
     * parseOrder returns null when the tradable or account cannot be resolved, and such reports
     * stop here. A FieldNotFound for a required field such as OrderID propagates to the caller.
     */
    public void parse(ExecutionReport executionReport) throws FieldNotFound {
        Order order = parseOrder(executionReport);
        if (order != null) {
            handleOrder(executionReport, order);
        }
    }

    protected void handleOrder(ExecutionReport executionReport, Order order) throws FieldNotFound {
        // Relies on parseOrder having stored the resolved OMSAccount in orderExt.
        OMSAccount omsAccount = (OMSAccount) order.orderExt;

        OrderStatus orderStatus = order.getOrderStatus();
        // getOrderStatus yields null for OrdStatus values it does not map, and those reports cause
        // no callback.
        if (orderStatus == null) {
            return ;
        }
        if (orderStatus.isApproved()) {
            // REPLACED maps to Approved, so OrigClOrdID here names the order being replaced. It is
            // removed under its formatted user ref and reported deleted before its replacement is
            // approved.
            if (executionReport.isSetOrigClOrdID()) {
                String deletedUserRef = getUserRefPegasusFormat(executionReport.getOrigClOrdID().getValue());
                Order origOrder = oms.removeOrder(deletedUserRef);
                if (origOrder != null) {
                    oms.orderDeleted(origOrder, omsAccount);
                }
            }
            oms.orderApproved(order, omsAccount);
        } else if (orderStatus.isCanceled()) {
            oms.orderDeleted(order, omsAccount);
        } else if (orderStatus.isRejected()) {
            // When Text is absent a fixed message is used, and the rejection enum is derived from
            // whichever message results.
            String rejectionMsg = executionReport.isSetText() ? executionReport.getText().getValue() : "No rejection reason";
            oms.orderRejected(order, omsAccount, rejectionMsg, FixOms.getRejectionEnum(rejectionMsg));
        } else if (orderStatus.isConditionalyCanceled()) {
            oms.orderConditionallyCancelled(order, omsAccount);
        }
    }

    /**
     * Identity mapping. Subclasses can override it so client order IDs match the user-ref keys the
     * OMS uses, for example in removeOrder.
     */
    protected String getUserRefPegasusFormat(String userRef) {
        return userRef;
    }

    protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {

        String orderId = executionReport.getOrderID().getValue();
        // OrderQty is rounded to the nearest whole unit, so 10.6 becomes 11.
        int orderQuantity = (int) Math.round(executionReport.getOrderQty().getValue());

        // Check tradable
        String symbol = getSymbol(executionReport);
        Tradable tradable = oms.retrieveTradable(symbol);
        if (tradable == null) {
            // If tradables are already registered, an unknown symbol is simply dropped. A retry is
            // scheduled only when none are registered, because then the lookup may just be too
            // early.
            if (!oms.isAnyTradableRegistered()) {
                tryToParseLater(executionReport);
            }
            return null;
        }

        // Check account
        String account = executionReport.getAccount().getValue();
        OMSAccount omsAccount = oms.getAccount(account);
        if (omsAccount == null) {
            return null;
        }

        int cumulativeExecutedAmount = (int) Math.round(executionReport.getCumQty().getValue());

        // Side '1' is buy, and every other side value is treated as sell.
        BuySell buySell = executionReport.getSide().getValue() == '1' ? BuySell.buy : BuySell.sell;
        // May be null for unmapped OrdStatus values. handleOrder ignores it then.
        OrderStatus status = getOrderStatus(executionReport.getOrdStatus().getValue());
        String userRef = getUserRef(executionReport, status);
        float price = (float) executionReport.getPrice().getValue();
        // Execution type is fixed at LMT, while orderType below follows OrdType.
        ExecutionType executionType = ExecutionType.LMT;
        OrderType orderType = getOrderType(executionReport);
        // Remaining open quantity: OrderQty 100 with CumQty 40 leaves 60.
        int amount = orderQuantity - cumulativeExecutedAmount;
        boolean isSingleLegSpread = executionReport.isSetField(442) && executionReport.getField(new CharField(442)).getValue() == '2'; // 2 marks a single leg of a spread
        float lastQty = executionReport.isSetLastQty() ? (float) executionReport.getLastQty().getValue() : 0;
        // The average is computed only once something has filled; with CumQty 0 it stays 0.
        float avgPrice = cumulativeExecutedAmount > 0 ? calcAvgPrice(executionReport, omsAccount, orderId, lastQty, cumulativeExecutedAmount, isSingleLegSpread) : 0;
        Order order = new Order(orderId,
                tradable, System.currentTimeMillis(),
                amount, price, status,
                buySell,
                omsAccount.getAccount(),
                executionType,
                userRef, orderType,
                orderQuantity, cumulativeExecutedAmount, avgPrice);
        // Lets handleOrder recover the account from the order alone.
        order.orderExt = omsAccount;

        // For a single spread leg the order price becomes avgPrice, which calcAvgPrice set to
        // LastPx, and the leg's last shares are LastQty rounded.
        if (isSingleLegSpread) {
            order.setSingleLegOfSpread(true);
            order.setSingleLegLastShares(Math.round(lastQty));
            order.setPrice(avgPrice);
        }

        return order;
    }

    protected String getSymbol(ExecutionReport executionReport) throws FieldNotFound {
        return executionReport.getSymbol().getValue();
    }


    /**
     * Blends the previous average fill with the latest fill, weighted by quantity. Example: CumQty
     * 100, LastQty 40, earlier average 10.0, LastPx 12.0 gives origFillAmount 60 and (10.0*60 +
     * 12.0*40)/100 = 10.8. The earlier average comes from the registry's open order, else its
     * pending-cancel order, else 0. In the last case the result is LastPx*LastQty/CumQty.
     */
    protected float calcAvgPrice(ExecutionReport executionReport, OMSAccount omsAccount, String orderId, float lastQty, int cumulativeExecutedAmount, boolean singleLegSpread) throws FieldNotFound {
        // A missing LastPx counts as 0.
        float origFillPrice = 0, origFillAmount = (cumulativeExecutedAmount - lastQty), lastDealPrice = executionReport.isSetLastPx() ? (float) executionReport.getLastPx().getValue() : 0;
        if (singleLegSpread) {
            // A single leg takes the latest fill price as is, without blending.
            return lastDealPrice;
        }

        Order openOrder, deletePendingOrder;
        openOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);
        deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);

        if (openOrder != null) {
            origFillPrice = openOrder.getAverageFillPrice();
        } else if (deletePendingOrder != null) {
            origFillPrice = deletePendingOrder.getAverageFillPrice();
        }

        return (origFillPrice * origFillAmount + lastDealPrice * lastQty) / cumulativeExecutedAmount;
    }

    protected OrderType getOrderType(ExecutionReport executionReport) throws FieldNotFound {
        char orderType = executionReport.getOrdType().getValue();
        // Only MARKET maps to MARKET. Every other OrdType becomes LMT.
        return orderType == OrdType.MARKET ? OrderType.MARKET : OrderType.LMT;
    }

    /**
     * Static, so retries from every parser instance share this one thread and run one after
     * another.
     */
    private final static ScheduledExecutorService parseEarlyMessagesTPExecutor = Executors.newSingleThreadScheduledExecutor();

    // Retries every second until tradables have been registered
    protected void tryToParseLater(final ExecutionReport executionReport) {
        // Each attempt schedules one new attempt 1000 ms later for as long as no tradable is
        // registered. Once tradables exist, parse runs again in full and may still drop the report
        // if its own symbol is unknown.
        parseEarlyMessagesTPExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                if (!oms.isAnyTradableRegistered()) {
                    tryToParseLater(executionReport);
                } else {
                    // A missing field during a retry ends that report's processing with no further
                    // attempt.
                    try {
                        parse(executionReport);
                    } catch (FieldNotFound ignored) {
                    }
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    protected String getUserRef(ExecutionReport executionReport, OrderStatus status) throws FieldNotFound {
        // ClOrdID is optional here. It is the default user ref for every status.
        String clientOrderId = executionReport.isSetClOrdID() ? executionReport.getClOrdID().getValue() : "";
        String userRef = clientOrderId;
        if (status != null) {
            // Cancel and pending cancel/replace refer to the original order, so OrigClOrdID is
            // preferred when present. Approved and rejected reports keep the new ClOrdID, which
            // for REPLACED is the replacement order.
            switch (status) {
                case Canceled:
                    if (executionReport.isSetOrigClOrdID()) {
                        userRef = executionReport.getOrigClOrdID().getValue();
                    }
                    break;
                case Approved:
                    userRef = clientOrderId;
                    break;
                case Rejected:
                    userRef = clientOrderId;
                    break;
                case ConditionalyCanceled:
                    if (executionReport.isSetOrigClOrdID()) {
                        userRef = executionReport.getOrigClOrdID().getValue();
                    }
                    break;
            }
        }
        // Passed through the same formatting hook used in handleOrder, so lookups and new orders
        // use matching keys.
        return getUserRefPegasusFormat(userRef);
    }

    protected OrderStatus getOrderStatus(char ordStatus) throws FieldNotFound {
        OrderStatus status = null;
        // OrdStatus values not listed, such as EXPIRED or PENDING_NEW, leave status null.
        switch (ordStatus) {
            case OrdStatus.NEW:
            case OrdStatus.PARTIALLY_FILLED:
            case OrdStatus.FILLED:
            case OrdStatus.REPLACED:
            case OrdStatus.SUSPENDED:
                status = OrderStatus.Approved;
                break;
            case OrdStatus.CANCELED:
                status = OrderStatus.Canceled;
                break;
            case OrdStatus.PENDING_CANCEL:
            case OrdStatus.PENDING_REPLACE:
                status = OrderStatus.ConditionalyCanceled;
                break;
            case OrdStatus.REJECTED:
                status = OrderStatus.Rejected;
                break;
            default:
                break;
        }
        return status;
    }

    public void parse(OrderMassCancelReport message) {
        // Mass cancel reports are only logged; open orders are not changed here.
        log.info("OrderMassCancelReport: " + message);
    }

    public void parse(QuoteStatusReport message) throws FieldNotFound {
    }

    /**
     * Only logs the trade and updates no order or position. With exactly one side, that side gives
     * the direction; otherwise the side count and the whole message are logged.
     */
    public void parse(TradeCaptureReport message) throws FieldNotFound {
        String symbol = message.getSymbol().getValue();
        double amount = message.getLastQty().getValue();
        double price = message.getLastPx().getValue();

        int noSides = message.getNoSides().getValue();
        if (noSides == 1) {
            // QuickFIX repeating groups are indexed from 1, so this is the first and only side.
            Group group = message.getGroup(1, NoSides.FIELD);
            BuySell action = group.getField(new Side()).getValue() == '1' ? BuySell.buy : BuySell.sell;

            log.info("Received deal for " + symbol + ", price=" + price + ", amount=" + amount + ", action=" + action);
        } else {
            log.info("Received deal for " + symbol + ", price=" + price + ", amount=" + amount + ", number of sides=" + noSides);
            log.info(message);
        }
    }

    public void parseMultiLegTradeReport(Message message) {
        // Multi-leg trade reports are logged only.
        log.info(message);
    }

    public void parse(Reject rejectMessage) throws FieldNotFound {
    }

    public void parse(BusinessMessageReject message) throws FieldNotFound {
    }

    public void parseMassActionReport(Message message) throws FieldNotFound {
    }

    public void parseQuoteExecutionReport(Message message) throws FieldNotFound {
    }

    public void parse(MassQuoteAcknowledgement message) throws FieldNotFound {
    }

    public void parseUserNotification(Message message) throws FieldNotFound {
    }
}
