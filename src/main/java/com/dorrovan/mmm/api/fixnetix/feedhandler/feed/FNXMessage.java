/*
 * Pairs a received message's raw bytes and size with its parsed key/value list, which handlers
 * walk node by node.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.feed;

import com.dalrolio.capital.util.header.Header;

public class FNXMessage {
    public final byte[] body;
    public final int size;
    public final Header<FNXKeyVal> keyvals;

    public FNXMessage(byte[] body, int size, Header<FNXKeyVal> keyvals) {
        this.body = body;
        this.size = size;
        this.keyvals = keyvals;
    }
}
