/*
 * Handles an end-of-trading-hours message: both parsing and processing do nothing, so the message
 * is accepted but leaves the feed handler and every tradable unchanged.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;

import org.apache.log4j.Logger;

public class KoreaFeedEndOfTradingHoursMessage implements KoreaFeedMessage {
    private static Logger log = Logger.getLogger(KoreaFeedEndOfTradingHoursMessage.class);

    private String endOfText;

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {

    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
    }
}
