/*
 * Extends the FIX 4.4 execution report parser with account resolution and handling of swap quotes.
 * getAccount uses the report's Account tag when present and otherwise falls back to the first
 * account the OMS returns. Quotes are matched to a waiting swap listener by QuoteReqID and passed
 * on with all four forward point values. A quote request reject drops that listener and is logged.
 */
package com.dorrovan.mmm.api.socGen.oms;

import com.dorrovan.mmm.api.fix.oms.JpOms;
import com.dorrovan.mmm.api.fix.oms.parsers.Fix44ExecutionReportParser;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.field.BidForwardPoints;
import quickfix.field.BidForwardPoints2;
import quickfix.field.OfferForwardPoints;
import quickfix.field.OfferForwardPoints2;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.Quote;
import quickfix.fix44.QuoteRequestReject;

public class SocGenExecutionReportParser extends Fix44ExecutionReportParser {

    private final static Logger log = Logger.getLogger(SocGenExecutionReportParser.class);

    public SocGenExecutionReportParser(JpOms oms) {
        super(oms);
    }

    @Override
    protected OMSAccount getAccount(ExecutionReport executionReport) throws FieldNotFound {
        OMSAccount omsAccount;
        if (executionReport.isSetAccount()) {
            omsAccount = oms.getAccount(executionReport.getAccount().getValue());
        } else {
            // Which account counts as first depends on the order of the OMS account collection;
            // with no accounts, next() throws NoSuchElementException.
            omsAccount = oms.getAccounts().iterator().next();
        }
        return omsAccount;
    }

    @Override
    public void parse(Quote message) throws FieldNotFound {

        String reqID = message.getQuoteReqID().getValue();

        // The listener stays registered, so later quotes for the same request id reach it again;
        // quotes for unknown ids are ignored.
        if (oms.swapListenersByReqID.containsKey(reqID)) {
            JpOms.SwapListener swapListener = oms.swapListenersByReqID.get(reqID);

            // Each getter throws FieldNotFound if its forward point field is missing, so the
            // listener is not called unless all four are present.
            BidForwardPoints bidForwardPoints = message.getBidForwardPoints();
            float bid = (float)bidForwardPoints.getValue();

            OfferForwardPoints offerForwardPoints = message.getOfferForwardPoints();
            float ask = (float)offerForwardPoints.getValue();

            BidForwardPoints2 bidForwardPoints2 = message.getBidForwardPoints2();
            float bid2 = (float)bidForwardPoints2.getValue();

            OfferForwardPoints2 offerForwardPoints2 = message.getOfferForwardPoints2();
            float ask2 = (float)offerForwardPoints2.getValue();

            String quoteId = message.getQuoteID().getValue();

            // Each value goes out both as a float and as the original field text, so an exact
            // string is available as a price for executeSwap.
            swapListener.swapValuesReceived(bid, bidForwardPoints.getObject().toString(), ask, offerForwardPoints.getObject().toString(),
                    bid2, bidForwardPoints2.getObject().toString(), ask2, offerForwardPoints2.getObject().toString(), quoteId, reqID);
        }
    }

    @Override
    public void parse(QuoteRequestReject message) throws FieldNotFound {

        String reqID = message.getQuoteReqID().getValue();

        if (oms.swapListenersByReqID.containsKey(reqID)) {
            // Removing the listener stops later quotes for this id from reaching it; the listener
            // itself gets no notice of the reject.
            oms.swapListenersByReqID.remove(reqID);
        }

        String rejectReason = message.isSetText() ? message.getText().getValue() : "No reject reason";

        log.error("Quote request was rejected, reason= " + rejectReason);
    }
}
