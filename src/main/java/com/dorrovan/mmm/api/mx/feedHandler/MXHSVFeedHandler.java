/*
 * Runs the MXHSV market-data feed. It picks matching feed and parser factories from the configured
 * feed source, binds both to itself, and passes retransmit and snapshot lifecycle events on to its
 * feeds. The first fixedDataFeeds node is used as the retransmit feed: it collects futures fixed
 * data, serves message-recovery requests and is logged out before the base disconnect. Live feeds
 * report sequence numbers and message times through setLastParsedMessage and setLastMessageTime,
 * which only move forward. A gap marks every tradable as having lost packets when a pre-bulk
 * writer exists.
 */
package com.dorrovan.mmm.api.mx.feedHandler;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.AbstractFeedHandler;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.FeedFactory;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.MarketFeeds;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.ProductFeeds;
import com.dorrovan.mmm.api.mx.feedHandler.feed.live.MXHSVLiveFeed;
import com.dorrovan.mmm.api.mx.feedHandler.feed.live.MXHSVLiveFeedFactory;
import com.dorrovan.mmm.api.mx.feedHandler.feed.live.MXHSVRetransmitFeed;
import com.dorrovan.mmm.api.mx.feedHandler.feed.player.MXHSVManagerFeedFactory;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.factories.MXHSVParserFactory;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.factories.MXHSVPlayerParserFactory;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVProperties;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetDecorator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class MXHSVFeedHandler extends AbstractFeedHandler<MXHSVFeedHandler> implements RetransmitFeedConnectionListener, 
																		RetransmitFeedListener, SnapshotTransmitListener{
	/**
	 * Called from the static block at the end of the class, so base assets are decorated once,
	 * when the class is first loaded.
	 */
	public static void initialize(){
		MXBaseAssetDecorator.decorate();
	}
	
	protected static final Logger log = Logger.getLogger(MXHSVFeedHandler.class);
	/**
	 * Highest sequence number accepted so far. It starts at 0, so a first message numbered 1
	 * counts as in order.
	 */
	protected int lastParsedMessage = 0;
	
	/**
	 * Newest message time accepted, or null until setLastMessageTime is first called.
	 */
	private DateTime lastMessageTime;

	/**
	 * Both factories are built by static helpers before super runs, and init is called only after
	 * the base constructor has finished. The parser-factory cast holds because createParserFactory
	 * always returns an MXHSVParserFactory.
	 */
	public MXHSVFeedHandler(TheOnlyTradingConnection tradingConnection, ModuleManager moduleManager, Iterable<TradableGroup> tradableGroups, LoginData loginData) {
		super(tradingConnection, moduleManager, tradableGroups, loginData, createFeedFactory(), createParserFactory());
		feedFactory.init(this);
		((MXHSVParserFactory)parserFactory).init(this);
	}
	
	/**
	 * A type counts as interesting only when the markets manager has a market of that kind for the
	 * base asset; every other type returns false.
	 */
	public boolean isInterested(BaseAsset baseAsset, TradableType type) {
		switch (type) {
		case future:{
			return null != getMarketsManager().getFutureMarket(baseAsset);
		}
		case option:{
			return null != getMarketsManager().getOptionsMarket(baseAsset);
		}
		case multiLeg: {
			return null != getMarketsManager().getMultiLegMarket(baseAsset);
		}
		default: {
			return false;
		}
		}
	}
	
	/**
	 * The Manager source selects the manager feed factory and any other source selects the live
	 * one; this must agree with the choice in createParserFactory.
	 */
	private static FeedFactory<MXHSVFeedHandler> createFeedFactory() {
		switch (MXHSVProperties.instance.getFeedSource()) {
		case Manager: return new MXHSVManagerFeedFactory();
		default: return new MXHSVLiveFeedFactory();
		}
	}
	
	/**
	 * Mirrors createFeedFactory: Manager pairs with the player parser factory and every other
	 * source with the live parser factory.
	 */
	private static MXHSVParserFactory createParserFactory() {
		switch (MXHSVProperties.instance.getFeedSource()) {
		case Manager: return new MXHSVPlayerParserFactory();
		default: return new MXHSVParserFactory();
		}
	}

	@Override
	protected MarketFeeds createMarketFeeds(ProductFeeds feeds) {
		return new MarketFeeds(this, feeds.productNum, feeds.snapshotA, feeds.deltaA, feeds.snapshotB, feeds.deltaB);
	}

	@Override
	public void retransmitFeedConnected() {
		// The first fixedDataFeeds node is expected to hold an MXHSVRetransmitFeed, otherwise the
		// cast throws.
		MXHSVRetransmitFeed feed = (MXHSVRetransmitFeed)fixedDataFeeds.next().value;
		feed.isConnected = true;
		log.info(feed.getName() + " connected...");
		// Requests fixed data only for the types in getInterestingTypes, which is futures alone.
		feed.collectFixedData(getInterestingTypes());
	}

	/**
	 * Builds a new set on each call, holding only future.
	 */
	private Set<TradableType> getInterestingTypes() {
		Set<TradableType> interestingTypes = new HashSet<>();
		interestingTypes.add(TradableType.future);
		return interestingTypes;
	}

	@Override
	public void retransmitFeedDisconnected() {
		MXHSVRetransmitFeed feed = (MXHSVRetransmitFeed)fixedDataFeeds.next().value;
		feed.closeChannel();
	}

	@Override
	public void resetTradable(Tradable t) {
		// Resets bid and ask while holding the lock on t.ext, so the reset cannot interleave with
		// other code that synchronizes on the same object.
		synchronized (t.ext) {
			t.initBidAsk();
		}
	}

	@Override
	protected Integer getProductNum(Tradable tradable) {
		// Every tradable maps to -1, whatever its contents.
		return -1;
	}

	@Override
	public FeedHandlerType getFeedHandlerType() {
		return FeedHandlerType.FeedHandlerTypeEnum.MXHSV;
	}

	@Override
	public DateTimeZone getDateTimeZone() {
		return DateTimeZone.forID("America/Montreal");
	}

	@Override
	protected void disconnectFixedDataFeeds() {
		//no need to do anything here, we handle it later in the disconnect()
	}

	@Override
	public void retransmitBegin() {
		// Walks the header list from its first node until it returns to the header, and forwards
		// only to feeds that implement RetransmitFeedListener.
		for (Node<Feed> node = fixedDataFeeds.next(); node.isNotHeader(); node = node.next()) {
			if (node.value instanceof RetransmitFeedListener) {
				((RetransmitFeedListener)node.value).retransmitBegin();
			}
		}
	}

	@Override
	public void retransmitEnd() {
		for (Node<Feed> node = fixedDataFeeds.next(); node.isNotHeader(); node = node.next()) {
			if (node.value instanceof RetransmitFeedListener) {
				((RetransmitFeedListener)node.value).retransmitEnd();
			}
		}
	}

	public void requestMessageRecovery(int from, int to) {
		// Recovery without an explicit line goes to the configured default line.
		requestMessageRecovery(MXHSVProperties.instance.getDefaultLine(), from, to);
	}
	
	public void requestMessageRecovery(String line, int from, int to) {
		// Unlike retransmitFeedConnected, this tolerates a null first value, and the request is
		// then dropped.
		MXHSVRetransmitFeed retransmitFeed = (MXHSVRetransmitFeed)fixedDataFeeds.next().value;
		if (retransmitFeed != null) {
			retransmitFeed.requestRetransmit(line, from, to);
		}
	}

	@Override
	public void snapshotTransmitBegin() {
		// Forwards to each market's snapshot feed, skipping nulls and feeds that do not implement
		// SnapshotTransmitListener.
		for (Node<MarketFeeds> node = marketFeeds.next(); node.isNotHeader(); node = node.next()) {
			Feed snapshotFeed = node.value.getSnapshotFeed();
			if (snapshotFeed != null && snapshotFeed instanceof SnapshotTransmitListener) {
				((SnapshotTransmitListener)snapshotFeed).snapshotTransmitBegin();
			}
		}
	}

	@Override
	public void snapshotTransmitEnd() {
		for (Node<MarketFeeds> node = marketFeeds.next(); node.isNotHeader(); node = node.next()) {
			Feed snapshotFeed = node.value.getSnapshotFeed();
			if (snapshotFeed != null && snapshotFeed instanceof SnapshotTransmitListener) {
				((SnapshotTransmitListener)snapshotFeed).snapshotTransmitEnd();
			}
		}
		// Reported only after every snapshot feed has been notified.
		PlatformUIUtils.reportInfoMsg("Snapshot received from server. App ready");
	}
	
	@Override
	public void disconnect() {
		try {
			// A failed logout from the retransmit feed is only reported to the UI, so
			// super.disconnect still runs.
			fixedDataFeeds.next().value.disconnect();
		}
		catch (Exception e) {
			PlatformUIUtils.reportErrorMsg("Could not log out from retransmit feed");
		}
		super.disconnect();
	}
	
	@Override
	public void fixDataCollected(Header<ProductFeeds> products) {
		// The base handling runs first, and the retransmit feed is told afterwards.
		super.fixDataCollected(products);
		// With no products to collect, the fixed data parser reports completion while connect() is
		// still building it, before fixedDataFeeds is assigned.
		Feed feed = fixedDataFeeds != null ? fixedDataFeeds.next().value : null;
		if (feed instanceof MXHSVRetransmitFeed) {
			((MXHSVRetransmitFeed)feed).fixDataCollected();
		}
	}

	/**
	 * Advances and returns true only for a strictly greater number; duplicates and older numbers
	 * return false. For example, with last 10 and seq 14 and a pre-bulk writer present, it warns
	 * of 3 missed messages (11 to 13), calls missedUpdates with 3 for each tradable and sets
	 * lostPackets. Without a writer the gap is skipped silently.
	 */
	public boolean setLastParsedMessage(int seqNumber, BarakTimestamp timestamp) {
		if( seqNumber > lastParsedMessage) {
			if (MarketDataDBPreBulkWriter.hasInstance() && lastParsedMessage + 1 < seqNumber) {
				log.warn("Missed " + (seqNumber-lastParsedMessage-1) + " messages, from " + (lastParsedMessage + 1) + " to " + (seqNumber-1));
				for(Tradable tradable: getMarketsManager().getAllTradablesFromMasterOfTradables()){
					MarketDataDBPreBulkWriter.getInstance().missedUpdates(tradable, seqNumber-lastParsedMessage-1, timestamp);
					((MXHSVTradableExt)tradable.ext).lostPackets = true;
				}
			}
			lastParsedMessage = seqNumber;
			return true;
		}
		return false;
	}

	public int getLastParsedMessage() {
		return lastParsedMessage;
	}

	public void recoverLostMessage(MXHSVMessage message) {
		if (!marketFeeds.isEmpty()) {
			// Recovered messages go to the cache of the delta feed of the first market feeds entry
			// only, and that feed must be an MXHSVLiveFeed.
			MXHSVLiveFeed deltaFeed = (MXHSVLiveFeed)marketFeeds.next().value.deltaFeed;
			if (deltaFeed != null) {
				deltaFeed.cacheMessage(message);
			}
		}
	}
	
	public long getExchangeTime() {
		// The time comes from the global MarketTimeManager, not from any message.
		return MarketTimeManager.instance.getMarketTime();
	}
	
	public long getLastMessageTime() {
		// Returns -1 when no message time has been recorded yet.
		return lastMessageTime != null ? lastMessageTime.getMillis() : -1L;
	}
	
	public boolean setLastMessageTime(DateTime time) {
		// Times equal to or earlier than the stored one are rejected with false.
		if (lastMessageTime == null || time.isAfter(lastMessageTime)) {
			lastMessageTime = time;
			return true;
		}
		return false;
	}
	
	/**
	 * Fixed at construction from the global K300 feed-source property, not from MXHSVProperties.
	 */
	protected boolean isTolerantParsing = GlobalProperties.getInstance().getK300FeedSource().isManager();
    public boolean isTolerantParsing() {
    	return isTolerantParsing;
    }

    static {
    	initialize();
    }
}
