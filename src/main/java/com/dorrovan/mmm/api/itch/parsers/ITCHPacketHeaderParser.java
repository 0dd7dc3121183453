/*
 * Reads one fixed-length ITCH packet header from a blocking stream into a reused buffer and
 * deserializes it into the caller's header object.
 */
package com.dorrovan.mmm.api.itch.parsers;

import com.dorrovan.mmm.api.itch.packets.ITCHPacketHeader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class ITCHPacketHeaderParser {

    protected static final Logger log = Logger.getLogger(ITCHPacketHeaderParser.class);

    /**
     * One buffer per parser, reused on every call.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(ITCHPacketHeader.LENGTH);

    public boolean read(InputStream channel, ITCHPacketHeader header) throws IOException {
        // Reads are repeated until the full header has arrived or the stream ends.
        int readBytes = 0;
        while (readBytes < ITCHPacketHeader.LENGTH) {
            int n = channel.read(buffer.array(), readBytes, ITCHPacketHeader.LENGTH - readBytes);
            if (n < 0)
                break;
            readBytes += n;
        }
        // Zero bytes means the stream ended before a new header and returns false without logging;
        // only a partial header is logged.
        if (readBytes < ITCHPacketHeader.LENGTH) {
            if (0 < readBytes)
                log.error("Failed reading ITCH packet header, read only " + readBytes + " bytes");
            return false;
        }
        // Bytes were written into the backing array, so clear sets position 0 and deSerialize
        // reads from the first byte.
        buffer.clear();
        header.deSerialize(buffer);
        return true;
    }

}
