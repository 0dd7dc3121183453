/*
 * Builds a mass-cancel request for sending. The constructor creates the header and presets
 * securityIDSource. A caller then sets the public fields, optionally filling securityId from an
 * Order through fillMessage. serialize writes header and body into a new buffer of exactly
 * BODY_LENGTH bytes.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.orders.Order;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextMassCancelRequest extends EuronextRequest {

    /**
     * 8 header bytes + 4 + 1 + 4 + 1 + 15 + 5 = 38.
     */
    public static final short BODY_LENGTH = 38;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.MassCancelRequest;

    public int clOrdID; //: FIXINT;

    public char massCancelRequestType; //: FIXCHAR;

    public int maturityMonthYear; //: FIXINT;

    public char securityIDSource; //: FIXCHAR;

    public char[] securityId = new char[15]; //: FIXSTRING15;

    public char[] riskID = new char[5]; //: FIXSTRING5;

    public EuronextMassCancelRequest(){
        super();
        this.header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
        this.securityIDSource =  '8';

    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {

        header.msgSeqNum = msgSeqNum;
        serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(serializedContent);
        serializedContent.putInt(clOrdID);
        serializedContent.put((byte)massCancelRequestType);
        serializedContent.putInt(this.maturityMonthYear);
        serializedContent.put((byte)securityIDSource);
        // Each element becomes one byte, so securityId must stay at 15 chars and riskID at 5 to
        // fill the 38 bytes exactly.
        for (char c : securityId) serializedContent.put((byte)c);
        for (char c : riskID) serializedContent.put((byte)c);
        // The buffer is returned unflipped with its position at the end, so a reader must flip or
        // rewind it before draining.
        return serializedContent;

    }

    public void fillMessage(Order order){
        // Passes securityId.length, 15, as the target width, so the replacement array keeps the
        // size serialize relies on; this is the only field taken from the order.
        this.securityId = EuronextMessageUtil.toRawChars(order.getTradableId(),securityId.length);
    }

    @Override
    public String toString() {
        return "EuronextMassCancelRequest{" +
                "clOrdID=" + clOrdID +
                ", massCancelRequestType=" + massCancelRequestType +
                ", maturityMonthYear=" + maturityMonthYear +
                ", securityIDSource=" + securityIDSource +
                ", securityId=" + Arrays.toString(securityId) +
                ", riskID=" + Arrays.toString(riskID) +
                '}';
    }
}
