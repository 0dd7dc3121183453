/*
 * Turns FIX 5.0 messages from the MEFF gateway into OMS events. Trade executions become quote
 * deals or go to the inherited order handling, and quote status reports become approve, modify,
 * cancel or reject calls. Session and business rejects are matched to the pending quote or order
 * they refer to, through the sent message stored under the referenced sequence number or through a
 * reference carried in the reject. Every parsed execution report records its ApplID and
 * ApplSeqNum. A shared single-thread scheduler writes that pair to a file each minute and reads it
 * back once at startup, so a same-day restart can resume from it.
 */
package com.dorrovan.mmm.api.meff.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix50ExecutionReportParser;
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

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.IntField;
import quickfix.Message;
import quickfix.StringField;
import quickfix.field.ApplID;
import quickfix.field.ApplSeqNum;
import quickfix.field.BusinessRejectReason;
import quickfix.field.ClOrdID;
import quickfix.field.ExecType;
import quickfix.field.LeavesQty;
import quickfix.field.MsgType;
import quickfix.field.NoSides;
import quickfix.field.OrdStatus;
import quickfix.field.QuoteID;
import quickfix.field.SecondaryExecID;
import quickfix.field.Side;
import quickfix.fix50.BusinessMessageReject;
import quickfix.fix50.ExecutionReport;
import quickfix.fix50.QuoteStatusReport;
import quickfix.fixt11.Reject;

