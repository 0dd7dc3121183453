/*
 * Presents MXSnapshotClient as a Feed. connect opens the client and asks it for snapshots of the
 * handler's tradable groups; disconnect, connection state and the transmit begin and end callbacks
 * are all forwarded to the client.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.SnapshotTransmitListener;
import com.dorrovan.mmm.api.mx.snaphsotServer.MXSnapshotClient;

import java.io.IOException;

public class MXHSVSnapshotFeed implements Feed, SnapshotTransmitListener {

    private MXHSVFeedHandler feedHandler;
    private MXSnapshotClient snapshotClient;

    public MXHSVSnapshotFeed(MXHSVFeedHandler feedHandler, FeedDesc feedDescA, FeedDesc FeedDescB) {
        this.feedHandler = feedHandler;

        // Only feed A's address and port are used; FeedDescB is ignored.
        snapshotClient = new MXSnapshotClient(feedDescA.address, feedDescA.port, feedHandler);
    }

    @Override
    public void connect() throws IOException {
        snapshotClient.connect();
        // The snapshot request depends on the client being connected on the line before.
        snapshotClient.requestSnapshot(feedHandler.getMarketsManager().getTradableGroups());
    }

    @Override
    public boolean shouldReconnect() {
        // Unlike the retransmit feed, this feed reports that it should not be reconnected.
        return false;
    }

    @Override
    public boolean isConnected() {
        return snapshotClient.isConnected();
    }

    @Override
    public void disconnect() throws IOException {
        snapshotClient.disconnect();
    }

    @Override
    public String getName() {
        return "MXSnapshot";
    }

    public void snapshotTransmitBegin(){
        snapshotClient.snapshotTransmitBegin();
    }

    public void snapshotTransmitEnd() {
        snapshotClient.snapshotTransmitEnd();
    }
}
