/*
 * Applies messages from ICE multicast packets to the matching tradables' books, trade tickers,
 * statistics, trading status and settlement, and publishes the results through the given
 * listeners. The caller must call setPacket before handling that packet's messages, because it
 * builds the timestamp that every message in the packet shares and changes. Each message goes
 * through handleMessage, which dispatches on its type and records any tradable whose book changed.
 * packetDone then sends those changes through QuotesManager, unless a message bundle is still
 * open. Trades may be merged into one pending ticker, which is sent when a different message
 * arrives or a bundle closes.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TickerMarker;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.ice.feedhandler.feed.ICEMarketFeeds;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageTypes;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICEMessageUtil.ICEDenominatorType;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.ICETradingStatus;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEAddModifyOrderMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICECancelledTradeMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEDeleteOrderMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEFullOrderMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEIntervalPriceLimitMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketSnapshotMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketStateChangeMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMarketStatisticsMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMessageBundleMarker;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEMulticastMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEOpenInterestMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEOpenPriceMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEPreOpenPriceIndicatorMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICEPriceLevelMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICESettlementPriceMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICESystemTextMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.Multicast.ICETradeMessage;
import com.dorrovan.mmm.api.ice.feedhandler.parsers.packets.ICEPacket;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICETradableExt.ICELastTrade;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.TickerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

public abstract class ICEAbstractMarketParser extends AbstractParser {
	protected Logger log = Logger.getLogger(ICEAbstractMarketParser.class);
	
	// use BTS for interest as ticker
	private static final boolean BTSForInterest = GlobalProperties.getInstance().isBTSForInterest();
	
	/**
	 * Number of layers passed to QuotesManager when dispatching a changed tradable; layersForIC is
	 * the matching count for implied quotes.
	 */
	private static final int layersForTC = GlobalProperties.getInstance().getICELayersForTradableChanged();
	
	private static final int layersForIC = GlobalProperties.getInstance().getICELayersForImpliedChanged();
	
	/**
	 * Selects the ticker time: when true, the packet timestamp's millis; otherwise the trade
	 * message's transactDateTime.
	 */
	private static final boolean isManager = K300FeedSource.Manager.equals(GlobalProperties.getInstance().getK300FeedSource());
	
	/**
	 * When true, each accepted trade also removes the matched order from the full-depth order
	 * book.
	 */
	private static final boolean fullDepth = ICEProperties.instance.isFullDepth();
	
	/**
	 * Aggregated ticker amount at or above which the pending ticker is sent at once and logged as
	 * large.
	 */
	private static final int tickerAmountForSuspension = GlobalProperties.getInstance().getTMMTickerAmountForSuspension();
	
	/**
	 * Public and mutable. When true, volume is built up from trades in the non-BTS trade path, and
	 * market statistics volume is ignored; when false, statistics set the volume.
	 */
	public static boolean ignoreFeedVolume = false;
	
	protected ICEMarketFeeds feeds;
	
	protected final MarketsManager marketsManager;
	
	private FeedHandlerListeners listeners;	
	
	protected boolean tolerantParsing;
	
	protected ICEPacket packet;
	
	protected Feed feed;
	
	/**
	 * Trade ticker still collecting consecutive matching trades; null when nothing is pending.
	 * sendLastTicker must only run while it is non-null.
	 */
	private Ticker lastTickerNotSent = null;
	
	/**
	 * True between a bundle start marker and the next bundle marker; while true, packetDone keeps
	 * collecting changes instead of flushing them.
	 */
	private boolean messageBundle = false;

	/**
	 * Tradables changed since the last flush, each added at most once by handleMessage.
	 */
	private ArrayList<Tradable> changedTradables = new ArrayList<Tradable>();
	
	/**
	 * Timestamp rebuilt for every packet and shared by all of that packet's messages; handlers
	 * change its matching and gateway times in place.
	 */
	private BarakTimestamp timestamp;

	public ICEAbstractMarketParser(ICEMarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners, boolean tolerantParsing) {
		super();
		this.feeds = feeds;
		this.marketsManager = marketsManager;
		this.listeners = listeners;
		this.tolerantParsing = tolerantParsing;
	}
	
	@Override
	public void setPacket(Object packet, String ipAndPort) {
		this.packet = (ICEPacket)packet;
		// Built from the header sequence number and sendTime multiplied by 1,000,000, so a
		// sendTime of 5 gives 5,000,000.
		timestamp = BarakTimestamp.now(
				this.packet.header.sequenceNum,
				null, 
				null,
				null,
				this.packet.header.sendTime * 1000000l);
	}
	
	@Override
	public void packetDone() {
		// Inside an open bundle the changes carry over to the packet that closes the bundle, so
		// listeners see the bundle as a single update.
		if (!messageBundle) {
			flushChanges();
		}
	}
	
	private void flushChanges() {
		if (changedTradables.isEmpty()) {
			return;
		}
		
		// Dispatches each recorded tradable once, using the timestamp of the current packet, then
		// empties the list for the next packet.
		for (int i=0; i<changedTradables.size(); i++)
			QuotesManager.dispatchEventsAndReflectChanges(this.listeners, changedTradables.get(i), timestamp, layersForTC, layersForIC);
		
		changedTradables.clear();
	}
	
	@Override
	public void registerFeed(Feed feed) {
		this.feed = feed;
	}

	protected void handleMessage(Object messageObj) {
		BidAskChange change = BidAskChange.none;
		ICEMulticastMessage message = (ICEMulticastMessage) messageObj;
		
		ICEMessageTypes msgType = ICEMessageTypes.getByType(message.messageType);	
		
		if (ICEMessageTypes.MessageBundleMarker.equals(msgType)) {
			// A marker of 'S' opens a bundle; any other value closes it.
			messageBundle = ((ICEMessageBundleMarker)message).startOrEnd == 'S';
			
			// We close a message bundle. Now is the time to send any last ticker
			// that is hanging...
			if (!messageBundle && (null != lastTickerNotSent)) {
				sendLastTicker(timestamp);
			}			
			
		} else {
			// Tradables are looked up by market id as a string. For an unknown market the message
			// is skipped, and change stays none, so nothing is recorded.
			Tradable tradable = marketsManager.getTradable(String.valueOf(message.marketId));
			
			if (tradable != null) {
				ICETradableExt ext = (ICETradableExt) tradable.ext;
				
				// Drops duplicate or old messages for this tradable. While lastMsgReceived is -1
				// it is never updated, so every message passes this check.
				if ((long) message.sequenceNum <= ext.lastMsgReceived) {					
					return;
				}
				
				if (ext.lastMsgReceived != -1)
					ext.lastMsgReceived = message.sequenceNum;	
				
				// A pending ticker is only extended by consecutive trades, so any other message
				// for a known tradable publishes it first.
				if (msgType != ICEMessageTypes.Trade && (null != lastTickerNotSent))
					sendLastTicker(timestamp);
				
				switch (msgType) {
				case MarketSnapshot:
					change = parseMarketSnapshot((ICEMarketSnapshotMessage) message, tradable);
					break;
				case AddPriceLevel:
				case ChangePriceLevel:
				case DeletePriceLevel:
				case SnapshotPriceLevel:
					change = parsePriceLevel((ICEPriceLevelMessage) message, tradable);
					break;
				case MarketStateChange:
					parseTradableStatus((ICEMarketStateChangeMessage) message, tradable);
					break;
				case Trade:
					ICETradeMessage tradeMessage = (ICETradeMessage)message;					
					change = parseTradeMessage(tradeMessage, tradable, timestamp);
					break;
				case CancelledTrade:
					parseCancelledTradeMessage((ICECancelledTradeMessage)message, tradable);
					break;
				case SettlementPrice:
					parseSettlement((ICESettlementPriceMessage) message, tradable);
					break;
				case MarketStatistics:
					parseMarketStatisticsMessage((ICEMarketStatisticsMessage) message, tradable);
					break;
				case OpenPrice:
					parseOpenPrice((ICEOpenPriceMessage)message, tradable, timestamp);
					change = BidAskChange.both;
					break;
				case PreOpenPriceIndicator:
					parsePreOpenPriceIndicator((ICEPreOpenPriceIndicatorMessage)message, tradable, timestamp);
					change = BidAskChange.both;
					break;
				case OpenInterest:
					ICEOpenInterestMessage icemsg = (ICEOpenInterestMessage)message;
					PlatformUIUtils.reportInfoMsg(icemsg.getMessage());
					break;
				case SystemTextMessage:
					PlatformUIUtils.reportInfoMsg(((ICESystemTextMessage)message).getMessage());
					break;
				case IntervalPriceLimitNotification:
					PlatformUIUtils.reportInfoMsg(((ICEIntervalPriceLimitMessage)message).getMessage(tradable));
					break;
					
				// orders
				case SnapshotOrderMessage:
				case AddModifyOrder:					
					ICEFullOrderMessage fodMessage = (ICEFullOrderMessage)message;
					// Gateway time is the order entry time scaled by 1,000,000 plus the sequence
					// within that millisecond. For example, entry time 5 and sequence 3 give
					// 5,000,003.
					timestamp.setGwRequestTime(fodMessage.orderEntryDateTime * 1000000l + fodMessage.sequenceWithinMillis);
					
					change = parseAddModifyFullOrderBook(tradable, fodMessage);
					break;
				case DeleteOrder:
					change = QuotesManager.deleteOrder(tradable, ((ICEDeleteOrderMessage)message).orderId);
					break;					
				}
			}

			// Only a parser can return null here, and only after a tradable was found, so tradable
			// is non-null in this branch. Without tolerant parsing, the whole product is refreshed
			// from a snapshot.
			if (change == null) {
				log.error(message);
				
				PlatformUIUtils.reportErrorMsg("Call a programmer: Request Snapshot for " + tradable.getNameForDisplay() + ". Bad Update nr " + timestamp.exchangeTimestamp.getSequence() + " / " + message.sequenceNum);
				
				if (!tolerantParsing) {
					feeds.refreshFromSnapshot(feeds.productNum);
				}
			} else if (!change.isNone()) {
				// contains keeps the list free of duplicates, so a tradable updated by several
				// messages is dispatched once per flush.
				if (!changedTradables.contains(tradable))
					changedTradables.add(tradable);
			}
		}
	}

	private void parseOpenPrice(ICEOpenPriceMessage message, Tradable tradable, BarakTimestamp timestamp) {
		// The open price is published as an indicative trade of amount 1, with the matching time
		// taken from the message. The pre-open indicator below does the same but leaves the
		// matching time unchanged.
		float openPrice = ICEMessageUtil.convertICEPriceFromFeed(message.openPrice, tradable, ICEDenominatorType.Deal);
		timestamp.setMatchingTime(message.dateTime * 1000000l);
		
		QuotesManager.handleTrade(listeners.tickerChange, tradable, openPrice, 1, message.sequenceNum, timestamp, null, TickerMarker.Indicative);
	}

	private void parsePreOpenPriceIndicator(ICEPreOpenPriceIndicatorMessage message, Tradable tradable, BarakTimestamp timestamp) {
		float preOpenPrice = ICEMessageUtil.convertICEPriceFromFeed(message.preOpenPrice, tradable, ICEDenominatorType.Deal);
		 
		QuotesManager.handleTrade(listeners.tickerChange, tradable, preOpenPrice, 1, message.sequenceNum, timestamp, null, TickerMarker.Indicative);
	}
	
	/*
	 * Main Trade handling
	 */
	private BidAskChange parseTradeMessage(ICETradeMessage message, Tradable tradable, BarakTimestamp timestamp) {
		// Only these trades are processed: those not flagged as implied-spread-open and not
		// system-priced legs, whose off-market type is blank or the 0x35 byte, and that are either
		// unadjusted or adjusted right after a bust.
		ICETradableExt ext = (ICETradableExt)tradable.ext;
		
		if ((message.isImpliedSpreadMarketOpen != 'Y') &&
				(message.isSystemPricedLeg != 'Y') &&
				(message.offMarketTradeType[0] == ' ' || message.offMarketTradeType[0] == 0x35) &&
				(message.isAdjustedTrade == 'N' || (message.isAdjustedTrade == 'Y' && ext.isLastTradeBusted))) {
			
			float price = ICEMessageUtil.convertICEPriceFromFeed(message.price, tradable, ICEDenominatorType.Deal);
			
			int tradeId = (int)message.tradeId;
			int amount = message.quantity;
			
			// Aggressor '1' is buy, any other non-blank value is sell, and blank leaves the side
			// unknown (null).
			BuySell aggSide = message.aggressorSide != ' ' ? 
							  (message.aggressorSide == '1' ? BuySell.buy : BuySell.sell) : 
							  null;
						   
			// Transient trade - save to list of trades
			ext.savedTrades.add(new ICETradableExt.ICELastTrade(tradeId, amount, price));
			// Each accepted trade is kept so that a later cancel of the most recent trade can roll
			// back the last deal values. Clearing the busted flag means only one adjusted trade is
			// accepted per bust.
			ext.isLastTradeBusted = false;
			
			// Aggregate into the pending ticker if it matches, otherwise send it
			if (null != lastTickerNotSent) {
				// Merges the trade only when the tradable, price, time and aggressor side all
				// match. For example, a pending 5 at 100.0 plus a matching 3 at 100.0 becomes 8; a
				// different price sends the pending ticker instead.
				if ((lastTickerNotSent.getTradable() == tradable) &&
					(lastTickerNotSent.getPrice() == price) &&
					(lastTickerNotSent.getTimeInMillis() == (isManager ? timestamp.millis : message.transactDateTime)) &&
					(lastTickerNotSent.aggSide == aggSide))
				{
					lastTickerNotSent.setAmount(lastTickerNotSent.getAmount() + amount);
				} else {
					sendLastTicker(timestamp);
				}
			}
			
			if (BTSForInterest) {
				// Also reached just after a mismatch was sent above, so the current trade starts a
				// fresh pending ticker.
				if (null == lastTickerNotSent) {					
					// Set a new ticker object that will be used to aggregate
					lastTickerNotSent = new Ticker(tradeId, tradable, price, amount, isManager ? timestamp.millis : message.transactDateTime);
					
					float lastDealPrice = tradable.getLastDealPrice();
					 
					// The direction compares with the tradable's last deal price, which
					// sendLastTicker sets from each sent ticker. For example, a last price of 99.5
					// and a trade at 100.0 give Up.
					lastTickerNotSent.type = (price > lastDealPrice) ?
											 TickerType.Up :
											   (price < lastDealPrice) ?
											   TickerType.Down :
											   TickerType.Unchanged;					
					
					lastTickerNotSent.marker = TickerMarker.Outright;
					lastTickerNotSent.aggSide = aggSide;					
				} else {	
					// send ticker if the aggregated amount got too large
					if (lastTickerNotSent.getAmount() >= tickerAmountForSuspension) {
						sendLastTicker(timestamp);
					}
				}
			} else {
				// A blank off-market type is shown as an outright trade; the other accepted type
				// is shown as off-screen.
				TickerMarker marker = 
						message.offMarketTradeType[0] == ' ' ? 
								TickerMarker.Outright : 
								TickerMarker.OffScreen;
				
				timestamp.setMatchingTime(message.transactDateTime * 1000000l);
				
				if (ignoreFeedVolume) {
					tradable.setVolume(tradable.getVolume() + amount);
				}
				
				QuotesManager.handleTrade(listeners.tickerChange, tradable, price, amount, tradeId, timestamp, aggSide, marker);
			}
			
			if (fullDepth) {				
				// With no aggressor side the order is deleted by trade id alone; otherwise the
				// trade id, price and amount are deleted from the opposite side. The returned
				// change decides whether the tradable is marked changed.
				return 
					aggSide == null ?
					QuotesManager.deleteOrder(tradable, tradeId) :
					QuotesManager.getWrapper(aggSide.getOpposite()).updateOrders(				
						tradable, UpdateAction.Delete, tradeId, price, amount
					);
			}
		}
		
		return BidAskChange.none;
	}
	
	/*
	 * Handle cancelled trades
	 */
	private void parseCancelledTradeMessage(ICECancelledTradeMessage message, Tradable tradable) {
		// A cancel takes effect only when its id matches the most recently saved trade. Cancels
		// for older trades are ignored.
		int tradeId = (int)message.tradeId;
		ICETradableExt ext = (ICETradableExt)tradable.ext;
		
		if (!ext.savedTrades.isEmpty()) {
			// The last traded saved is one that we can remove/bust			
			ICELastTrade lastTrade = ext.savedTrades.get(ext.savedTrades.size() - 1);
			
			if (lastTrade.tradeId == tradeId) {
				// Remove the last trade
				ext.savedTrades.remove(ext.savedTrades.size() - 1);					
				// Lets the next adjusted trade message pass the filter in parseTradeMessage.
				ext.isLastTradeBusted = true;
				
				// Last deal values roll back to the previous saved trade when there is one;
				// otherwise they keep the busted trade's values.
				if (!ext.savedTrades.isEmpty()) {				
					ICELastTrade prevLastTrade = ext.savedTrades.get(ext.savedTrades.size() - 1);
					
					tradable.setLastDealPrice(prevLastTrade.lastTradePrice);
					tradable.setLastDealVolume(prevLastTrade.lastTradeAmount);
				}
				
				// Also take the busted trade out of the traded volume
				tradable.setVolume(tradable.getVolume() - lastTrade.lastTradeAmount);
				
				PlatformUIUtils.reportInfoMsg("ICE - Trade busted for tradable: " + tradable.getName() + ", price: " + message.price + ", amount: " + message.quantity);
				log.info("ICE - Trade busted for tradable: " + tradable.getName() + ", price: " + message.price + ", amount: " + message.quantity);
				
				// TODO: Display trade removal on AllTrades
			}
		}
	}
	
	/*
	 * Main update for normal Quotes
	 */
	private BidAskChange parsePriceLevel(ICEPriceLevelMessage message, Tradable tradable) {
		float price = ICEMessageUtil.convertICEPriceFromFeed(message.price, tradable, ICEDenominatorType.Order);
		
		// Feed positions count from 1. The top level, position 1, also drives the implied quotes,
		// and the real book gets position minus 1.
		int layer = (int)message.priceLevelPosition;
		
		// Add and snapshot price-level messages both map to New.
		ICEUpdateType action = 
			message.messageType == ICEMessageTypes.ChangePriceLevel.getId() ?
					ICEUpdateType.Change :  
				message.messageType == ICEMessageTypes.DeletePriceLevel.getId() ? 
					ICEUpdateType.Delete : 
					ICEUpdateType.New;
		
		BuySell side =
			message.side != ' ' ?
				(message.side == '1' ? BuySell.buy : BuySell.sell) : 
				null;
		
		QuotesManager manager = QuotesManager.getWrapper(side);
		
		// update implied
		BidAskChange impliedChange = 
			tradable.isImpliedPartOfBook() && layer == 1 && (message.impliedQuantity > 0 || !tradable.getImpliedQuotes(side).getFullBook().isEmpty()) ?
				manager.updateImpliedQuotes(
					qmd, 
					tradable, 
					message.impliedQuantity == 0 ? UpdateAction.Delete : UpdateAction.Overlay,
					0, 
					message.impliedQuantity == 0 ? null : price, 
					message.impliedQuantity,					
					(int)message.impliedOrderCount
				) : 
				BidAskChange.none;
		
		// update real
		BidAskChange change = manager.updateQuotes(
				qmd, 
				tradable, 
				action.updateAction,				
				layer - 1,
				action.updateAction.isDelete() ? null : price,
				message.quantity,
				(int)message.orderCount				
			);
		
		// A null from either update becomes null, which makes handleMessage report a bad update.
		// Otherwise the real change wins, and the implied change is used only when the real change
		// is none.
		return (impliedChange != null)&&(change != null) ? (change.isNone() ? impliedChange : change) : null;
	}	

	/*
	 * Add new snapshot.
	 */
	private BidAskChange parseMarketSnapshot(ICEMarketSnapshotMessage message, Tradable tradable) {
		tradable.setHighDailyPrice(ICEMessageUtil.convertICEPriceFromFeed(message.high, tradable, ICEDenominatorType.Deal));
		tradable.setLowDailyPrice(ICEMessageUtil.convertICEPriceFromFeed(message.low, tradable, ICEDenominatorType.Deal));		
		tradable.setVolume(message.volume);
		
		ICETradingStatus tradingStatus = ICETradingStatus.valueOf(message.tradingStatus);
		
		// The phase and status are updated quietly here; unlike parseTradableStatus, no trading
		// phase listener is called.
		if ( !tradable.getTradingPhase().equals(tradingStatus.phase) || 
			 !tradable.getTradingStatus().equals(tradingStatus.status)) {
			tradable.setTradingPhase(tradingStatus.phase);
			tradable.setTradingStatus(tradingStatus.status);
		}
				
		// last and settlement
		tradable.setLastDealPrice(ICEMessageUtil.convertICEPriceFromFeed(message.lastTradePrice, tradable, ICEDenominatorType.Deal));
		tradable.setLastDealVolume(message.lastTradeQuantity);
		
		// Only an official settlement is applied. It also becomes the base price, and it fills in
		// the last deal price when that is still 0.
		if (message.isSettlePriceOfficial == 'Y') {			
			float settlement = ICEMessageUtil.convertICEPriceFromFeed(message.settlementPrice, tradable, ICEDenominatorType.Settlement);
			
			tradable.setLastSettlement(settlement);			
			tradable.setLastSettlementDate(new DateMidnight(message.settlePriceDateTime));
			tradable.setBasePrice(settlement);
			
			if (tradable.getLastDealPrice() == 0) {
				tradable.setLastDealPrice(settlement);
			}
			
			listeners.settlementChange.settlementChanged(tradable);
			
			// Update settlement market for input to model
			if (tradable.isFuture()) {
				Future future = (Future)tradable;
				
				BaseAsset baseAsset = future.getBaseAsset();
				
				// if the future is used as a model input - set the settlement market for model use
				if (Future.useFutureAsSynthetic(baseAsset)) {
					// The settlement market model is updated only for the future whose month index
					// matches the one chosen for the base asset. The model is created on first
					// use.
					int futureForMarketInd = Future.getFutureForMarket(baseAsset);
					
					if (future.getMonthSettings().getIndex() == futureForMarketInd) {
						SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance().getSettlementMarketModel(baseAsset);
						
						// init market model if not already existing
						if (settlementMarketModel == null) {
							settlementMarketModel = new SettlementMarketModel(baseAsset);
							
							SettlementProperties.getInstance().setSettlementMarketModel(baseAsset, settlementMarketModel);							
						}
						
						// set the settlement
						settlementMarketModel.setSettlementMarket(settlement);
					}
				}
			}
		}
		
		// clear book
		return QuotesManager.clearBook(tradable);		
	}
	
	private void parseMarketStatisticsMessage(ICEMarketStatisticsMessage message, Tradable tradable) {
		tradable.setHighDailyPrice(ICEMessageUtil.convertICEPriceFromFeed(message.high, tradable, ICEDenominatorType.Deal));
		tradable.setLowDailyPrice(ICEMessageUtil.convertICEPriceFromFeed(message.low, tradable, ICEDenominatorType.Deal));
		
		if (!ignoreFeedVolume) {
			tradable.setVolume(message.volume);
		}
	}
	
	/*
	 * Tradable status change
	 */
	protected void parseTradableStatus(ICEMarketStateChangeMessage message, Tradable tradable) {
		ICETradingStatus tradingStatus = ICETradingStatus.valueOf(message.tradingStatus);
		
		// The listener is called only when the phase or the status actually differs, so repeated
		// states cause no event.
		if ( !tradable.getTradingPhase().equals(tradingStatus.phase) || 
			 !tradable.getTradingStatus().equals(tradingStatus.status)) {
			tradable.setTradingPhase(tradingStatus.phase);
			tradable.setTradingStatus(tradingStatus.status);
			
			listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
		}
	}
	
	/*
	 * Handle settlement message
	 */
	protected void parseSettlement(ICESettlementPriceMessage message, Tradable tradable) {		
		// Non-official settlements are ignored. Unlike the snapshot path, this path leaves the
		// base price and the last deal price unchanged.
		if (message.isOfficial == 'Y') {
			float settlement = ICEMessageUtil.convertICEPriceFromFeed(message.settlementPrice, tradable, ICEDenominatorType.Settlement);
			
			tradable.setLastSettlement(settlement);
			
			DateMidnight settlementDate = new DateMidnight(message.valuationDateTime);
					
			tradable.setLastSettlementDate(settlementDate);
			
			PlatformUIUtils.reportInfoMsg("New settlement for tradable " + tradable.getName() + ": " + settlement + ", date: " + settlementDate);
			
			listeners.settlementChange.settlementChanged(tradable);
		}
	}
	
	private void sendLastTicker(BarakTimestamp timestamp) {		
		// Timing covers only the listener call, and is logged only for tickers at or above the
		// suspension amount; nanoseconds divided by 1,000,000 and truncated give whole
		// milliseconds.
		long beforeSendTime = System.nanoTime();
		
		// piggybacks LDP
		lastTickerNotSent.getTradable().setLastDealPrice(lastTickerNotSent.getPrice());					
		
		lastTickerNotSent.getTradable().setLastDealVolume(lastTickerNotSent.getAmount());
		
		listeners.tickerChange.tickerChanged(lastTickerNotSent, timestamp);
		
		if (lastTickerNotSent.getAmount() >= tickerAmountForSuspension) {
			long afterSendTime = System.nanoTime();
			long sendTimeMillis = (long) ((afterSendTime - beforeSendTime) / 1000000.0);
			
			log.error(
					"Large ticker identified on feed" + 
					", amount=" + lastTickerNotSent.getAmount() + 
					", sendTimeMillis=" + sendTimeMillis + 
					", tradable=" + lastTickerNotSent.getTradable().getNameForDisplay());
		}
		
		// Clearing the ticker lets the next trade start a new aggregate, and ensures it is not
		// sent twice.
		lastTickerNotSent = null;
	}

	/*
	 * Full depth
	 */
	private BidAskChange parseAddModifyFullOrderBook(Tradable tradable, ICEFullOrderMessage message) {
		// RFQ orders are skipped, and so are orders with a blank implied flag.
		if (message.isRFQ != 'Y' && 
			message.isImplied != ' ') {
			// Side '1' is buy, '2' is sell, and any other value passes a null side to getWrapper.
			BuySell buySell = message.side == '1' ? BuySell.buy : message.side == '2' ? BuySell.sell : null;
			float price = ICEMessageUtil.convertICEPriceFromFeed(message.price, tradable, ICEDenominatorType.Order);
			int quantity = message.quantity;
			// Only an add/modify message flagged as a modify counts as an update; snapshot orders
			// are always new. For an update, the order id is also passed as the id to replace.
			boolean isUpdate = message instanceof ICEAddModifyOrderMessage && ((ICEAddModifyOrderMessage)message).isModifyOrder;
			
			// An implied flag of 'N' updates the real order book; any other non-blank value
			// updates the implied order book.
			return message.isImplied == 'N' ? 
				QuotesManager.getWrapper(buySell).updateOrders(tradable, isUpdate ? UpdateAction.Change : UpdateAction.New, message.orderId, isUpdate ? Long.valueOf(message.orderId) : (Long)null, price, quantity)
				: QuotesManager.getWrapper(buySell).updateImpliedOrders(tradable, isUpdate ? UpdateAction.Change : UpdateAction.New, message.orderId, isUpdate ? Long.valueOf(message.orderId) : (Long)null, price, quantity);				
		}
		
		return BidAskChange.none;
	}
	
}
