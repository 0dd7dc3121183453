/*
 * Decodes a 68-byte order cancel reject body, read in order from the buffer's current position. It
 * holds two 4-byte client ids, an 8-byte order id, a 1-byte response code, a 4-byte return code
 * and a 2-byte reason, then 40 text bytes and 5 risk id bytes, each byte becoming one char.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextOrderCancelReject extends EuronextResponse {

    public int clOrdID;
    public int origClOrdID;
    public long orderID;
    public char cxlRejResponseTo;
    public int returnCode;
    public short cxlRejReason;
    public char[] text;
    public char[] riskID;


    public EuronextOrderCancelReject() {
        this.text = new char[40];
        this.riskID = new char[5];
    }
    @Override
    public void deSerialize(ByteBuffer content) {
        this.clOrdID = content.getInt();
        this.origClOrdID = content.getInt();
        this.orderID = content.getLong();
        this.cxlRejResponseTo = (char) content.get();
        this.returnCode = content.getInt();
        this.cxlRejReason = content.getShort();
        // text and riskID are overwritten in place at their constructor widths, so repeated calls
        // on one object reuse the same arrays, and those widths decide how many bytes are
        // consumed.
        for (int i = 0; i < text.length; i++) {
            text[i] = (char) content.get();
        }
        for (int i = 0; i < riskID.length; i++) {
            riskID[i] = (char) content.get();
        }
    }

    @Override
    public String toString() {
        return "EuronextOrderCancelReject{" +
                "clOrdID=" + clOrdID +
                ", origClOrdID=" + origClOrdID +
                ", orderID=" + orderID +
                ", cxlRejResponseTo=" + cxlRejResponseTo +
                ", returnCode=" + returnCode +
                ", cxlRejReason=" + cxlRejReason +
                ", text=" + Arrays.toString(text) +
                ", riskID=" + Arrays.toString(riskID) +
                '}';
    }
}
