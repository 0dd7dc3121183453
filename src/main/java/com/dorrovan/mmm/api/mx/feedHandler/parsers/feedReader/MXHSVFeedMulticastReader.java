/*
 * Reads each MXHSV message from an input stream by delegating to
 * MXHSVMulticastReadingUtils.readMessage; the stream is protected so the player subclass can read
 * its time stamp prefix first.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVMulticastReadingUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads messages from a multicast stream.
 */
public class MXHSVFeedMulticastReader implements MXHSVFeedReader {
    protected final InputStream stream;

    public MXHSVFeedMulticastReader(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public MXHSVMessage readMessage(boolean reportErrors) throws IOException {
        return MXHSVMulticastReadingUtils.readMessage(stream, reportErrors);
    }
}
