/*
 * Turns CME FIX 4.2 execution reports and session-level rejects, read through the Onix parser,
 * into the platform's Order objects and OMS callbacks. parseOrder finds the tradable by
 * SecurityDesc (107) and the account, then derives status, filled and remaining amounts, and
 * prices scaled by getAdjustedPrice. It then recomputes the average fill price against the order
 * already held in the account's order registry. parseReject finds the rejected outgoing message by
 * its sequence number in the OMS's sent-message store. It then reports the outcome as a quote
 * rejection, a failed quote cancel, an order rejection or a failed order cancel.
 */
package com.dorrovan.mmm.api.cme.oms.parsers;

import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.dorrovan.mmm.api.cme.feedhandler.util.CMETradableExt;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.parsers.Fix42OnixExecutionReportParser;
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

public class CMEOnixExecutionReportParser extends Fix42OnixExecutionReportParser {

    private static final Logger log = Logger
            .getLogger(CMEOnixExecutionReportParser.class);

    public CMEOnixExecutionReportParser(OnixOms oms) {
        super(oms);
    }

    @Override
    protected Order parseOrder(Message executionReport) {
        // ExecType H is a trade cancel; such reports are only shown to the user and logged, and
        // they produce no order.
        String execType = executionReport.get(150);
        if (execType.equals("H"))
        {
        	PlatformUIUtils.reportErrorMsg("CME - Received trade cancel, ignoring");
            log.error("Trade cancel execution report : " + executionReport);
            return null;
        }

		String orderId = getOrderId(executionReport);

		int orderQuantity = executionReport.contains(38) ? Math.round(Integer.parseInt(executionReport.get(38))) : 0;

		String symbol = getInstrumentSymbol(executionReport);
        Tradable tradable = oms.retrieveTradable(symbol);
        // The report is retried through tryToParseLater only while the OMS has no tradable
        // registered at all; once any tradable exists, an unknown symbol is simply dropped.
        if (tradable == null) {
            // no tradable registered yet: retry this report later
            if (!oms.isAnyTradableRegistered())
                tryToParseLater(executionReport);
            return null;
        }
		
		String account = getAccountNum(executionReport);
		OMSAccount omsAccount = oms.getAccount(account);
		// Reports for accounts the OMS does not know yield no order.
		if(omsAccount == null) {
			return null;
		}
		float avgPrice = getAvgPrice(executionReport, tradable);
		OrderStatus status = getOrderStatus(executionReport);
		int cumulativeExecutedAmount;
		// On a cancel, LeavesQty is not used. The known fill is taken from the delete-pending
		// order first, then the open order, else 0; for example a known fill of 3 plus LastShares
		// 2 gives 5. A null status falls to the else branch.
		if (status != null && status.isCanceled()) {
			// the filled amount is taken from the locally known order plus the last shares
			Order deletePendingOrderByOrderId = omsAccount.getOrderRegistry().getDeletePendingOrderByOrderId(orderId);
			Order orderByID = omsAccount.getOrderRegistry().getOrderByID(orderId);
			int fillAmount = deletePendingOrderByOrderId != null ? deletePendingOrderByOrderId.getFillAmount() : (orderByID != null ? orderByID.getFillAmount() : 0);
			cumulativeExecutedAmount = fillAmount + Math.round(executionReport.contains(32) ? Integer.parseInt(executionReport.get(32)) : 0);

			// CME Self Match Prevention has canceled the order
			if (executionReport.contains(378) &&
					(executionReport.get(378).equals("107") || executionReport.get(378).equals("103")))
				PlatformUIUtils.reportFatalMsg("Order canceled by CME due to Self Match Prevention - " + (deletePendingOrderByOrderId != null ? deletePendingOrderByOrderId : orderByID != null ? orderByID.toString() : ""));
		} else {
			// Without LeavesQty (151) the whole quantity counts as leaving, so the executed amount
			// is 0. For example OrderQty 10 and LeavesQty 4 give 6 executed, and amount below
			// becomes 4.
			double leavesQuantity = executionReport.contains(151) ? Integer.parseInt(executionReport.get(151)) : orderQuantity;
			cumulativeExecutedAmount = (int) Math.round(orderQuantity - leavesQuantity);
		}
		// Side 1 is buy; every other Side value is treated as sell.
		BuySell buySell = executionReport.get(54).equals("1") ? BuySell.buy : BuySell.sell;
		String userRef = getUserRef(executionReport, status);
		float price = getPrice(executionReport, tradable);
		ExecutionType executionType = getExecutionType(executionReport);
		OrderType orderType = getOrderType(executionReport.get(40));
		int amount = orderQuantity - cumulativeExecutedAmount;
		// The order timestamp is the local receive time, not a time carried in the report.
		Order order = new Order(orderId, tradable, System.currentTimeMillis(),
				amount, price, status, buySell, omsAccount.getAccount(), executionType, userRef, orderType, orderQuantity, cumulativeExecutedAmount, avgPrice);
		// orderExt must hold the account before calcAvgPrice runs, because that method casts it
		// back to reach the account's order registry.
		order.orderExt = omsAccount;

		// MultiLegReportingType (442) value 2 marks a single leg of a spread; its LastShares (32)
		// is recorded as the leg's last shares.
		if (executionReport.contains(442) && executionReport.get(442).equals("2"))
		{
			order.setSingleLegOfSpread(true);
			order.setSingleLegLastShares(Math.round(Integer.parseInt(executionReport.get(32))));
		}

        // Replaces the avgPrice given to the constructor with a quantity-weighted average that
        // includes the latest fill.
        order.setAverageFillPrice(calcAvgPrice(order, executionReport));
        if (executionType.isGTC())
			log.error("GTC Execution Report: " + executionReport + " , order: " + order);
        return order;
    }

