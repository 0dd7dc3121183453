/*
 * Gives subclasses shared handling for ITCH market data. setPacket records each packet and warns
 * about gaps in sequence numbers, and handleMessage dispatches each decoded message by its type
 * code. Order add, replace and delete messages update the bid or ask quotes through QuotesManager,
 * while executions and trades add volume, publish ticks and dispatch book changes. Book state and
 * settlement prices update the tradable and notify listeners, and other events are only logged.
 * Messages for books with no known tradable are skipped. Subclasses implement parse and call
 * handleMessage, sharing the markets manager, feeds and listener set held here.
 */
package com.dorrovan.mmm.api.itch.parsers;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TickerMarker;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.itch.ITCHMessageTypes;
import com.dorrovan.mmm.api.itch.ITCHMessageUtil;
import com.dorrovan.mmm.api.itch.ITCHTradingStatus;
import com.dorrovan.mmm.api.itch.feed.ITCHMarketFeeds;
import com.dorrovan.mmm.api.itch.messages.ITCHBrokenTradeMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOpenInterestMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderBookStateMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHOrderExecutedWithPriceMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHPriceMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHSystemEventMessage;
import com.dorrovan.mmm.api.itch.messages.ITCHTradeMessage;
import com.dorrovan.mmm.api.itch.packets.ITCHPacket;
import com.dorrovan.mmm.api.itch.util.ITCHTradableExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import org.apache.log4j.Logger;

public abstract class ITCHAbstractMarketParser extends AbstractParser {

    /**
     * The logger is named after this base class, not the running subclass.
     */
    protected Logger log = Logger.getLogger(ITCHAbstractMarketParser.class);

    protected ITCHMarketFeeds feeds;

    protected final MarketsManager marketsManager;
    private final FeedHandlerListeners listeners;

    protected FeedType feedType;

    protected boolean tolerantParsing;

    /**
     * The latest packet passed to setPacket.
     */
    protected ITCHPacket packet;
    protected Feed feed;

    public ITCHAbstractMarketParser(ITCHMarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners, FeedType type, boolean tolerantParsing) {
        this.feeds = feeds;
        this.marketsManager = marketsManager;
        this.listeners = listeners;
        this.feedType = type;
        this.tolerantParsing = tolerantParsing;
    }


    /**
     * The highest sequence number covered by the previous packet. Zero means none has been
     * received yet, so the first packet never warns.
     */
    private long lastReceivedPacket = 0;

    @Override
    public void setPacket(Object p, String ipAndPort) {
        if (lastReceivedPacket != 0) {
            // With a last value of 105 and a new seqNum of 110, missed = 110 - 105 - 1 = 4, which
            // covers packets 106 to 109. A repeated or older packet gives zero or less and is not
            // reported.
            long missedPackets = ((ITCHPacket) p).header.seqNum - lastReceivedPacket - 1;
            if (missedPackets > 0) {
                log.warn("Missed " + missedPackets + " packets between " + (lastReceivedPacket + 1) +
                        " and " + (((ITCHPacket) p).header.seqNum - 1) +
                        " at " + DateUtils.getTimeDate(MarketTimeManager.instance.getMarketTime(), DateUtils.fullTimeFormat));
            }
        }
        this.packet = (ITCHPacket) p;
        // A packet covers msgCount consecutive sequence numbers from its header, so seqNum 100
        // with 6 messages ends at 105. A msgCount of zero sets the mark one below seqNum.
        lastReceivedPacket = this.packet.header.seqNum + this.packet.header.msgCount - 1;
    }

    public void registerFeed(Feed feed) {
        // Keeps any feed, while the Glimpse snapshot parser overrides this to keep only its own
        // feed types.
        this.feed = feed;
    }


