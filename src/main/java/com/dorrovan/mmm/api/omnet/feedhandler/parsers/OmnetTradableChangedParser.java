/*
 * Turns Omnet order book and instrument status messages into updates of the local books and
 * trading state of tradables known to the MarketsManager, skipping series it does not know. A live
 * order change is reduced to a side, a display-scaled price and a command, and passed to the
 * events handler. Given such a change, handleTC checks its sequence number against the
 * per-tradable state in OmnetTradableExtension before parseTC edits the bid or ask book through
 * OmnetBidAskWrapper and notifies listeners. Snapshot answers fill the same books and record, per
 * side, snapshot sequence numbers and positions that handleTC uses to drop updates a snapshot
 * already holds. Status items set phase and status at market or tradable level, or store them on
 * the base asset as a fallback.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.IDFeedHandlerListeners;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtension;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTotalOrderBook;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTotalOrderBookItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetInstrumentStatusInfo;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetInstrumentStatusInfoItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetOrderBookChange;
import com.dorrovan.mmm.api.omnet.feedhandler.live.OmnetLiveFeed;
import com.dorrovan.mmm.api.omnet.feedhandler.util.OmnetBaseAssetExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Collection;

import org.apache.log4j.Logger;

/*
* Parser for order book changes, order book snapshots and instrument status messages
*/
public class OmnetTradableChangedParser {
    private static final Logger log = Logger.getLogger(OmnetTradableChangedParser.class);

    /**
     * Reads one change's fields for a known tradable and drops changes for unknown ones silently.
     * The premium is truncated to int before the display factor is applied, so a premium of 1250
     * with factor 0.01 gives a price of about 12.5.
     */
    public static void handleOrderBookChange(MarketsManager marketsManager, OmnetOrderBookChange omnetOrderBookChange,
                                             OmnetPublicFeedEventsHandler publicFeedEventsHandler) {

        String id = OmnetCommonUtils.generateId(omnetOrderBookChange.orderNoId.series);
        Tradable tradable = marketsManager.getTradable(id);
        if (null == tradable) {//tradable is currently not in Masters Of Tradables
            return;
        }

        long seqNum = omnetOrderBookChange.changes.sequenceNumber.getValue();
        long orderBookPosition = omnetOrderBookChange.changes.orderBookPosition.getValue();
        BuySell type = OmnetCommonUtils.getBuySell(omnetOrderBookChange.orderNoId.bidOrAsk);
        // The factor stays 1 when the tradable carries no Omnet extension, so the raw premium
        // becomes the price.
        float premiumDisplayFactor = 1;
        if (tradable.ext instanceof OmnetTradableExtension) {
            premiumDisplayFactor = ((OmnetTradableExtension) tradable.ext).displayFactor;
        }

        long orderId = omnetOrderBookChange.orderNumber.quadWord.getValue();
        int quantity = (int) omnetOrderBookChange.orderNoId.quantity.getValue();
        float price = ((int) omnetOrderBookChange.orderNoId.premium.getValue()) * premiumDisplayFactor;
        int command = (int) omnetOrderBookChange.changes.command.getValue();
        publicFeedEventsHandler.addTC(tradable, type, orderId, quantity, price, command, seqNum,
                orderBookPosition);
    }

