/*
 * Callback that the reconnect manager runs once a reconnect's connection reports connected.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed;

public interface CSPostReconnectListener {
    public void happend();
}
