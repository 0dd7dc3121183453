/*
 * Builds the 20-byte request that carries a session, a sequence number and a message count. The
 * request is serialized on first use into a buffer that is kept and rewound for reading.
 */
package com.dorrovan.mmm.api.itch.packets;

import java.nio.ByteBuffer;

public class ITCHRequestPacket{

    public static final short MESSAGE_LENGTH = 20;

    private static final String LOG_FLD_DELIMITER = "|";

    // FIELDS
    private ByteBuffer serializedContent;
    private char[] session = new char[10];
    private long sequenceNumber = 0;
    private short msgCount = 0;

    public ITCHRequestPacket( char[] session, long sequence, short msgCount) {
        this.session = session;
        this.sequenceNumber = sequence;
        this.msgCount = msgCount;
    }

    public ByteBuffer serialize() {
        // The buffer is built only on the first call, and every later call returns the same
        // buffer, so one caller's reads move the position the next caller sees.
        if (serializedContent == null) {
            serializedContent = ByteBuffer.allocate(MESSAGE_LENGTH);

            // A ten-char session fills exactly 20 bytes with the long and short. A longer session
            // overflows the allocation, and each char keeps only its low byte.
            for ( char sessionUnit : session) {
                serializedContent.put((byte) sessionUnit);
            }
            serializedContent.putLong(sequenceNumber);
            serializedContent.putShort(msgCount);

            // Rewind sets the position back to zero, so the caller reads from the first session
            // byte.
            serializedContent.rewind();
        }
        return serializedContent;
    }

    @Override
    public String toString() {
        StringBuilder outString = new StringBuilder();

        outString.append("session=").append(String.valueOf(session)).append(LOG_FLD_DELIMITER)
                .append("sequenceNumber=").append(sequenceNumber).append(LOG_FLD_DELIMITER)
                .append("msgCount=").append(msgCount).append(LOG_FLD_DELIMITER);
        return outString.toString();
    }
}
