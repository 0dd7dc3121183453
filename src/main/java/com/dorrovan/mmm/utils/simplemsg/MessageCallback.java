package com.dorrovan.mmm.utils.simplemsg;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * this interface returns the data from a message
 */
public interface MessageCallback {

    /**
     * expectedSize is the total number of bytes in bb, including the 4-byte length header.
     */
    public void onMessage(ByteBuffer bb, int expectedSize, EndPoint endPoint) throws IOException;

}