public class MEFFExecutionReportParser
    extends Fix50ExecutionReportParser {

    private static final Logger log =
        Logger.getLogger(MEFFExecutionReportParser.class);

    /**
     * Static, so one scheduler thread serves every parser instance, and the startup load and the
     * periodic saves run one after another, never at the same time.
     */
    private static final ScheduledExecutorService saveExecutor =
        Executors.newSingleThreadScheduledExecutor();

    /**
     * Field separator in the saved file; StringTokenizer treats each '$' as a delimiter, so the
     * doubled sign just collapses between tokens.
     */
    private static final String DELIM = "$$";
    /**
     * Relative path, so the file lives in the process's working directory.
     */
    private static final String ApplIDSequenceFileName =
        "MEFFOMSExecutionReportApplID.txt";

    /**
     * Null until an execution report carries both ApplID and ApplSeqNum or the startup load finds
     * a same-day file; while it is null, nothing is saved.
     */
    protected String lastApplID = null;
    protected long lastApplSeqNum = 1;

    public MEFFExecutionReportParser(JpOms oms) {
        super(oms);
        // The load runs after one second and the first save after one minute, so a restored pair
        // is in place before any save.
        saveExecutor.schedule(new Runnable() {
            public void run() {
                decideOnLastApplID();
            }}, 1L, TimeUnit.SECONDS);
        saveExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                saveLastApplID();
            }}, 1L, 1L, TimeUnit.MINUTES);
    }

    @Override
    public void parse(ExecutionReport executionReport) throws FieldNotFound {
        // Only trades are handled here; every other exec type goes to the inherited parser.
        if (executionReport.getExecType().getValue() == ExecType.TRADE) {
            Order order = parseOrder(executionReport);
            if (order != null) {
                OMSAccount omsAccount = (OMSAccount) order.orderExt;
                // The quote is looked up among active quotes and then among quotes awaiting
                // cancellation, so a fill that arrives while a cancel is pending still counts as a
                // quote deal.
                TwoSidedQuote activeQuote = omsAccount.getOrderRegistry()
                    .getActiveQuote(order.getId(), order.getTradable().getId());
                if (activeQuote == null) {
                    activeQuote = omsAccount.getOrderRegistry()
                        .getPendingCancelQuote(order.getId(), order.getTradable().getId());
                }
                if (activeQuote != null) {
                    // LastQty is rounded through float, so 2.6 becomes 3.
                    int dealAmount = Math.round((float)executionReport.getLastQty().getValue());
                    float dealPrice = (float)executionReport.getLastPx().getValue();
                    // The deal time is the platform's market clock, not a time taken from the
                    // report.
                    Date timeDate = new Date(MarketTimeManager.instance.getMarketTime());
                    Deal deal = new Deal(order.getId(), order.getTradable().getId(), dealAmount,
                        dealPrice, order.getBuySell(), null, omsAccount.getAccount().getAccountNumber(),
                        timeDate, null);
                    deal.setTradable(order.getTradable());
                    deal.originalQuote = activeQuote;
                    oms.quoteDealHappened(deal, omsAccount);
                } else {
                    // No matching quote means the fill belongs to an ordinary order.
                    handleOrder(executionReport, order);
                }
            }
        } else {
            super.parse(executionReport);
        }
        // Runs for every report, trade or not, after it has been handled; ApplSeqNum is read as an
        // int and widened to long.
        if (executionReport.isSetField(ApplID.FIELD) && executionReport.isSetField(ApplSeqNum.FIELD)) {
            lastApplID = executionReport.getString(ApplID.FIELD);
            lastApplSeqNum = executionReport.getInt(ApplSeqNum.FIELD);
        }
    }

    @Override
    protected String getUserRefPegasusFormat(String userRef) {
        // Keeps only the characters after the first 20: a 26-character reference yields its last
        // 6, while one of 20 characters or fewer is logged and returned unchanged.
        if (userRef.length() > 20) {
            return userRef.substring(20);
        }
        log.error("Could not substring user ref for MEFF, userRef=" + userRef);
        return userRef;
    }

    @Override
    public void parse(QuoteStatusReport message)
        throws FieldNotFound {
        String symbol = message.getSymbol().getValue();
        // Reports for symbols the OMS cannot resolve, or for unknown accounts, are dropped without
        // notice.
        Tradable tradable = oms.retrieveTradable(symbol);
        if (tradable == null) {
            return;
        }
        String account;
        if (message.isSetAccount()) {
            account = message.getAccount().getValue();
        } else {
            // Without an Account tag, the first account the OMS lists is assumed.
            account = oms.getAccounts().iterator().next().getAccount().getAccountNumber();
        }
        OMSAccount omsAccount = oms.getAccount(account);
        if (omsAccount == null) {
            return;
        }

        int quoteStatus = message.getQuoteStatus().getValue();
        // Any other status value is ignored.
        switch (quoteStatus) {
            case 0: { // accepted
                handleTwoSidedQuote(message, tradable, omsAccount, OrderStatus.Approved);
                break;
            }
            case 4: { // canceled
                handleTwoSidedQuote(message, tradable, omsAccount, OrderStatus.Canceled);
                break;
            }
            case 5: // rejected
                handleTwoSidedQuote(message, tradable, omsAccount, OrderStatus.Rejected);
                break;
        }
    }

    private void handleTwoSidedQuote(QuoteStatusReport message, Tradable tradable,
                                                   OMSAccount omsAccount,
                                                   OrderStatus orderStatus)
        throws FieldNotFound {
        String quoteId = message.getQuoteID().getValue();
        // Absent prices or sizes become 0, and both id arguments of the quote get the same
        // QuoteID.
        float buyPrice = (message.isSetBidPx() ? (float)message.getBidPx().getValue() : 0);
        int buyAmount = (message.isSetBidSize() ? Math.round((float)message.getBidSize().getValue()) : 0);
        float sellPrice = (message.isSetOfferPx() ? (float)message.getOfferPx().getValue() : 0);
        int sellAmount = (message.isSetOfferSize() ? Math.round((float)message.getOfferSize().getValue()) : 0);
        TwoSidedQuote quote = new TwoSidedQuote(quoteId, quoteId, tradable, omsAccount.getAccount(),
                buyPrice, buyAmount, sellPrice, sellAmount);

        boolean isUpdate = false;
        // Each side starts with the report-level status and keeps it when the report has no side
        // groups.
        OrderStatus buyStatus = orderStatus;
        OrderStatus sellStatus = orderStatus;
        int numSides = (message.isSetField(NoSides.FIELD) ? message.getField(new IntField(NoSides.FIELD)).getValue() : 0);
        // FIX repeating groups are indexed from 1.
        for(int i = 1; i <= numSides; i++) {
            Group group = message.getGroup(i, NoSides.FIELD);
            BuySell action = (group.getField(new Side()).getValue() == Side.BUY) ? BuySell.buy : BuySell.sell;
            char ordStatus = group.getField(new OrdStatus()).getValue();
            int amountLeft = group.getField(new IntField(LeavesQty.FIELD)).getValue();
            if (action.isBuy()) {
                buyStatus = getOrderStatus(ordStatus);
                // A cancelled side has its leaves quantity replaced by the full size, so its fill
                // is 0. Otherwise, with BidSize 10 and LeavesQty 4, the buy amount becomes 4 and
                // the fill 6.
                if (buyStatus.isCanceled()) {
                    amountLeft = buyAmount;
                }
                quote.setBuyAmount(amountLeft); // Note that this may be different than
                quote.setBuyFillAmount(buyAmount - amountLeft); // the amount originally approved by the exchange
            } else {
                sellStatus = getOrderStatus(ordStatus);
                if (sellStatus.isCanceled()) {
                    amountLeft = sellAmount;
                }
                quote.setSellAmount(amountLeft); // Note that this may be different than
                quote.setSellFillAmount(sellAmount - amountLeft); // the amount originally approved by the exchange
            }
            // The whole quote counts as a modification if any side's SecondaryExecID is not "1".
            isUpdate = isUpdate || !(group.getField(new SecondaryExecID()).getValue().equals("1"));
        }

        // Both sides rejected is a full reject, and both cancelled is a full cancel. A rejected
        // side next to a cancelled one is shown to the user and treated as a cancel. A rejected
        // side next to a live one is zeroed, and the rest of the quote is approved or modified.
        if (buyStatus.isRejected() && sellStatus.isRejected()) {
            oms.quoteRejected(quote, omsAccount, message.getText().getValue());
        } else if (buyStatus.isCanceled() && sellStatus.isCanceled()) {
            oms.quoteCancelled(quote, omsAccount);
        } else if (buyStatus.isRejected()) {
            if (sellStatus.isCanceled()) {
                PlatformUIUtils.reportErrorMsg("*** From broker - buy side of quote rejected, reason=" +
                    message.getText().getValue());
                oms.quoteCancelled(quote, omsAccount);
            } else {
                quote.setBuyAmount(0);
                quoteApprovedOrModified(omsAccount, quote, isUpdate);
            }
        } else if (sellStatus.isRejected()) {
            if (buyStatus.isCanceled()) {
                PlatformUIUtils.reportErrorMsg("*** From broker - sell side of quote rejected, reason=" +
                    message.getText().getValue());
                oms.quoteCancelled(quote, omsAccount);
            } else {
                quote.setSellAmount(0);
                quoteApprovedOrModified(omsAccount, quote, isUpdate);
            }
        } else {
            quoteApprovedOrModified(omsAccount, quote, isUpdate);
        }
    }

    /**
     * Only a new quote has its status set to Approved here; an update goes to the OMS without
     * setting a status.
     */
    private void quoteApprovedOrModified(OMSAccount omsAccount, TwoSidedQuote quote, boolean update) {
        if (update) {
            oms.quoteModified(quote, omsAccount);
        } else {
            quote.setStatus(OrderStatus.Approved);
            oms.quoteApproved(quote, omsAccount);
        }
    }

    @Override
    public void parse(Reject rejectMessage) throws FieldNotFound {
        // A session-level reject gives only the sequence number, so it is tried against both
        // quotes and orders. Whichever sent message lacks the matching id field yields null and is
        // skipped.
        int refSeqNum = rejectMessage.getRefSeqNum().getValue();
        String rejectionReason = rejectMessage.getText().getValue();
        rejectQuote(refSeqNum, null, rejectionReason);
        rejectOrder(refSeqNum, null, rejectionReason);
    }

    @Override
    public void parse(BusinessMessageReject message) throws FieldNotFound {
        // With RefSeqNum, the id comes from the stored sent message, or from BusinessRejectRefID
        // when that message lacks the id field; RefMsgType picks quote or order.
        if (message.isSetRefSeqNum()) {
            int refSeqNum = message.getRefSeqNum().getValue();
            String refId = message.getBusinessRejectRefID().getValue();
            String rejectionReason = message.getText().getValue();
            String msgType = message.getRefMsgType().getValue();
            if (msgType.equals(MsgType.QUOTE)) {
                rejectQuote(refSeqNum, refId, rejectionReason);
            } else {
                rejectOrder(refSeqNum, refId, rejectionReason);
            }
        } else if (message.isSetField(BusinessRejectReason.FIELD)) {
            // Without RefSeqNum, the text of the BusinessRejectReason field is used directly as
            // the user reference.
            String userRef = message.getString(BusinessRejectReason.FIELD);
            String msgType = message.getRefMsgType().getValue();
            String rejectionReason = message.getText().getValue();
            if (msgType.equals(MsgType.QUOTE)) {
                rejectQuote(userRef, rejectionReason);
            } else {
                rejectOrder(userRef, rejectionReason);
            }
        }
    }

    /**
     * Field templates that tell extractRefId which tag to read from the sent message: QuoteID for
     * quotes, ClOrdID for orders.
     */
    private static final StringField clOrdID = new ClOrdID();
    private static final StringField quoteID = new QuoteID();

    private void rejectQuote(int refSeqNum, String refId, String rejectionReason) {
        try {
            refId = extractRefId(refId, refSeqNum, quoteID);
            if (null == refId) {
                return; 
            }
            rejectQuote(refId, rejectionReason);
        } catch (FieldNotFound e) {
            log.error("Exception parsing reject message", e);
        }
    }

    private void rejectQuote(String userRef, String rejectionReason) {
        // Only the first account is searched, and only the first match in each collection is used.
        // A pending new quote is rejected; otherwise a pending cancel is reported as a failed
        // cancel, and a reference matching neither is ignored.
        OMSAccount account = oms.getAccounts().iterator().next();
        Collection<TwoSidedQuote> twoSidedQuotes = account.getOrderRegistry().getPendingQuotes(userRef);
        if (null != twoSidedQuotes && 0 < twoSidedQuotes.size()) {
            TwoSidedQuote twoSidedQuote = twoSidedQuotes.iterator().next();
            oms.quoteRejected(twoSidedQuote, account, rejectionReason);
        }
        else {
            twoSidedQuotes = account.getOrderRegistry().getPendingCancelQuotes(userRef);
            if (null != twoSidedQuotes && 0 < twoSidedQuotes.size()) {
                TwoSidedQuote twoSidedQuote = twoSidedQuotes.iterator().next();
                oms.quoteCancelledFailure(twoSidedQuote, account, rejectionReason);
            }
        }
    }

    private void rejectOrder(int refSeqNum, String refId, String rejectionReason) {
        try {
            refId = extractRefId(refId, refSeqNum, clOrdID);
            if (null == refId) {
                return; 
            }
            rejectOrder(refId, rejectionReason);
        } catch (FieldNotFound e) {
            log.error("Exception parsing reject message", e);
        }
    }

    private void rejectOrder(String userRef, String rejectionReason) {
        OMSAccount account = oms.getAccounts().iterator().next();
        // A sent order is rejected outright; otherwise the reference is tried as an order awaiting
        // cancellation.
        Order order = account.getOrderRegistry().getSentOrderByUserRef(userRef);
        if (order != null) {
            oms.orderRejected(order, account, rejectionReason);
        } else {
            order = account.getOrderRegistry().getPendingCancelOrderByURef(userRef);
            if (order != null) {
                // The cancel failed, so the order is reported to the user and marked approved
                // again.
                PlatformUIUtils.reportFatalMsg("Could not delete order " + userRef + ", reason=" + rejectionReason);
                oms.orderApproved(order, account);
            }
        }
    }

    private String extractRefId(String refId, int refSeqNum, StringField field) throws FieldNotFound {
        // A positive sequence number lets the stored sent message supply the id, overriding refId
        // when the field is present; zero or a negative number keeps the given refId.
        if (refSeqNum > 0) {
            Message sentMessage = oms.getMessage(refSeqNum);
            // An unknown sequence number yields null even if a refId was given.
            if (null == sentMessage) {
                log.error("Couldn't find sent message with sequence number " + refSeqNum);
                return null;
            } else if (sentMessage.isSetField(field.getField())) {
                refId = sentMessage.getField(field).getValue();
            }
        }
        // A null id and an empty id both mean there is nothing to match.
        if (null == refId || refId.isEmpty()) {
            return null;
        } else {
            return refId;
        }
    }

    protected void saveLastApplID() {
        if (lastApplID != null) {
            try {
                // The file content is marketTime$$applID$$seqNum and is overwritten on each save.
                StringBuilder sb = new StringBuilder()
                        .append(MarketTimeManager.instance.getMarketTime()).append(DELIM)
                        .append(lastApplID).append(DELIM)
                        .append(lastApplSeqNum);
                FileUtils.writeStringToFile(new File(ApplIDSequenceFileName), sb.toString());
            } catch (Exception e) {
                log.error("Could not save last appl ID to file " + ApplIDSequenceFileName, e);
            }
        }
    }

    protected void decideOnLastApplID() {
        try {
            File file = new File(ApplIDSequenceFileName);
            if (file.exists()) {
                String snapshot = FileUtils.readFileToString(file);
                StringTokenizer stGen = new StringTokenizer(snapshot, DELIM);
                if (stGen.hasMoreTokens()) {
                    long fileTime = Long.parseLong(stGen.nextToken());
                    // The snapshot is used only if it was written after midnight of the current
                    // market day, in the JVM's default zone; an older file leaves the fields as
                    // they are.
                    boolean fromToday = new DateMidnight(MarketTimeManager.instance.getMarketTime()).isBefore(fileTime);
                    if (fromToday) {
                        lastApplID = stGen.nextToken();
                        lastApplSeqNum = Long.parseLong(stGen.nextToken());
                        log.error("Loaded from file oms lastApplID=" + lastApplID + ", lastApplSeqNum=" + lastApplSeqNum);
                        // Hands the restored pair to the OMS for use at logon.
                        oms.setLastApplIDAndSeqForLogon(lastApplID, lastApplSeqNum);
                    }
                }
            }
        } catch (Exception e) {
            // Any read or parse failure, including a file with missing tokens, is logged and the
            // load is skipped.
            log.error("Could not load from file " + ApplIDSequenceFileName, e);
        }
    }
}