    /**
     * Applies a change only when its sequence number fits the tradable's stream. The next expected
     * number is applied and becomes the current one, and a current value of -1 disables the check.
     * A jump forward reports the gap and reloads from a snapshot without applying the change. An
     * older or equal number is judged against the snapshot marks of its side. Casts tradable.ext
     * to OmnetTradableExtension without a check.
     */
    public static void handleTC(IDFeedHandlerListeners listeners, OmnetLiveFeed omnetLiveFeed, Tradable tradable, BuySell type,
                                long orderId, int quantity, float price, int command, long seqNum, long orderBookPosition) {
        OmnetBidAskWrapper bidAskWrapper = OmnetBidAskWrapper.getWrapper(type);
        OmnetTradableExtension extension = (OmnetTradableExtension) tradable.ext;

        long currentSeqNum = extension.seqNum;
        if (currentSeqNum != -1L && currentSeqNum + 1 != seqNum) { // Not the next expected update
            // Example: current 10 and incoming 14 report 3 missed updates; the change is not
            // applied and the current number stays 10.
            if (currentSeqNum + 1 < seqNum) {
                PlatformUIUtils.reportErrorMsg("Missed " + (seqNum - currentSeqNum - 1) + " updates for tradable " + tradable.getId() + " seqNum: " + seqNum + " lastSeqNum: " + currentSeqNum);
                omnetLiveFeed.refreshFromSnapshotForTradable(tradable);
            } else {
                // An update not newer than the current number may already be in a snapshot. The
                // side's list holds (snapshot seqNum, orderBookPosition) pairs in recorded order,
                // and the first pair whose seqNum reaches the update's decides.
                long maxSeqNumToProcess = 0; // Last snapshot seqNum below the update's seqNum
                for (Pair<Long, Long> thresholdSeqNum : type.isBuy() ? extension.bidSnapshotSeqNum : extension.askSnapshotSeqNum) {
                    if (thresholdSeqNum.getFirst() >= seqNum) {
                        // Example: pairs (100,5),(120,3) and an update with seqNum 110: the pair
                        // (120,3) decides, so an update at position 2 is applied and one at
                        // position 4 is dropped.
                        if (thresholdSeqNum.getSecond() > orderBookPosition) {
                            parseTC(listeners, tradable, type, orderId, quantity, price, command, seqNum, bidAskWrapper);
                        }
                        return;
                    }
                    maxSeqNumToProcess = thresholdSeqNum.getFirst();
                }
                // Reached only when every pair is below the update's seqNum, so this holds
                // whenever the list is non-empty; with an empty list it needs a seqNum above 0.
                // The current number is not advanced on this path.
                if (maxSeqNumToProcess < seqNum) {
                    parseTC(listeners, tradable, type, orderId, quantity, price, command, seqNum, bidAskWrapper);
                }
            }

        } else {
            // In-order change: after applying it, the next expected number becomes seqNum + 1.
            parseTC(listeners, tradable, type, orderId, quantity, price, command, seqNum, bidAskWrapper);
            extension.seqNum = seqNum;
        }
    }

    /**
     * Edits one side's book by command, then refreshes the top-N view and notifies. An unknown
     * command is logged and returns before any notification.
     */
    private static void parseTC(IDFeedHandlerListeners listeners, Tradable tradable, BuySell type,
                               long orderId, int quantity, float price, int command, long seqNum, OmnetBidAskWrapper bidAskWrapper) {
        // Exact float comparison; -2147483648 converts to exactly this float, so only that raw
        // value matches.
        if (price == -2.1474836E09F) { return; /* Price is -2147483648, no price */ }
        switch (command) {
            case 0: // Add or update order
                bidAskWrapper.addOrUpdateQuote(orderId, quantity, price, tradable);
                break;

            case 1: // Delete order
                bidAskWrapper.removeQuote(price, orderId, tradable);
                break;

            case 2: // Add or update order
                bidAskWrapper.addOrUpdateQuote(orderId, quantity, price, tradable);
                break;

            default:
                log.error("Unknown command " + command);
                return;
        }

        // The raw copy is built and dispatched only when raw listeners exist, and before the main
        // N-quote view is refreshed.
        if (!listeners.rawBidAskChange.isEmpty()) {
            bidAskWrapper.reflectFullOrderBookToNQuotesCopy(tradable);
            bidAskWrapper.dispatchRawChange(listeners.rawBidAskChange, tradable, BarakTimestamp.now(), false);
        }

        bidAskWrapper.reflectFullOrderBookToNQuotes(tradable);
        // Listeners learn only the tradable and which side changed, not the order itself.
        listeners.tradableChange.tradableChanged(tradable, type.isBuy() ? BidAskChange.bid : BidAskChange.ask, BarakTimestamp.now());
    }

