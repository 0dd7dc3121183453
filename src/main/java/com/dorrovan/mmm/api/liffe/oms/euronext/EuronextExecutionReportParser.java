/*
 * Translates Euronext order acknowledgements and execution reports into platform Order objects and
 * EuronextOMS callbacks; in these messages 0, ' ' or a null charToString result mark a field as
 * unset. parse(EuronextOrderAck) approves a copy of the matching sent order under the exchange
 * order ID. parse(EuronextExecutionReport) runs parseOrder, which handles rejects itself, filters
 * the report and builds the order plus any spread-leg orders, and then handleOrder dispatches on
 * the status. Reports that arrive before any tradable is registered are retried on a shared
 * single-thread scheduler. Status, time-in-force and order-type codes are compared against
 * QuickFIX FIX constants.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.FixOms;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextExecutionReport;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextLegDetail;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.EuronextOrderAck;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class EuronextExecutionReportParser {

    protected static final Logger log = Logger.getLogger(EuronextExecutionReportParser.class);

    /**
     * Only reports whose securityIDSource equals this value are turned into orders.
     */
    public static final char SECURITY_ID_SOURCE = '8';
    public static final char TRADE_CORRECT = 'G';
    public static final char TRADE_CANCEL = 'H';
    public static final char BUY = '1';

    /**
     * Supplies accounts, tradable lookup, the order registry and all order callbacks.
     */
    private EuronextOMS oms;

    public EuronextExecutionReportParser(EuronextOMS oms) {
        this.oms = oms;
    }

    /**
     * Acks are matched against sent orders in the first account only. A clOrdID of 0 becomes an
     * empty reference, and an ack with no matching sent order is ignored.
     */
    public void parse(EuronextOrderAck orderAck) {
        OMSAccount omsAccount = oms.getAccounts().iterator().next();
        if (omsAccount == null) return;
        String userRef = (orderAck.clOrdID != 0) ? String.valueOf(orderAck.clOrdID) : "";
        Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
        if (sentOrder != null) {
            // The approved order keeps every attribute of the sent order except the ID, which
            // becomes the exchange orderID.
            Order approvedOrder = new Order(String.valueOf(orderAck.orderID), sentOrder.getTradable(),
                    sentOrder.getAmount(), sentOrder.getPrice(), sentOrder.getBuySell(),
                    sentOrder.getAccount(), sentOrder.getExecutionType(), sentOrder.getUserReference(),
                    sentOrder.getOrderType());
            oms.orderApproved(approvedOrder, omsAccount);
        }
    }

    public void parse(EuronextExecutionReport executionReport) {
        Order order = parseOrder(executionReport);
        if (order != null)
            handleOrder(executionReport, order);
    }

    /**
     * Relies on parseOrder having stored the account in orderExt. A null status, as for pending
     * states, leaves the order unhandled.
     */
    private void handleOrder(EuronextExecutionReport executionReport, Order order) {
        OMSAccount omsAccount = (OMSAccount) order.orderExt;
        OrderStatus orderStatus = order.getOrderStatus();
        if (orderStatus == null) return;

        if (orderStatus.isApproved()) {
            // if this replaces an original order, remove and delete the original
            if (executionReport.origClOrdID != 0) {
                String deletedUserRef = String.valueOf(executionReport.origClOrdID);
                Order origOrder = oms.removeOrder(deletedUserRef);
                if (origOrder != null) oms.orderDeleted(origOrder, omsAccount);
            }
            oms.orderApproved(order, omsAccount);
        } else if (orderStatus.isCanceled()) {
            oms.orderDeleted(order, omsAccount);
        } else if (orderStatus.isRejected()) {
            // A null text falls back to a fixed message, so getRejectionEnum always receives a
            // non-null string.
            String text = EuronextMessageUtil.charToString(executionReport.text);
            String rejectionMsg = (text != null) ? text : "No rejection reason";
            oms.orderRejected(order, omsAccount, rejectionMsg, FixOms.getRejectionEnum(rejectionMsg));
        } else if (orderStatus.isConditionalyCanceled()) {
            oms.orderConditionallyCancelled(order, omsAccount);
        }
    }

    /**
     * Returns null after handling a reject itself, and also for ignored, unmatched or deferred
     * reports; only a returned order goes on to handleOrder.
     */
    private Order parseOrder(EuronextExecutionReport executionReport) {
        // check if this is a rejected order
        OrderStatus status = getOrderStatus(executionReport.ordStatus);
        if (status != null && status.isRejected()) {
            // A null account string selects the first account.
            String isSetAccount = EuronextMessageUtil.charToString(executionReport.account);
            OMSAccount omsAccount = (isSetAccount != null) ? oms.getAccount(isSetAccount)
                    : oms.getAccounts().iterator().next();
            if (omsAccount == null) return null;
            String userRef = (executionReport.clOrdID != 0) ? String.valueOf(executionReport.clOrdID) : "";
            Order sentOrder = omsAccount.getOrderRegistry().getSentOrderByUserRef(userRef);
            if (sentOrder != null) {
                // The return code and reject reason code are always included, even when 0. For
                // example, returnCode 5, ordRejReason 0 and text "T" give "Return code: 5 Reject
                // reason code: 0 T".
                String rejectionMsg = "Return code: " + executionReport.returnCode +
                " Reject reason code: " + executionReport.ordRejReason + " ";
                String text = EuronextMessageUtil.charToString(executionReport.text);
                if (text != null)
                    rejectionMsg += text;
                oms.orderRejected(sentOrder, omsAccount, rejectionMsg);
            }
            return null;
        }
        char execType = executionReport.execType;
        if (execType == TRADE_CORRECT || execType == TRADE_CANCEL) {
            // ignore trade corrects and trade cancels
            PlatformUIUtils.reportInfoMsg("Euronext - received trade correct or trade cancel, ignoring");
            log.info(executionReport);
            return null;
        }
        // try to find security by securityIdSource (should return securityId)
        char source = executionReport.securityIDSource;
        // Any other source leaves securityID unusable as a lookup key, so the report is dropped.
        if (source != SECURITY_ID_SOURCE) {
            return null;
        }
        String symbol = EuronextMessageUtil.charToString(executionReport.securityID);
        Tradable tradable = oms.retrieveTradable(symbol);
        // The report is deferred only while no tradable is registered at all; an unknown symbol
        // among registered ones is dropped.
        if (tradable == null) {
            // retry later if no tradables are registered yet
            if (!oms.isAnyTradableRegistered())
                tryToParseLater(executionReport);
            return null;
        }
        int cumulativeExecutedAmount = executionReport.cumQty;
        int leavesAmount = executionReport.leavesQty;
        // orderQty 0 means unset and keeps leavesQty. For example, orderQty 10 and cumQty 4 on a
        // cancel give leaves 6.
        if (status != null && status.isCanceled() && executionReport.orderQty != 0) {
            leavesAmount = executionReport.orderQty - cumulativeExecutedAmount;
        }
        int orderQuantity = leavesAmount + cumulativeExecutedAmount;
        OMSAccount omsAccount = oms.getAccounts().iterator().next();
        if (omsAccount == null) return null;
        // Any side other than BUY is treated as sell.
        BuySell buySell = executionReport.side == BUY ? BuySell.buy : BuySell.sell;
        String userRef = getUserRef(executionReport, status);
        float price = executionReport.price != 0 ? executionReport.price : 0;
        // A blank timeInForce means unset and gives LMT.
        ExecutionType executionType = executionReport.timeInForce != ' ' ? getExecType(executionReport
                .timeInForce) : ExecutionType.LMT;
        OrderType orderType = getOrderType(executionReport.ordType);
        String orderId = String.valueOf(executionReport.orderID);
        float lastQty = executionReport.lastQty;
        // The cumQty > 0 guard also keeps calcAvgPrice from dividing by zero.
        float avgPrice = (cumulativeExecutedAmount > 0) ? calcAvgPrice(executionReport, omsAccount, orderId,
                lastQty, cumulativeExecutedAmount, false) : 0;
        Order order = new Order(orderId, tradable, System.currentTimeMillis(), leavesAmount,
                price, status, buySell, omsAccount.getAccount(), executionType, userRef, orderType,
                orderQuantity, cumulativeExecutedAmount, avgPrice);
        order.orderExt = omsAccount;

        // legDetails is read at indices 0 to noLegs-1, so the array must hold at least noLegs
        // entries.
        if (executionReport.noLegs > 0) {
            int noLegs = executionReport.noLegs;
            for (int i = 0; i < noLegs; i++) {
                EuronextLegDetail legDetail = executionReport.legDetails[i];
                // only legs with a last price are handled
                if (legDetail.legLastPx != 0) {
                    String legSymbol = EuronextMessageUtil.charToString(legDetail.legSecurityID);
                    Tradable legTradable = oms.retrieveTradable(legSymbol);
                    if (legTradable != null) {
                        // Last shares come from the leg's own legLastQty. Leaves, total and
                        // cumulative quantities are copied unchanged from the spread.
                        int legLastQty = legDetail.legLastQty;
                        float legPrice = legDetail.legLastPx;
                        BuySell legAction = null;

                        // match the leg to the spread by maturity month and year
                        if (tradable.isMultiLeg() && legTradable.isFuture()) {
                            MultiLeg multiLeg = (MultiLeg)tradable;
                            Future future = (Future)legTradable;

                            for (int j = 0; j < multiLeg.getNumberOfLegs(); j++) {
                                if (multiLeg.getMonthSettings(j).getMonth().equals(future.getMonthSettings().getMonth()) &&
                                    multiLeg.getMonthSettings(j).getYear().equals(future.getMonthSettings().getYear())) {

                                    legAction = multiLeg.getAction(j).isBuy() ? buySell : buySell.getOpposite();
                                    break;
                                }
                            }
                        }

                        // Legs that do not match a month and year, or that are not futures,
                        // produce no order.
                        if (null != legAction) {
                            Order legOrder = new Order(orderId, legTradable, System
                                    .currentTimeMillis(), leavesAmount, legPrice,
                                    status, legAction, omsAccount
                                    .getAccount(), executionType, userRef, orderType,
                                    orderQuantity, cumulativeExecutedAmount, legPrice);
                            legOrder.setSingleLegOfSpread(true);
                            legOrder.setSingleLegLastShares(Math.round(legLastQty));
                            oms.orderApproved(legOrder, omsAccount);
                        }
                    }
                }
            }
        }

        return order;
    }

    /**
     * IOC, FOK and GTC map directly; every other code becomes LMT.
     */
    private ExecutionType getExecType(char value) {
        switch (value) {
            case quickfix.field.TimeInForce.IMMEDIATE_OR_CANCEL:
                return ExecutionType.IOC;
            case quickfix.field.TimeInForce.FILL_OR_KILL:
                return ExecutionType.FOK;
            case quickfix.field.TimeInForce.GOOD_TILL_CANCEL:
                return ExecutionType.GTC;
            default:
                return ExecutionType.LMT;
        }
    }

    protected OrderType getOrderType(char ordType) {
        // A blank ordType means unset and gives limit; 'W' maps to LMO.
        if (ordType == ' ') return OrderType.LMT;
        switch (ordType) {
            case 'W':
                return OrderType.LMO;
            case quickfix.field.OrdType.MARKET:
                return OrderType.MARKET;
            default:
                return OrderType.LMT;
        }
    }

    /**
     * Statuses outside these cases return null, and callers then build no reject or cancel
     * handling.
     */
    protected OrderStatus getOrderStatus(char ordStatus) {
        OrderStatus status = null;

        switch (ordStatus) {
            case quickfix.field.OrdStatus.NEW:
            case quickfix.field.OrdStatus.PARTIALLY_FILLED:
            case quickfix.field.OrdStatus.FILLED:
                status = OrderStatus.Approved;
                break;
            case quickfix.field.OrdStatus.DONE_FOR_DAY:
            case quickfix.field.OrdStatus.CANCELED:
                status = OrderStatus.Canceled;
                break;
            case quickfix.field.OrdStatus.REJECTED:
                status = OrderStatus.Rejected;
                break;
        }
        return status;
    }

    /**
     * The executor is static, so deferred reports from every parser instance run one at a time on
     * its single thread.
     */
    private static final ScheduledExecutorService parseEarlyMessagesTPExecutor = Executors
            .newSingleThreadScheduledExecutor();

    // re-parses the report once tradables are registered, checking every second
    protected void tryToParseLater(final EuronextExecutionReport executionReport) {
        // Reschedules itself every second until a tradable exists; the deferred report is then
        // parsed and handled like a direct one, and exceptions are swallowed.
        parseEarlyMessagesTPExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // The task reschedules itself with a one-second delay for as long as no tradable
                // exists. Once one is registered, the full parse runs, including the symbol
                // lookup, so a still-unknown symbol is then dropped.
                if (!oms.isAnyTradableRegistered()) {
                    tryToParseLater(executionReport);
                } else {
                    try {
                        parse(executionReport);
                    } catch (Exception e) { /* we are immune to exceptions here */ }
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancels and conditional cancels are keyed by origClOrdID when it is present, as in FIX the
     * original order's ID is carried there. For example, clOrdID 200 with origClOrdID 100 gives
     * "100". All other statuses use clOrdID, or "" when it is 0.
     */
    protected String getUserRef(EuronextExecutionReport executionReport, OrderStatus status) {
        String clientOrderId = executionReport.clOrdID != 0 ? String.valueOf(executionReport.clOrdID) : "";
        String userRef = clientOrderId;
        if (status != null) {
            switch (status) {
                case Canceled:
                    if (executionReport.origClOrdID != 0)
                        userRef = String.valueOf(executionReport.origClOrdID);
                    break;
                case Approved:
                    userRef = clientOrderId;
                    break;
                case Rejected:
                    userRef = clientOrderId;
                    break;
                case ConditionalyCanceled:
                    if (executionReport.origClOrdID != 0)
                        userRef = String.valueOf(executionReport.origClOrdID);
                    break;
            }
        }
        return userRef;
    }

    /**
     * Blends the previous average with the latest fill, weighted by quantity. For example, cum 10,
     * lastQty 4, lastPx 101 and a previous average of 100 give (100*6 + 101*4)/10 = 100.4. With
     * singleLegSpread set, the last price is returned instead.
     */
    protected float calcAvgPrice(EuronextExecutionReport executionReport, OMSAccount omsAccount,
                                        String orderId, float lastQty, int cumulativeExecutedAmount, boolean singleLegSpread) {
        float origFillPrice = 0;
        // The quantity filled before this report is the cumulative amount minus the last fill.
        float origFillAmount = cumulativeExecutedAmount - lastQty;
        float lastDealPrice = executionReport.lastPx;
        // if spread order - avg price equal to last price
        if (singleLegSpread)
            return lastDealPrice;
        // The previous average comes from the open order with this exchange ID, or from a
        // pending-cancel order when no open one exists.
        Order openOrder = omsAccount.getOrderRegistry().getOrderByID(orderId);
        Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(orderId);
        // previous average fill price from the open order, otherwise from the pending cancel order
        if (openOrder != null)
            origFillPrice = openOrder.getAverageFillPrice();
        else if (deletePendingOrder != null)
            origFillPrice = deletePendingOrder.getAverageFillPrice();

        // cumulativeExecutedAmount must be nonzero; parseOrder ensures this by calling only when
        // it is positive.
        return (origFillPrice * origFillAmount + lastDealPrice * lastQty) / cumulativeExecutedAmount;
    }


}
