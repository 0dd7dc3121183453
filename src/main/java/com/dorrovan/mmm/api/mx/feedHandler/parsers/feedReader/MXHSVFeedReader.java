package com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;

import java.io.IOException;

/**
 * Reads the next framed MXHSV message (STX, header, body, ETX) from its source.
 */
public interface MXHSVFeedReader {
    /**
     * reportErrors is passed on to the reading code.
     */
    MXHSVMessage readMessage(boolean reportErrors) throws IOException;
}
