/*
 * Decodes exchange FAST market-data messages and applies them to tradables held by the markets
 * manager: book levels, implied levels, trades, volume, trading phase and status, daily high/low
 * and settlements. A caller sets the packet with setPacket, feeds each of its messages through
 * handleMessage, then calls packetDone, which sends listener events once per changed tradable with
 * the packet's timestamp. Per-tradable sequence numbers kept in the tradable's LiffeTradableExt
 * detect gaps, duplicates and reordering. While a snapshot refresh is pending, delta messages are
 * buffered, and they are replayed once the snapshot for that tradable arrives.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TickerMarker;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.liffe.feedhandler.feed.LiffeMarketFeeds;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeContractType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeMarketUpdateType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeMessageType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeSecurityIDSource;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeSettlementType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeTradingSessionType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.enums.LiffeValueAddParamType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacket;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTimeUtils;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTradableExt;
import com.dorrovan.mmm.api.liffe.feedhandler.util.MessageAndPacketSeqNum;
import com.dorrovan.mmm.api.liffe.feedhandler.util.baseassets.LiffeBaseAssetsDecorator;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public abstract class LiffeAbstractMarketParser extends AbstractParser {

	private static final Logger log = Logger.getLogger(LiffeAbstractMarketParser.class);

	/**
	 * Book depths passed to QuotesManager when events are dispatched for a tradable's direct and
	 * implied book changes; read once when the class loads.
	 */
	private static final int layersForTC = GlobalProperties.getInstance().getLiffeLayersForTradableChanged();
	private static final int layersForIC = GlobalProperties.getInstance().getLiffeLayersForImpliedChanged();

	/**
	 * Price value in an update that means "clear this level"; it becomes a null price, which the
	 * implied cases turn into UpdateAction.Clear.
	 */
	private static final long LIFFE_CLEAR_BOOK = 999999999;

	/**
	 * instead of using the feed volume received in the trades , trades will be added so you will get a volume that is
	 * agrregated from time you are connected
	 */
	public static boolean ignoreFeedVolume = false;

	protected LiffeMarketFeeds feeds;
	protected final MarketsManager marketsManager;
	private FeedHandlerListeners listeners;
	private FeedType feedType;
	/**
	 * When true, sequence problems are only logged as warnings and no snapshot refresh is
	 * requested; when false they are reported to the user, and a gap also triggers a refresh.
	 */
	private boolean tolerantParsing;

	protected LiffePacket packet;
	protected Feed feed;

	/**
	 * Base time in milliseconds, set once at construction; each packet's header sendTime is added
	 * to it to get an absolute sending time.
	 */
	private long lastSundayTime;

	public LiffeAbstractMarketParser(LiffeMarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners, FeedType type,
	    boolean tolerantParsing) {
		this.feeds = feeds;
		this.marketsManager = marketsManager;
		this.listeners = listeners;
		this.feedType = type;
		this.tolerantParsing = tolerantParsing;

		this.lastSundayTime = LiffeTimeUtils.convertToMillis(0);
	}

	/**
	 * Timestamp of the packet being parsed, replaced on every setPacket and shared by all updates
	 * and the dispatch in packetDone.
	 */
	BarakTimestamp timestamp = null;
	/**
	 * Tradables touched by the current packet, each listed once, so listeners get one batch of
	 * events per tradable per packet rather than one per update.
	 */
	private ArrayList<Tradable> changedTradables = new ArrayList<Tradable>();

	/**
	 * Must be called before the packet's messages are handled, since parseMarketData and
	 * updateTradableField read this.packet and this.timestamp.
	 */
	public void setPacket(Object packet, String ipAndPort) {
		this.packet = (LiffePacket) packet;

		// packetSendTime comes in ms. Convert to ns
		long sendingTime = (this.lastSundayTime + this.packet.header.sendTime) * 1000000;

		// Example: base 1,000 ms plus sendTime 500 ms gives 1,500 ms, so sendingTime is
		// 1,500,000,000 ns.
		this.timestamp = BarakTimestamp.now(Integer.valueOf(this.packet.header.sequenceNum), null, null, null, sendingTime);
	}

	/**
	 * Flushes the batch built while parsing the packet; the list is cleared afterwards so the next
	 * packet starts empty.
	 */
	public void packetDone() {
		if (this.changedTradables.isEmpty())
			return;

		for (int i = 0; i < this.changedTradables.size(); i++)
			QuotesManager.dispatchEventsAndReflectChanges(this.listeners, this.changedTradables.get(i), this.timestamp, layersForTC, layersForIC);

		this.changedTradables.clear();
	}

	public void registerFeed(Feed feed) {
		this.feed = feed;
	}

	/**
	 * Routes by FAST template name; templates not listed here are silently dropped.
	 */
	protected void handleMessage(Object messageObj) {
		Message message = (Message) messageObj;

		String msgTemplateName = message.getTemplate().getName();
		if (LiffeMessageType.ProductAvailbility.name().equals(msgTemplateName)) {
			parseBaseAssetAvailability(message);
		} else if (LiffeMessageType.MarketStatus.name().equals(msgTemplateName)) {
			parseTradableStatus(message);
		} else if (LiffeMessageType.MarketUpdate.name().equals(msgTemplateName)) {
			parseMarketData(message, false);
		} else if (LiffeMessageType.SettlementPrices.name().equals(msgTemplateName)) {
			parseSettlement(message);
		} else if (LiffeMessageType.ValueAddParams.name().equals(msgTemplateName)) {
			parseHighLow(message);
		}
	}

	/**
	 * fromSnapshotSync is true only for buffered delta messages replayed after a snapshot refresh;
	 * those skip buffering and never request another refresh. Symbols with no known tradable are
	 * ignored.
	 */
	protected void parseMarketData(Message message, boolean fromSnapshotSync) {
		String symbol = LiffeParseUtils.getSymbol(message);
		Tradable tradable = this.marketsManager.getTradable(symbol);

		boolean afterRefreshFromSnapshot = false;

		if (tradable != null) {
			int sequenceNumber = message.getInt("SeriesSequenceNumber");

			// Non-delta feed messages take the first branch; delta messages and replays go through
			// sequence checking below.
			if (!this.feedType.equals(FeedType.Delta) && (!fromSnapshotSync)) {
				// message sent via snapshot feed which needs to be synched with the delta feed
				if (this.feedType.equals(FeedType.Snapshot)) {
					// Snapshot path. Without a pending refresh only the first snapshot message is
					// taken, while lastMsgReceived is still -1; with a pending refresh the book is
					// rebuilt from this message.
					LiffeTradableExt ext = (LiffeTradableExt) tradable.ext;

					// delta messages were already stored... we now know which message from delta is the one we should
					// use
					if (ext.snapshotSent) {
						PlatformEnvironment.getInstance().dispatchInformationMessage("Received snapshot after refresh for tradable " + tradable.getId());
						LiffeAbstractMarketParser.log.info("Received snapshot after refresh for tradable " + tradable.getId() + ", seq="
						    + sequenceNumber + ", packetSeq=" + this.packet.header.sequenceNum);
						// Resetting to -1 turns off the gap check, so the next replayed delta
						// message is accepted whatever its number.
						ext.lastMsgReceived = -1; // the first message from snapshot will be accepted

						// clear the old book as we have a new one
						tradable.getBids().auxFullBook.clear();
						tradable.getAsks().auxFullBook.clear();

						afterRefreshFromSnapshot = true;
					} else {
						if (ext.lastMsgReceived > -1)
							return; // ignore all but the first message
					}
				}
			} else {
				LiffeTradableExt ext = (LiffeTradableExt) tradable.ext;

				// we store the message in case we'll eventually need to apply it
				if (ext.snapshotSent && (!fromSnapshotSync)) {
					// snapshotSent is checked again under the lock because the replay below clears
					// it while holding the same lock.
					synchronized (ext.deltaMessages) {
						if (ext.snapshotSent)
							ext.deltaMessages.add(new MessageAndPacketSeqNum(message, this.packet.header.sequenceNum));
					}
				}

				// check seq number (for delta messages coming on regular operation or during refresh)
				if (-1 != ext.lastMsgReceived && ext.lastMsgReceived + 1 < sequenceNumber) {
					String msg = "Liffe Tradable " + tradable.getDisplayString() + " missed " + (sequenceNumber - ext.lastMsgReceived - 1)
					    + " updates, be careful! " + (ext.lastMsgReceived + 1) + " - " + (sequenceNumber - 1);
					if (!this.tolerantParsing) {
						PlatformUIUtils.reportErrorMsg(msg);
					} else {
						LiffeAbstractMarketParser.log.warn(msg);
					}

					// A replay never requests a refresh, because a refresh is already finishing.
					if (!this.tolerantParsing && !fromSnapshotSync) {
						this.feeds.refreshFromSnapshotForTradable(tradable);
					}
				}

				// Older or repeated numbers are dropped without touching the book, so applying an
				// update twice cannot double-count it.
				if (ext.lastMsgReceived > sequenceNumber) {
					String msg = "Liffe Tradable " + tradable.getDisplayString() + " received updates in shuffled order (last: " + ext.lastMsgReceived
					    + ", now: " + sequenceNumber + "), be careful!";
					if (!this.tolerantParsing) {
						PlatformUIUtils.reportErrorMsg(msg);
					} else {
						LiffeAbstractMarketParser.log.warn(msg);
					}

					return;
				} else if (ext.lastMsgReceived == sequenceNumber) {
					String msg = "Liffe Tradable " + tradable.getDisplayString() + " received same update twice " + sequenceNumber + ", be careful!";
					if (!this.tolerantParsing) {
						PlatformUIUtils.reportErrorMsg(msg);
					} else {
						LiffeAbstractMarketParser.log.warn(msg);
					}

					return;
				}

				if (sequenceNumber > ext.lastMsgReceived) // in case lastMsgReceived was refreshed_from_snapshot
					ext.lastMsgReceived = sequenceNumber;
			}

			// Each sub-message carries one level or trade update; the tradable is queued for
			// dispatch only if at least one update succeeded.
			for (GroupValue update : message.getSequence("UpdateSubMsg").getValues()) {
				int updateType = update.getInt("UpdateType");
				LiffeMarketUpdateType marketUpdateType = LiffeMarketUpdateType.valueOf(updateType);
				if (null == marketUpdateType) {
					LiffeAbstractMarketParser.log.error("Error handling market update " + updateType + " for symbol " + tradable.getStringID());
				} else {
					int liffePrice = update.getInt("Price");

					Float price = (liffePrice == LIFFE_CLEAR_BOOK) ? null : Float.valueOf(LiffeParseUtils.getPrice(tradable, liffePrice));
					int amount = update.getInt("Volume");

					// A null result means QuotesManager rejected the book change; non-book update
					// types return BidAskChange.none, so they never reach this error.
					if (updateTradableField(tradable, marketUpdateType, price, amount, 0, sequenceNumber, this.timestamp) == null) {
						LiffeAbstractMarketParser.log.error(message);
						PlatformUIUtils.reportErrorMsg("Call a programmer: Request Snapshot for " + tradable.getNameForDisplay() + ". Bad " + marketUpdateType
						    + " Update nr " + sequenceNumber + ": " + amount + " @ " + price);
					} else {
						if (!this.changedTradables.contains(tradable))
							this.changedTradables.add(tradable);
					}
				}
			}

			// The snapshot has been applied; buffered delta messages from packets after the
			// snapshot's last packet sequence number are applied on top of it.
			if (afterRefreshFromSnapshot) {
				// apply delta messages we stored during the process
				LiffeTradableExt ext = (LiffeTradableExt) tradable.ext;

				// The lock is held for the whole replay. The recursive calls pass
				// fromSnapshotSync=true, so they never add to the list being iterated.
				synchronized (ext.deltaMessages) {
					for (MessageAndPacketSeqNum messageAndPacketSeqNum : ext.deltaMessages) {
						// we should apply only messages with seqNum newer than snapshot seqNum
						if (messageAndPacketSeqNum.packetSeqNum > this.feeds.snapshotLastSeqNum) {
							// Replayed messages go through the delta branch and advance
							// lastMsgReceived from the snapshot state.
							parseMarketData(messageAndPacketSeqNum.message, true);
						}
					}

					ext.deltaMessages.clear();
					ext.snapshotSent = false;
					LiffeAbstractMarketParser.log.info("Refresh from snapshot done");
				}
			}

		}
	}

	/**
	 * Queue of strategy-leg conventional trades waiting to be matched against a later outright
	 * trade of the same tradable.
	 */
	private Header<Ticker> lastImpliedTrades = new Header<Ticker>();

	/**
	 * Best bid and ask seen just before the latest book update, used to infer a trade's aggressor
	 * side; valid only for previousBestTradable.
	 */
	private Float previousBestBid;
	private Float previousBestAsk;
	private Tradable previousBestTradable;

	/**
	 * Drops the cached bests when updates move to another tradable, so one tradable's prices never
	 * decide another's aggressor.
	 */
	private void keepPreviousBestFor(Tradable tradable) {
		if (tradable != this.previousBestTradable) {
			this.previousBestBid = null;
			this.previousBestAsk = null;
			this.previousBestTradable = tradable;
		}
	}

	/**
	 * Returns the book change for bid, ask and implied updates, BidAskChange.none for every other
	 * type, or null when QuotesManager rejects the change. qmd is inherited.
	 */
	protected BidAskChange updateTradableField(Tradable tradable, LiffeMarketUpdateType type, Float price, int amount, int orders, int seqNum,
	    BarakTimestamp timestamp) {

		BidAskChange change = BidAskChange.none;

		switch (type) {
		case best_bid:
		case best_ask:
			break;
		case bid:
			// The best including implied prices is captured before the book changes, so a trade
			// that follows sees the pre-trade best.
			keepPreviousBestFor(tradable);
			this.previousBestBid = tradable.getBidWithImplied();
			// A positive amount assimilates the level; zero or less deletes it.
			change = QuotesManager.bidWrapper.updateQuotes(this.qmd, tradable, amount > 0 ? UpdateAction.Assimilate : UpdateAction.Delete, null, price,
			    amount, orders, null);
			break;

		case ask:
			keepPreviousBestFor(tradable);
			this.previousBestAsk = tradable.getAskWithImplied();
			change = QuotesManager.askWrapper.updateQuotes(this.qmd, tradable, amount > 0 ? UpdateAction.Assimilate : UpdateAction.Delete, null, price,
			    amount, orders, null);
			break;
		case implied_bid: {
			keepPreviousBestFor(tradable);
			this.previousBestBid = tradable.getBidWithImplied();
			// A null price comes from the clear-book sentinel and clears the implied level; any
			// other price overlays it.
			UpdateAction action = (price == null) ? UpdateAction.Clear : UpdateAction.Overlay;
			change = QuotesManager.bidWrapper.updateImpliedQuotes(this.qmd, tradable, action, Integer.valueOf(0), price, amount, orders);
			break;
		}
		case implied_ask: {
			keepPreviousBestFor(tradable);
			this.previousBestAsk = tradable.getAskWithImplied();
			UpdateAction action = (price == null) ? UpdateAction.Clear : UpdateAction.Overlay;
			change = QuotesManager.askWrapper.updateImpliedQuotes(this.qmd, tradable, action, Integer.valueOf(0), price, amount, orders);
			break;
		}
		case volume:
			// When ignoreFeedVolume is set, volume is instead accumulated from trades below.
			if (!LiffeAbstractMarketParser.ignoreFeedVolume) {
				tradable.setVolume(amount);
			}
			break;
		case trade:
			if (amount > 0) {
				TickerMarker marker = TickerMarker.Outright;
				// Only a waiting strategy-leg trade of this tradable can match this trade.
				Node<Ticker> legTrade = this.lastImpliedTrades.next();
				while (legTrade.isNotHeader() && legTrade.value.getTradable() != tradable) {
					legTrade = legTrade.next();
				}
				if (legTrade.isNotHeader()) {
					// The trade is marked Implied only when the leg trade has the same price and
					// no more quantity than this trade.
					if (legTrade.value.getPrice() == price) {
						if (legTrade.value.getAmount() <= amount) {
							marker = TickerMarker.Implied;
						}
					}
				}

				if (LiffeAbstractMarketParser.ignoreFeedVolume) {
					tradable.setVolume(tradable.getVolume() + amount);
				}
				keepPreviousBestFor(tradable);
				BuySell aggSide = null;
				// Example: previous best ask 101.5 and trade at 101.5 gives buy; previous best bid
				// 101.0 and trade at 100.5 gives sell; a price between them leaves the side null.
				if (this.previousBestAsk != null && price >= this.previousBestAsk) {
					aggSide = BuySell.buy;
				} else if (this.previousBestBid != null && price <= this.previousBestBid) {
					aggSide = BuySell.sell;
				}
				QuotesManager.handleTrade(this.listeners.tickerChange, tradable, price, amount, Integer.valueOf(seqNum), timestamp, aggSide, marker);

				// Each outright trade uses up at most one waiting strategy-leg trade of its
				// tradable, whether or not the two matched.
				if (legTrade.isNotHeader()) {
					legTrade.remove();
				}
			}
			break;
		// Indicative opening prices are sent as tickers with no aggressor side and only when the
		// amount is positive.
		case indicative_open_price:
			if (amount > 0) {
				QuotesManager.handleTrade(this.listeners.tickerChange, tradable, price, amount, Integer.valueOf(seqNum), timestamp, null,
				    TickerMarker.Indicative);
			}
			break;

		case strategy_leg_conventional_trade: {
			// Only queued here; it is reported through the next outright trade of this tradable.
			this.lastImpliedTrades.addLast(new Ticker(seqNum, tradable, price, amount, timestamp.millis));
			break;
		}

		// These trade kinds and quote requests are only shown to the user; they change neither the
		// book nor the volume.
		case block_trade:
		case basis_trade:
		case prof_trade:
		case guaranteed_cross_trade:
		case against_actual_trade:
		case asset_allocation_trade:
		case external_match_trade:
		case exchange_for_swap_trade:
		case exchange_for_physical_trade:
		case strategy_leg_block_trade:
		case strategy_leg_basis_trade:
		case strategy_leg_guaranteed_cross_trade:
		case strategy_leg_against_actual_trade:
		case strategy_leg_asset_allocation_trade:
		case strategy_leg_external_match_trade:
		case strategy_leg_exchange_for_swap_trade:
		case strategy_leg_exchange_for_physical_trade:
		case bclear_trade:
		case request_for_quote:
			PlatformUIUtils.reportInfoMsg("Received " + type + " for tradable " + tradable.getName() + " price: " + price + " amount: " + amount
			    + " seqNum: " + seqNum);
			break;

		default:
			LiffeAbstractMarketParser.log.error("Ignoring market update " + type + " for symbol " + tradable.getStringID());
			break;
		}

		return change;
	}

	/**
	 * AMR-sourced statuses change one tradable; Product-sourced ones change every future and
	 * multi-leg of a base asset. A null or other source is ignored.
	 */
	protected void parseTradableStatus(Message message) {
		String symbol = LiffeParseUtils.getSymbol(message);
		LiffeSecurityIDSource symbolSource = LiffeSecurityIDSource.getSource(message.getInt("SecurityIDSource"));

		if (symbolSource != null) {
			switch (symbolSource) {
			case AMR: {
				handleTradableStatusChange(message, symbol);
				break;
			}
			case Product: {
				handleProductStatusChange(message, symbol);
				break;
			}
			}
		}
	}

	private void handleTradableStatusChange(Message message, String symbol) {
		Tradable tradable = this.marketsManager.getTradable(symbol);

		if (tradable != null) {
			handleTradableStatusChange(message, symbol, tradable);
		}
	}

	private void handleTradableStatusChange(Message message, String symbol, Tradable tradable) {
		LiffeTradingSessionType sessionType = selectSessionType(message, symbol);
		handleTradableStatusChange(tradable, sessionType);

	}

	/**
	 * Null phase or status fields in the session type leave the current value as it is; the
	 * listener fires only if either value actually changed.
	 */
	private void handleTradableStatusChange(Tradable tradable, LiffeTradingSessionType sessionType) {
		TradingPhase oldPhase = tradable.getTradingPhase();
		final TradingStatus oldStatus = tradable.getTradingStatus();
		if (sessionType != null) {
			if (null != sessionType.phase) {
				tradable.setTradingPhase(sessionType.phase);
			}

			if (null != sessionType.status) {
				tradable.setTradingStatus(sessionType.status);
			}
		}

		if (!tradable.getTradingPhase().equals(oldPhase) || !tradable.getTradingStatus().equals(oldStatus))
			this.listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
	}

	/**
	 * Of all MarketStatus sub-messages, the last one whose mode maps to a session type with a
	 * non-null phase wins. Example: modes mapping to (no phase, phase P) select P. Unknown modes
	 * are logged and skipped.
	 */
	private LiffeTradingSessionType selectSessionType(Message message, String symbol) {
		SequenceValue tradingSessionId = message.getSequence("MarketStatusSubMsg");
		LiffeTradingSessionType sessionType = null;
		if (tradingSessionId != null && tradingSessionId.getLength() > 0) {
			try {
				for (GroupValue tradingSession : tradingSessionId.getValues()) {
					int marketMode = tradingSession.getInt("MarketMode");
					LiffeTradingSessionType currentSessionType = LiffeTradingSessionType.valueOf(marketMode);
					if (currentSessionType != null) {
						LiffeAbstractMarketParser.log.info("Received MarketMode " + currentSessionType.name() + " for symbol " + symbol);

						if (currentSessionType.phase != null)
							sessionType = currentSessionType;
					} else {
						LiffeAbstractMarketParser.log.warn("Received unknown MarketMode=" + marketMode + " for symbol " + symbol);
					}
				}

			} catch (Exception e) {
				LiffeAbstractMarketParser.log.error("Error handling tradingSessionId=" + tradingSessionId + " for symbol " + symbol, e);
			}

		}

		if (sessionType != null) {
			LiffeAbstractMarketParser.log.info("**Selected To Use TradingPhase " + sessionType.phase.name() + " for symbol " + symbol);
		}

		return sessionType;
	}

	/**
	 * The second character of the symbol gives the contract type and the rest from the third
	 * character on is the base-asset key; statuses for contract types other than Future are
	 * ignored.
	 */
	private void handleProductStatusChange(Message message, String symbol) {
		LiffeContractType contractType = LiffeContractType.getContractType(symbol.charAt(1));
		if (contractType == LiffeContractType.Future) {
			BaseAsset baseAsset = LiffeBaseAssetsDecorator.symbolToBaseAssetMap.get(symbol.substring(2));
			if (baseAsset != null) {
				FutureMarket futureMarket = this.marketsManager.getFutureMarket(baseAsset);
				if (futureMarket != null) {
					// One session type is chosen once and applied to every future, then to every
					// multi-leg of the same base asset.
					LiffeTradingSessionType sessionType = selectSessionType(message, symbol);
					for (Future future : futureMarket.getFutures())
						handleTradableStatusChange(future, sessionType);

					MultiLegMarket multiLegMarket = this.marketsManager.getMultiLegMarket(baseAsset);
					if (multiLegMarket != null) {
						for (MultiLeg multiLeg : multiLegMarket.getMultiLegs())
							handleTradableStatusChange(multiLeg, sessionType);

					}
				}
			}
		}
	}

	/**
	 * Only daily high and low are stored; prices are converted per tradable by
	 * LiffeParseUtils.getPrice.
	 */
	protected void parseHighLow(Message message) {
		String symbol = LiffeParseUtils.getSymbol(message);
		Tradable tradable = this.marketsManager.getTradable(symbol);
		if (tradable != null) {
			SequenceValue params = message.getSequence("ValueAddParamsSubMsg");
			for (GroupValue param : params.getValues()) {
				LiffeValueAddParamType type = LiffeValueAddParamType.valueOf(param.getInt("UpdateType"));
				float price = LiffeParseUtils.getPrice(tradable, param.getInt("Price"));
				switch (type) {
				case daily_high:
					tradable.setHighDailyPrice(price);
					break;
				case daily_low:
					tradable.setLowDailyPrice(price);
					break;
				default:
					if (LiffeAbstractMarketParser.log.isDebugEnabled())
						LiffeAbstractMarketParser.log.debug("Received value added param " + type + " for symbol " + symbol + ", ignoring");
				}
			}
		}
	}

	/**
	 * One update type covers every sub-message; only official daily settlements are applied, and
	 * other known types are reported and skipped.
	 */
	protected void parseSettlement(Message message) {
		int updateType = message.getInt("UpdateType");
		LiffeSettlementType type = LiffeSettlementType.valueOf(updateType);
		if (null != type) {
			SequenceValue settlements = message.getSequence("SettlementPricesSubMsg");
			for (GroupValue settlement : settlements.getValues()) {
				String symbol = LiffeParseUtils.getSymbol(settlement, false);
				Tradable tradable = this.marketsManager.getTradable(symbol);
				if (tradable != null) {
					float price = LiffeParseUtils.getPrice(tradable, settlement.getInt("Price"));
					switch (type) {
					case official_daily:
						handleNewSettlement(tradable, price, type.name());
						break;
					default:
						PlatformUIUtils
						    .reportInfoMsg("Received settlement " + type + " for tradable " + tradable.getName() + " price " + price + ", ignoring");
						break;

					}
				} else {
					if (LiffeAbstractMarketParser.log.isDebugEnabled())
						LiffeAbstractMarketParser.log.debug("Received settlement type " + type + " for unknown tradable " + symbol + ", ignoring");
				}

			}
		} else {
			PlatformUIUtils.reportErrorMsg("Received unknown settlement code " + updateType + ", ignoring");
		}
	}

	/**
	 * Always records the settlement. Base price is filled only if it is still 0, and last deal
	 * price only in that same case and if it is also 0. Example: base 0, deal 0, settlement 98.5
	 * sets all three to 98.5; with base 97 only the settlement changes.
	 */
	public static void handleNewSettlement(Tradable tradable, float entryPrice, String type) {
		PlatformUIUtils.reportInfoMsg("New settlement " + type + " price for tradable " + tradable.getName() + ": " + entryPrice);

		tradable.setLastSettlement(entryPrice);

		if (tradable.getBasePrice() == 0) {
			tradable.setBasePrice(entryPrice);

			if (tradable.getLastDealPrice() == 0) {
				tradable.setLastDealPrice(entryPrice);
			}
		}
	}

	/**
	 * Intentionally empty hook reached from handleMessage for availability messages; subclasses
	 * may override it.
	 */
	protected void parseBaseAssetAvailability(Message message) {
		// override in implementations
	}

}
