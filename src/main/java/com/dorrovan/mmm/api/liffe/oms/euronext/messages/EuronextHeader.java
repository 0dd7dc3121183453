package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

public class EuronextHeader {

    /**
     * Two shorts plus an int: 2 + 2 + 4 = 8 bytes, written before every body.
     */
    public static final int HEADER_LENGTH = 8;

    public short msgType; //FIXING SHORT,

    public short bodyLength; //FIXING SHORT,

    public int msgSeqNum;  //FIXING FIXUINT

    public EuronextHeader() {
    }

    /**
     * The id must be a decimal string that fits in a short, otherwise parseShort throws
     * NumberFormatException.
     */
    public EuronextHeader(String id, short bodyLength) {
        this.msgType = Short.parseShort(id);
        this.bodyLength = bodyLength;
    }

    /**
     * Field order here must match deSerialize; msgSeqNum is written as whatever the caller set
     * beforehand.
     */
    public void serializeHeader(ByteBuffer serializedContent) {
        serializedContent.putShort(msgType);
        serializedContent.putShort(bodyLength);
        serializedContent.putInt(msgSeqNum);
    }

    public void deSerialize(ByteBuffer buffer) {
        msgType = buffer.getShort();
        bodyLength = buffer.getShort();
        msgSeqNum = buffer.getInt();

    }

    @Override
    public String toString() {
        return "EuronextHeader{" +
                ", msgType=" + msgType +
                ", bodyLength=" + bodyLength +
                ", msgSeqNum=" + msgSeqNum +
                '}';
    }
}
