/*
 * Decodes incremental FAST market-data messages for a set of market segments, applies order-book,
 * trade and trading-phase updates to the matching tradables, and notifies listeners of the
 * changes. parse is the entry point. It records timing fields from packet headers, drops messages
 * for other segments, and checks per-segment sequence numbers once the snapshot is processed. It
 * then routes each message to the book-delta, mass-state or single-state handler. Book entries for
 * a tradable whose snapshot has not arrived are buffered and replayed on its first delta after the
 * snapshot. Failed updates trigger a refresh from snapshot unless tolerant parsing is on.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TickerMarker;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.feed.EMDIMarketFeeds;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageFields;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDIMessageTemplate;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.EMDITradableExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDIEntryType;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDISecurityTradingStatus;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDITradeCondition;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.enums.EMDIUpdateAction;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.DeltaParser;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.Feed;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManagerData;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.mail.MailSender;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;

public class EMDIDeltaParser extends AbstractParser implements DeltaParser {
    private Logger log = org.apache.log4j.Logger.getLogger(EMDIDeltaParser.class);
    private EMDIMarketFeeds feeds;
    private final MarketsManager marketsManager;
    private final FeedHandlerListeners listeners;
    /**
     * When true, a sequence gap or a rejected book update is only reported and parsing continues.
     * When false, either case calls feeds.refreshFromSnapshot for all tradables.
     */
    private final boolean tolerantParsing;

    /**
     * Market segment IDs accepted by parse, taken from the keys of the constructor's products map.
     */
    private final Set<Integer> products;
    /**
     * Keyed by the id string that EMDIParsersUtil.extractTradable returns; entries whose id is not
     * in this map are skipped by every handler.
     */
    private final Map<String, Tradable> tradables;
    /**
     * Last accepted MsgSeqNum per segment. A missing entry means nothing has been recorded since
     * start or since the last refreshFromSnapshotOccurred, so the next message for that segment is
     * neither a gap nor a duplicate.
     */
    private Map<Integer, Integer> lastMsgReceivedPerProduct = new HashMap<>();
    /**
     * Book entries that arrived before the tradable's snapshot, each paired with its message
     * sequence number and kept in arrival order; an entry is removed and replayed once
     * snapshotReceived becomes true.
     */
    private Map<String, List<Pair<Integer, GroupValue>>> bufferedForInit = new HashMap<>();
    /**
     * Depth values handed to every dispatchEventsAndReflectChanges call; both are read once when
     * the class loads.
     */
    private static final int layersForTC = GlobalProperties.getInstance().getEMDILayersForTradableChanged();
    private static final int layersForIC = GlobalProperties.getInstance().getEMDILayersForImpliedChanged();
    /**
     * Shared QuotesManagerData passed to every quote update this parser makes.
     */
    protected QuotesManagerData qmd = new QuotesManagerData();

    /**
     * Empty in server mode, which turns off fast-market mails because both state handlers check
     * isEmpty before scheduling one; otherwise it is a comma-separated list that is split when a
     * mail is sent.
     */
    private static final String fastMarketMailRecipients = GlobalProperties.getInstance().getAppMode().isServer() ? "" : GlobalProperties.getInstance().getFastMarketMailRecipients();

    /**
     * The keys of products become the accepted segment set, and the whole map goes to
     * EMDIParsersUtil to resolve tradables and, when updateDepths is set, to update their market
     * depth.
     */
    public EMDIDeltaParser (EMDIMarketFeeds feeds, MarketsManager marketsManager, Map<Integer, Integer> products,
                            FeedHandlerListeners listeners, boolean tolerantParsing, boolean updateDepths) {
        this.feeds = feeds;
        this.marketsManager = marketsManager;
        this.listeners = listeners;
        this.tolerantParsing = tolerantParsing;
        this.products = products.keySet();
        this.tradables = EMDIParsersUtil.getTradables(marketsManager, products);
        if (updateDepths) {
            EMDIParsersUtil.updateTradablesMarketDepth(tradables.values(), products);
        }
    }

    @Override
    public void registerFeed (Feed feed) {

    }

    /**
     * Only packet-header messages change state here. SendingTime is read as a big-endian long
     * because that is ByteBuffer's default order; parse does the same and also reads the
     * performance indicator.
     */
    @Override
    public void setPacket(Object packet, String ipAndPort) {
        Message message = (Message) packet;
        String msgTemplateName = message.getTemplate().getName();
        if (EMDIMessageTemplate.EMDPacketHeader.name().equals(msgTemplateName)) {
            byte[] nanosSince1970 = message.getBytes(EMDIMessageFields.SendingTime.name());
            packetSendingTime = ByteBuffer.wrap(nanosSince1970).getLong();
        }
    }

    /**
     * Set from the most recent packet header and used as the sending time of every book update
     * until the next header arrives.
     */
    private long packetSendingTime;
    /**
     * Big-endian int from the last packet header, subtracted from the sending time to give each
     * book entry its matching queue time.
     */
    private int performanceIndicator;

    @Override
    public void parse(Object msgObj) {
        Message message = (Message) msgObj;
        String msgTemplateName = message.getTemplate().getName();
        if (EMDIMessageTemplate.Beacon.name().equals(msgTemplateName) ||
                EMDIMessageTemplate.EMDPacketHeader.name().equals(msgTemplateName) ||
                EMDIMessageTemplate.TimeStampHeader.name().equals(msgTemplateName)) {
            // Beacon, header and timestamp messages carry no segment data, so they return here;
            // only the packet header updates the two timing fields first.
            if (EMDIMessageTemplate.EMDPacketHeader.name().equals(msgTemplateName)) {
                byte[] nanosSince1970 = message.getBytes(EMDIMessageFields.SendingTime.name());
                packetSendingTime = ByteBuffer.wrap(nanosSince1970).getLong();

                byte[] perfIndicator = message.getBytes(EMDIMessageFields.PerformanceIndicator.name());
                performanceIndicator = ByteBuffer.wrap(perfIndicator).getInt();
            }
            return;
        }

        int productNum;
        // ComplexInstrumentUpdate carries its segment inside MarketSegmentGrp, and only the first
        // group entry is read.
        if (EMDIMessageTemplate.ComplexInstrumentUpdate.name().equals(msgTemplateName)) {
            SequenceValue gv = message.getSequence(EMDIMessageFields.MarketSegmentGrp.name());
            productNum = gv.get(0).getInt(EMDIMessageFields.MarketSegmentID.name());
        } else {
            productNum = message.getInt(EMDIMessageFields.MarketSegmentID.name());
        }

        // Messages for other segments are dropped before the sequence check, so their numbers
        // never enter lastMsgReceivedPerProduct.
        if (!products.contains(productNum)) {
            return;
        }

        int seqNum = message.getInt(EMDIMessageFields.MsgSeqNum.name());
        Integer prevSeqNum = lastMsgReceivedPerProduct.get(productNum);

        // Example with a previous number of 10: 13 reports 2 lost messages, then non-tolerant mode
        // refreshes and returns without recording 13, while tolerant mode records 13 and goes on.
        // 10 or lower is reported as a duplicate and dropped unrecorded. 11 is recorded and
        // processed.
        if (feeds.isSnapshotProcessed()) {
            if (null != prevSeqNum && prevSeqNum + 1 < seqNum) {
                PlatformUIUtils.reportErrorMsg("EMDI lost " + (seqNum - prevSeqNum - 1) + " messages for product " + productNum);
                if (!tolerantParsing) {
                    feeds.refreshFromSnapshot(tradables.values());
                    return;
                }
            } else if (null != prevSeqNum && prevSeqNum + 1 > seqNum) {
                PlatformUIUtils.reportErrorMsg("EMDI duplicate message " + seqNum +
                        " for product " + productNum + ", report to programmer!");
                return;
            }
            lastMsgReceivedPerProduct.put(productNum, seqNum);
        } else if (tolerantParsing) {
            lastMsgReceivedPerProduct.put(productNum, seqNum);
        }

        // Other templates pass the sequence check but are not otherwise handled.
        if (EMDIMessageTemplate.DepthIncremental.name().equals(msgTemplateName)) {
            parseOrderBookDeltaInformation(message, seqNum, prevSeqNum);
        } else if (EMDIMessageTemplate.MassInstrumentStateChange.name().equals(msgTemplateName)) {
            parseMassStateChange(message, productNum);
        } else if (EMDIMessageTemplate.InstrumentStateChange.name().equals(msgTemplateName)) {
            parseStateChange(message);
        }
    }

    /**
     * Tradables whose book changed within one DepthIncremental message, each listed once; the list
     * is cleared after the dispatch loop.
     */
    final ArrayList<Tradable> changedTradables = new ArrayList<>();

    /**
     * One timestamp object serves every entry of the message and is changed per entry, so the
     * dispatch after the loop sees the values set by the last entry processed.
     */
    private void parseOrderBookDeltaInformation (Message message, int seqNum, Integer prevSeqNum) {
        BarakTimestamp timestamp = BarakTimestamp.now(seqNum, null, null, null, packetSendingTime);
        SequenceValue seq = message.getSequence(EMDIMessageFields.MDIncGrp.name());
        for (int i = 0; i < seq.getLength(); i++) {
            GroupValue gv = seq.get(i);
            String tradableId = EMDIParsersUtil.extractTradable(gv);
            if (tradableId == null || !tradables.containsKey(tradableId)) {
                continue;
            }

            // MDEntryTime is optional; when it is absent the matching time is set to null.
            timestamp.setMatchingTime(gv.isDefined(EMDIMessageFields.MDEntryTime.name()) ?  gv.getLong(EMDIMessageFields.MDEntryTime.name()) : null);
            // Queue time is the timestamp's sending time minus the packet's performance indicator;
            // for example, 1,000,000 and 400 give 999,600.
            timestamp.setMatchingQueueTime(timestamp.exchangeTimestamp.getSendingTime() - performanceIndicator);
            Tradable tradable = tradables.get(tradableId);

            // prevSeqNum is the value from before this message, so the count matches the one parse
            // reported. With 10 and then 13, each known tradable in the message reports 2 missed
            // updates to the bulk writer.
            if (MarketDataDBPreBulkWriter.hasInstance() && prevSeqNum != null && seqNum > prevSeqNum + 1) {
                int missedPackets = seqNum - prevSeqNum - 1;
                MarketDataDBPreBulkWriter.getInstance().missedUpdates(tradable, missedPackets, timestamp);
            }

            EMDITradableExt ext = (EMDITradableExt) tradable.ext;
            boolean snapshotReceived;
            int lastMessageSeq;
            // Both fields are read under the ext lock so they form one consistent pair.
            synchronized (ext) {
                snapshotReceived = ext.snapshotReceived;
                lastMessageSeq = ext.lastMsgReceived;
            }
            // Until the snapshot arrives, entries are only stored, in order, with the message
            // sequence number; nothing is applied or dispatched for this tradable.
            if (!snapshotReceived) {
                List<Pair<Integer,GroupValue>> buffered = bufferedForInit.get(tradable.getId());
                if (null == buffered) {
                    buffered = new LinkedList<>();
                    bufferedForInit.put(tradable.getId(), buffered);
                }
                buffered.add(new Pair(seqNum, gv));
            } else {
                // Removing the list means buffered entries are replayed at most once.
                List<Pair<Integer,GroupValue>> buffered = bufferedForInit.remove(tradable.getId());
                if (null != buffered) {
                    for (Pair<Integer,GroupValue> b : buffered) {
                        // Entries at or below the snapshot's sequence number are already in the
                        // snapshot. For example, with 50 as that number, entries buffered at 49,
                        // 50 and 51 apply only 51. Replayed entries use the current message's
                        // timestamp.
                        if (b.getFirst() > lastMessageSeq) {
                            // In non-tolerant mode, a replayed entry that the book rejects
                            // triggers a refresh and abandons the rest of the message, including
                            // the dispatch.
                            if (handleBookMessage(tradable, b.getSecond(), timestamp) == null) {
                                if (!tolerantParsing) {
                                    feeds.refreshFromSnapshot(tradables.values());
                                    return;
                                }
                            }
                        }
                    }
                }
                // Null means the quote wrapper rejected the update. A change that is none is not
                // queued for dispatch.
                BidAskChange change = handleBookMessage(tradable, gv, timestamp);
                if (change == null) {
                    log.error(message);
                    PlatformUIUtils.reportErrorMsg("Call a programmer: Request Snapshot for " + tradable.getNameForDisplay()
                            + ". Bad Update nr " + timestamp.exchangeTimestamp.getSequence());
                    if (!tolerantParsing) {
                        feeds.refreshFromSnapshot(tradables.values());
                    }
                } else if (!change.isNone() && !changedTradables.contains(tradable)) {
                    changedTradables.add(tradable);
                }
            }
        }
        if (changedTradables.isEmpty()) {
            return;
        }
        // One dispatch per changed tradable, all with the shared timestamp of this message.
        for (int i = 0; i < changedTradables.size(); i++) {
            QuotesManager.dispatchEventsAndReflectChanges(listeners, changedTradables.get(i), timestamp,
                    layersForTC, layersForIC);
        }
        changedTradables.clear();
    }

    /**
     * Returns which book sides changed, or none for trades, volume and entries that cannot be
     * translated. It returns null only when a QuotesManager update rejects the entry, and the
     * caller treats that as grounds for a refresh.
     */
    private BidAskChange handleBookMessage(Tradable tradable, GroupValue gv, BarakTimestamp timestamp) {
        BidAskChange change = BidAskChange.none;

        int actionInt = gv.getInt(EMDIMessageFields.MDUpdateAction.name()),
                entryTypeInt = gv.getInt(EMDIMessageFields.MDEntryType.name());
        EMDIUpdateAction action = EMDIUpdateAction.translate(actionInt);
        EMDIEntryType entryType = EMDIEntryType.translate(entryTypeInt);
        // An untranslatable action or entry type is reported and returns none rather than null, so
        // it never triggers a refresh.
        if (entryType == null || action == null) {
            PlatformUIUtils.reportErrorMsg("Eurex EMDI Incremental: illegal update action " + actionInt
                    + " or entry type " + entryTypeInt + " for tradable " + tradable.getName());
            return change;
        }
        EMDITradableExt ext = (EMDITradableExt) tradable.ext;

        // A missing price stays null, while a missing size or order count becomes 0.
        Float price = gv.isDefined(EMDIMessageFields.MDEntryPx.name()) ? (float) gv.getDouble(EMDIMessageFields.MDEntryPx.name()) : null;
        int amount = gv.isDefined(EMDIMessageFields.MDEntrySize.name()) ? gv.getInt(EMDIMessageFields.MDEntrySize.name()) : 0;
        int orders = gv.isDefined(EMDIMessageFields.NumberOfOrders.name()) ? gv.getInt(EMDIMessageFields.NumberOfOrders.name()) : 0;

        switch (entryType) {
            case Bid:
            case Offer:
                // After an auction clearing price, the first bid or offer entry clears the whole
                // book and resets the flag, so the returned change includes that clear.
                if (ext.auctionCrossedBook) {
                    change = QuotesManager.clearBook(tradable);
                    ext.auctionCrossedBook =  false;
                }
                if (gv.isDefined(EMDIMessageFields.MDPriceLevel.name())) {
                    // Price levels are converted to a 0-based layer for every action except
                    // DeleteUntil, which keeps the level as sent. Level 3 with New gives layer 2;
                    // level 3 with DeleteUntil gives 3.
                    Integer layer = gv.isDefined(EMDIMessageFields.MDPriceLevel.name()) ?
                            gv.getInt(EMDIMessageFields.MDPriceLevel.name()) - (UpdateAction.DeleteUntil.equals(action.updateAction) ? 0 : 1) : null;
                    BidAskChange otherChange = QuotesManager.getWrapper(entryType.equals(EMDIEntryType.Offer) ? BidAsk.ask : BidAsk.bid).updateQuotes(
                            qmd, tradable, action.updateAction, layer, price, amount, orders);
                    if (otherChange == null) {
                        return null;
                    }
                    change = change.add(otherChange);
                } else {
                    // Implied
                    UpdateAction updateAction = action.updateAction.isDelete() ? UpdateAction.Delete : UpdateAction.Overlay;
                    // Entries with no price level are applied as implied quotes at layer 0. Any
                    // delete-type action becomes Delete, and every other action becomes Overlay.
                    BidAskChange otherChange = QuotesManager.getWrapper(entryType.equals(EMDIEntryType.Offer) ? BidAsk.ask : BidAsk.bid).updateImpliedQuotes(
                            qmd, tradable, updateAction, 0, price, amount, orders);
                    if (otherChange == null) {
                        return null;
                    }
                    change = change.add(otherChange);
                }
                break;
            case Trade:
                GroupValue tradeData = gv.getGroup(EMDIMessageFields.TradeEntryGrp.name());
                // A trade entry with a non-zero RestingCxlQty is skipped, including the
                // price-condition checks below.
                if (tradeData.isDefined(EMDIMessageFields.RestingCxlQty.name()) &&
                        tradeData.getInt(EMDIMessageFields.RestingCxlQty.name()) != 0) {
                    break;
                }
                long tradeCondition = tradeData.getLong(EMDIMessageFields.TradeCondition.name());
                // Only new exchange-last trades that carry an entry id add to volume, set the
                // optional request and aggressor times, and reach handleTrade. Their amount is 0
                // if the size is absent.
                if (EMDITradeCondition.isExchangeLast(tradeCondition) && EMDIUpdateAction.New.equals(action) &&
                        tradeData.isDefined(EMDIMessageFields.MDEntryID.name())) {
                    if (tradeData.isDefined(EMDIMessageFields.RequestTime.name())) {
                        timestamp.setGwRequestTime(tradeData.getLong(EMDIMessageFields.RequestTime.name()));
                    }
                    if (tradeData.isDefined(EMDIMessageFields.AggressorTimestamp.name())) {
                        timestamp.setMatchingQueueTime(tradeData.getLong(EMDIMessageFields.AggressorTimestamp.name()));
                    }
                    // Volume grows by each counted trade's size until a TradeVolume entry replaces
                    // the total.
                    tradable.setVolume(tradable.getVolume() + amount);
                    int tradeId = tradeData.getInt(EMDIMessageFields.MDEntryID.name());
                    // AggressorSide 1 means buy, any other value means sell, and a missing field
                    // gives null.
                    BuySell aggSide = tradeData.isDefined(EMDIMessageFields.AggressorSide.name()) ?
                            (tradeData.getInt(EMDIMessageFields.AggressorSide.name()) == 1 ?
                                    BuySell.buy : BuySell.sell) : null;
                    QuotesManager.handleTrade(listeners.tickerChange, tradable, price, amount,
                            tradeId, timestamp, aggSide);
                }
                // The high, low, opening and closing checks do not depend on the branch above, so
                // one entry may set several of these values.
                if (EMDITradeCondition.isHighPrice(tradeCondition) && price != null) {
                    tradable.setHighDailyPrice(price);
                }
                if (EMDITradeCondition.isLowPrice(tradeCondition) && price != null) {
                    tradable.setLowDailyPrice(price);
                }
                if (EMDITradeCondition.isOpeningPrice(tradeCondition) && price != null) {
                    PlatformUIUtils.reportInfoMsg("Opening price for tradable " + tradable.getName() + ": " + price);
                    if (tradable.isStock()) {
                        ((Stock) tradable).setOpeningPrice(price);
                    }
                }
                if (EMDITradeCondition.isOfficialClosingPrice(tradeCondition) && price != null) {
                    PlatformUIUtils.reportInfoMsg("Closing price for tradable " + tradable.getName() + ": " + price);
                    if (tradable.isStock()) {
                        ((Stock) tradable).setClosingPrice(price);
                    }
                }
                // The previous closing price is only reported.
                if (EMDITradeCondition.isPreviousClosingPrice(tradeCondition)) {
                    PlatformUIUtils.reportInfoMsg("Previous Closing price for " + tradable.getName() + ": " + price + " , ignoring");
                }
                // The auction price is only reported, and the break skips the out-of-sequence and
                // unrecognized-condition checks.
                if (EMDITradeCondition.isLastAuctionPrice(tradeCondition)) {
                    PlatformUIUtils.reportInfoMsg("New Auction price for tradable " + tradable.getName()
                            + ": type " + tradeData.getString(EMDIMessageFields.TrdType.name()) + " price " + price + " amount " + amount + " , ignoring");
                    break;
                }
                if (EMDITradeCondition.isOutOfSequence(tradeCondition)) {
                    PlatformUIUtils.reportInfoMsg("New manual trade for tradable " + tradable.getName()
                            + ": price " + price + " amount " + amount + " , ignoring");
                }
                if (EMDITradeCondition.isUnrecognized(tradeCondition)) {
                    PlatformUIUtils.reportErrorMsg("Eurex EMDI Incremental: can't handle trade for tradable "
                            + tradable.getName() + " trade condition " + tradeCondition);
                }
                break;
            // EmptyBook clears the tradable's book and returns the change that the clear reports.
            case EmptyBook:
                change = QuotesManager.clearBook(tradable);
                break;
            case AuctionClearingPrice:
                // Setting the flag makes the next bid or offer entry clear the book first.
                if (!ext.auctionCrossedBook) {
                    ext.auctionCrossedBook =  true;
                }
                // An indicative price has a price, no level, zero size and orders, and a new
                // action. For 101.5, the ticker gets an indicative trade of 101.5 x 1 and both
                // sides are overlaid at layer 0 with 101.5 x 1. The results of these two
                // updateQuotes calls are not checked, and the change is reported as both.
                if (price != null && !gv.isDefined(EMDIMessageFields.MDPriceLevel.name()) &&
                        amount == 0 && orders == 0 && action.updateAction.isNew()) {
                    QuotesManager.handleTrade(listeners.tickerChange, tradable, price, 1,
                            0, timestamp, null, TickerMarker.Indicative);
                    QuotesManager.bidWrapper.updateQuotes(qmd, tradable, UpdateAction.Overlay, 0, price, 1, orders);
                    QuotesManager.askWrapper.updateQuotes(qmd, tradable, UpdateAction.Overlay, 0, price, 1, orders);
                    change = BidAskChange.both;
                }
                break;
            case TradeVolume:
                // TradeVolume replaces the running total rather than adding to it.
                if (gv.isDefined(EMDIMessageFields.MDEntrySize.name())) {
                    long volume = gv.getLong(EMDIMessageFields.MDEntrySize.name());
                    tradable.setVolume(volume);
                }
                break;
        }

        return change;
    }

    /**
     * Handles a single-instrument status. An unrecognized status returns before the fast-market
     * flag is compared, so that flag only changes with a known phase.
     */
    private void parseStateChange(Message message) {
        String tradableId = EMDIParsersUtil.extractTradable(message);
        if (tradableId == null || !tradables.containsKey(tradableId)) {
            return;
        }

        Tradable tradable = tradables.get(tradableId);
        int statusInt = message.getInt(EMDIMessageFields.SecurityTradingStatus.name());
        EMDISecurityTradingStatus status = EMDISecurityTradingStatus.translate(statusInt);
        if (null == status) {
            PlatformUIUtils.reportErrorMsg("Eurex EMDI state change: unrecognized trading phase " + statusInt);
            return;
        }
        tradable.setTradingPhase(status.phase);
        listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
        EMDITradableExt ext = (EMDITradableExt) tradable.ext;
        // A FastMarketIndicator of 1 means fast market; any other value means not.
        boolean newFastMarket = 1 == message.getInt(EMDIMessageFields.FastMarketIndicator.name());
        if (newFastMarket != ext.fastMarket) {
            ext.fastMarket = newFastMarket;
            PlatformUIUtils.reportInfoMsg("Eurex EMDI incremental: fast market changed to " + newFastMarket +
                    " for tradable " + tradable.getName());
            // The mail is sent through a GlobalTimer task with zero delay, so sending runs outside
            // this parse call.
            if (!fastMarketMailRecipients.isEmpty()) {
                GlobalTimer.getInstance().scheduleTask(() ->
                        MailSender.sendMailFromPegasus(fastMarketMailRecipients.split(","), new String[]{},
                            new String[]{"alerts@mail.example"}, "fast market changed to " + newFastMarket +
                        " for tradable " + tradable.getName(), "Fast Market"), 0L);
            }
        }
    }

    /**
     * Listed instruments take their own status, and every other tradable of the segment takes the
     * mass status. The local tradables comes from marketsManager for the segment and hides the
     * field, which is used through this.tradables.
     */
    private void parseMassStateChange(Message message, int productNum) {
        boolean fastMarket = 1 == message.getInt(EMDIMessageFields.FastMarketIndicator.name());
        Set<Tradable> tradables = EMDIParsersUtil.getTradablesByProductNum(marketsManager, productNum);
        Set<Tradable> exceptionalTradables = new HashSet<>();

        SequenceValue seq = message.getSequence(EMDIMessageFields.SecMassStatGrp.name());
        int length = seq.getLength();
        for (int i = 0; i < length; i++) {
            GroupValue gv = seq.get(i);
            String tradableId = EMDIParsersUtil.extractTradable(gv);
            if (null == tradableId || !this.tradables.containsKey(tradableId)) {
                continue;
            }

            Tradable tradable = this.tradables.get(tradableId);
            // A listed tradable is excluded from the mass status even when its own status cannot
            // be translated.
            exceptionalTradables.add(tradable);

            int statusInt = gv.getInt(EMDIMessageFields.SecurityTradingStatus.name());
            EMDISecurityTradingStatus status = EMDISecurityTradingStatus.translate(statusInt);
            if (null == status) {
                PlatformUIUtils.reportErrorMsg("Eurex EMDI mass state change: unrecognized trading phase " +
                        statusInt + " for tradable " + tradable.getName());
            } else {
                tradable.setTradingPhase(status.phase);
                listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
            }
        }

        int statusInt = message.getInt(EMDIMessageFields.SecurityMassTradingStatus.name());
        EMDISecurityTradingStatus status = EMDISecurityTradingStatus.translate(statusInt);
        // An unrecognized mass status returns before any fast-market flag is updated.
        if (null == status) {
            PlatformUIUtils.reportErrorMsg("Eurex EMDI mass state change: unrecognized trading phase " + statusInt);
            return;
        }
        Map<Tradable,Boolean> tradablesForFastMarketChange = new HashMap<>();
        for (Tradable tradable : tradables) {
            if (!exceptionalTradables.contains(tradable)) {
                tradable.setTradingPhase(status.phase);
                listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
            }
            EMDITradableExt ext = (EMDITradableExt) tradable.ext;
            // The fast-market flag is applied to every tradable of the segment, listed instruments
            // included.
            if (fastMarket != ext.fastMarket) {
                ext.fastMarket = fastMarket;
                PlatformUIUtils.reportInfoMsg("Eurex EMDI incremental: fast market changed to " + fastMarket +
                        " for tradable " + tradable.getName());
                tradablesForFastMarketChange.put(tradable, fastMarket);
            }
        }
        // All fast-market changes from this message go into one mail, one line per tradable.
        if (!tradablesForFastMarketChange.isEmpty() && !fastMarketMailRecipients.isEmpty()) {
            GlobalTimer.getInstance().scheduleTask(() -> {
                    StringBuilder text = new StringBuilder();
                    for (Tradable tradable : tradablesForFastMarketChange.keySet()) {
                        Boolean fastMarket1 = tradablesForFastMarketChange.get(tradable);
                        text.append("fast market changed to ").append(fastMarket1).append(" for tradable ").append(tradable.getName()).append("\n");
                    }
                    MailSender.sendMailFromPegasus(fastMarketMailRecipients.split(","), new String[]{},
                            new String[]{"alerts@mail.example"}, text.toString(), "Fast Market");
            }, 0L);
        }
        log.info("Received MassStateChange: " + message);
    }

    /**
     * Only the sequence map is cleared, so the first message per segment after the refresh is
     * accepted without a gap or duplicate check.
     */
    @Override
    public void refreshFromSnapshotOccurred () {
        lastMsgReceivedPerProduct.clear();
    }
}