    protected void handleMessage(ITCHMessage message, BarakTimestamp timestamp) {

        // A type code with no enum value gives null, and switching on null throws
        // NullPointerException. Enum values with no case below are ignored.
        ITCHMessageTypes msgType = ITCHMessageTypes.getByType(message.msgType);

        switch (msgType) {

            case AddOrder:
            case AddOrderMPID:
            case OrderReplace:
            case OrderDelete:
                // skip books without a known tradable
                Tradable tradable = marketsManager.getTradable(String.valueOf(((ITCHOrderBookMessage) message).orderBookId));
                if (tradable != null) {
                    parseOrderMessage((ITCHOrderBookMessage) message, tradable, timestamp);
                }
                break;
            case OrderExecuted:
            case OrderExecutedWithPrice:
            // Executions and trades share one path, and handleTrade tells them apart by message
            // class.
            case Trade:
                // skip books without a known tradable
                tradable = marketsManager.getTradable(String.valueOf(((ITCHOrderBookMessage) message).orderBookId));
                if (tradable != null) {
                    handleTrade((ITCHOrderBookMessage) message, tradable, timestamp);
                }
                break;
            case OrderBookState:
                ITCHOrderBookStateMessage orderBookStateMessage = (ITCHOrderBookStateMessage) message;

                tradable = marketsManager.getTradable(String.valueOf(orderBookStateMessage.orderBookId));
                if (tradable != null) {
                    // The state name is converted from chars here and trimmed in
                    // parseTradingStatus before lookup.
                    String state = ITCHMessageUtil.charToString(orderBookStateMessage.stateName);
                    parseTradingStatus(tradable, state);
                }
                break;
            case PriceMessage:
                ITCHPriceMessage priceMessage = (ITCHPriceMessage) message;
                tradable = marketsManager.getTradable(String.valueOf(priceMessage.orderBookId));

                if (tradable != null ) {
                    ITCHTradableExt ext = (ITCHTradableExt) tradable.ext;
                    // The raw price is divided by the tradable's price denominator.
                    float price = priceMessage.price / ext.priceDenominator;

                    // Only price type 'F' touches settlement, and every type is logged below.
                    if ( priceMessage.priceType == 'F'  ) {
                        tradable.setLastSettlement(price);
                        // A base price of zero means none is set yet. In that case the first
                        // settlement also becomes the base price, and the last deal price if no
                        // deal has printed. Later settlements change only the last settlement.
                        if(tradable.getBasePrice() == 0) {   // initial settlement price
                            tradable.setBasePrice(price);
                            if (tradable.getLastDealPrice() == 0)
                                tradable.setLastDealPrice(price);

                            // the monthly future used as synthetic also sets the market settlement
                            if ( tradable.isFuture()) {
                                Future future = (Future)tradable;
                                if ( Future.useFutureAsSynthetic(future.getBaseAsset())) {
                                    BaseAsset baseAsset = future.getBaseAsset();
                                    int futureForMarketInd = Future.getFutureForMarket(baseAsset);
                                    // Only the month whose index matches the market's chosen
                                    // future sets the market settlement. A missing model for the
                                    // base asset is created and stored first.
                                    if (future.getMonthSettings().getIndex() == futureForMarketInd) {
                                        SettlementProperties settlementProperties = SettlementProperties.getInstance();
                                        SettlementMarketModel settlementMarketModel = settlementProperties.getSettlementMarketModel(baseAsset);
                                        if (settlementMarketModel == null) {
                                            settlementMarketModel = new SettlementMarketModel(baseAsset);
                                            SettlementProperties.getInstance().setSettlementMarketModel(baseAsset, settlementMarketModel);
                                        }
                                        settlementMarketModel.setSettlementMarket(price);
                                    }
                                }
                            }
                        }
                        // Listeners are notified on every 'F' price, not only the first.
                        listeners.settlementChange.settlementChanged(tradable);
                    }
                    log.info("Tradable " + tradable.getName() + " got price type " + priceMessage.priceType + " with price " + price);   }
                break;
            case SystemEvent:
                ITCHSystemEventMessage eventMessage = (ITCHSystemEventMessage) message;

                log.info("System event: " + eventMessage.eventCode);
                break;
            case EquilibriumPriceUpdate:
                log.debug("EquilibriumPriceUpdate: " + message);
                break;
            case OpenInterest:
                ITCHOpenInterestMessage openInterestMessage = (ITCHOpenInterestMessage) message;
                tradable = marketsManager.getTradable(String.valueOf(openInterestMessage.orderBookId));
                if ( tradable != null) {
                      // Open interest is only logged, and the tradable is left unchanged.
                      log.info("Tradable " + tradable.getName() + " got open interest " + openInterestMessage.openInterest);
                }
                break;
            case BrokenTrade:
                ITCHBrokenTradeMessage brokenTradeMessage = (ITCHBrokenTradeMessage) message;
                log.info("Broken trade " + brokenTradeMessage.matchId);
                break;
        }
    }

