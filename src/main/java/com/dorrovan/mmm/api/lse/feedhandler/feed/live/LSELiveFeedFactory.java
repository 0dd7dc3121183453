/*
 * Builds the feeds for the LSE feed handler: a retransmission feed for fixed data, a snapshot
 * feed, and an LSELiveFeed for deltas. init with the LSEFeedHandler has to run before any create
 * method. Each create method passes on the stored feedHandler, which stays null until then. The
 * AbstractFeedHandler overload stores nothing.
 */
package com.dorrovan.mmm.api.lse.feedhandler.feed.live;

import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.lse.feedhandler.LSEFeedHandler;
import com.dorrovan.mmm.api.lse.feedhandler.feed.LSEFeedFactory;
import com.dorrovan.mmm.api.lse.feedhandler.parsers.LSEFixedDataParser;
import com.dorrovan.mmm.api.lse.feedhandler.util.LSEProperties;
import com.dorrovan.mmm.api.mx.feedHandler.feed.live.MXHSVDummySnapshotFeed;

public class LSELiveFeedFactory implements LSEFeedFactory {

  protected LSEFeedHandler feedHandler;
  protected LSEProperties props = LSEProperties.instance;

    @Override
    public void init (LSEFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
    }

    @Override public void init (AbstractFeedHandler feedHandler) {}

    @Override
  public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
      // Only the first A address and port are used. The port string goes through Integer.parseInt,
      // so a non-numeric value throws NumberFormatException. The parser must be an
      // LSEFixedDataParser, or the cast fails.
      Feed retransmitFeed = new LSERetransmitFeed(feedHandler, (LSEFixedDataParser) parser, props.getFixedDataAddressA()[0], Integer.parseInt(props.getFixedDataPortA()[0]));
      Header<Feed> header = new Header<Feed>();
      header.addLast(retransmitFeed);
      return header;
  }

  @Override
  public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
    // Only feed A's address decides: an empty one gives a dummy snapshot feed built from the
    // parser, otherwise LSESnapshotFeed gets both descriptors.
    return !feedA.address.isEmpty() ? new LSESnapshotFeed(feedHandler, feedA, feedB) : new MXHSVDummySnapshotFeed(parser);
  }

  @Override
  public Feed createDeltaFeed (Parser deltaParser, FeedDesc feedDescA, FeedDesc feedDescB) {
    return new LSELiveFeed(feedHandler, deltaParser, feedDescA, feedDescB);
  }

  @Override
  public void notifyConnected() {

  }

}
