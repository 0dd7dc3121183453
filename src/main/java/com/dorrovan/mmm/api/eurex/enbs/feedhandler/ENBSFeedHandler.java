/*
 * Runs the Eurex EnBS market-data connection in two phases. The constructor builds a
 * reference-info feed whose fixed-data processor calls back into postFixDataProcessing. That
 * callback logs in, initializes the markets and signals the connection. It then opens a delta and
 * a snapshot feed for each product stream. The product feeds collect in a linked header list, and
 * disconnect closes the reference feed and then each product feed in turn.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler;

import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeed;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.ENBSFeedFactory;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.player.ENBSManagerFeedFactory;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSProperties;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSTemplatesProvider;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.baseassets.ENBSBaseAssetExt;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.baseassets.ENBSBaseAssetsDecorator;
import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.streams.ENBSProductStreams;
import com.dorrovan.mmm.api.gen.RegisterLogic;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.listeners.FeedHandlerListener;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.modules.utils.Stuff;

import org.apache.log4j.Logger;

public class ENBSFeedHandler extends FeedHandler {

	private final static Logger log = Logger.getLogger(ENBSFeedHandler.class);
	/**
	 * Read once when the class loads; it selects which factory creates the reference-info feed.
	 */
	public static final boolean useUnicastForReferenceStream = ENBSProperties.instance.useUnicastForReferenceStream();

	static {
		// Decoration runs when the class loads, and calling initialize forces that load and then
		// runs decorate a second time.
		ENBSBaseAssetsDecorator.decorate();
	}

	public static void initialize() {
		ENBSBaseAssetsDecorator.decorate();
	}

	private final ENBSFeedHandlerListeners listeners = new ENBSFeedHandlerListeners();
	private final LoginHelper loginHelper;


	private final ENBSTemplatesProvider templatesProvider = new ENBSTemplatesProvider();

	private final ENBSFeed refInfoFeed;
	/**
	 * Holds every product feed opened by subscribe, so that disconnect can reach them all.
	 */
	private final Header<ENBSProductFeeds> feeds = new Header<ENBSProductFeeds>();

	public ENBSFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
		super(tradingConnection, moduleManager, tradableGroups);

		loginHelper = new LoginHelper(loginData, true);

		// The processor and the feed need each other, so the processor is built first and its feed
		// field is set once the feed exists.
		ENBSFixedDataProcessor fixedDataProcessor = new ENBSFixedDataProcessor(marketsManager, TradingPhase.Normal, new ENBSFixedDataProcessor.Listener() {
			@Override public void fixDataProcessed(Header<ENBSProductStreams> products) { postFixDataProcessing(products); }
		});

		if (useUnicastForReferenceStream) {
			refInfoFeed = ENBSFeedFactory.liveUnicast.createReferenceInfoFeed(templatesProvider, fixedDataProcessor, this);
		} else {
			refInfoFeed = ENBSFeedFactory.factory.createReferenceInfoFeed(templatesProvider, fixedDataProcessor, this);
		}
		fixedDataProcessor.feed = refInfoFeed;
	}

	@Override public void registerLast(FeedHandlerListener... fhls) { listeners.register(RegisterLogic.last, fhls); }
	@Override public void registerFirst(FeedHandlerListener... fhls) { listeners.register(RegisterLogic.first, fhls); }
	@Override public FeedHandlerType getFeedHandlerType() { return FeedHandlerType.FeedHandlerTypeEnum.EurexEnBS; }

	@Override
	public void connect() {

		try {
			refInfoFeed.connect();
			// When autoInit is false, nothing reads the reference stream until listenRefInfoFeed
			// is called from outside.
			if (refInfoFeed.autoInit()) {
				listenRefInfoFeed();
			}
		} catch (Exception ex) {
			// Any failure while connecting or starting the listener becomes a fatal
			// PlatformException.
			throw new PlatformException("Error trying to connect to Eurex EnBS.", ExceptionSeverity.fatal, ex);
		}
	}

	public void listenRefInfoFeed() {
		// Parses the reference stream on its own named thread, so connect returns without waiting
		// for the fixed data.
		new Thread(refInfoFeed.getParseFeedTask(), "ENBSListener").start();
	}

	@Override
	public void disconnect() {
		try {
			refInfoFeed.disconnect();
		} catch (Exception ex) {
			// The error is only logged, so the product feeds below are still disconnected.
			log.error("Error trying to disconnect Eurex EnBS ref info stream.", ex);
		}

		// Walks the circular header list from its first node until it comes back to the header.
		for (Node<ENBSProductFeeds> node = feeds.next(); node.isNotHeader(); node = node.next()) {
			node.value.disconnect();
		}
	}

	/**
	 * Runs as the fixed-data callback, once reference data is processed; the order is login,
	 * market initialization, connected notice, then subscription.
	 */
	private void postFixDataProcessing(Header<ENBSProductStreams> products) {

		// login
		loginHelper.showUI();
		// When start returns true, processing ends here: markets are not initialized, no connected
		// notice is sent and nothing is subscribed.
		if (loginHelper.start(marketsManager.getTradableGroups())) return;

		// init
		OptionsMarket.removeStrikesWithMissingOneOfCallOrPut(marketsManager);
		marketsManager.initializeMarkets(this);

		// connect
		log.info("Eurex-ENBS is connected");
		// Listeners hear about the connection before any product stream is subscribed.
		notifyConnected();

		// subscribe product streams
		subscribe(products);
	}

	private void subscribe(Header<ENBSProductStreams> products) {

		for (Node<ENBSProductStreams> node = products.next(); node.isNotHeader(); node = node.next()) {
			ENBSProductStreams product = node.value;

			ENBSProductFeeds productFeeds = new ENBSProductFeeds(product.serviceBSnapshot, product.serviceBDeltaIncremental);
			// The feed is appended before it connects, so disconnect still reaches it if a later
			// step fails.
			feeds.addLast(productFeeds);

			ENBSBaseAssetExt enbsExt = (ENBSBaseAssetExt)product.baseAsset.enbsExt;
			// A product id that matches neither the futures nor the options extension keeps mask
			// 0.
			int portMask = 0;
			if (product.productId.equals(enbsExt.futuresExt.productId)) {
				portMask = enbsExt.futuresExt.portMask;
			} else if (product.productId.equals(enbsExt.optionsExt.productId)) {
				portMask = enbsExt.optionsExt.portMask;
			}

			// The delta stream joins first and Stuff.zzz(500) runs before the snapshot stream
			// connects, so incrementals are already arriving when snapshots start.
			productFeeds.connectToDeltaStream(templatesProvider, marketsManager, listeners, portMask);
			Stuff.zzz(500);
			productFeeds.connectToSnapshotStream(templatesProvider, marketsManager, listeners, portMask);
		}

		// Only the manager factory starts its delta multi-feed, and only after every product has
		// both streams connected.
		if (ENBSFeedFactory.factory instanceof ENBSManagerFeedFactory) {
			ENBSManagerFeedFactory factory = (ENBSManagerFeedFactory)ENBSFeedFactory.factory;
			factory.changer.startDeltaStreamsMultiFeed();
		}
	}

}
