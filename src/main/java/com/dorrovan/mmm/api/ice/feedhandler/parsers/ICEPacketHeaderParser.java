package com.dorrovan.mmm.api.ice.feedhandler.parsers;

import com.dorrovan.mmm.api.ice.feedhandler.parsers.packets.ICEPacketHeader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * Parser for the ICE packet header (16 bytes).
 */
public class ICEPacketHeaderParser {
    protected static final Logger log = Logger.getLogger(ICEPacketHeaderParser.class);

    private ByteBuffer buffer = ByteBuffer.allocate(ICEPacketHeader.LENGTH);

    /**
     * Reads the packet header into the given header object; returns false if fewer than 16 bytes were read.
     */
    public boolean read(final InputStream stream, ICEPacketHeader header) throws IOException {
        // A single read call; a short read is treated as a failure, not retried.
        int readPackageSize = stream.read(buffer.array());
        if (readPackageSize < ICEPacketHeader.LENGTH) {
            // Zero or end-of-stream, -1, returns false without logging.
            if (0 < readPackageSize) {
                log.error("Failed reading ICE packet header, read only " + readPackageSize + " bytes");
            }
            return false;
        }
        // Resets the position to 0 so deSerialize reads from the start of the freshly filled
        // array.
        buffer.clear();

        header.deSerialize(buffer);
        return true;
    }
}
