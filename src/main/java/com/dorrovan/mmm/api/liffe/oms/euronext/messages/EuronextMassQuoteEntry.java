/*
 * Holds one quote line of a mass quote. fillMessage copies a TwoSidedQuote into it, and serialize
 * appends its 32 bytes to the parent message's buffer.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextMassQuoteEntry {
    /**
     * One entry is 32 bytes: sideRevised 1, four 4-byte ints 16 and the security id 15, so 1 + 16
     * + 15 = 32. EuronextMassQuote adds this to its length once for each entry.
     */
    public static final short BODY_LENGTH = 32;

    public char sideRevised;
    public int bidPx;
    public int offerPx;
    public int bidSize;
    public int offerSize;
    public char[] securityId;

    public EuronextMassQuoteEntry() {
        this.securityId = new char[15];
    }

    /**
     * Writes at the buffer's current position, so it must run right after the fields that come
     * before it, and the buffer needs 32 bytes free.
     */
    public void serialize(ByteBuffer serializedContent) {
        serializedContent.put((byte) sideRevised);
        serializedContent.putInt(bidPx);
        serializedContent.putInt(offerPx);
        serializedContent.putInt(bidSize);
        serializedContent.putInt(offerSize);
        // Writes as many bytes as securityId holds, so the array must stay 15 long to match
        // BODY_LENGTH.
        for (char aSecurityId : securityId) {
            serializedContent.put((byte) aSecurityId);
        }
    }

    /**
     * Copies the bid and offer prices and sizes and the security; the security's width comes from
     * the array allocated in the constructor. sideRevised keeps whatever was assigned before.
     */
    public void fillMessage(TwoSidedQuote twoSidedQuote) {
        // The casts to int drop any fractional part or high bits of the prices.
        this.bidPx = (int) twoSidedQuote.getBuyPrice();
        this.offerPx = (int) twoSidedQuote.getSellPrice();
        this.bidSize = twoSidedQuote.getBuyAmount();
        this.offerSize = twoSidedQuote.getSellAmount();
        this.securityId = EuronextMessageUtil.toRawChars(twoSidedQuote.getTradable().getId(), this.securityId.length);
    }

    @Override
    public String toString() {
        return "EuronextMassQuoteEntry{" +
                "sideRevised=" + sideRevised +
                ", bidPx=" + bidPx +
                ", offerPx=" + offerPx +
                ", bidSize=" + bidSize +
                ", offerSize=" + offerSize +
                ", securityId=" + Arrays.toString(securityId) +
                '}';
    }
}
