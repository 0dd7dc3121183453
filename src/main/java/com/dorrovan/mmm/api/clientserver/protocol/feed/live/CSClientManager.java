/*
 * Holds one process-wide live feed built with the empty subscribed-data parser, and hooks a
 * connection-status UI manager to it; nothing here connects the feed.
 */
package com.dorrovan.mmm.api.clientserver.protocol.feed.live;

import com.dorrovan.mmm.api.clientserver.protocol.feed.CSSubscribedDataParser;
import com.dorrovan.mmm.utils.clientserver.client.ui.ConnectionStatusUIManager;

public class CSClientManager {

    public static final CSClientManager instance = new CSClientManager();
    public final CSLiveFeed feed;


    public CSClientManager() {
        feed = new CSLiveFeed(CSSubscribedDataParser.empty);
        new ConnectionStatusUIManager(feed);
    }
}
