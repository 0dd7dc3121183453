/*
 * Turns CME FIX 4.2 execution reports into Order objects for the OMS, and handles session-level
 * Reject messages. parseOrder resolves the tradable from SecurityDesc and the OMS account, derives
 * filled and remaining quantities, scales prices by the tradable's CME display factor, blends the
 * average fill price with the registry's existing order, and records CME audit fields. It returns
 * null to drop a report it cannot use. parse(Reject) finds the originally sent message by
 * RefSeqNum, pulls its QuoteID or ClOrdID, and fails the matching pending quote or order in the
 * first OMS account.
 */
package com.dorrovan.mmm.api.cme.oms.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.cme.oms.CMEAuditTrail;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix42ExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Collection;

import org.apache.log4j.Logger;

import quickfix.CharField;
import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.ClOrdID;
import quickfix.field.LastQty;
import quickfix.field.OrdType;
import quickfix.field.QuoteID;
import quickfix.fix42.ExecutionReport;
import quickfix.fix42.Reject;

public class CMEExecutionReportParser extends Fix42ExecutionReportParser {

    private static final Logger log = Logger.getLogger(CMEExecutionReportParser.class);

    public CMEExecutionReportParser(JpOms oms) {
        super(oms);
    }

    @Override
    protected Order parseOrder(ExecutionReport executionReport) throws FieldNotFound {
        // Audit fields gathered below are attached to the order only at the end, so the early null
        // returns discard them.
        CMEAuditTrail.CMEAuditTrailExt cmeAuditTrailExt = new CMEAuditTrail.CMEAuditTrailExt();

        char execType = executionReport.getExecType().getValue();

        // 'H' = trade cancel
        if (execType == 'H') {
            PlatformUIUtils.reportErrorMsg("CME - Received trade cancel, ignoring");
            log.error("Trade cancel execution report : " + executionReport);
            return null;
        }

        final String orderId = getOrderId(executionReport);

        // OrderQty is rounded to an int, and an absent OrderQty counts as 0.
        final int orderQuantity = executionReport.isSetOrderQty() ? (int) Math.round(executionReport.getOrderQty().getValue()) : 0;
        final String symbol = getInstrumentSymbol(executionReport);
        final Tradable tradable = oms.retrieveTradable(symbol);

        if (tradable == null) {
            // The report is handed to tryToParseLater only when no tradable is registered at all;
            // in every case the report is dropped for now.
            if (!oms.isAnyTradableRegistered()) {
                tryToParseLater(executionReport);
            }
            // unknown symbol -> error
            return null;
        }

        final String account = getAccountNum(executionReport);
        final OMSAccount omsAccount = oms.getAccount(account);
        if (omsAccount == null) {
            // no account -> error
            return null;
        }

        // Missing LastPx falls back to Price here, then 0 if Price is also absent.
        final float avgPrice = getAvgPrice(executionReport, tradable);

        int cumulativeExecutedAmount;
        OrderStatus status = getOrderStatus(executionReport);
        boolean isSelfMatchPrevention = false;
        // For a cancel, the filled total is the registry's recorded fill plus this report's
        // LastShares. The recorded fill comes from the delete-pending order first, then the open
        // order, and is 0 if neither exists. A recorded 3 plus LastShares 2 gives 5.
        if (status != null && status.isCanceled()) {
            Order deletePendingOrderByOrderId = omsAccount.getOrderRegistry().getDeletePendingOrderByOrderId(orderId);
            Order orderByID = omsAccount.getOrderRegistry().getOrderByID(orderId);
            int fillAmount = deletePendingOrderByOrderId != null ? deletePendingOrderByOrderId.getFillAmount() :
                    orderByID != null ? orderByID.getFillAmount() : 0;
            cumulativeExecutedAmount = fillAmount + (int) Math.round(executionReport.isSetLastShares() ? executionReport.getLastShares().getValue() : 0);

            // Reasons 103 and 107 mark self-match prevention. A fatal message then names the
            // registry order and sets its rejectOrderMessage, and the new order gets the same mark
            // further down. Every restatement reason is kept in the audit extension.
            if (executionReport.isSetExecRestatementReason()) {
                int execRestatementReason = executionReport.getExecRestatementReason().getValue();
                if (isSelfMatchPrevention(execRestatementReason)) {
                    isSelfMatchPrevention = true;
                    PlatformUIUtils.reportFatalMsg("Order canceled by CME due to Self Match Prevention - " + (
                            deletePendingOrderByOrderId != null ? deletePendingOrderByOrderId :
                                    orderByID != null ? orderByID : null
                    ));
                    if (deletePendingOrderByOrderId != null) {
                        deletePendingOrderByOrderId.rejectOrderMessage = "SelfMatchPrevention";
                    } else if (orderByID != null) {
                        orderByID.rejectOrderMessage = "SelfMatchPrevention";
                    }
                }
                cmeAuditTrailExt.execRestatementReason = execRestatementReason;
            }
        } else {
            // Otherwise, filled is OrderQty minus LeavesQty, and a missing LeavesQty means nothing
            // filled. OrderQty 10 with LeavesQty 4 gives 6.
            double leavesQuantity = executionReport.isSetLeavesQty() ? executionReport.getLeavesQty().getValue() : orderQuantity;
            cumulativeExecutedAmount = (int) Math.round(orderQuantity - leavesQuantity);
        }

        // '1' = buy side
        BuySell buySell = executionReport.getSide().getValue() == '1' ? BuySell.buy : BuySell.sell;

        final String userRef = getUserRef(executionReport, status);
        float price = getPrice(executionReport, tradable);

        ExecutionType executionType = getExecutionType(executionReport);

        OrderType orderType = getOrderType(executionReport.getOrdType());

        // Remaining open quantity, e.g. 10 - 6 = 4.
        int amount = orderQuantity - cumulativeExecutedAmount;

        // The order is stamped with local receipt time; the report's TransactTime is stored
        // separately, in nanos, below.
        Order order = new Order(orderId, tradable, System.currentTimeMillis(), amount, price, status, buySell,
                omsAccount.getAccount(), executionType, userRef, orderType, orderQuantity, cumulativeExecutedAmount, avgPrice);
        // calcAvgPrice reads the account back from orderExt, so this must be set before it runs.
        order.orderExt = omsAccount;

        // tag 442 (MultiLegReportingType), '2' = individual leg of a multi-leg security
        if (executionReport.isSetField(442) &&
                executionReport.getField(new CharField(442)).getValue() == '2') {
            order.setSingleLegOfSpread(true);
            // LastQty is read unconditionally here, so a leg report without it throws
            // FieldNotFound.
            order.setSingleLegLastShares((int) Math.round(executionReport.getField(new LastQty()).getValue()));
        }

        // Relies on orderExt and the single-leg flag set above.
        order.setAverageFillPrice(calcAvgPrice(order, executionReport));

        // GTC reports are only logged at error level and are still returned.
        if (executionType.isGTC()) {
            log.error("GTC Execution Report: " + executionReport + " , order: " + order);
        }

        if (executionReport.isSetExecID()) {
            cmeAuditTrailExt.execId = executionReport.getExecID().getValue();
        }

        // tag 527 = SecondaryExecID
        if (executionReport.isSetField(527)) {
            cmeAuditTrailExt.secondaryExecId = executionReport.getString(527);
        }

        // tag 1057 = AggressorIndicator
        if (executionReport.isSetField(1057)) {
            cmeAuditTrailExt.aggressorIndicator = executionReport.getString(1057);
        }

        order.cmeAuditTrailExt = cmeAuditTrailExt;

        // Marked again because the new order is a separate object from the registry order marked
        // above.
        if (isSelfMatchPrevention) {
            order.rejectOrderMessage = "SelfMatchPrevention";
        }

        //since we have time in ms, we save nano with zeros.
        order.setApprovedTimeStampNanos(executionReport.getTransactTime().getValue().getTime() * 1000000L);

        return order;
    }

