/*
 * Parses a settlement record and stores its price as the tradable's last settlement. The options
 * layout reads an issue code, a base price and a settlement price, and skips the prices for the
 * all-nines code. The futures layout reads the settlement price and a one-character price type.
 * process applies the price when the type is unset or is one of three accepted types. Only the
 * futures parse assigns the type, so option records rely on whatever value the field already
 * holds.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaSettlementPriceTypeCode;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaFloat;

import org.apache.log4j.Logger;

public class KoreaFeedSettlementMessage implements KoreaFeedMessage {
    private static Logger log = Logger.getLogger(KoreaFeedSettlementMessage.class);

    private String issueCode;
    private float basePriceMM;
    private float settlementPrice;
    private KoreaSettlementPriceTypeCode settlementPriceType;

    public KoreaFeedSettlementMessage() {
    }

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {
        // A failed parse is logged and the issue code is cleared so process leaves the tradable
        // untouched.
        try {
            if (headerMessageKorea.isInformationTypeKospi200IndexOptions()) {
                parseOption(message, offset);
            } else {
                parseFuture(message, offset);
            }
        } catch (Exception e) {
            log.error("error in parse Quote Message (H3):" + new String(message), e);
            issueCode = null;
        }


    }

    /**
     * Relative to offset: code 0-11, three filler bytes, base price 15-30, one filler byte,
     * settlement price 32-40, giving 41 bytes.
     */
    private void parseOption(byte[] message, int offset) {
        issueCode = new String(message, offset, 12);
        if (issueCode.equals("999999999999") == false) { // the all-nines issue code carries no prices to parse
            offset += 12;
            offset += 3; //skip the "filler" chars
            basePriceMM = KoreaFloat.getFloat(2, new String(message, offset, 16));
            offset += 16;
            offset += 1; //skip the filler
            settlementPrice = KoreaFloat.getFloat(2, new String(message, offset, 9));
            offset += 9;
        }
    }

    /**
     * Relative to offset: code 0-11, two skipped bytes, settlement price 14-29, type character at
     * 30.
     */
    private void parseFuture(byte[] message, int offset) {

        issueCode = new String(message, offset, 12);
        offset += 12;
        offset += 2;
        settlementPrice = KoreaFloat.getFloat(2, new String(message, offset, 16));
        offset += 16;

        // The single byte is cast straight to a char, so only one-byte codes can match.
        settlementPriceType = KoreaSettlementPriceTypeCode.getSettlementPriceTypeCode((char) message[offset]);

    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
        // A null code means the parse failed.
        if (issueCode == null) return;

        Tradable tradable = feedHandler.getMarketsManager().getTradable(issueCode);
        if (tradable == null) return;

        // A null type is accepted as well, so settlement prices from the options layout pass this
        // check when no type has been set.
        if (settlementPriceType == null || settlementPriceType == KoreaSettlementPriceTypeCode.TodayClosingPrice ||
                settlementPriceType == KoreaSettlementPriceTypeCode.TodayTheoretical ||
                settlementPriceType == KoreaSettlementPriceTypeCode.BaseForSettlement) {
            tradable.setLastSettlement(settlementPrice);
        }
    }

    @Override
    public String toString() {
        // The price type is not printed.
        return "KoreaFeedSettlementMessage{" +
                "issueCode='" + issueCode + '\'' +
                ", basePriceMM=" + basePriceMM +
                ", settlementPrice=" + settlementPrice +
                '}';
    }
}
