/*
 * Result of parsing one frame: the raw body bytes, how many of them are valid, and the key/value
 * pairs in order.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

import com.dalrolio.capital.util.header.Header;

public class CSMessage {
    public final byte [] body;
    public final int size;
    public final Header<CSKeyVal> keyvals;
    
    public CSMessage(byte [] body, int size, Header<CSKeyVal> keyvals) {
        this.body = body;
        this.size = size;
        this.keyvals = keyvals;
    }
}
