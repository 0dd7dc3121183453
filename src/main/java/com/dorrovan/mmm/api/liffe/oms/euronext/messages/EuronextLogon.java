/*
 * Builds a logon message for sending and parses one from a buffer. The four-argument constructor
 * creates the header and sets the fields that serialize writes after the 8-byte header. The
 * no-argument constructor leaves the header null and suits deSerialize, which reads
 * lastSequenceNumber through senderCompID in the same order.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages;

import com.dorrovan.mmm.api.liffe.oms.euronext.messages.util.EuronextMessageTypes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EuronextLogon extends EuronextMessage {

    /**
     * 8 header bytes + 4 + 42 + 2 + 4 + 5 + 1 = 66, which is exactly the capacity serialize
     * allocates.
     */
    public static final short BODY_LENGTH = 66;
    public static final EuronextMessageTypes MSG_TYPE = EuronextMessageTypes.Logon;

    public int lastSequenceNumber; //: FIXUINT;

    /**
     * serialize writes one byte per element, so this array must hold exactly 42 chars to keep the
     * layout.
     */
    public char[] messageVersionProfile = new char[42]; //: FIXSTRING42;

    public short heartbeatInterval; //: FIXSHORT;

    public char[] senderSubID = new char[4]; //: FIXSTRING4;

    public char[] senderCompID = new char[5]; //: FIXSTRING5;

    public char cancelOnDisconnect; //: FIXONEBYTE;

    public EuronextLogon(short heartbeatInterval, char[] senderSubID, char[] senderCompID) {
        this.header = new EuronextHeader(MSG_TYPE.getId(), BODY_LENGTH);
        // putInt sends -1 as four 0xFF bytes.
        this.lastSequenceNumber = -1;
        this.heartbeatInterval = heartbeatInterval;
        // The passed arrays replace the defaults, and serialize writes every element. They must
        // have 4 and 5 chars: longer arrays overflow the 66-byte buffer, and shorter ones shift
        // every later field.
        this.senderSubID = senderSubID;
        this.senderCompID = senderCompID;
    }

    public EuronextLogon() {}

    @Override
    public ByteBuffer serialize(int msgSeqNum) {
        header.msgSeqNum = msgSeqNum;
        this.serializedContent = ByteBuffer.allocate(BODY_LENGTH);
        header.serializeHeader(serializedContent);
        serializedContent.putInt(lastSequenceNumber);
        // The cast keeps only the low byte of each char.
        for (char c : messageVersionProfile) serializedContent.put((byte)c);
        serializedContent.putShort(heartbeatInterval);
        for (char c : senderSubID) serializedContent.put((byte)c);
        for (char c : senderCompID) serializedContent.put((byte)c);
        serializedContent.put((byte)cancelOnDisconnect);
        return serializedContent;
    }

    @Override
    public void deSerialize(ByteBuffer content) {
        this.lastSequenceNumber = content.getInt();
        for (int i = 0; i < messageVersionProfile.length; i++) {
            messageVersionProfile[i] = (char)content.get();
        }
        this.heartbeatInterval = content.getShort();
        for (int i = 0; i < senderSubID.length; i++) {
            senderSubID[i] = (char)content.get();
        }
        for (int i = 0; i < senderCompID.length; i++) {
            senderCompID[i] = (char)content.get();
        }
    }

    @Override
    public String toString() {
        return "EuronextLogon{" +
                "lastSequenceNumber=" + lastSequenceNumber +
                ", messageVersionProfile=" + Arrays.toString(messageVersionProfile) +
                ", heartbeatInterval=" + heartbeatInterval +
                ", senderSubID=" + Arrays.toString(senderSubID) +
                ", senderCompID=" + Arrays.toString(senderCompID) +
                ", cancelOnDisconnect=" + cancelOnDisconnect +
                '}';
    }
}