    /**
     * Blends the previous average of the registry's open or pending-cancel order with the latest
     * fill, weighted by quantity. Without LastPx or LastShares the order's current average is
     * kept, and a spread leg simply takes the last deal price.
     */
    protected float calcAvgPrice(Order order, Message executionReport)
    {
        float lastDealPrice = (executionReport.contains(31)) ? Float.parseFloat(executionReport.get(31)) : 0;
        lastDealPrice = getAdjustedPrice(order.getTradable(), lastDealPrice);

        float lastDealQty = (executionReport.contains(32)) ? Integer.parseInt(executionReport.get(32)) : 0;
        if (lastDealPrice == 0 || lastDealQty == 0)
            return order.getAverageFillPrice();

        float origFillPrice = 0;
        float origFillAmount = order.getFillAmount() - lastDealQty;
        if (order.isSingleLegOfSpread())
        {
            return lastDealPrice;
        }

        OMSAccount omsAccount = (OMSAccount) order.orderExt;
        Order openOrder = omsAccount.getOrderRegistry().getOrderByID(order.getId());
        Order deletePendingOrder = omsAccount.getOrderRegistry().getPendingCancelOrderByID(order.getId());
        // The open order takes precedence over the pending-cancel one; if neither is known the
        // previous average counts as 0.
        if (openOrder != null)
            origFillPrice = openOrder.getAverageFillPrice();
        else if (deletePendingOrder != null)
            origFillPrice = deletePendingOrder.getAverageFillPrice();

        // Example: previous average 100 over 3 filled, last fill 2 at 103, order fill amount 5
        // gives (100*3 + 103*2) / 5 = 101.2.
        return (origFillPrice * origFillAmount + lastDealPrice * lastDealQty) / order.getFillAmount();
    }


    /**
     * OrdType 1 maps to MARKET; 2 and every other value map to LMT.
     */
    private OrderType getOrderType(String ordType) {
        OrderType orderType = OrderType.LMT;
        if (ordType.equals("2"))
            orderType = OrderType.LMT;
        else if (ordType.equals("1"))
            orderType = OrderType.MARKET;
        return orderType;
    }

    @Override
	protected String getInstrumentSymbol(Message executionReport) {
    	return executionReport.get(107);
	}

	@Override
    protected float getAvgPrice(Message executionReport, Tradable tradable) {
        // the avg price is taken from LastPx (31), or from Price (44) when LastPx is absent
        float avgPrice = executionReport.contains(31) ?
                Float.parseFloat(executionReport.get(31)) :
                (executionReport.contains(44) ? Float.parseFloat(executionReport.get(44)) : 0);
        return getAdjustedPrice(tradable, avgPrice);
    }

    @Override
    protected OrderStatus getOrderStatus(Message executionReport) {
        String ordStatus = executionReport.get(39);
        // Unlisted OrdStatus values return null, and parseExecutionReport then ignores the report.
        OrderStatus status = null;
        // Canceled covers Canceled (4) and Expired (C). New, Partially filled, Filled and Replaced
        // all count as Approved. Pending Replace (E) and Pending Cancel (6) become
        // ConditionalyCanceled.
        if (ordStatus.equals("4") || ordStatus.equals("C"))
            status = OrderStatus.Canceled;
        else if (ordStatus.equals("8"))
            status = OrderStatus.Rejected;
        else if (ordStatus.equals("0")||
                ordStatus.equals("2") ||
                ordStatus.equals("1") ||
                ordStatus.equals("5"))
            status = OrderStatus.Approved;
        else if (ordStatus.equals("E") ||
                ordStatus.equals("6"))
            status = OrderStatus.ConditionalyCanceled;
        return status;
    }

