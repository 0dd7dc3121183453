/*
 * Builds an order mass status request. fillMessage takes the security from an Order, and serialize
 * writes the header and 21 bytes of fields (a 4-byte request id, two 1-byte codes and a 15-byte
 * security id) into a 29-byte buffer, which leaves 8 bytes for the header. fillMessage does not
 * set massStatusReqID or massStatusRequestType, so they go out as the caller left them, zero by
 * default.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;
import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageUtil;
import com.dorrovan.mmm.orders.Order;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextMassStatusRequest extends EuronextRequest {

    public static final short BODY_LENGTH = 29;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.OrderMassStatusRequest;

    public int massStatusReqID;
    public char massStatusRequestType;
    public char securityIDSource;
    public char[] securityId;

    public EuronextMassStatusRequest() {
        super();
        this.securityId = new char[15];
        header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
        securityIDSource = 'P';
    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        // Sized from the constant, not from header.bodyLength. The buffer is returned unflipped,
        // with its position at the end.
        serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(serializedContent);
        serializedContent.putInt(massStatusReqID);
        serializedContent.put((byte) massStatusRequestType);
        serializedContent.put((byte) securityIDSource);
        for (char aSecurityId : securityId) {
            serializedContent.put((byte) aSecurityId);
        }
        return serializedContent;
    }

    public void fillMessage(Order order) {
        // The width passed is the current array length of 15. That width must be kept, because
        // serialize writes every char the array holds.
        this.securityId = EuronextMessageUtil.toRawChars(order.getTradableId(), this.securityId.length);
    }

    @Override
    public String toString() {
        return "EuronextMassStatusRequest{" +
                "massStatusReqID=" + massStatusReqID +
                ", massStatusRequestType=" + massStatusRequestType +
                ", securityIDSource=" + securityIDSource +
                ", securityId=" + Arrays.toString(securityId) +
                '}';
    }
}
