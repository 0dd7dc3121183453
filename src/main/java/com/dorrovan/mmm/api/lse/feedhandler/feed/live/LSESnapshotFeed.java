/*
 * Adapts an MXSnapshotClient, built on the A address, to the Feed and SnapshotTransmitListener
 * interfaces. Connect, disconnect, status and the begin and end callbacks are all delegated to
 * that client.
 */
package com.dorrovan.mmm.api.lse.feedhandler.feed.live;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.SnapshotTransmitListener;
import com.dorrovan.mmm.api.mx.snaphsotServer.MXSnapshotClient;

import java.io.IOException;

public class LSESnapshotFeed  implements Feed,SnapshotTransmitListener {

    private LSEFeedHandler feedHandler;
    private MXSnapshotClient snapshotClient;


    /**
     * The snapshot client is built on the A address; the B description is not used.
     */
    public LSESnapshotFeed(LSEFeedHandler feedHandler,FeedDesc feedDescA, FeedDesc FeedDescB) {
        this.feedHandler = feedHandler;
        snapshotClient = new MXSnapshotClient(feedDescA.address, feedDescA.port, feedHandler);
    }

    @Override
    public void connect() throws IOException {
        // The client is connected first; then the snapshot for the markets manager's tradable
        // groups is requested.
        snapshotClient.connect();
        snapshotClient.requestSnapshot(feedHandler.getMarketsManager().getTradableGroups());

    }

    @Override
	public boolean shouldReconnect() {
        // This feed is never reconnected automatically, unlike the retransmission feed.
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
        return "LSESnapshot";
    }

    @Override
    public void snapshotTransmitBegin() {
        snapshotClient.snapshotTransmitBegin();
    }

    @Override
    public void snapshotTransmitEnd() {
        snapshotClient.snapshotTransmitEnd();

    }
}
