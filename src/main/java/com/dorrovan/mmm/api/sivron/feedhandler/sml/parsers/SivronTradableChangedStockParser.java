/*
 * Parses one fixed-width stock quote record from the Sivron feed and applies it to the matching
 * Stock held by the StockMarket. The first eight characters give the numeric id, and records with
 * an unknown or non-numeric id are dropped. Three bid and ask levels are parsed, forwarded raw to
 * the bid/ask dispatcher, and then written into the stock. When five-layer mode is on, further
 * layers are read from a variable-length tail. A change of trading phase or status notifies the
 * phase listeners, and a record that parses without error ends with a tradable-changed
 * notification saying which sides changed.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.sml.parsers;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ParseUtil;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradingPhaseChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util.SivronRawBidAskChangeDispatcher;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.exception.SivronException;

import org.apache.log4j.Logger;

public class SivronTradableChangedStockParser implements SivronTradableChangedParser {
    private static final Logger log = Logger.getLogger(SivronTradableChangedOptionParser.class);

    /**
     * Read once at class load, so a later change to the property does not affect this parser.
     */
    private static final boolean useFiveLayers = GlobalProperties.getInstance().sivronUseFiveLayersStocks();

    private final StockMarket stockMarket;
    private final TradableChangeListeners tcListeners;
    private final RawBidAskChangeListeners rawBidAskChangeListeners;
    private final TradingPhaseChangeListeners tpcListeners;

    public SivronTradableChangedStockParser(StockMarket stockMarket, TradableChangeListeners tcListeners,
                                            RawBidAskChangeListeners rawBidAskChangeListeners,
                                            TradingPhaseChangeListeners tpcListeners) {
        this.stockMarket = stockMarket;
        this.tcListeners = tcListeners;
        this.rawBidAskChangeListeners = rawBidAskChangeListeners;
        this.tpcListeners = tpcListeners;
    }

    @Override
    public void parse(String data) {
        // Null or blank records are ignored without logging or notification.
        if (data == null || data.trim().isEmpty()) {
            return;
        }

        Integer id;
        try {
            // The id is the first eight characters, for example "00001234" gives 1234. A
            // non-numeric id only logs a warning, but a record shorter than eight characters makes
            // substring throw, and that is rethrown wrapped in a SivronException.
            id = Integer.parseInt(data.substring(0, 8));
        } catch (NumberFormatException ex) {
            log.warn(ex);
            return;
        } catch (Exception e) {
            throw new SivronException(e.getMessage(), ExceptionSeverity.error,e);
        }

        // A record for a stock this market does not hold is skipped without any notification.
        Stock stock = stockMarket.getById(id);
        if (stock == null) {
            return;
        }

        try {
            // Each price field is 10 characters wide and each amount 9, alternating from offset 8:
            // ask 8..17, its amount 18..26, ask2 27..36, and so on. The six pairs end at 121 (8 +
            // 6 × 19 = 122).
            float ask = ParseUtil.myFloatParse(data.substring(8, 18).trim());
            int askAmount = ParseUtil.myIntParse(data.substring(18, 27).trim());
            float ask2 = ParseUtil.myFloatParse(data.substring(27, 37).trim());
            int askAmount2 = ParseUtil.myIntParse(data.substring(37, 46).trim());
            float ask3 = ParseUtil.myFloatParse(data.substring(46, 56).trim());
            int askAmount3 = ParseUtil.myIntParse(data.substring(56, 65).trim());
            float bid = ParseUtil.myFloatParse(data.substring(65, 75).trim());
            int bidAmount = ParseUtil.myIntParse(data.substring(75, 84).trim());
            float bid2 = ParseUtil.myFloatParse(data.substring(84, 94).trim());
            int bidAmount2 = ParseUtil.myIntParse(data.substring(94, 103).trim());
            float bid3 = ParseUtil.myFloatParse(data.substring(103, 113).trim());
            int bidAmount3 = ParseUtil.myIntParse(data.substring(113, 122).trim());
            // The remaining fields are read at fixed offsets, not in position order. A record too
            // short for any of them throws, which the catch below reports.
            int breakCode = ParseUtil.myIntParse(data.substring(246, 248).trim());
            float openingPrice = ParseUtil.myFloatParse(data.substring(150, 160).trim());
            float closingPrice = ParseUtil.myFloatParse(data.substring(160, 170).trim());
            int closingVolume = ParseUtil.myIntParse(data.substring(258, 268).trim());
            int openingVolume = ParseUtil.myIntParse(data.substring(248, 258).trim());
            float lastDealPrice = ParseUtil.myFloatParse(data.substring(126, 136).trim());
            int lastDealVolume = ParseUtil.myIntParse(data.substring(136, 145).trim());
            long volume = ParseUtil.myIntParse(data.substring(188, 197).trim());
            int volumeValue = ParseUtil.myIntParse(data.substring(197, 206).trim());
            float highDailyPrice = ParseUtil.myFloatParse(data.substring(226, 236).trim());
            float lowDailyPrice = ParseUtil.myFloatParse(data.substring(236, 246).trim());

            // Raw listeners receive the parsed levels before the stock is updated, so during
            // dispatch the stock still holds the previous levels.
            SivronRawBidAskChangeDispatcher.dispatchAsk(rawBidAskChangeListeners, stock, BarakTimestamp.now(),
                                                        askAmount, askAmount2, askAmount3, ask, ask2, ask3);

            SivronRawBidAskChangeDispatcher.dispatchBid(rawBidAskChangeListeners, stock, BarakTimestamp.now(),
                                                        bidAmount, bidAmount2, bidAmount3, bid, bid2, bid3);

            // Each setter returns whether the stored value changed. These flags feed the
            // BidAskChange built at the end. Level-0 amounts use the single-argument setters.
            boolean bid0Changed = stock.setBid(0, bid);
            boolean bid1Changed = stock.setBid(1, bid2);
            boolean bid2changed = stock.setBid(2, bid3);
            boolean ask0Changed = stock.setAsk(0, ask);
            boolean ask1Changed = stock.setAsk(1, ask2);
            boolean ask2Changed = stock.setAsk(2, ask3);

            boolean bidAmount0Changed = stock.setBidAmount(bidAmount);
            boolean bidAmount1Changed = stock.setBidAmount(1, bidAmount2);
            boolean bidAmount2Changed = stock.setBidAmount(2, bidAmount3);
            boolean askAmount0Changed = stock.setAskAmount(askAmount);
            boolean askAmount1Changed = stock.setAskAmount(1, askAmount2);
            boolean askAmount2Changed = stock.setAskAmount(2, askAmount3);

            // The ask count is in characters 301..302, followed by 19-character entries from 303,
            // filling layers from index 3. For example, a count of 2 puts layer 3 at 303..321 and
            // layer 4 at 322..340, which is just before the fixed bid count at 341. Changes in
            // these layers do not set the change flags.
            if (useFiveLayers) {
                int numOfAdditionalAskLevels = ParseUtil.myIntParse(data.substring(301, 303).trim());
                int startIndex = 303;
                for (int i = 0; i < numOfAdditionalAskLevels; i++) {
                    int layerInd = 3 + i;
                    float askI = ParseUtil.myFloatParse(data.substring(startIndex, startIndex + 10).trim());
                    int askAmountI = ParseUtil.myIntParse(data.substring(startIndex + 10, startIndex + 10 + 9).trim());
                    stock.setAsk(layerInd, askI);
                    stock.setAskAmount(layerInd, askAmountI);
                    startIndex += (10 + 9);
                }
                // Layers from the first unsent one up to the market depth are zeroed, so deeper
                // levels from an earlier, longer record do not remain.
                for (int layerInd = 3 + numOfAdditionalAskLevels; layerInd < stock.getMarketDepth(); layerInd++) {
                    stock.setAsk(layerInd, 0);
                    stock.setAskAmount(layerInd, 0);
                }

                // Bids use the same scheme, with the count at 341..342 and entries from 343.
                int numOfAdditionalBidLevels = ParseUtil.myIntParse(data.substring(341, 343).trim());
                startIndex = 343;
                for (int i = 0; i < numOfAdditionalBidLevels; i++) {
                    int layerInd = 3 + i;
                    float bidI = ParseUtil.myFloatParse(data.substring(startIndex, startIndex + 10).trim());
                    int bidAmountI = ParseUtil.myIntParse(data.substring(startIndex + 10, startIndex + 10 + 9).trim());
                    stock.setBid(layerInd, bidI);
                    stock.setBidAmount(layerInd, bidAmountI);
                    startIndex += (10 + 9);
                }
                for (int layerInd = 3 + numOfAdditionalBidLevels; layerInd < stock.getMarketDepth(); layerInd++) {
                    stock.setBid(layerInd, 0);
                    stock.setBidAmount(layerInd, 0);
                }

            }

            stock.setBreakCode(breakCode);

            // Status is read from character 122 and phase from character 124. A blank status
            // defaults to Traded, and a blank phase is translated from a space.
            String tradingStatusStr = data.substring(122, 124).trim();
            String tradingPhaseStr = data.substring(124, 126).trim();
            TradingStatus tradingStatus = tradingStatusStr.isEmpty() ? TradingStatus.Traded :
                                          TradingStatus.translate((byte)tradingStatusStr.charAt(0));
            TradingPhase tradingPhase = TradingPhase.translate((byte)(tradingPhaseStr.isEmpty() ? ' ' : tradingPhaseStr.charAt(0)));
            // Because && binds tighter than ||, both values are written and listeners notified
            // when either non-null value differs. In that case a null result from the other
            // translation is still stored.
            if (tradingPhase != null && !tradingPhase.equals(stock.getTradingPhase()) ||
                tradingStatus != null && !tradingStatus.equals(stock.getTradingStatus())) {
                stock.setTradingPhase(tradingPhase);
                stock.setTradingStatus(tradingStatus);
                tpcListeners.tradingPhaseChanged(stock);
            }

            stock.setClosingPrice(closingPrice);
            stock.setClosingVolume(closingVolume);
            // This receives the phase from the current record, which may have just been stored
            // above.
            stock.setLastDealPrice(tradingPhase, lastDealPrice);
            stock.setLastDealVolume(lastDealVolume);
            stock.setOpeningVolume(openingVolume);
            stock.setOpeningPrice(openingPrice);
            stock.setVolume(volume);
            stock.setVolumeValue(volumeValue);
            stock.setHighDailyPrice(highDailyPrice);
            stock.setLowDailyPrice(lowDailyPrice);

            // Only levels 0..2 contribute to the change summary.
            boolean bidChanged = bid0Changed || bid1Changed || bid2changed;
            boolean bidAmountChanged = bidAmount0Changed || bidAmount1Changed || bidAmount2Changed;
            boolean askChanged = ask0Changed || ask1Changed || ask2Changed;
            boolean askAmountChanged = askAmount0Changed || askAmount1Changed || askAmount2Changed;
            BidAskChange baChange =
                BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);

            // Listeners are notified only after every field is set, so they see the whole update.
            tcListeners.tradableChanged(stock, baChange, BarakTimestamp.now());

        } catch (Exception ex) {
            // Any parse or listener failure is reported through PlatformEnvironment and not
            // rethrown. Fields set before the failure stay on the stock.
            String message = "Error in parse stock from Sivron for tradable " + stock.getId();
            PlatformEnvironment.getInstance()
                .handleException(new PlatformException(message, ExceptionSeverity.error, ex));
        }
    }
}
