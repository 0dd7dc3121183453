/*
 * Builds an order cancel request. fillMessage takes the security and the exchange order id from an
 * Order, and serialize writes the header and 37 bytes of fields into a 45-byte buffer, which
 * leaves 8 bytes for the header. fillMessage does not touch clOrdID, origClOrdID or riskId, so
 * they go out as the caller set them.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.orders.Order;

import java.nio.ByteBuffer;

public class EuronextOrderCancelRequest extends EuronextRequest {

    public static final short BODY_LENGTH = 45;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.OrderCancelRequest;

    public int clOrdID;
    public int origClOrdID;
    public long orderID;
    public char securityIDSource;
    public char[] securityId;
    public char[] riskId;


    public EuronextOrderCancelRequest() {
        super();
        securityId = new char[15];
        riskId = new char[5];
        header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
        securityIDSource = 'P';
    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(serializedContent);
        serializedContent.putInt(clOrdID);
        serializedContent.putInt(origClOrdID);
        serializedContent.putLong(orderID);
        serializedContent.put((byte) securityIDSource);
        // Each char goes out as its low byte, so the 15-char and 5-char arrays must keep those
        // widths to fill the buffer exactly.
        for (char c : securityId) {
            serializedContent.put((byte) c);
        }
        for (char c : riskId) {
            serializedContent.put((byte) c);
        }
        return serializedContent;
    }

    public void fillMessage(Order order) {
        securityId = EuronextMessageUtil.toRawChars(order.getTradableId(), this.securityId.length);
        // parseLong throws NumberFormatException unless the order id is a decimal number that fits
        // a long.
        orderID = Long.parseLong(order.getId());
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("OrderCancelRequest: ");
        str.append("clOrdID=");
        str.append(clOrdID);
        str.append(LOG_FLD_DELIMITER);
        str.append("origClOrdID=");
        str.append(origClOrdID);
        str.append(LOG_FLD_DELIMITER);
        str.append("orderID=");
        str.append(orderID);
        str.append(LOG_FLD_DELIMITER);
        str.append("securityIDSource=");
        str.append(securityIDSource);
        str.append(LOG_FLD_DELIMITER);
        str.append("securityId=");
        // StringBuilder.append(char[]) adds the characters themselves, so securityId and riskId
        // print as raw text rather than in Arrays.toString form.
        str.append(securityId);
        str.append(LOG_FLD_DELIMITER);
        str.append("riskId=");
        str.append(riskId);
        str.append(LOG_FLD_DELIMITER);
        return str.toString();
    }
}