    /**
     * Tag 378 - ExecRestatementReason
     * 103 = SWS order self-match-prevented
     * 107 = Complex leg self-match-prevented
     */
    private boolean isSelfMatchPrevention(int execRestatementReason) {
        return execRestatementReason == 107 || execRestatementReason == 103;
    }

    /**
     * Blends the previous average with this fill, weighted by quantity. The previous quantity is
     * the order's fill amount minus LastQty. The previous average comes from the registry's open
     * order, else its pending-cancel order, else 0. Fill amount 5, LastQty 2, LastPx 100 and
     * previous average 98 give (98*3 + 100*2)/5 = 98.8. A leg of a spread just takes LastPx, and a
     * zero LastPx or LastQty keeps the order's current average.
     */
    protected float calcAvgPrice(Order order, ExecutionReport executionReport) throws FieldNotFound {
        float lastDealPrice = executionReport.isSetLastPx() ? (float) executionReport.getLastPx().getValue() : 0f;
        lastDealPrice = getAdjustedPrice(order.getTradable(), lastDealPrice);
        // The int cast truncates LastQty toward zero before use.
        float lastDealQty = executionReport.isSetField(new LastQty()) ? (int) executionReport.getField(new LastQty()).getValue() : 0f;

        if (lastDealPrice != 0f && lastDealQty != 0f) {
            float origFillPrice = 0;
            float origFillAmount = order.getFillAmount() - lastDealQty;

            if (order.isSingleLegOfSpread()) {
                return lastDealPrice;
            }

            OMSAccount omsAccount = (OMSAccount) order.orderExt;
            Order openOrder = omsAccount.getOrderRegistry().getOrderByID(order.getId());
            Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(order.getId());
            if (openOrder != null) {
                origFillPrice = openOrder.getAverageFillPrice();
            } else if (deletePendingOrder != null) {
                origFillPrice = deletePendingOrder.getAverageFillPrice();
            }

            return (origFillPrice * origFillAmount + lastDealPrice * lastDealQty) / order.getFillAmount();
        }
        return order.getAverageFillPrice();
    }

