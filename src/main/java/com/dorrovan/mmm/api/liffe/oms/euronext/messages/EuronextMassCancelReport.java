/*
 * Decodes a 57-byte mass-cancel report body, 4 + 1 + 4 + 2 + 40 + 5 + 1, reading fields in
 * declaration order from the buffer's current position. toString prints each field, with the text
 * arrays going through Arrays.toString.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextMassCancelReport extends EuronextResponse {

    public int clOrdID; //: FIXINT;

    public char massCancelRequestType; //: FIXCHAR;

    public int totalAffectedOrders; //: FIXINT;

    public short massCancelRejectReason; //: FIXSHORT;

    public char[] text = new char[40]; //: FIXSTRING40;

    public char[] riskID = new char[5]; //: FIXSTRING5;

    public char massCancelResponse; //: FIXCHAR;

    @Override
    public void deSerialize(ByteBuffer content) {
        this.clOrdID = content.getInt();
        this.massCancelRequestType = (char)content.get();
        this.totalAffectedOrders = content.getInt();
        this.massCancelRejectReason = content.getShort();
        // Each byte becomes one char through a signed cast, so the array always holds 40 entries
        // wherever the text ends.
        for (int i = 0; i < text.length; i++) text[i] = (char)content.get();
        for (int i = 0; i < riskID.length; i++) riskID[i] = (char)content.get();
        this.massCancelResponse = (char)content.get();
    }

    @Override
    public String toString() {
        return "EuronextMassCancelReport{" +
                "clOrdID=" + clOrdID +
                ", massCancelRequestType=" + massCancelRequestType +
                ", totalAffectedOrders=" + totalAffectedOrders +
                ", massCancelRejectReason=" + massCancelRejectReason +
                ", text=" + Arrays.toString(text) +
                ", riskID=" + Arrays.toString(riskID) +
                ", massCancelResponse=" + massCancelResponse +
                '}';
    }
}