    /**
     * Loads each order of a total order book answer into the local books and records its sequence
     * data. Items for unknown tradables are skipped; items without a price still notify listeners
     * and still record sequence data.
     */
    public static void handleSnapshot(IDFeedHandlerListeners listeners, MarketsManager marketsManager,
                                      OmnetAnswerTotalOrderBook data) {
        // Go over all orders and handle them
        int samplesNum = (int) data.itemsNum.getValue();
        for (int i = 0; i < samplesNum; i++) {
            OmnetAnswerTotalOrderBookItem sample = (OmnetAnswerTotalOrderBookItem) data.items
                    .getElement(i);

            String id = OmnetCommonUtils.generateId(sample.orderNoId.series);
            Tradable tradable = marketsManager.getTradable(id);
            if (null == tradable) {//tradable is currently not in Masters Of Tradables
                continue;
            }
            BuySell type = OmnetCommonUtils.getBuySell(sample.orderNoId.bidOrAsk);
            OmnetBidAskWrapper bidAskWrapper = OmnetBidAskWrapper.getWrapper(type);
            float premiumDisplayFactor = 1;
            if (tradable.ext instanceof OmnetTradableExtension) {
                premiumDisplayFactor = ((OmnetTradableExtension) tradable.ext).displayFactor;
            }

            long orderId = sample.orderNumber.quadWord.getValue();

            int quantity = (int) sample.orderNoId.quantity.getValue();
            // Unlike handleOrderBookChange, the no-price test below runs on the raw premium,
            // before the display factor is applied.
            float price = (int) sample.orderNoId.premium.getValue();

            if (price != -2.1474836E09F) {
                price *= premiumDisplayFactor;
                bidAskWrapper.addOrUpdateQuote(orderId, quantity, price, tradable);
                // The top-N view is refreshed after every item, not once per answer.
                bidAskWrapper.reflectFullOrderBookToNQuotes(tradable);
            }

            listeners.tradableChange.tradableChanged(tradable, type.isBuy() ? BidAskChange.bid : BidAskChange.ask, BarakTimestamp.now());

            // Runs for every known item, so the tradable's current seqNum ends as the last
            // processed item's seqNum.
            handleSnapshotSequence(sample, tradable, type);
        }
    }

    /**
     * Sets the tradable's current sequence number and appends (seqNum, orderBookPosition) to the
     * side's list when its seqNum differs from the last entry's, so a run of items sharing a
     * seqNum keeps only the first position. Example: bid items (50,1),(50,2),(60,7) leave
     * [(50,1),(60,7)].
     */
    private static void handleSnapshotSequence(OmnetAnswerTotalOrderBookItem sample, Tradable tradable, BuySell type) {
        // 'Partial'-related logic
        OmnetTradableExtension extension = (OmnetTradableExtension) tradable.ext;
        long seqNum = sample.seqNumber.getValue();
        long orderBookPosition = sample.orderBookPosition.getValue();
        // Overwritten by each item, so after a snapshot, live changes are expected from the latest
        // item's seqNum + 1.
        extension.seqNum = seqNum; // global snapshot seqNum

        Pair<Long, Long> peak;
        if (type.isBuy()) {
            peak = !extension.bidSnapshotSeqNum.isEmpty() ? extension.bidSnapshotSeqNum.getLast() : null;
            if (peak != null) {
                // getFirst returns a Long that is unboxed for comparison with the long seqNum, so
                // the values compare by number.
                if (peak.getFirst() != seqNum) { // Phase 1 - add a new saved seqNum
                    extension.bidSnapshotSeqNum.add(new Pair<>(seqNum, orderBookPosition));
                }
            } else { // Phase 0 - add first saved peak
                peak = new Pair<>(seqNum, orderBookPosition);
                extension.bidSnapshotSeqNum.add(peak);
            }
        } else {
            peak = !extension.askSnapshotSeqNum.isEmpty() ? extension.askSnapshotSeqNum.getLast() : null;
            if (peak != null) {
                if (peak.getFirst() != seqNum) { // Phase 1 - add a new saved seqNum
                    extension.askSnapshotSeqNum.add(new Pair<>(seqNum, orderBookPosition));
                }
            } else { // Phase 0 - add first saved peak
                peak = new Pair<>(seqNum, orderBookPosition);
                extension.askSnapshotSeqNum.add(peak);
            }
        }
    }


