/*
 * Carries an 8-byte test request id in both directions: serialize writes the header and the id
 * into a 16-byte buffer, and deSerialize reads the id from the buffer's current position.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;

import java.nio.ByteBuffer;

public class EuronextTestRequest extends EuronextMessage {
    public static final short BODY_LENGTH = 16;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.TestRequest;
    public long testReqID;

    /**
     * Passing false leaves header null, which only suits an instance used for deSerialize;
     * serialize needs the header and therefore needs true.
     */
    public EuronextTestRequest(boolean initHeader) {
        if (initHeader) {
            header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
        }
    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        this.serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(this.serializedContent);
        this.serializedContent.putLong(this.testReqID);
        return this.serializedContent;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.testReqID = content.getLong();
    }


    @Override
    public String toString() {
        return "EuronextTestRequest{" +
                "testReqID=" + testReqID +
                '}';
    }
}
