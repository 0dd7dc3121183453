/*
 * Adapts the FIX 5.0 execution-report parser for the MEFF connection. Trade reports are matched
 * against the account's active or pending-cancel two-sided quotes and become quote deals; other
 * reports fall back to the inherited order handling. Quote status reports are rebuilt into
 * TwoSidedQuote objects side by side. Session and business rejects are traced back to the sent
 * quote or order through the referenced sequence number or reference ID. The last ApplID and
 * sequence seen in reports are kept in fields, written to a local file every minute by a shared
 * background thread, and reloaded at start-up when the file is from the current market day.
 */
package com.dorrovan.mmm.api.meff.parsers;

import biz.onixs.fix.parser.Group;
import biz.onixs.fix.parser.Message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fixonix.oms.OnixOms;
import com.dorrovan.mmm.api.fixonix.oms.parsers.Fix50OnixExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public class MEFFOnixExecutionReportParser extends Fix50OnixExecutionReportParser {

    private static final Logger log = Logger.getLogger(MEFFOnixExecutionReportParser.class);

    /**
     * One single-thread scheduler is shared by every instance, so the start-up load and the
     * periodic saves run one after another on the same thread rather than concurrently with each
     * other.
     */
    private static final ScheduledExecutorService saveExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Separates the three saved fields: market time, ApplID and sequence. StringTokenizer treats
     * each '$' as a delimiter and skips empty tokens, so the doubled sign still splits into
     * exactly those three tokens.
     */
    private static final String DELIM = "$$";
    private static final String ApplIDSequenceFileName = "MEFFOMSExecutionReportApplID.txt";

    /**
     * Latest ApplID and sequence taken from an execution report or the file; while lastApplID is
     * null nothing is saved.
     */
    protected String lastApplID = null;
    protected long lastApplSeqNum = 1;

    /**
     * FIX tag numbers (ClOrdID and QuoteID) read from a previously sent message to find what a
     * reject refers to.
     */
    private static final int clOrdID = 11;
    private static final int quoteID = 117;

    public MEFFOnixExecutionReportParser(OnixOms oms) {
        super(oms);

        // load last applid and seq from file
        saveExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // Runs one second after construction on the scheduler thread, so the loaded values
                // reach the OMS asynchronously and not before the constructor returns.
                decideOnLastApplID();
            }
        }, 1, TimeUnit.SECONDS);

        // periodic saving of applid and seq to file per minute
        saveExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // First save runs one minute after construction and then every minute; it writes
                // nothing until lastApplID has been set.
                saveLastApplID();
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    @Override
    public void parseExecutionReport(Message executionReport) {
        // Only reports with ExecType F are handled here; every other type goes to the inherited
        // parser.
        if (executionReport.get(150).equals("F")) { // trade

            Order order = parseOrder(executionReport);
            if (order != null) {

                // orderExt must hold the OMSAccount the order belongs to; any other type makes
                // this cast throw ClassCastException.
                OMSAccount omsAccount = (OMSAccount) order.orderExt;

                // a deal on a quote is matched against the active or pending-cancel quote
                TwoSidedQuote originalQuote = omsAccount.getOrderRegistry().getActiveQuote(order.getId(), order.getTradable().getId());
                // Falling back to pending-cancel quotes means a fill arriving while a cancel is in
                // flight is still booked as a quote deal.
                if (originalQuote == null)
                    originalQuote = omsAccount.getOrderRegistry().getPendingCancelQuote(order.getId(), order.getTradable().getId());

                if (originalQuote != null) {
                    // Last quantity (tag 32) arrives as a decimal string and is rounded to whole
                    // units, so "5.0" becomes 5; the price from tag 31 is kept as a float.
                    int amount = Math.round(Float.parseFloat(executionReport.get(32)));
                    float price = Float.parseFloat(executionReport.get(31));
                    // The deal is stamped with the current market time, not with a time carried in
                    // the report.
                    Date dealDate = new Date(MarketTimeManager.instance.getMarketTime());
                    Deal deal = new Deal(order.getId(), order.getTradable().getId(), amount, price, order.getBuySell(),
                            null, omsAccount.getAccount().getAccountNumber(), dealDate, null);
                    deal.setTradable(order.getTradable());
                    deal.originalQuote = originalQuote;

                    // Quote fills go to the OMS here; an order with no matching quote is passed to
                    // the inherited handleOrder as a plain order execution.
                    this.oms.quoteDealHappened(deal, omsAccount);
                } else
                    handleOrder(executionReport, order);
            }
        } else
            super.parseExecutionReport(executionReport);

        // 1180 and 1181
        if (executionReport.contains(1180) && executionReport.contains(1181)) {
            // Recorded after every report type has been handled, for saveLastApplID to persist.
            // Both tags must be present, so a report carrying only one leaves the previous pair
            // unchanged.
            this.lastApplID = executionReport.get(1180);
            this.lastApplSeqNum = Long.parseLong(executionReport.get(1181));
        }
    }

    @Override
    protected String getUserRefPegasusFormat(String userRef) {

        // Drops the first 20 characters: a 26-character reference returns its last 6. A reference
        // of 20 characters or fewer is logged and returned whole.
        if (userRef.length() > 20)
            return userRef.substring(20);

        log.error("Could not substring user ref for MEFF, userRef=" + userRef);

        return userRef;
    }

    @Override
    public void parseQuoteStatusReport(Message message) {

        String tradableException = message.get(55);
        // Reports for an instrument the OMS cannot resolve from tag 55 are ignored.
        Tradable tradable = oms.retrieveTradable(tradableException);
        if (tradable == null) {
            return;
        }

        // Without an account tag the first account from getAccounts is used; iterator().next()
        // throws if the OMS has no accounts.
        String exception = message.contains(1) ? message.get(1) : oms.getAccounts().iterator().next().getAccount().getAccountNumber();
        OMSAccount omsAccount = oms.getAccount(exception);
        if (omsAccount == null)
            return;

        // Status 10 and any value not listed here produce no callback.
        String status = message.get(297);
        if (status.equals("0")) // accepted
            handleTwoSidedQuote(message, tradable, omsAccount, OrderStatus.Approved);
        else if (status.equals("4")) // cancelled
            handleTwoSidedQuote(message, tradable, omsAccount, OrderStatus.Canceled);
        else if (status.equals("5")) // rejected
            handleTwoSidedQuote(message, tradable, omsAccount, OrderStatus.Rejected);
        else if (status.equals("10")) // pending
            ;
    }

    private void handleTwoSidedQuote(Message message, Tradable tradable, OMSAccount omsAccount, OrderStatus status) {

        // The quote ID serves as both identifiers of the rebuilt quote; missing prices or sizes
        // default to zero.
        String userRef = message.get(quoteID);
        float bid = message.contains(132) ? Float.parseFloat(message.get(132)) : 0;
        int bidSize = message.contains(134) ? Math.round(Float.parseFloat(message.get(134))) : 0;
        float ask = message.contains(133) ? Float.parseFloat(message.get(133)) : 0;
        int askSize = message.contains(135) ? Math.round(Float.parseFloat(message.get(135))) : 0;
        TwoSidedQuote quote = new TwoSidedQuote(userRef, userRef, tradable, omsAccount.getAccount(), bid, bidSize, ask, askSize);

        // Both side statuses start as the quote-level status and are replaced only for sides
        // listed in the repeating group, so a side absent from the group keeps the overall status.
        boolean update = false;
        OrderStatus buyStatus = status;
        OrderStatus sellStatus = status;
        Group group = message.getGroup(552);
        if (group != null) {
            int instances = group.getNumberOfInstances();
            for (int i = 0; i < instances; i++) {
                BuySell buySell = group.get(54, i).equals("1") ? BuySell.buy : BuySell.sell;
                String orderStatus = group.get(39, i);
                // Remaining quantity on this side: bid size 10 with 4 left gives buy amount 4 and
                // fill 6. A cancelled side resets the amount to the full size, so its fill is 0.
                int availableAmount = Math.round(Float.parseFloat(group.get(151, i)));
                if (buySell.isBuy()) {
                    buyStatus = getOrderStatus(orderStatus);
                    if (buyStatus.isCanceled())
                        availableAmount = bidSize;
                    quote.setBuyAmount(availableAmount);
                    quote.setBuyFillAmount(bidSize - availableAmount);
                } else {
                    sellStatus = getOrderStatus(orderStatus);
                    if (sellStatus.isCanceled())
                        availableAmount = askSize;
                    quote.setSellAmount(availableAmount);
                    quote.setSellFillAmount(askSize - availableAmount);
                }

                // update becomes true as soon as any side carries a value other than 1 in tag 527;
                // the quote is then reported as modified instead of approved.
                update = update || !group.get(527, i).equals("1");
            }
        }

        // Checks run in order: both sides rejected, then both cancelled, then one side rejected.
        // If the rejected side's other side is cancelled, the whole quote is cancelled with an
        // error popup; otherwise the rejected side's amount is zeroed and the live side is
        // approved or modified.
        if (buyStatus.isRejected() && sellStatus.isRejected()) {
            oms.quoteRejected(quote, omsAccount, message.get(58));
        } else if (buyStatus.isCanceled() && sellStatus.isCanceled())
            oms.quoteCancelled(quote, omsAccount);
        else if (buyStatus.isRejected()) {
            if (sellStatus.isCanceled()) {
                PlatformUIUtils.reportErrorMsg("*** From broker - buy side of quote rejected, reason=" + message.get(58));
                oms.quoteCancelled(quote, omsAccount);
            } else {
                quote.setBuyAmount(0);
                quoteApprovedOrModified(omsAccount, quote, update);
            }
        } else if (sellStatus.isRejected()) {
            if (buyStatus.isCanceled()) {
                PlatformUIUtils.reportErrorMsg("*** From broker - sell side of quote rejected, reason=" + message.get(58));
                oms.quoteCancelled(quote, omsAccount);
            } else {
                quote.setSellAmount(0);
                quoteApprovedOrModified(omsAccount, quote, update);
            }
        } else
            quoteApprovedOrModified(omsAccount, quote, update);
    }

    /**
     * update selects quoteModified; otherwise the quote is first marked Approved and then passed
     * to quoteApproved.
     */
    private void quoteApprovedOrModified(OMSAccount omsAccount, TwoSidedQuote quote, boolean update) {

        if (update)
            oms.quoteModified(quote, omsAccount);
        else {
            quote.setStatus(OrderStatus.Approved);
            oms.quoteApproved(quote, omsAccount);
        }
    }

    @Override
    public void parseReject(Message rejectMessage) {

        // The same referenced sequence number is tried against quotes and then orders. Each path
        // reads a different tag from the sent message and returns early when that tag is absent,
        // so a message that carries only one of the two tags reaches only the matching registry.
        int refSeqNum = Integer.parseInt(rejectMessage.get(45));
        String rejectReason = rejectMessage.get(58);

        // both orders and quotes rejected will be picked up here
        rejectQuote(refSeqNum, null, rejectReason);
        rejectOrder(refSeqNum, null, rejectReason);
    }

    @Override
    public void parseBusinessMessageReject(Message message) {

        // Tag 45 takes precedence; the reference ID from 379 is only used when no sequence number
        // is present.
        if (message.contains(45)) {
            int refSeqNum = Integer.parseInt(message.get(45));
            String refId = message.get(379);
            String rejectReason = message.get(58);
            String refMsgType = message.get(372);

            // Ref message type S is a Quote; every other type is treated as an order reject.
            if (refMsgType.equals("S")) // reject to quote
                rejectQuote(refSeqNum, refId, rejectReason);
            else
                rejectOrder(refSeqNum, refId, rejectReason);
        } else if (message.contains(379)) {
            // Without a sequence number the reject is resolved directly from the business
            // reference ID.
            String refId = message.get(379);
            String refMsgType = message.get(372);
            String rejectReason = message.get(58);

            if (refMsgType.equals("S")) // reject to quote
                rejectQuote(refId, rejectReason);
            else
                rejectOrder(refId, rejectReason);
        }
    }

    private void rejectQuote(int refSeqNum, String refId, String rejectReason) {

        try {
            // Any exception during lookup or rejection is logged and not propagated to the caller.
            refId = extractRefId(refId, refSeqNum, quoteID);
            if (null == refId)
                return;

            rejectQuote(refId, rejectReason);
        } catch (Exception e) {
            log.error("Exception parsing reject message", e);
        }
    }

    private void rejectQuote(String refId, String rejectReason) {

        // Only the first account is searched, so a quote held under another account is not found.
        OMSAccount account = oms.getAccounts().iterator().next();

        // check the pending quotes first
        Collection<TwoSidedQuote> twoSidedQuotes = account.getOrderRegistry().getPendingQuotes(refId);

        // A pending quote means the submission was refused; failing that, a pending-cancel quote
        // means the cancel was refused. If neither matches, the reject is dropped without notice.
        if (null != twoSidedQuotes && 0 < twoSidedQuotes.size()) {
            TwoSidedQuote twoSidedQuote = twoSidedQuotes.iterator().next();
            oms.quoteRejected(twoSidedQuote, account, rejectReason);
        } else {
            twoSidedQuotes = account.getOrderRegistry().getPendingCancelQuotes(refId);
            if (null != twoSidedQuotes && 0 < twoSidedQuotes.size()) {
                TwoSidedQuote twoSidedQuote = twoSidedQuotes.iterator().next();
                oms.quoteCancelledFailure(twoSidedQuote, account, rejectReason);
            }
        }
    }

    private void rejectOrder(int refSeqNum, String refId, String rejectReason) {

        try {
            refId = extractRefId(refId, refSeqNum, clOrdID);
            if (null == refId)
                return;

            rejectOrder(refId, rejectReason);
        } catch (Exception e) {
            log.error("Exception parsing reject message", e);
        }
    }

    private void rejectOrder(String refId, String rejectReason) {

        // Only the first account is searched, and sent orders are checked before pending-cancel
        // orders.
        OMSAccount account = oms.getAccounts().iterator().next();

        // check the pending orders first
        Order order = account.getOrderRegistry().getSentOrderByUserRef(refId);

        if (order != null)
            oms.orderRejected(order, account, rejectReason);
        else {
            // A reject matching a pending-cancel order refers to the cancel request, so the user
            // is alerted and the order is reported approved again, since it is still live.
            order = account.getOrderRegistry().getPendingCancelOrderByURef(refId);

            // order cancellation reject
            if (order != null) {
                PlatformUIUtils.reportFatalMsg("Could not delete order " + refId + ", reason=" + rejectReason);
                oms.orderApproved(order, account);
            }
        }
    }

    /**
     * Returns the tag's value from the sent message when the sequence lookup succeeds, otherwise
     * the passed refId. Example: refSeqNum 57 with a stored message containing the tag yields that
     * tag's value; if no message 57 is stored the result is null even when refId was given;
     * refSeqNum 0 skips the lookup. An empty result becomes null.
     */
    private String extractRefId(String refId, int refSeqNum, int tag) {
        // try to retrieve reference the message sent first
        if (refSeqNum > 0) {
            Message sentMessage = oms.getMessage(refSeqNum);
            if (null == sentMessage) {
                log.error("Couldn't find sent message with sequence number " + refSeqNum);
                return null;
            }
            if (sentMessage.contains(tag))
                refId = sentMessage.get(tag);
        }

        if (null != refId && !refId.isEmpty())
            return refId;

        return null;
    }

    /**
     * Overwrites the file in the working directory with one line, e.g. market time 1000, ApplID A
     * and sequence 42 become 1000$$A$$42.
     */
    protected void saveLastApplID() {
        if (this.lastApplID != null) {
            try {
                StringBuilder sb = new StringBuilder(String.valueOf(MarketTimeManager.instance.getMarketTime()));
                sb.append(DELIM).append(this.lastApplID).append(DELIM).append(this.lastApplSeqNum);
                FileUtils.writeStringToFile(new File(ApplIDSequenceFileName), sb.toString());
            } catch (Exception e) {
                log.error("Could not save last appl ID to file " + ApplIDSequenceFileName, e);
            }
        }
    }

    /**
     * Restores the pair only when the saved market time falls after midnight of the current market
     * day, so a file from an earlier day is ignored and the defaults stay. On success the pair is
     * also handed to the OMS for logon; any read or parse failure is logged and leaves the fields
     * as they were.
     */
    protected void decideOnLastApplID() {

        try {
            File applIdFile = new File(ApplIDSequenceFileName);
            if (applIdFile.exists()) {
                String snapshot = FileUtils.readFileToString(applIdFile);

                StringTokenizer stGen = new StringTokenizer(snapshot, MEFFOnixExecutionReportParser.DELIM);

                if (stGen.hasMoreTokens()) {
                    long fileTime = Long.parseLong(stGen.nextToken());
                    boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);

                    if (fromToday) {
                        this.lastApplID = stGen.nextToken();
                        this.lastApplSeqNum = Long.parseLong(stGen.nextToken());
                        log.error("Loaded from file oms lastApplID=" + this.lastApplID + ", lastApplSeqNum=" + this.lastApplSeqNum);

                        // tell oms about this
                        oms.setLastApplIDAndSeqForLogon(this.lastApplID, this.lastApplSeqNum);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Could not load from file " + ApplIDSequenceFileName, e);
        }
    }
}
