/*
 * Builds the MDP3 feeds for the feed handler: looping fixed-data feeds per channel, a looping
 * snapshot feed and a live delta feed. init must run first. It records the handler, collects the
 * channel ids of each base asset with configured future or option months, and loads A and B
 * fixed-data descriptors from MDP3Properties into static maps keyed by channel id.
 * createFixedDataFeeds then builds a feed for each collected channel that has both descriptors and
 * registers it with the parser.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.live;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEFeedDesc;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.MDP3FeedHandler;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3AbstractFeed;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3LoopDataFeed;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3Properties;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.Parser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MDP3LiveFeedFactory implements FeedFactory<MDP3FeedHandler> {

    /**
     * These maps are shared by all instances, and each init reloads the properties and overwrites
     * entries with the same channel id.
     */
    protected static final Map<Integer, CMEFeedDesc> fixedFeedsA;
    protected static final Map<Integer, CMEFeedDesc> fixedFeedsB;

    static {
        fixedFeedsA = new HashMap<Integer, CMEFeedDesc>();
        fixedFeedsB = new HashMap<Integer, CMEFeedDesc>();
    }

    /**
     * Held as a set, so a channel reached from both futures and options, or from several assets,
     * is recorded once.
     */
    private Set<Integer> baseAssetChannelIDs = new HashSet<Integer>();
    private MDP3FeedHandler feedHandler;

    @Override
    public void init(MDP3FeedHandler feedHandler) {
        this.feedHandler = feedHandler;
        Map<BaseAsset,List<Integer>> futureMonths = GlobalProperties.getInstance().getFutureMonths();
        Map<BaseAsset,List<Integer>> optionMonths = GlobalProperties.getInstance().getOptionMonths();
        for (BaseAsset baseAsset : futureMonths.keySet()) {
            List<Integer> months = futureMonths.get(baseAsset);
            // Assets with an empty month list add no channel, so no fixed-data feed is built for
            // them.
            if (!months.isEmpty()) {
                baseAssetChannelIDs.add(feedHandler.getChannelId(baseAsset, TradableType.future));
            }
        }
        for (BaseAsset baseAsset : optionMonths.keySet()) {
            List<Integer> months = optionMonths.get(baseAsset);
            if (!months.isEmpty()) {
                baseAssetChannelIDs.add(feedHandler.getChannelId(baseAsset, TradableType.option));
            }
        }
        loadFeedDescs();
    }

    @Override
    public Header<Feed> createFixedDataFeeds (AbstractFixedDataParser parser) {
        Header<Feed> header = new Header<Feed>();
        for (Integer channelID : baseAssetChannelIDs) {
            CMEFeedDesc feedA = fixedFeedsA.get(channelID);
            CMEFeedDesc feedB = fixedFeedsB.get(channelID);
            // A collected channel missing from either map is skipped without error, so the
            // returned header may hold fewer feeds than there are collected channels.
            if (feedA != null && feedB != null) {
                MDP3AbstractFeed mdpFixedDataFeed = new MDP3LoopDataFeed(FeedType.FixedData, parser, feedA, feedB, channelID, feedHandler){};
                parser.registerFeed(mdpFixedDataFeed);
                header.addLast(mdpFixedDataFeed);
            }
        }
        return header;
    }

    @Override
    public Feed createSnapshotFeed(Parser parser, FeedDesc feedA, FeedDesc feedB) {
        // Snapshot feeds are created with channel id 0, unlike fixed-data feeds, which carry their
        // own channel.
        return new MDP3LoopDataFeed(FeedType.Snapshot, parser, feedA, feedB, 0, feedHandler);
    }

    @Override
    public Feed createDeltaFeed(Parser deltaParser, FeedDesc feedA, FeedDesc feedB) {
        // The delta feed is the only live feed; the fixed-data and snapshot feeds loop.
        return new MDP3LiveFeed(FeedType.Delta, deltaParser, feedA, feedB, feedHandler);
    }

    @Override
    public void notifyConnected() {}

    private void loadFeedDescs() {
        String[] channelIds = MDP3Properties.instance.getChannelIds();
        String[] fixedDataAddressA = MDP3Properties.instance.getFixedDataAddressA();
        String[] fixedDataPortA = MDP3Properties.instance.getFixedDataPortA();
        String[] fixedDataAddressB = MDP3Properties.instance.getFixedDataAddressB();
        String[] fixedDataPortB = MDP3Properties.instance.getFixedDataPortB();
        String[] dictionaryVersions = MDP3Properties.instance.getDictionaryVersions();

        // The six property arrays are read as parallel columns, one entry per channel, so their
        // lengths must match. For example, three channel ids with two dictionary versions throw a
        // fatal PlatformException.
        if (channelIds.length != fixedDataAddressA.length || channelIds.length != fixedDataPortA.length || channelIds.length != fixedDataAddressB.length || channelIds.length != fixedDataPortB.length || channelIds.length != dictionaryVersions.length) {
            throw new PlatformException("Illegal MDP3 Properties !!", ExceptionSeverity.fatal);
        }

        for (int i = 0; i < channelIds.length; i++) {
            // A non-numeric channel id or port makes Integer.parseInt throw NumberFormatException,
            // which stops loading part-way with earlier channels already stored.
            int channelId = Integer.parseInt(channelIds[i]);

            CMEFeedDesc fixedFeedA = new CMEFeedDesc(FeedType.FixedData, FeedService.ServiceA, fixedDataAddressA[i], Integer.parseInt(fixedDataPortA[i]), channelId, dictionaryVersions[i]);
            CMEFeedDesc fixedFeedB = new CMEFeedDesc(FeedType.FixedData, FeedService.ServiceB, fixedDataAddressB[i], Integer.parseInt(fixedDataPortB[i]), channelId, dictionaryVersions[i]);

            fixedFeedsA.put(channelId, fixedFeedA);
            fixedFeedsB.put(channelId, fixedFeedB);
        }

    }
}
