/*
 * Builds an order revision request. fillMessage copies the quantity and security from an Order,
 * and serialize writes the header and 48 bytes of fields into a 56-byte buffer, which leaves 8
 * bytes for the header. Those fields are two 4-byte client ids, an 8-byte order id, four 4-byte
 * ints, a 1-byte source and a 15-byte security id. fillMessage does not set the ids, price, stopPx
 * or expireDate, so the caller must assign them or they go out as zero.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.orders.Order;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextOrderRevisionRequest extends EuronextRequest {

    public static final short BODY_LENGTH = 56;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.OrderRevisionRequest;

    public int clOrdID;
    public int origClOrdID;
    public long orderID;
    public int price;
    public int stopPx;
    public int expireDate;
    public int orderQty;
    public char securityIDSource;
    public char[] securityId;

    public EuronextOrderRevisionRequest() {
        super();
        securityId = new char[15];
        header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
        securityIDSource = 'P';
    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        // Sized from the constant, so the writes below must add up to exactly 48 bytes after the
        // header. The buffer comes back unflipped, with its position at the end.
        serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(serializedContent);
        serializedContent.putInt(clOrdID);
        serializedContent.putInt(origClOrdID);
        serializedContent.putLong(orderID);
        serializedContent.putInt(price);
        serializedContent.putInt(stopPx);
        serializedContent.putInt(expireDate);
        serializedContent.putInt(orderQty);
        serializedContent.put((byte) securityIDSource);
        for (char c : securityId) {
            serializedContent.put((byte) c);
        }
        return serializedContent;
    }

    public void fillMessage(Order order) {
        this.orderQty = order.getAmount();
        // The width passed is the current length of 15, which serialize relies on to write exactly
        // 15 bytes.
        this.securityId = EuronextMessageUtil.toRawChars(order.getTradableId(), this.securityId.length);
    }

    @Override
    public String toString() {
        return "EuronextOrderRevisionRequest{" +
                "clOrdID=" + clOrdID +
                ", origClOrdID=" + origClOrdID +
                ", orderID=" + orderID +
                ", price=" + price +
                ", stopPx=" + stopPx +
                ", expireDate=" + expireDate +
                ", orderQty=" + orderQty +
                ", securityIDSource=" + securityIDSource +
                ", securityId=" + Arrays.toString(securityId) +
                '}';
    }
}
