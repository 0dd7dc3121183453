/*
 * Collects MXHSV contract definitions into the inherited future, option and multi-leg fix-data
 * managers, then registers product feeds for the known base assets once collection ends.
 * addContract keeps a single-leg contract only when its base asset already appears in the matching
 * inherited list, and marks that asset collected. fixDataCollected walks the requested option and
 * future lists and builds a ProductFeeds with a delta and a snapshot FeedDesc for each FeedService
 * value, then calls postFixDataProcessing. Parse, feed registration and packet hooks do nothing,
 * since contracts arrive through addContract.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers;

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
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExtExtractor;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;

import java.util.Set;

public class MXHSVFixedDataParser extends AbstractFixedDataParser {
	/**
	 * Static reference to the properties singleton, also read by the player subclass.
	 */
	protected static MXHSVProperties props = MXHSVProperties.instance;

	public MXHSVFixedDataParser(MarketsManager marketsManager, FixedDataCollectedListener fixedDataCollectedListener) {
		super(marketsManager, fixedDataCollectedListener, MXHSVTradableExtExtractor.extractor);
	}

	@SuppressWarnings("all")
    public void addContract(Object messageObj) {
	    // Objects that are neither a Contract nor a MultiLegContract are ignored without logging.
	    if (messageObj instanceof  Contract) {
            Contract contract = (Contract)messageObj;
            // Every contract type other than Future goes to the option manager.
            if (ContractType.Future.equals(contract.contractType)) {
                BaseAssetFixDataCTX baf = getBaseAssetFixData(contract); //null when the contract's base asset is not registered
                // Contracts whose base asset is not registered are dropped without logging.
                if (baf != null) {
                    futFixDataManager.addContract(contract);
                    baf.fixDataCollected = true;
                    log.info("Future contract loaded: " + contract.id);
                }
            } else {
                BaseAssetFixDataCTX baf = getBaseAssetFixData(contract); //null when the contract's base asset is not registered
                if (baf != null) {
                    optFixDataManager.addContract(contract);
                    baf.fixDataCollected = true;
                    log.info("Option contract loaded: " + contract.id);
                }
            }
        } else if (messageObj instanceof MultiLegFixDataManager.MultiLegContract) {
            // Multi-leg contracts are added without any base-asset check.
            mlFixDataManager.addContract(((MultiLegFixDataManager.MultiLegContract)messageObj));
            log.info("MultiLeg contract loaded: " + ((MultiLegFixDataManager.MultiLegContract)messageObj).id);
        }

	}
	public BaseAssetFixDataCTX getBaseAssetFixData(Contract contract) {
		// Linear search of futBaseAssets for futures and optBaseAssets otherwise, returning the
		// first entry whose base asset equals the contract's, or null.
		Header<BaseAssetFixDataCTX> baseAssetFixDatas = ContractType.Future.equals(contract.contractType) ? futBaseAssets : optBaseAssets;
		Node<BaseAssetFixDataCTX> bafNode = baseAssetFixDatas.next();
		while (bafNode.isNotHeader()) {
			if (bafNode.value.baseAsset.equals(contract.baseAsset))
				return bafNode.value;
			bafNode= bafNode.next();
		}
		return null;
	}

	public void fixDataCollected(Set<TradableType> tradableTypes) {
		log.info("Fix data collected");
		// When both types are requested, options are subscribed before futures;
		// postFixDataProcessing runs even if the set holds neither.
		if (tradableTypes.contains(TradableType.option)) {
			subscribeProductsFeeds(optBaseAssets, TradableType.option);
		}
		if (tradableTypes.contains(TradableType.future)) {
			subscribeProductsFeeds(futBaseAssets, TradableType.future);
		}
		postFixDataProcessing();
	}

	private void subscribeProductsFeeds(Header<BaseAssetFixDataCTX> baseAssetFixDatas, TradableType tradableType) {
		Node<BaseAssetFixDataCTX> bafNode = baseAssetFixDatas.next();
		while (bafNode.isNotHeader()) {
			subscribeProductFeeds(bafNode.value.baseAsset, tradableType);
			bafNode = bafNode.next();
		}
	}

	protected void subscribeProductFeeds(BaseAsset baseAsset, TradableType type) {
		ProductFeeds productFeeds = new ProductFeeds(baseAsset.getPegasusId(), baseAsset, type);
		FeedDesc snapshotDesc, deltaDesc;
		String feed=props.getFeed(type);
     	// The level is the numeric value of the feed string's second character, so the string
     	// needs at least two characters: '1' gives depth 1, and any other value, including -1 for
     	// a non-digit, gives depth 5.
     	int level = Character.getNumericValue(feed.charAt(1));
     	int marketDepth = level == 1 ? 1 : 5;
		FeedService[] feedServices = FeedService.values();
		// One delta and one snapshot descriptor are registered per FeedService value, so two
		// services give the product four descriptors.
		for (FeedService feedService : feedServices) {
			// The configured port string is parsed, so a non-numeric port throws
			// NumberFormatException.
			deltaDesc = new FeedDesc(FeedType.Delta, feedService, props.getAddress(type, level, feedService.name()), Integer.parseInt(props.getPort(type, level, feedService.name())), marketDepth);
			productFeeds.registerFeed(deltaDesc);
			if (props.shouldConnectToSnapshotServer(type)) {
				snapshotDesc = new FeedDesc(FeedType.Snapshot, feedService, props.getSnapshotServerIP(type), Integer.parseInt(props.getSnapshotServerPort(type)), marketDepth);
			}
			else {
				// Without a snapshot server, the snapshot descriptor has an empty address and port
				// 0 but is still registered.
				snapshotDesc = new FeedDesc(FeedType.Snapshot, feedService, "", 0, marketDepth);
			}
			productFeeds.registerFeed(snapshotDesc);
		}
		addProductIfNotExists(productFeeds);
	}
	@Override
	public void parse(Object processedMessage) {

	}
	@Override
	public void registerFeed(Feed feed) {

	}
	@Override
	public void setPacket(Object packet, String ipAndPort) {

	}

	@Override
	protected Integer getFeedDepth(Tradable tradable) {
		// Every tradable gets the fixed TMX future layer count, whatever the tradable.
		return Exchange.TMX.futureLayers;
	}

	@Override
	protected Integer getFeedImpliedDepth(Tradable tradable) {
		// Implied depth is likewise the fixed TMX implied layer count.
		return Exchange.TMX.impliedLayers;
	}
}
