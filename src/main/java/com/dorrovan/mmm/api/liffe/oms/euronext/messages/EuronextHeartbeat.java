/*
 * Builds and parses a heartbeat carrying one long, testReqID. serialize writes the header and then
 * the long into a fresh buffer; deSerialize reads only the long, so the header must already be
 * consumed.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;

import java.nio.ByteBuffer;

public class EuronextHeartbeat extends EuronextMessage {

    /**
     * Counts the 8 header bytes too, 8 + 8 for testReqID = 16; the header also sends this value as
     * bodyLength.
     */
    public static final short BODY_LENGTH = 16;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.Heartbeat;

    public long testReqID; //: FIXLONG;

    /**
     * With false the header stays null, which suits a received heartbeat; such an object cannot be
     * serialized.
     */
    public EuronextHeartbeat(boolean initHeader) {
        if (initHeader) this.header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(serializedContent);
        serializedContent.putLong(testReqID);
        return serializedContent;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.testReqID = content.getLong();
    }

    @Override
    public String toString() {
        return "EuronextHeartbeat{" +
                "testReqID=" + testReqID +
                '}';
    }
}