    /**
     * Uses the same LastPx (31) then Price (44) fallback as getAvgPrice, with 0 when both are
     * absent.
     */
    @Override
    protected float getPrice(Message executionReport, Tradable tradable) {

        float price = executionReport.contains(31) ? Float.parseFloat(executionReport.get(31)) :
                (executionReport.contains(44) ? Float.parseFloat(executionReport.get(44)) : 0);
        return getAdjustedPrice(tradable, price);
    }

    /**
     * Converts an exchange price into display form for CME tradables by multiplying by
     * displayFactor. The product is then either converted to base 32 or passed through
     * Stuff.removeFloatBullshit with the tradable's step. For example 0.5 with displayFactor 100
     * becomes 50 before that step. Other tradables keep the raw price.
     */
    private float getAdjustedPrice(Tradable tradable, float price) {
        if (tradable.ext instanceof CMETradableExt)
        {
            CMETradableExt ext = (CMETradableExt)tradable.ext;
            float priceMultiplied = price * ext.displayFactor;
            if (ext.isBase32)
                return BaseConversionUtils.convertToBase32(priceMultiplied);
            else
                return Stuff.removeFloatBullshit(priceMultiplied, tradable.getStep());
        }
        else
            return price;
    }

    /**
     * RefSeqNum (45) names the rejected outgoing message and Text (58) gives the reason. Both the
     * quote path and the order path run; each looks up its own identifier in that message and
     * returns early when there is none.
     */
    @Override
    public void parseReject(Message rejectMessage) {
        int refSeqNum = Integer.parseInt(rejectMessage.get(45));
        String rejectionReason = rejectMessage.get(58);
        rejectQuote(refSeqNum, null, rejectionReason);
        rejectOrder(refSeqNum, null, rejectionReason);
    }

    private void rejectQuote(int refSeqNum, String refId, String rejectionReason) {
        try {
            refId = extractRefId(refId, refSeqNum, 117);
            if (null == refId)
                return;

            // Only the first account returned by the OMS is searched.
            OMSAccount account = oms.getAccounts().iterator().next();

            // A pending new quote is rejected; failing that, a pending-cancel quote is reported as
            // a failed cancel. Only the first matching quote is handled.
            Collection<TwoSidedQuote> twoSidedQuotes = account.getOrderRegistry().getPendingQuotes(refId);
            if (null != twoSidedQuotes && 0 < twoSidedQuotes.size()) {
                TwoSidedQuote twoSidedQuote = twoSidedQuotes.iterator().next();
                oms.quoteRejected(twoSidedQuote, account, rejectionReason);
            }

            else {
                twoSidedQuotes = account.getOrderRegistry().getPendingCancelQuotes(refId);
                if (null != twoSidedQuotes && 0 < twoSidedQuotes.size()) {
                    TwoSidedQuote twoSidedQuote = twoSidedQuotes.iterator().next();
                    oms.quoteCancelledFailure(twoSidedQuote, account, rejectionReason);
                }
            }

        }

        catch (Exception e) {
            // Exceptions are logged here, so a failure in the quote path does not stop parseReject
            // from running the order path.
            log.error("Exception parsing reject message", e);
        }

    }

    private void rejectOrder(int refSeqNum, String refId, String rejectionReason) {
        try {
            refId = extractRefId(refId, refSeqNum, 11);
            if (null == refId)
                return;

            OMSAccount account = oms.getAccounts().iterator().next();

            // A sent order is rejected outright. A rejected cancel is shown to the user as fatal
            // and the order is marked approved again.
            Order order = account.getOrderRegistry().getSentOrderByUserRef(refId);
            if (order != null) {
                oms.orderRejected(order, account, rejectionReason);
            }
            else {
                order = account.getOrderRegistry().getPendingCancelOrderByURef(refId);
                if ((order != null)) {
                	PlatformUIUtils.reportFatalMsg("Could not delete order " + refId + ", reason=" + rejectionReason);
                    oms.orderApproved(order, account);
                }

            }
        }

        catch (Exception e) {
            log.error("Exception parsing reject message", e);
        }
    }

    /**
     * Reads the identifier tag (117 QuoteID or 11 ClOrdID) from the sent message stored under
     * refSeqNum. A non-positive refSeqNum keeps the refId passed in, and a missing or empty result
     * returns null so callers stop.
     */
    private String extractRefId(String refId, int refSeqNum, Integer field) {
        if (refSeqNum > 0) {
            Message sentMessage = oms.getMessage(refSeqNum);
            if (null == sentMessage)
            {
                log.error("Couldn't find sent message with sequence number " + refSeqNum);
                return null;
            }
            else if (sentMessage.contains(field)) {
                refId = sentMessage.get(field);
            }

        }

        if (null == refId || refId.isEmpty())
            return null;

        return refId;
    }

}
