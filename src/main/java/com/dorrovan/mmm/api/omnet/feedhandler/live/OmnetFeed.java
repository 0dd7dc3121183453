/*
 * Declares an Omnet feed's lifecycle: connecting, disconnecting, collecting fixed reference data
 * and starting to listen for market updates.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.live;

import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataCollectedListener;

public interface OmnetFeed {
    void connect(ConnectionListener fh);

    void disconnect();

    void startListen();

    void processFixData(FixDataCollectedListener fh);
}
