/*
 * Holds open-interest fields for one issue: type, trading date, volume, issue code and sequence
 * number. setMessage ignores its input and process does nothing, so on an instance built by the
 * message-type enum every getter returns null and toString prints nulls. The enum registers this
 * class for H2 with processing off.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaOpenInterestType;

import org.apache.log4j.Logger;

public class KoreaFeedOpenInterestMessage implements KoreaFeedMessage {
    private static Logger log = Logger.getLogger(KoreaFeedOpenInterestMessage.class);

    private KoreaOpenInterestType openInterestType;
    private String tradingDate;
    private Integer openInterestVolume;
    private String issueCode;
    private Integer issueSeqNo;
    private String endOfText;

    /**
     * Must stay public and parameterless, because KoreaFeedMessageType obtains it with
     * getConstructor when the enum loads.
     */
    public KoreaFeedOpenInterestMessage() {
    }

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {

    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {

    }

    /**
     * open interest types.
     */
    public KoreaOpenInterestType getOpenInterestType() {
        return openInterestType;
    }

    /**
     * trading date.
     */
    public String getTradingDate() {
        return tradingDate;
    }

    /**
     * The open interest volume.
     */
    public Integer getOpenInterestVolume() {
        return openInterestVolume;
    }

    public String getIssueCode() {
        return issueCode;
    }

    public Integer getIssueSeqNo() {
        return issueSeqNo;
    }

    @Override
    public String toString() {
        // Also prints endOfText, which has no getter.
        return "KoreaFeedOpenInterestMessage{" +
                "openInterestType=" + openInterestType +
                ", tradingDate='" + tradingDate + '\'' +
                ", openInterestVolume=" + openInterestVolume +
                ", issueCode='" + issueCode + '\'' +
                ", issueSeqNo=" + issueSeqNo +
                ", endOfText='" + endOfText + '\'' +
                '}';
    }
}
