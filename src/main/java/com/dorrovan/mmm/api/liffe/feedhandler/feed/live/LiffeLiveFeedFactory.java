/*
 * Builds live Liffe feed objects for fixed data, price snapshots, deltas and high/low streams.
 * init stores the feed handler and fills two static maps, keyed by fixed data stream id, with the
 * A and B fixed data descriptors read from properties. createFixedDataFeeds then turns the stream
 * ids of the configured base assets into one feed per id. Snapshot-style feeds are registered with
 * their parser when they are created, while delta and high/low feeds are returned without
 * registration.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.feed.live;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.liffe.feedhandler.LiffeFeedHandler;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeAbstractFeed;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedDesc;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeFeedFactory;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeProperties;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTemplatesProvider;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeStreamId;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LiveFeedFactory, responsible for creating live feed objects (snapshot & delta).
 */
public class LiffeLiveFeedFactory implements LiffeFeedFactory {

    /**
     * Static, so shared by every factory instance; filled by loadFeedDescs and read by
     * createFixedDataFeeds.
     */
    protected static final Map<Integer, LiffeFeedDesc> fixedDataFeedsA = new HashMap<Integer, LiffeFeedDesc>();
    protected static final Map<Integer, LiffeFeedDesc> fixedDataFeedsB = new HashMap<Integer, LiffeFeedDesc>();

    /**
     * A single template provider is passed to every feed this factory creates.
     */
    private LiffeTemplatesProvider templatesProvider = new LiffeTemplatesProvider();
    private LiffeFeedHandler feedHandler;

    @Override
    public void init(LiffeFeedHandler feedHandler) {
        this.feedHandler = feedHandler;
        loadFeedDescs();
    }

    @Override
    public Header<Feed> createFixedDataFeeds(AbstractFixedDataParser parser) {
        Map<BaseAsset, List<Integer>> futureMonths = GlobalProperties.getInstance().getFutureMonths();
        Map<BaseAsset, List<Integer>> optionMonths = GlobalProperties.getInstance().getOptionMonths();
        
        Header<Feed> header = new Header<Feed>();
        
        // A set, so assets that share a stream id yield one feed: a future asset and an option
        // asset both on stream 5 give a single entry.
        Set<Integer> baseAssetsStreamIDs = new HashSet<Integer>();
        
        // Only base assets with at least one configured month count, and assets with no stream id
        // are skipped.
        for (BaseAsset baseAsset : futureMonths.keySet()) {
            List<Integer> months = futureMonths.get(baseAsset);
            if (!months.isEmpty()) {
                LiffeStreamId streamId = feedHandler.getStreamId(baseAsset, TradableType.future);
                if( streamId != null ) {
                    baseAssetsStreamIDs.add(streamId.fixedDataStreamId);
                }
            }
        }
        
        for (BaseAsset baseAsset : optionMonths.keySet()) {
            List<Integer> months = optionMonths.get(baseAsset);
            if (!months.isEmpty()) {
                LiffeStreamId streamId = feedHandler.getStreamId(baseAsset, TradableType.option);
                if( streamId != null ) {
                    baseAssetsStreamIDs.add(streamId.fixedDataStreamId);
                }
            }
        }
        
        // One fixed data feed per distinct stream id
        for (Integer streamID : baseAssetsStreamIDs) {
            LiffeFeedDesc feedA = fixedDataFeedsA.get(streamID);
            LiffeFeedDesc feedB = fixedDataFeedsB.get(streamID);
            // Stream ids missing from either the A or B map get no feed rather than a one-sided
            // one.
            if( (null == feedA) || (null == feedB) ) {
                continue;
            }
            // Each fixed data feed is registered with the shared parser and appended to the
            // returned header in the set's iteration order.
            LiffeAbstractFeed liffeFixDataFeed = new LiffeLiveSnapshotFeed( "LiffeFixedData", templatesProvider, parser, feedA, feedB, true, feedHandler );
            parser.registerFeed(liffeFixDataFeed);
            header.addLast(liffeFixDataFeed);
        }
        
        return header;
        
    }

