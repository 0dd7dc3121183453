/*
 * Turns decoded MDP3 market-data messages into tradable state: quote books, trades, settlements,
 * volume and trading status. setPacket must be called for each packet before its messages reach
 * handleMessage, because the incremental path reads that packet's header for timestamps and
 * sequence numbers. handleMessage sends snapshots, status messages and incremental refreshes to
 * separate handlers. The snapshot and incremental paths share per-tradable sequence state in
 * MDP3TradableExt. When a gap is found in live data, a snapshot is requested, deltas are buffered
 * until it arrives, and the buffered deltas are then replayed. Listeners are notified through
 * QuotesManager, either per snapshot or when a message marks the end of an event.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.BaseConversionUtils;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.data.Sequence;
import com.dorrovan.mmm.api.bookChange.UpdateAction;
import com.dorrovan.mmm.api.cme.feedhandler.feed.CMEFeedDesc;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEEntryType;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEMessageFields;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMETradingStatus;
import com.dorrovan.mmm.api.cme.feedhandler.parsers.msgs.CMEUpdateType;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.feed.MDP3MarketFeeds;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.parsers.packets.MDP3Packet;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3MessageAndPacketSeqNum;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TemplatesProvider;
import com.dorrovan.mmm.api.cme.mdp3.feedhandler.util.MDP3TradableExt;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.FeedHandlerListeners;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.parsers.AbstractParser;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.research.database.preBulk.MarketDataDBPreBulkWriter;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class MDP3AbstractMarketParser extends AbstractParser {

    private static final Logger log = Logger.getLogger(MDP3AbstractMarketParser.class);

    /**
     * Book depth counts are read once at class load and passed to every QuotesManager dispatch
     * call in this class.
     */
    private static final int layersForTC = GlobalProperties.getInstance().getCMELayersForTradableChanged();
    private static final int layersForIC = GlobalProperties.getInstance().getCMELayersForImpliedChanged();

    protected final MarketsManager marketsManager;
    protected MDP3MarketFeeds feeds;
    private FeedHandlerListeners listeners;

    /**
     * When true, a sequence gap is logged, the book gets dummy quotes and updates keep being
     * applied. When false, the book is cleared and a snapshot is requested.
     */
    private boolean tolerantParsing;

    /**
     * Current packet from setPacket; its header supplies msgSeqNum and sendingTime for every
     * message parsed afterwards.
     */
    protected MDP3Packet packet;
    private FieldFactory ff = null;
    /**
     * Collects tradables changed by incremental messages and survives across calls until a message
     * with the end-of-event flag dispatches and clears it.
     */
    private ArrayList<Tradable> changedTradables = new ArrayList<>();

    private final String dictionaryVersion;

    public MDP3AbstractMarketParser(MDP3MarketFeeds feeds, MarketsManager marketsManager, FeedHandlerListeners listeners,
                                    boolean tolerantParser) {
        this.feeds = feeds;
        this.marketsManager = marketsManager;
        this.listeners = listeners;
        tolerantParsing = tolerantParser;
        // The dictionary version comes from the A delta stream's descriptor, so that stream must
        // be a CMEFeedDesc.
        this.dictionaryVersion = ((CMEFeedDesc)feeds.deltaStreamA).dictionaryVersion;
        // All field reads in this class go through this factory, built from the template
        // dictionary for that version.
        ff = new FieldFactory(MDP3TemplatesProvider.getInstance().getDictionaryByVersion(dictionaryVersion));
    }

    public String getDictionaryVersion() {
        return dictionaryVersion;
    }

    /**
     * Zero means no packet has been seen yet, so the first packet never produces a missed-packets
     * warning.
     */
    private int lastReceivedPacket = 0;

    @Override
    public void setPacket(Object packet, String ipAndPort) {
        // Example: the last packet was 10 and this one is 14, so 14 - 10 - 1 = 3 packets (11 to
        // 13) are reported. A repeated or older packet gives zero or less and no warning.
        int missedPackets = ((MDP3Packet) packet).header.msgSeqNum - lastReceivedPacket - 1;
        if (lastReceivedPacket > 0 && missedPackets > 0)
            log.warn("Missed " + missedPackets + " packets between " + (lastReceivedPacket + 1) + " and " +
                    (((MDP3Packet) packet).header.msgSeqNum - 1));
        this.packet = (MDP3Packet) packet;
        // Stored even when the sequence goes backwards, so the next gap is measured from this
        // packet.
        lastReceivedPacket = this.packet.header.msgSeqNum;
    }

    /*---------------------------------*\
    |* 			Handle Message 			*|
    \*---------------------------------*/

    protected void handleMessage(Object msg) {
        Group message = (Group) msg;
        // Types are matched by enum name; any other message type is ignored.
        MDP3MessageType msgType = MDP3MessageType.translate(message.getKey());
        if (MDP3MessageType.SnapshotFullRefresh.name().equals(msgType.name()))
            parseMarketSnapshot(message);
        else if (MDP3MessageType.SecurityStatus.name().equals(msgType.name()))
            parseTradableStatus(message);
        else if (MDP3MessageType.IncRefresh.name().equals(msgType.name()))
            parseMarketData(message, false, null);
    }

    /*---------------------------------*\
    |* 			market data 			*|
    \*---------------------------------*/

    protected void parseMarketSnapshot(Group message) {
        // Set when this snapshot answers a refresh request made after a gap. It triggers the
        // replay of buffered deltas below.
        boolean afterRefreshFromSnapshot = false;
        Integer securityId = ff.getInt(message, CMEMessageFields.SecurityID.name());
        // The SecurityID is turned into its decimal string, which is the key used to look up the
        // tradable in marketsManager.
        String symbol = securityId != null ? String.valueOf(securityId) : null;
        if (null != symbol) {
            Tradable tradable = marketsManager.getTradable(symbol);
            if (tradable != null) {
                MDP3TradableExt ext = (MDP3TradableExt) tradable.ext;
                // A requested refresh is pending, so this snapshot's RptSeq becomes the new
                // baseline whatever was received before.
                if (ext.snapshotSent) {
                    Long seq = ff.getLong(message, CMEMessageFields.RptSeq.name());
                    PlatformUIUtils.reportInfoMsg("Received snapshot after refresh for tradable " + tradable.getNameForDisplay() + ", seq=" + seq);
                    ext.lastMsgReceived = seq.intValue();
                    afterRefreshFromSnapshot = true;
                } else {
                    // With no refresh pending, a tradable that already has a baseline
                    // (lastMsgReceived above -1) ignores the snapshot. Only the first snapshot
                    // initialises it.
                    if (ext.lastMsgReceived > -1)
                        return;
                    else {
                        int seq = ff.getLong(message, CMEMessageFields.RptSeq.name()).intValue();
                        ext.lastMsgReceived = seq;
                        if (log.isInfoEnabled())
                            log.info("Received snapshot for tradable first time: " + tradable.getNameForDisplay() + ", seq=" + seq);
                    }
                }
                // Incremental entries with RptSeq at or below this value are skipped in
                // parseMarketData because the snapshot already contains them.
                ext.lastPacketReceived = ff.getLong(message, CMEMessageFields.RptSeq.name()).intValue();

                // The snapshot carries the instrument's trading status; an unknown phase/status combination is ignored.
                Short securityTradingStatus = ff.getShort(message, CMEMessageFields.MDSecurityTradingStatus.name());
                if (securityTradingStatus != null) {
                    CMETradingStatus type = CMETradingStatus.valueOf(securityTradingStatus);
                    if (null == type || null == type.phase || null == type.status) {
                        log.warn("Received unknown/invalid status " + type + " for tradable " + tradable.getId());
                        // Returning here skips the snapshot's book entries and the delta replay,
                        // although the sequence fields above are already set.
                        return;
                    }
                    updateTradableStatus(tradable, type);
                }

                // One timestamp covers all entries of the snapshot and the single dispatch that
                // follows.
                BarakTimestamp now = BarakTimestamp.now();

                // process entries (bids & offers & trades & settlement ....)

                Sequence entries = ff.getSequence(message, CMEMessageFields.NoMDEntries.name());
                for (int i = 0; i < entries.getNumOfElems(); i++) {
                    Group entry = (Group) entries.getGrp(i);
                    // Every snapshot entry is applied as New with isFromSnapshot true. This lets
                    // ElectronicVolume set the volume and keeps settlement prices out of the UI
                    // messages.
                    updateTradableField(tradable, CMEUpdateType.New, entry, now, true);
                }
                // Listeners are notified once, after the whole book has been rebuilt.
                QuotesManager.dispatchEventsAndReflectChanges(listeners, tradable, now, layersForTC, layersForIC);

                if (afterRefreshFromSnapshot) {
                    boolean needToRefreshAgain = false;
                    // The same lock guards the storing of deltas in parseMarketData, so no delta
                    // can be added while the buffer is replayed and cleared.
                    synchronized (ext.deltaMessages) {
                        for (MDP3MessageAndPacketSeqNum deltaMessage : ext.deltaMessages) {
                            // Buffered deltas are keyed by their RptSeq (see where they are
                            // stored). Those at or below the snapshot's RptSeq are already in the
                            // snapshot.
                            if (deltaMessage.packetSeqNum <= ff.getLong(message, CMEMessageFields.RptSeq.name()))
                                continue;
                            if (log.isInfoEnabled())
                                log.info(tradable.getNameForDisplay() + " - Handling delta message after snapshot, packetSeqNum=" +
                                        deltaMessage.packetSeqNum);
                            // The replay runs with fromSnapshotSync true, so only this tradable's
                            // entries are applied and a gap aborts with false instead of
                            // requesting a snapshot itself.
                            if (!parseMarketData(deltaMessage.message, true, tradable)) {
                                needToRefreshAgain = true;
                                break;
                            }
                        }
                        // The buffer is emptied whether or not the replay succeeded; a new refresh
                        // starts buffering from scratch.
                        ext.lastDeltaPacketStored = -1;
                        ext.deltaMessages.clear();
                        if (needToRefreshAgain) {
                            // snapshotSent stays true here, so live deltas keep being buffered
                            // until the next snapshot arrives.
                            feeds.refreshFromSnapshotForTradable(tradable);
                            if (log.isInfoEnabled())
                                log.info(tradable.getNameForDisplay() + " - needToRefreshAgain after snapshot-delta sync");
                        } else {
                            // Clearing the flag returns the tradable to live processing in
                            // parseMarketData.
                            ext.snapshotSent = false;
                            if (log.isInfoEnabled())
                                log.info("Refresh from snapshot done for " + tradable.getName());
                        }
                    }
                }
            }
        } else
            log.error("Received market snapshot message without a security ID, ignoring");
    }

    /**
     * delta market data
     *
     * @return true if completely parsed the market update, false if needs to be refreshed
     */
    protected boolean parseMarketData(Group message, boolean fromSnapshotSync, Tradable snapshotTradable) {
        try {
            // The message's TransactTime serves as the start-of-processing time in the timestamp
            // built from the current packet's header.
            long startOfProcessingTime = ff.getLong(message, CMEMessageFields.TransactTime.name());
            long sendingTime = packet.header.sendingTime;
            BarakTimestamp timestamp = BarakTimestamp.now(packet.header.msgSeqNum, null, null, startOfProcessingTime, sendingTime);

            Sequence entries = ff.getSequence(message, CMEMessageFields.NoMDEntries.name());
            if (entries != null) {
                // Per-message list that lets each tradable store a given message at most once,
                // even if the message has several entries for it.
                List<Tradable> storedTradables = new ArrayList<>();
                for (int i = 0; i < entries.getNumOfElems(); i++) {
                    Group entry = (Group) entries.getGrp(i);
                    try {
                        // An entry of type 'J' resets the named channel through the feeds. The
                        // rest of the entry is then processed as usual.
                        if (ff.getChar(entry, CMEMessageFields.MDEntryType.name()) != null && ff.getChar(entry, CMEMessageFields.MDEntryType.name()).equals('J')) {
                            Short channelId = ff.getShort(entry, CMEMessageFields.ApplID.name());
                            PlatformUIUtils.reportInfoMsg("MDP3 got Channel Reset message for channel " + channelId);
                            feeds.channelReset(channelId);
                        }
                        Integer securityId = ff.getInt(entry, CMEMessageFields.SecurityID.name());
                        String symbol = securityId != null ? String.valueOf(securityId) : null;
                        Tradable tradable = marketsManager.getTradable(symbol);
                        // During a replay, entries that belong to other tradables in the stored
                        // message are ignored.
                        if (tradable != null && (!fromSnapshotSync || tradable.equals(snapshotTradable))) {
                            MDP3TradableExt ext = (MDP3TradableExt) tradable.ext;
                            // RptSeq is the per-tradable sequence number; msgSeqNum is the
                            // packet's. The gap checks below use RptSeq.
                            int seqNum = ff.getLong(entry, CMEMessageFields.RptSeq.name()).intValue();
                            int msgSeqNum = packet.header.msgSeqNum;
                            // Entries at or below the last snapshot's RptSeq are dropped without
                            // any further checks.
                            if (seqNum > ext.lastPacketReceived) {
                                // While waiting for a snapshot, store the deltas to replay them afterwards
                                if (ext.snapshotSent && !fromSnapshotSync) {
                                    synchronized (ext.deltaMessages) {
                                        // Rechecked under the lock, as the replay clears the
                                        // buffer and the flag there. Only the first entry per
                                        // message is stored; its whole message is copied, and the
                                        // replay applies all of that tradable's entries in it.
                                        if (ext.snapshotSent && msgSeqNum >= ext.lastDeltaPacketStored && !storedTradables.contains(tradable)) {
                                            ext.deltaMessages.add(new MDP3MessageAndPacketSeqNum(message.copy(), seqNum));
                                            ext.lastDeltaPacketStored = msgSeqNum;
                                            storedTradables.add(tradable);
                                        }
                                    }
                                } else {
                                    // Check we have no missed messages
                                    if (-1 != ext.lastMsgReceived && ext.lastMsgReceived + 1 < seqNum) {
                                        reportError(tradable, ext, seqNum, timestamp);
                                        // In non-tolerant mode a replay aborts with false, while
                                        // live data requests a snapshot and skips the entry. In
                                        // tolerant mode the entry is applied anyway.
                                        if (!tolerantParsing)
                                            if (fromSnapshotSync)
                                                return false;
                                            else {
                                                feeds.refreshFromSnapshotForTradable(tradable);
                                                continue; // Do not handle this update
                                            }
                                    }
                                    // A RptSeq of 1 resets the baseline to 0, so the entry is
                                    // accepted as the next one in order.
                                    if (seqNum == 1) {
                                        ext.lastMsgReceived = seqNum - 1; // Sequence number got restarted
                                        PlatformUIUtils.reportErrorMsg("Tradable " + tradable.getNameForDisplay() + " sequence got restarted");
                                    } else if (ext.lastMsgReceived > seqNum) {
                                        PlatformUIUtils.reportErrorMsg("Tradable " + tradable.getNameForDisplay() + " messages got shuffled in udp (last: "
                                                + ext.lastMsgReceived + ", now: " + seqNum + "), be careful!");
                                        continue;
                                    }
                                    // A repeated sequence number is reported and not applied.
                                    if (ext.lastMsgReceived == seqNum)
                                        PlatformUIUtils.reportErrorMsg("Tradable " + tradable.getDisplayString() + " received same update twice "
                                                + seqNum + ", be careful!");
                                    else {
                                        // Else, handle this message, it is the proper next message
                                        if (seqNum > ext.lastMsgReceived) // i.e if no message shuffled
                                            ext.lastMsgReceived = seqNum;

                                        // A missing MDUpdateAction is treated as New.
                                        CMEUpdateType action = ff.getShort(entry, CMEMessageFields.MDUpdateAction.name()) != null ?
                                                CMEUpdateType.valueOf(ff.getShort(entry, CMEMessageFields.MDUpdateAction.name())) : CMEUpdateType.New;

                                        BidAskChange change = updateTradableField(tradable, action, entry, timestamp, fromSnapshotSync);
                                        // updateTradableField returns BidAskChange.none by
                                        // default; null comes only from a quote wrapper that could
                                        // not apply the update.
                                        if (change == null) {
                                            log.error(message);
                                            log.error("Request Snapshot for " + tradable.getNameForDisplay() +
                                                    ". Bad " + action.updateAction + " Update nr " + timestamp.exchangeTimestamp.getSequence() + ": " + entry);

                                            // A snapshot is requested only for live data in
                                            // non-tolerant mode; the tradable is still marked as
                                            // changed below.
                                            if (!tolerantParsing && !fromSnapshotSync)
                                                feeds.refreshFromSnapshotForTradable(tradable);
                                        }
                                        if (!changedTradables.contains(tradable))
                                            changedTradables.add(tradable);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.error("Error in market incremental update for entry " + entry, e);
                    }
                }
            }
            // A MatchEventIndicator of 128 or more has the top bit set, which marks the end of an
            // MDP3 event. All tradables collected so far, including those from earlier messages,
            // are dispatched once and the list is cleared.
            if (ff.getShort(message, CMEMessageFields.MatchEventIndicator.name()) >= 128) {
                for (int i = 0; i < changedTradables.size(); i++)
                    QuotesManager.dispatchEventsAndReflectChanges(listeners, changedTradables.get(i), timestamp, layersForTC,
                            layersForIC);
                changedTradables.clear();
            }
        } catch (Exception ex) {
            String messageStr;
            try {
                messageStr = message.toString();
            } catch (Exception e) {
                messageStr = "(Error Parsing Message, see above)";
                log.error(e);
            }
            log.error("Error in market incremental update message " + messageStr, ex);
        }
        // False is returned only for a sequence gap found during a replay. Errors and skipped
        // entries still count as parsed.
        return true;
    }

    private void reportError(Tradable tradable, MDP3TradableExt ext, int seqNum, BarakTimestamp timestamp) {
        // Example: lastMsgReceived 5 and seqNum 8 gives 8 - 5 - 1 = 2 missed updates, reported as
        // between 6 and 7.
        int missedUpdates = seqNum - ext.lastMsgReceived - 1;
        String msg = tradable.getNameForDisplay() + " missed " + missedUpdates + " updates between " + (ext.lastMsgReceived + 1) +
                " and " + (seqNum - 1) + " at " + DateUtils.getTimeDate(MarketTimeManager.instance.getMarketTime(), DateUtils.fullTimeFormat)
                + ", packetSeqNum=" + packet.header.msgSeqNum;
        // Non-tolerant mode shows the error and clears the book; tolerant mode only logs and marks
        // the quotes with dummies.
        if (!tolerantParsing) {
            PlatformUIUtils.reportErrorMsg(msg);
            QuotesManager.clearBook(tradable);
        } else {
            log.info(msg);
            QuotesManager.setDummies(tradable);
        }
        // The miss is also recorded by the pre-bulk DB writer, but only if one has been created.
        if (MarketDataDBPreBulkWriter.hasInstance())
            MarketDataDBPreBulkWriter.getInstance().missedUpdates(tradable, missedUpdates, timestamp);
    }

    protected BidAskChange updateTradableField(Tradable tradable, CMEUpdateType action, Group entry, BarakTimestamp timestamp,
                                               boolean isFromSnapshot) {
        // This value is returned for unknown entry types, for skipped bid/offer entries and for
        // every type that does not touch quotes.
        BidAskChange change = BidAskChange.none;
        MDP3TradableExt ext = (MDP3TradableExt) tradable.ext;

        Character entryType = ff.getChar(entry, CMEMessageFields.MDEntryType.name());
        CMEEntryType type = CMEEntryType.valueOf(entryType);
        if (null == type) {
            log.error("Error handling market update " + entryType + " for symbol " + tradable.getId());
            return change;
        }
        float price = 0;
        Float entryPx = ff.getFloat(entry, CMEMessageFields.MDEntryPx.name());
        if (entryPx != null) {
            // The raw price is scaled by the tradable's display factor. It is then converted to
            // base 32, or passed through Stuff.removeFloatBullshit with the tradable's step.
            float priceMultiplied = entryPx * ext.displayFactor;
            price = ext.isBase32 ? BaseConversionUtils.convertToBase32(priceMultiplied) :
                    Stuff.removeFloatBullshit(priceMultiplied, tradable.getStep());
        }
        Integer nullableSize = ff.getInt(entry, CMEMessageFields.MDEntrySize.name());
        // A missing size or order count becomes 0.
        int size = nullableSize != null ? nullableSize : 0;
        Integer nullableOrders = ff.getInt(entry, CMEMessageFields.NumberOfOrders.name());
        int orders = nullableOrders != null ? nullableOrders : 0;
        // The price level may be encoded either as a short or as a byte
        Short nullableShortLevel = ff.getShort(entry, CMEMessageFields.MDPriceLevel.name());
        Byte nullableByteLevel = ff.getByte(entry, CMEMessageFields.MDPriceLevel.name());
        // The short encoding is used first and the byte encoding second; if neither is present the
        // level is 0.
        int level = nullableShortLevel != null ? nullableShortLevel : (nullableByteLevel != null ? nullableByteLevel : 0);

        switch (type) {
            case Bid:
            case Offer:
                // An entry with both level 0 and size 0 is skipped, and the result stays none.
                if (level != 0 || size != 0)
                    change = QuotesManager.getWrapper(CMEEntryType.Bid.equals(type) ? BidAsk.bid : BidAsk.ask).updateQuotes(qmd,
                            tradable, action.updateAction, level - 1, price, size, orders);
                break;
            case ImpliedBid:
            case ImpliedAsk:
                change = QuotesManager.getWrapper(CMEEntryType.ImpliedBid.equals(type) ? BidAsk.bid : BidAsk.ask).updateImpliedQuotes(qmd,
                        tradable, action.updateAction, level - 1, price, size, orders);
                break;
            case TradingSessionHighPrice:
                tradable.setHighDailyPrice(price);
                break;
            case TradingSessionLowPrice:
                tradable.setLowDailyPrice(price);
                break;
            case EmptyTheBook:
                // Both sides are cleared and the change is reported as affecting both.
                QuotesManager.bidWrapper.updateQuotes(qmd, tradable, UpdateAction.Clear, null, null, 0, 0);
                QuotesManager.askWrapper.updateQuotes(qmd, tradable, UpdateAction.Clear, null, null, 0, 0);
                change = BidAskChange.both;
                break;
            case Trade:
                // Only New trades add to the volume and reach handleTrade; trades with any other
                // action are only reported.
                if (action.name().equals(CMEUpdateType.New.name())) {
                    Integer nullableTradeId = ff.getInt(entry, CMEMessageFields.TradeID.name());
                    int tradeId = nullableTradeId != null ? nullableTradeId : 0;
                    Short aggressorSide = ff.getShort(entry, CMEMessageFields.AggressorSide.name());
                    // AggressorSide 1 means buy, any other non-zero value means sell, and 0 or a
                    // missing value means no aggressor.
                    BuySell aggSide = aggressorSide != null && (aggressorSide != 0) ?
                            (aggressorSide == 1 ? BuySell.buy : BuySell.sell) : null;
                    tradable.setVolume(tradable.getVolume() + size);
                    QuotesManager.handleTrade(listeners.tickerChange, tradable, price, size, tradeId, timestamp, aggSide);
                } else
                    PlatformUIUtils.reportInfoMsg("Trade cancel for price " + price + " and amount " + size);
                break;
            case SessionHighBid:
            case SessionLowOffer:
                // unnecessary info, may be used for market data statistics here?
                break;
            case SettlementPrice:
                Short settlePriceType = ff.getShort(entry, CMEMessageFields.SettlPriceType.name());
                // Settlements from snapshots are only logged. Every settlement is stored and sent
                // to the settlement listener.
                if (!isFromSnapshot)
                    PlatformUIUtils.reportInfoMsg("New settlement for tradable " + tradable.getName() + ": " + price);
                log.info("New settlement for tradable " + tradable.getName() + ": " + price + " SettlePriceType: " + settlePriceType);
                tradable.setLastSettlement(price);
                listeners.settlementChange.settlementChanged(tradable);
                break;
            case TradeVolume:
            case OpeningPrice:
            case OpenInterest:
            case FixingPrice:
            case CashNote:
            case ThresholdLimitsAndPriceBandVariation:
                log.info("Received " + type + " for tradable " + tradable.getName() + " price: " + price + " amount: "
                        + size);
                break;
            // ElectronicVolume replaces the volume only when it comes from a snapshot; live volume
            // grows through the Trade case instead.
            case ElectronicVolume:
                // only taken from snapshots
                if (isFromSnapshot)
                    tradable.setVolume(size);
                break;
            default:
                log.info("Ignoring market update " + type + " for symbol " + tradable.getStringID());
                break;
        }
        return change;
    }

    /*---------------------------------*\
    |* 		  Tradable Status 			*|
    \*---------------------------------*/
    protected void parseTradableStatus(Group message) {
        // The targets are either the single tradable found by SecurityID or, when there is no ID,
        // every tradable in the message's SecurityGroup.
        List<Tradable> tradables = new LinkedList<Tradable>();
        Integer securityId = ff.getInt(message, CMEMessageFields.SecurityID.name());
        String symbol = securityId != null ? String.valueOf(securityId) : null;
        if (null != symbol) {
            Tradable tradable = marketsManager.getTradable(symbol);
            if (tradable != null) {
                tradables.add(tradable);
            }
        } else
            tradables.addAll(MDP3ParseUtils.getTradablesByGroupID(marketsManager, ff.getString(message, CMEMessageFields.SecurityGroup.name())));
        // A status is applied only when there is at least one target and the message carries a
        // status; otherwise it is only debug-logged.
        if (0 < tradables.size() && ff.getShort(message, CMEMessageFields.SecurityTradingStatus.name()) != null) {
            CMETradingStatus type = CMETradingStatus.valueOf(ff.getShort(message, CMEMessageFields.SecurityTradingStatus.name()));
            // An unknown or incomplete status aborts the update for all targets.
            if (null == type || null == type.phase || null == type.status) {
                log.warn("Received unknown/invalid status: " + type);
                return;
            }
            for (Tradable tradable : tradables)
                updateTradableStatus(tradable, type);
        } else
            log.debug("Received new status for unknown tradable: " + message);
    }

    private void updateTradableStatus(Tradable tradable, CMETradingStatus type) {
        // The phase listener fires only when the phase or the status actually changes, so repeated
        // statuses cause no events.
        if (!tradable.getTradingPhase().equals(type.phase) || !tradable.getTradingStatus().equals(type.status)) {
            tradable.setTradingPhase(type.phase);
            tradable.setTradingStatus(type.status);
            listeners.tradingPhaseChange.tradingPhaseChanged(tradable);
        }
    }

}