    /*
    *  OmnetInstrumentStatusInfo
    * */
    public static void parse(MarketsManager marketsManager, OmnetInstrumentStatusInfo omnetMsg, IDFeedHandlerListeners listeners) {
        // Handles each status item by its state level: 1 updates a market's stored status and
        // every current tradable of that market, 4 updates one tradable, and any other level
        // stores the status on the item's base asset when that asset has an options or futures
        // market. An unknown stateNumber yields a null status, handled per level below.
        int numItems = (int) omnetMsg.itemsNum.getValue();
        for (int i = 0; i < numItems; i++) {
            OmnetInstrumentStatusInfoItem item = (OmnetInstrumentStatusInfoItem) omnetMsg.items.getElement(i);
            long marketId = item.series.market.getValue();
            long marketState = item.stateLevel.getValue();
            OmnetTradingStatus tradingStatus = OmnetTradingStatus.valueOf((int) item.stateNumber.getValue());
            if (marketState == 1) { // Market level: applies to all tradables of the market
                // Only markets already present in the mapping are updated; an unknown status or
                // market changes nothing, and the item is skipped either way.
                if (tradingStatus != null && OmnetCommonUtils.marketToTradingStatusMapping.containsKey((int) marketId)) {
                    OmnetCommonUtils.marketToTradingStatusMapping.put((int) marketId, tradingStatus);
                    Collection<Tradable> currentTradables = marketsManager.getAllTradablesFromMasterOfTradables(); // Only current relevant tradables
                    log.info("Changing all tradables by market to trading status " + tradingStatus.name() + ". Message:" + item);
                    for (Tradable tradable : currentTradables) {
                        // Casts each tradable's ext to OmnetTradableExtension to compare its
                        // market id with the item's.
                        if (((OmnetTradableExtension) tradable.ext).series.market.getValue() == marketId) {
                            tradable.setTradingStatus(tradingStatus.status);
                            tradable.setTradingPhase(tradingStatus.phase);
                            listeners.tradingPhaseListener.tradingPhaseChanged(tradable);
                        }
                    }
                }
                continue;
            }

            String tradableId = OmnetCommonUtils.generateId(item.series);
            Tradable tradable = marketsManager.getTradable(tradableId);
            // Looked up for every non-market item, since both the tradable-level fallback and the
            // base-asset branch read it.
            BaseAsset baseAsset = OmnetCommonUtils.getBaseAsset(item.series);
            OmnetBaseAssetExt baseAssetExt = null;
            if (baseAsset != null) {
                baseAssetExt = (OmnetBaseAssetExt) baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Omnet);
            }

            // Does nothing when the tradable is unknown. Example: stateNumber 9 gives A_Zaraba and
            // sets Normal and Traded directly; an unknown number falls back to the base asset's
            // stored pair only when both phase and status are set.
            if (marketState == 4) {
                // Trading status is taken from the message, then from the baseAsset, then from the market (last resort)
                if (tradable != null) {
                    if (tradingStatus != null) {
                        tradable.setTradingPhase(tradingStatus.phase);
                        tradable.setTradingStatus(tradingStatus.status);
                        log.info("Changed by tradable. Instrument Status message: " + item);
                        listeners.tradingPhaseListener.tradingPhaseChanged(tradable);

                    } else if (baseAssetExt != null && baseAssetExt.tradingPhase != null && baseAssetExt.tradingStatus != null) {
                        tradable.setTradingPhase(baseAssetExt.tradingPhase);
                        tradable.setTradingStatus(baseAssetExt.tradingStatus);
                        log.info("Changed by baseAsset to trading phase " + baseAssetExt.tradingPhase.name() + ". Instrument Status message: " + item);
                        listeners.tradingPhaseListener.tradingPhaseChanged(tradable);

                    } else {
                        OmnetTradingStatus ts = OmnetCommonUtils.marketToTradingStatusMapping.get((int) marketId);
                        if (ts != null) {
                            tradable.setTradingPhase(ts.phase);
                            tradable.setTradingStatus(ts.status);
                            log.info("Changed by market to status " + ts.name() + ". Instrument Status message: " + item);
                            listeners.tradingPhaseListener.tradingPhaseChanged(tradable);

                        } else {
                            log.error("Trading state for market " + marketId + " is null!!");
                        }
                    }
                }

            } else if (baseAssetExt != null && (marketsManager.getOptionsMarket(baseAsset) != null || marketsManager.getFutureMarket(baseAsset) != null)) {
                // An unknown status stores nulls here, which blocks the base-asset fallback at
                // level 4 until a known status arrives.
                baseAssetExt.tradingPhase   = tradingStatus != null ? tradingStatus.phase : null;
                baseAssetExt.tradingStatus = tradingStatus != null ? tradingStatus.status : null;
                log.info("Message for " + baseAsset + " : " + item.warningMessage.getValue().trim() +
                        ", stateNumber=" + item.stateNumber.getValue() +
                        " Trading status: " + (tradingStatus != null ? tradingStatus.name() : "") + " Instrument Status message: " + item);

            } else {
                // Reached when the base asset is unknown, has no Omnet extension, or has neither
                // an options nor a futures market.
                log.info("Got Instrument status message but not handling. Message: " + item);
            }
        }
    }
}