    @Override
    public Feed createSnapshotFeed(Parser parser, FeedDesc feedDescA, FeedDesc feedDescB) {
        LiffeLiveSnapshotFeed feed = new LiffeLiveSnapshotFeed( "LiffeSnapshot", templatesProvider, parser,
                (LiffeFeedDesc) feedDescA, (LiffeFeedDesc) feedDescB, true, feedHandler);
        parser.registerFeed(feed);
        return feed;
    }

    @Override
    public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedA, FeedDesc feedB) {
        return new LiffeLiveFeed("LiffeDelta", templatesProvider, deltaParser, (LiffeFeedDesc) feedA,
                (LiffeFeedDesc) feedB, feedHandler);
    }

    @Override
    public void notifyConnected() {
        // don't need to do anything here ...
    }

    @Override
    public Feed createHighLowSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
        LiffeLiveSnapshotFeed feed = new LiffeLiveSnapshotFeed( "LiffeHighLowSnapshot", templatesProvider, parser,
                (LiffeFeedDesc) feedA, (LiffeFeedDesc) feedB, false, feedHandler);
        parser.registerFeed(feed);
        return feed;
    }

    @Override
    public Feed createHighLowFeed(Parser deltaParser, FeedDesc feedA, FeedDesc feedB) {
        return new LiffeLiveFeed("LiffeHighLow", templatesProvider, deltaParser, (LiffeFeedDesc) feedA,
                (LiffeFeedDesc) feedB, feedHandler);
    }
    
    protected static void loadFeedDescs() {
        // The properties are parallel arrays: index i of each one describes the same fixed data
        // stream.
        String[] fixedDataManagementAddress = LiffeProperties.instance.getFixedDataManagementAddress();
        String[] fixedDataManagementPort = LiffeProperties.instance.getFixedDataManagementPort();
        String[] fixedDataStreamId = LiffeProperties.instance.getFixedDataStreamId();
        String[] fixedDataAddressA = LiffeProperties.instance.getFixedDataAddressA();
        String[] fixedDataPortA = LiffeProperties.instance.getFixedDataPortA();
        String[] fixedDataAddressB = LiffeProperties.instance.getFixedDataAddressB();
        String[] fixedDataPortB = LiffeProperties.instance.getFixedDataPortB();

        // Any length mismatch is fatal, and it is checked before any entry is stored.
        if (fixedDataManagementAddress.length != fixedDataManagementPort.length ||
            fixedDataManagementAddress.length != fixedDataStreamId.length ||
            fixedDataManagementAddress.length != fixedDataAddressA.length ||
            fixedDataManagementAddress.length != fixedDataPortA.length ||
            fixedDataManagementAddress.length != fixedDataAddressB.length ||
            fixedDataManagementAddress.length != fixedDataPortB.length) {
            throw new PlatformException("Illegal Liffe Properties given to describe liffe base assets", ExceptionSeverity.fatal);
        }
        
        for (int i = 0; i < fixedDataStreamId.length; i++) {
            // Non-numeric ids or ports throw NumberFormatException, leaving entries from earlier
            // indexes already in the maps.
            int streamId = Integer.parseInt(fixedDataStreamId[i]);

            LiffeFeedDesc feedA = new LiffeFeedDesc(FeedType.FixedData, FeedService.ServiceA, fixedDataAddressA[i], Integer.parseInt(fixedDataPortA[i]));
            LiffeFeedDesc feedB = new LiffeFeedDesc(FeedType.FixedData, FeedService.ServiceB, fixedDataAddressB[i], Integer.parseInt(fixedDataPortB[i]));
            
            // management details go on the main feed
            LiffeFeedDesc mgmtFeed = "A".equals(LiffeProperties.instance.getMainFeed()) ? feedA : feedB;                            
            mgmtFeed.mgmtAddress = fixedDataManagementAddress[i];
            mgmtFeed.mgmtPort = Integer.parseInt(fixedDataManagementPort[i]);
            mgmtFeed.streamId = streamId;

            // A repeated stream id, or a second init, overwrites the earlier descriptors.
            fixedDataFeedsA.put(streamId, feedA);
            fixedDataFeedsB.put(streamId, feedB);
        }
    }
}
