/*
 * Gives OnixFixDataProcessor implementations empty default handlers, so subclasses override only
 * the message kinds they process. requestFixData is not implemented here and stays abstract. The
 * only non-empty defaults are an info log for security list update reports and a false answer to
 * shouldLoadFromExternalSource.
 */
package com.dorrovan.mmm.api.fixonix.feedhandler.fixdata;

import biz.onixs.fix.parser.Message;

import com.dorrovan.mmm.api.fixonix.feedhandler.onixresource.AbstractOnixResource;

import org.apache.log4j.Logger;

public abstract class AbstractOnixFixDataProcessor implements OnixFixDataProcessor {
    private final static Logger log = Logger.getLogger(AbstractOnixFixDataProcessor.class);

    @Override
    public void initWithFixResource(AbstractOnixResource fixResource_) {
    }

    @Override
    public void handleSecurityDefinitionMessage(Message securityDefinitionMessage_) {
    }

    @Override
    public void handleQuoteMessage(Message quoteMessage_) {
    }

    @Override
    public void handleSecurityListMessage(Message securityListMessage_) {
    }

    @Override
    public void parseSecurityStatus(Message securityStatusMsg_) {
    }

    @Override
    public void parseApplicationMessageRequestAcq(Message applMsgAcq_) {
    }

    @Override
    public void parseTradingSessionList(Message tradingSessionList_) {
    }

    @Override
    public void parseSecurityDefinitionUpdateReport(Message securityDefinitionUpdateReport_) {
    }

    @Override
    public void parseMarketDefinition(Message marketDefinition) {
    }

    @Override
    public void parseUserNotificationMessage(Message userNotificationMessage) {
    }

    @Override
    public void parseMarketData(Message message) {

    }

    @Override
    public void parseSecurityListUpdateReport(Message listUpdate) {
        // Builds the log text by concatenating the whole message, which happens even when info
        // logging is disabled.
        log.info("Received SecurityListUpdateReport: " + listUpdate);
    }

    @Override
    public boolean shouldLoadFromExternalSource() {
        // Defaults to false; a subclass returns true to take the external-source path.
        return false;
    }
}