    /**
     * Turns an add, replace or delete into a quote change. Side 'B' or 'S' picks the bid or ask
     * wrapper, and a non-zero orderAttributes sends non-delete updates to the implied orders. A
     * null change is logged and reported to the user with the exchange sequence number, and a
     * change that is not none is dispatched with the feeds' layer depths.
     */
    protected void parseOrderMessage(ITCHOrderBookMessage message, Tradable tradable, BarakTimestamp timestamp) {
        BuySell side = message.side == 'B' ? BuySell.buy : message.side == 'S' ? BuySell.sell : null;
        ITCHTradableExt ext = (ITCHTradableExt) tradable.ext;
        // Every type except OrderDelete, adds and replaces included, becomes a Change.
        UpdateAction action = ((ITCHMessageTypes.OrderDelete.getId() == message.msgType) ?
                UpdateAction.Delete : UpdateAction.Change);
        // Deletes remove the order by id alone, while changes pass the scaled price and the
        // quantity cast to int.
        BidAskChange change = action.isDelete() ? QuotesManager.getWrapper(side).removeOrder(tradable, message.orderId)
                : (message.orderAttributes == 0 ?
                QuotesManager.getWrapper(side).updateOrders(tradable, action, message.orderId,
                        message.price / ext.priceDenominator, (int) message.quantity)
                : QuotesManager.getWrapper(side).updateImpliedOrders(tradable, action, message.orderId,
                message.price / ext.priceDenominator, (int) message.quantity));
        if (change == null) {
            log.error(message);
            PlatformUIUtils.reportErrorMsg("Call a programmer: Request Snapshot for "
                    + tradable.getNameForDisplay() + ". Bad Update nr "
                    + timestamp.exchangeTimestamp.getSequence());
            if (!tolerantParsing) {}
        } else if (!change.isNone()) {
            QuotesManager.dispatchEventsAndReflectChanges(listeners, tradable,
                    timestamp, feeds.getLayersForTC(),
                    feeds.getLayersForIC());
        }
    }


    /**
     * Applies an execution or trade. Volume always grows by the quantity, a tick is published only
     * when a price is known, and book changes are dispatched in every case.
     */
    private void handleTrade(ITCHOrderBookMessage message, Tradable tradable, BarakTimestamp timestamp) {
        BuySell buySell = message.side == 'B' ? BuySell.buy : message.side == 'S' ? BuySell.sell : null;
        // Trade messages supply quantity, and executions supply executedQuantity.
        int quantity = message instanceof ITCHTradeMessage ? (int)message.quantity : (int)message.executedQuantity;
        Float price = null;
        TickerMarker marker = TickerMarker.Outright;

        // For an execution, the wrapper fills the resting order by id and returns its price. For
        // OrderExecutedWithPrice that price is then replaced by the message's trade price.
        if (!(message instanceof ITCHTradeMessage))
            price = QuotesManager.getWrapper(buySell).handleTradeOrder(tradable, message.orderId,
                    quantity);
        if (message instanceof ITCHOrderExecutedWithPriceMessage || message instanceof ITCHTradeMessage) {
            ITCHTradableExt ext = (ITCHTradableExt) tradable.ext;
            price = message.tradePrice / ext.priceDenominator;
            // Trades and executions with a price are marked Implied, while a plain OrderExecuted
            // stays Outright.
            marker = TickerMarker.Implied;
        }

        tradable.setVolume(tradable.getVolume() + quantity);
        // If the wrapper returns no price, volume still changes but no tick is sent.
        if (price != null)
            QuotesManager.handleTrade(listeners.tickerChange, tradable, price, quantity,
                    (int)message.matchId , timestamp, buySell == null?null: buySell.getOpposite(), marker);

        QuotesManager.dispatchEventsAndReflectChanges(listeners, tradable, timestamp,
                feeds.getLayersForTC(), feeds.getLayersForIC());

    }


    /**
     * Maps the trimmed state name to a status. A known state sets phase and status and notifies
     * listeners, and an unknown state is only logged.
     */
    protected void parseTradingStatus(Tradable tradable, String state) {
        ITCHTradingStatus status = ITCHTradingStatus.getStatusByCode(state.trim());
        if (status != null) {
            tradable.setTradingPhase(status.phase);
            tradable.setTradingStatus(status.status);
            listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
            log.info("Tradable " + tradable.getName() + " book state changed to " + state);
        } else {
            log.info("Tradable " + tradable.getName() + " book state changed to " + state + " but was not handled");
        }
    }

}
