package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import java.nio.ByteBuffer;

public class EuronextHeader {

    /**
     * Two shorts plus an int: 2 + 2 + 4 = 8 bytes, written before every body.
     */
    public static final int HEADER_LENGTH = 8;

    public String msgType; //FIXING SHORT, the message type id's characters (see EuronextMessageTypes)

    public short bodyLength; //FIXING SHORT,

    public int msgSeqNum;  //FIXING FIXUINT

    public EuronextHeader() {
    }

    /**
     * The id is one of the message type ids of EuronextMessageTypes, one or two characters.
     */
    public EuronextHeader(String id, short bodyLength) {
        this.msgType = id;
        this.bodyLength = bodyLength;
    }

    /**
     * Field order here must match deSerialize; msgSeqNum is written as whatever the caller set
     * beforehand.
     */
    public void serializeHeader(ByteBuffer serializedContent) {
        serializedContent.put((byte) msgType.charAt(0));
        serializedContent.put(msgType.length() > 1 ? (byte) msgType.charAt(1) : 0);
        serializedContent.putShort(bodyLength);
        serializedContent.putInt(msgSeqNum);
    }

    public void deSerialize(ByteBuffer buffer) {
        byte first = buffer.get();
        byte second = buffer.get();
        msgType = second == 0 ? String.valueOf((char) first) : "" + (char) first + (char) second;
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