    private OrderType getOrderType(OrdType ordType) {
        // LIMIT and MARKET map directly, and every other FIX order type falls back to LMT.
        OrderType orderType = OrderType.LMT;
        switch (ordType.getValue()) {
            case OrdType.LIMIT:
                orderType = OrderType.LMT;
                break;
            case OrdType.MARKET:
                orderType = OrderType.MARKET;
                break;
            default:
                break;
        }
        return orderType;
    }

    @Override
    protected String getInstrumentSymbol(ExecutionReport executionReport) throws FieldNotFound {
        // SecurityDesc, not Symbol, is the key later passed to retrieveTradable.
        return executionReport.getSecurityDesc().getValue();
    }

    @Override
    protected float getAvgPrice(ExecutionReport executionReport, Tradable tradable) throws FieldNotFound {
        float avgPrice = executionReport.isSetLastPx() ?
                ((float) executionReport.getLastPx().getValue()) :
                executionReport.isSetPrice() ? ((float) executionReport.getPrice().getValue()) : 0f;
        return getAdjustedPrice(tradable, avgPrice);
    }

    @Override
    protected OrderStatus getOrderStatus(ExecutionReport executionReport) throws FieldNotFound {
        // Unrecognised statuses return null, and parse then ignores the report.
        char ordStatus = executionReport.getOrdStatus().getValue();
        OrderStatus status = null;
        // Working states, including replaced, become Approved. Canceled and expired become
        // Canceled. Pending cancel and pending replace become ConditionalyCanceled.
        switch (ordStatus) {
            case '0': // new
                status = OrderStatus.Approved;
                break;
            case '1': // partially filled
                status = OrderStatus.Approved;
                break;
            case '2': // filled
                status = OrderStatus.Approved;
                break;
            case '4': // canceled
                status = OrderStatus.Canceled;
                break;
            case 'C': // expired
                status = OrderStatus.Canceled;
                break;
            case '8': // rejected
                status = OrderStatus.Rejected;
                break;
            case '5': // replaced
                status = OrderStatus.Approved;
                break;
            case '6': // pending cancel
                status = OrderStatus.ConditionalyCanceled;
                break;
            case 'E': // pending replace
                status = OrderStatus.ConditionalyCanceled;
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Uses the same LastPx, then Price, then 0 fallback as getAvgPrice, so both return equal
     * values for a given report.
     */
    @Override
    protected float getPrice(ExecutionReport executionReport, Tradable tradable) throws FieldNotFound {
        float price = (float) (executionReport.isSetLastPx() ?
                executionReport.getLastPx().getValue() :
                executionReport.isSetPrice() ?
                        executionReport.getPrice().getValue() : 0);
        return getAdjustedPrice(tradable, price);
    }

    /**
     * Non-CME tradables pass through unchanged. A CME price is multiplied by displayFactor, so
     * 12345 with factor 0.01 gives 123.45. It is then converted with
     * BaseConversionUtils.convertToBase32 when isBase32 is set; otherwise it goes through
     * Stuff.removeFloatBullshit with the tradable's step.
     */
    private float getAdjustedPrice(Tradable tradable, float price) {
        if (tradable.ext instanceof CMETradableExt) {
            CMETradableExt ext = (CMETradableExt) tradable.ext;
            float priceMultiplied = price * ext.displayFactor;
            if (ext.isBase32) {
                return BaseConversionUtils.convertToBase32(priceMultiplied);
            } else {
                return Stuff.removeFloatBullshit(priceMultiplied, tradable.getStep());
            }
        }
        return price;
    }

    /***********                RejectMessage                             ***********************/

    @Override
    public void parse(Reject rejectMessage) throws FieldNotFound {
        // A session Reject does not say whether a quote or an order was refused, so both lookups
        // run. Each returns early when the sent message has no usable id for its field. A missing
        // Text becomes an empty reason.
        int refSeqNum = rejectMessage.getRefSeqNum().getValue();
        String rejectionReason = rejectMessage.isSetText() ? rejectMessage.getText().getValue() : "";

        rejectQuote(refSeqNum, null, rejectionReason);
        rejectOrder(refSeqNum, null, rejectionReason);
    }

    /**
     * Shared field instances supply the tag number, and quickfix's getField fills them with the
     * sent message's value.
     */
    private static final StringField clOrdID = new ClOrdID();
    private static final StringField quoteID = new QuoteID();

    /**
     * Only the first OMS account, and the first quote in each collection, are checked. A pending
     * quote is reported as rejected; failing that, a pending-cancel quote is reported as a failed
     * cancel.
     */
    private void rejectQuote(int refSeqNum, String refId, String rejectionReason) {
        try {
            refId = extractRefId(refId, refSeqNum, quoteID);
            if (null == refId) {
                return;
            }

            OMSAccount account = oms.getAccounts().iterator().next();
            Collection<TwoSidedQuote> twoSidedQuotes = account.getOrderRegistry().getPendingQuotes(refId);
            if (null != twoSidedQuotes && 0 < twoSidedQuotes.size()) {
                TwoSidedQuote twoSidedQuote = twoSidedQuotes.iterator().next();
                oms.quoteRejected(twoSidedQuote, account, rejectionReason);
            } else {
                twoSidedQuotes = account.getOrderRegistry().getPendingCancelQuotes(refId);
                if (null != twoSidedQuotes && 0 < twoSidedQuotes.size()) {
                    TwoSidedQuote twoSidedQuote = twoSidedQuotes.iterator().next();
                    oms.quoteCancelledFailure(twoSidedQuote, account, rejectionReason);
                }
            }
        } catch (FieldNotFound e) {
            log.error("Exception parsing reject message", e);
        }
    }

    /**
     * An order found among sent orders by user reference is rejected. Failing that, a
     * pending-cancel order means the cancel itself was refused, so a fatal message is shown and
     * the order is put back to approved.
     */
    private void rejectOrder(int refSeqNum, String refId, String rejectionReason) {
        try {
            refId = extractRefId(refId, refSeqNum, clOrdID);
            if (null == refId) {
                return;
            }

            OMSAccount account = oms.getAccounts().iterator().next();
            Order order = account.getOrderRegistry().getSentOrderByUserRef(refId);
            if (order != null) {
                oms.orderRejected(order, account, rejectionReason);
            } else {
                order = account.getOrderRegistry().getPendingCancelOrderByURef(refId);
                if (order != null) {
                    PlatformUIUtils.reportFatalMsg("Could not delete order " + refId + ", reason=" + rejectionReason);
                    oms.orderApproved(order, account);
                }
            }
        } catch (FieldNotFound e) {
            log.error("Exception parsing reject message", e);
        }

    }

    /**
     * Returns the id held in the sent message stored under refSeqNum. It returns null when
     * refSeqNum is not positive and no refId was passed, when no sent message is found, or when
     * the id ends up null or empty. If the sent message lacks the field, the passed refId is kept,
     * and both callers pass null.
     */
    private String extractRefId(String refId, int refSeqNum, StringField field) throws FieldNotFound {
        if (refSeqNum > 0) {
            Message sentMessage = oms.getMessage(refSeqNum);
            if (null == sentMessage) {
                log.error("Couldn't find sent message with sequence number " + refSeqNum);
                return null;
            } else {
                if (sentMessage.isSetField(field.getField())) {
                    refId = sentMessage.getField(field).getValue();
                }
            }
        }

        if (null == refId || refId.isEmpty()) {
            return null;
        }
        return refId;
    }
}
