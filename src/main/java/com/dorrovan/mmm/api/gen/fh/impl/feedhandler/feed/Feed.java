/*
 * Connection lifecycle of a feed; AbstractFeed reads while isConnected is true and reconnects only
 * when shouldReconnect agrees.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed;

import java.io.IOException;

public interface Feed {

    void connect() throws IOException;

    boolean shouldReconnect();

    boolean isConnected();

    void disconnect() throws IOException;

    String getName();

}
