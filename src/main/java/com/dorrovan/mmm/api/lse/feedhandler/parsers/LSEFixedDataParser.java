/*
 * Collects fix data for LSE futures, options and multi-leg contracts, then subscribes each
 * collected base asset to its delta and snapshot feeds. addContract files each contract under the
 * base-asset context found by getBaseAssetFixData and flags that context as collected.
 * fixDataCollected later walks the future and option base-asset lists inherited from the
 * superclass and builds one ProductFeeds per asset from LSEProperties addresses and ports. Book
 * depth and implied depth come from the exchange's fixed layer counts, not from the tradable.
 */
package com.dorrovan.mmm.api.lse.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedDesc;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractFixedDataParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.FixedDataCollectedListener;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedService;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.lse.feedhandler.util.LSEProperties;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExtExtractor;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Set;

public class LSEFixedDataParser extends AbstractFixedDataParser {

    /**
     * Shared singleton read from ./LSE.properties; every instance reads feed names, addresses and
     * ports from it.
     */
    protected static LSEProperties props = LSEProperties.instance;

    public LSEFixedDataParser(MarketsManager marketsManager, FixedDataCollectedListener listener) {

        super(marketsManager, listener, MXHSVTradableExtExtractor.extractor);

    }

    /**
     * Accepts an untyped contract. A Contract of type Future goes to the future manager, a
     * Contract of any other type goes to the option manager, and a MultiLegContract goes to the
     * multi-leg manager without a base-asset lookup; other objects are ignored. A single contract
     * is stored only if its base asset is already in the matching list, but the load message is
     * logged either way.
     */
    public void addContract(Object contract) {

        if (contract instanceof Contract) {

            Contract c = (Contract) contract;

            if (ContractType.Future.equals(c.contractType)) {

                BaseAssetFixDataCTX ctx = getBaseAssetFixData(c);

                if (ctx != null) {
                    futFixDataManager.addContract(c);
                    ctx.fixDataCollected = true;
                }

                log.info("Future contract loaded: " + c.id);

            } else {

                BaseAssetFixDataCTX ctx = getBaseAssetFixData(c);

                if (ctx != null) {
                    optFixDataManager.addContract(c);
                    ctx.fixDataCollected = true;
                }

                log.info("Option contract loaded: " + c.id);
            }
        } else if (contract instanceof MultiLegFixDataManager.MultiLegContract) {
            mlFixDataManager.addContract((MultiLegFixDataManager.MultiLegContract) contract);
            log.info("MultiLeg contract loaded: " + ((MultiLegFixDataManager.MultiLegContract) contract).id);
        }
    }

    /**
     * Linear scan of the future or option list chosen by contract type. It starts after the header
     * sentinel and stops on return to it, returning the first context whose base asset equals the
     * contract's, or null when none matches.
     */
    public BaseAssetFixDataCTX getBaseAssetFixData(Contract c) {

        Header<BaseAssetFixDataCTX> assets = ContractType.Future.equals(c.contractType) ? futBaseAssets : optBaseAssets;

        for (Node<BaseAssetFixDataCTX> asset = assets.next(); asset.isNotHeader(); asset = asset.next()) {

            if (asset.value.baseAsset.equals(c.baseAsset))
                return asset.value;
        }

        return null;
    }

    @Override
    public void parse(Object processedMessage) {

    }

    @Override
    public void registerFeed(Feed feed) {

    }

    @Override
    public void setPacket(Object data, String ipAndPort) {

    }

    /**
     * Subscribes only the product types present in the set, options before futures, and calls
     * postFixDataProcessing last so that it runs after every product has been added.
     */
    public void fixDataCollected(Set<TradableType> types) {

        log.info("Fix data collected");

        if (types.contains(TradableType.option))
            subscribeProductsFeeds(optBaseAssets, TradableType.option);

        if (types.contains(TradableType.future))
            subscribeProductsFeeds(futBaseAssets, TradableType.future);

        postFixDataProcessing();
    }

    /**
     * Every tradable gets the same depth, taken from the exchange constant, and the same holds for
     * implied depth below.
     */
    @Override
    protected Integer getFeedDepth(Tradable tradable) {
        return Exchange.LSE.futureLayers;
    }

    @Override
    protected Integer getFeedImpliedDepth(Tradable tradable) {
        return Exchange.LSE.impliedLayers;
    }

    private void subscribeProductsFeeds(Header<BaseAssetFixDataCTX> assets, TradableType prodType) {

        for (Node<BaseAssetFixDataCTX> asset = assets.next(); asset.isNotHeader(); asset = asset.next()) {

            subscribeProductFeeds(asset.value.baseAsset, prodType);
        }
    }

    /**
     * Builds one product with a delta feed and a snapshot feed for each FeedService value. The
     * second character of the type's feed setting is the data level: "F2" gives level 2 and depth
     * 5, while level 1 gives depth 1. A setting shorter than two characters throws
     * StringIndexOutOfBoundsException.
     */
    protected void subscribeProductFeeds(BaseAsset baseAsset, TradableType type) {

        ProductFeeds prod = new ProductFeeds(baseAsset.getPegasusId(), baseAsset, type);

        String feedStr = props.getFeed(type);
        int feedLevel = Character.getNumericValue(feedStr.charAt(1));
        int depth = feedLevel == 1 ? 1 : 5;

        for (FeedService feedService : FeedService.values()) {
            // The address and port keys include the level; an empty or non-numeric port setting
            // makes parseInt throw NumberFormatException.
            FeedDesc feed = new FeedDesc(FeedType.Delta, feedService, props.getAddress(type, feedLevel, feedService.name()), Integer.parseInt(props.getPort(type, feedLevel, feedService.name())), depth);
            prod.registerFeed(feed);

            FeedDesc snapshotFeed;
            // Unless both a snapshot IP and a snapshot port are configured, the snapshot feed is
            // still registered, but with an empty host and port 0.
            if (props.shouldConnectToSnapshotServer(type))
                snapshotFeed = new FeedDesc(FeedType.Snapshot, feedService, props.getSnapshotServerIP(type), Integer.parseInt(props.getSnapshotServerPort(type)), depth);
            else
                snapshotFeed = new FeedDesc(FeedType.Snapshot, feedService, "", 0, depth);

            prod.registerFeed(snapshotFeed);
        }

        addProductIfNotExists(prod);
    }
}
