/*
 * Builds the feeds used by the MXHSV handler: a TCP retransmission feed for fixed data, a snapshot
 * feed (or a dummy one when no snapshot address is configured) and a live delta feed. init must be
 * called before any create method, because each one passes the stored handler into the feed it
 * builds.
 */
package com.dorrovan.mmm.api.mx.feedHandler.feed.live;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MXHSVFixedDataParser;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;

public class MXHSVLiveFeedFactory implements FeedFactory<MXHSVFeedHandler> {
    protected MXHSVFeedHandler feedHandler;
    protected MXHSVProperties props = MXHSVProperties.instance;

    public MXHSVLiveFeedFactory() {
    }

    public void init(MXHSVFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override
    public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
        // Only the first entry of the A-side fixed-data address and port arrays is used. A
        // non-numeric port string makes Integer.parseInt throw NumberFormatException, and a parser
        // that is not an MXHSVFixedDataParser fails the cast.
        Feed retransmitFeed = new MXHSVRetransmitFeed(feedHandler, (MXHSVFixedDataParser)parser, props.getFixedDataAddressA()[0], Integer.parseInt(props.getFixedDataPortA()[0]));
        Header<Feed> header = new Header<Feed>();
        header.addLast(retransmitFeed);
        return header;
    }

    @Override
    public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
        // An empty address on feed A selects the dummy snapshot feed, which only receives the
        // parser.
        return !feedA.address.isEmpty() ? new MXHSVSnapshotFeed(feedHandler, feedA, feedB) : new MXHSVDummySnapshotFeed(parser);
    }

    @Override
    public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedDescA, FeedDesc feedDescB) {
        return new MXHSVLiveFeed(feedHandler, deltaParser, feedDescA, feedDescB);
    }

    @Override
    public void notifyConnected() {
    }
}
