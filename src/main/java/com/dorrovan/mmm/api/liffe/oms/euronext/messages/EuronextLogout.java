/*
 * Builds a logout message that is the 8-byte header alone, so BODY_LENGTH counts only header
 * bytes. deSerialize reads nothing because there is no body.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;

import java.nio.ByteBuffer;

public class EuronextLogout extends EuronextMessage {

    public static final short BODY_LENGTH = 8;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.Logout;


    /**
     * With false the header stays null, so the instance can be parsed or printed but not
     * serialized.
     */
    public EuronextLogout(boolean initHeader) {
        if (initHeader) this.header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
    }

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(serializedContent);
        return serializedContent;
    }

    @Override
    public void deSerialize(ByteBuffer content) {

    }

    @Override
    public String toString() {
        return "EuronextLogout{" +
                '}';
    }
}
