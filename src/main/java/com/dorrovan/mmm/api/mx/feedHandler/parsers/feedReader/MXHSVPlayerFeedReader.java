package com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads recorded messages: each recorded packet is an 8-byte time stamp followed by the message
 * as it came from the feed. The time stamp becomes the message's time stamp.
 */
public class MXHSVPlayerFeedReader extends MXHSVFeedMulticastReader {
    private final ByteBuffer timeStamp = ByteBuffer.allocate(8);

    public MXHSVPlayerFeedReader(InputStream stream) {
        super(stream);
    }

    @Override
    public MXHSVMessage readMessage(boolean reportErrors) throws IOException {
        int read = 0;
        // read may return fewer bytes than asked, so the loop runs until all 8 time stamp bytes
        // are in.
        while (read < 8) {
            int n = stream.read(timeStamp.array(), read, 8 - read);
            // End of stream inside a time stamp ends the recording.
            if (n < 0)
                throw new EOFException("MXHSV recording ended");
            read += n;
        }
        // clear resets the position to 0 so getLong reads the 8 bytes just filled, big-endian.
        timeStamp.clear();
        long time = timeStamp.getLong();
        MXHSVMessage message = super.readMessage(reportErrors);
        message.timeStamp = time;
        return message;
    }
}
