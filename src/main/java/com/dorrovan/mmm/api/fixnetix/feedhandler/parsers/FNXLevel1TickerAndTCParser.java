/*
 * Turns FNX level 1 messages into tradable updates and listener events, whether they arrive as
 * subscriptions through parse or as query replies through replyReceived. parseMsg reads the key
 * values into an FNXSubscribedDataMsg and sets trade, volume and base price on the tradable as it
 * goes. parse then builds a Ticker for a trade, can take it out of the full book, and publishes
 * it. When the tradable has no level 2 exchange, the level 1 bid and ask are applied to layer 0:
 * raw listeners hear first, then a combined change goes to the tradable listeners.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.parsers;

import com.dalrolio.capital.model.entity.Quotes;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXKeyVal;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXMessage;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXQueryReplyListener;
import com.dorrovan.mmm.api.fixnetix.feedhandler.feed.FNXSubscribedDataParser;
import com.dorrovan.mmm.api.fixnetix.feedhandler.util.FNXTradableExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerSettings;
import com.dorrovan.mmm.api.gen.fh.listeners.TickerChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

import javolution.text.TypeFormat;

public class FNXLevel1TickerAndTCParser implements FNXSubscribedDataParser, FNXQueryReplyListener {

    private final MarketsManager marketsManager;
    private final TradableChangeListeners tcListeners;
    private final TickerChangeListeners tickerListeners;
    private final RawBidAskChangeListeners rawBidAskChangeListeners;

    public FNXLevel1TickerAndTCParser(MarketsManager marketsManager, TradableChangeListeners tcListeners, TickerChangeListeners tickerListeners, RawBidAskChangeListeners rawBidAskChangeListeners) {
        this.marketsManager = marketsManager;
        this.tcListeners = tcListeners;
        this.tickerListeners = tickerListeners;
        this.rawBidAskChangeListeners = rawBidAskChangeListeners;
    }

    @Override
    public boolean replyReceived(FNXMessage msg) {
        // Query replies are handled exactly like subscribed data.
        parse(msg);
        return false;
    }

    @Override
    public void parse(FNXMessage msg) {
        FNXSubscribedDataMsg sDataMsg = parseMsg(msg.keyvals);

        if (sDataMsg != null) {
            Tradable tradable = sDataMsg.tradable;

            // -1 means this message carries no trade, either because no TradePrice came or because
            // WeirdOTCTradeInd cleared it.
            if (sDataMsg.tradePrice != -1) {
                Ticker ticker = new Ticker(0, tradable, sDataMsg.tradePrice, sDataMsg.tradeSize, MarketTimeManager.instance.getMarketTime());

                if (FeedHandlerSettings.assimilateTickersInQuotes) {
                    assimilateTickerInQuotes(tradable, ticker);
                }

                tickerListeners.tickerChanged(ticker);

            }

            BidAskChange bidAskChange = BidAskChange.none;

            FNXTradableExt tradableExt = (FNXTradableExt) tradable.ext;
            // With a level 2 exchange set, the level 1 quote fields are ignored, bidAskChange
            // stays none and no tradable event is sent.
            if (tradableExt.level2Exchange == null) {
                // The arguments follow processRawBidAsk's order: ask amount, ask, bid, bid amount.
                bidAskChange = processRawBidAsk(tradable, BarakTimestamp.now(), 0, sDataMsg.askAmL1, sDataMsg.askL1, sDataMsg.bidL1, sDataMsg.bidAmL1);
            }

            if (bidAskChange != BidAskChange.none) {
                tcListeners.tradableChanged(tradable, bidAskChange, BarakTimestamp.now());
            }
        }
    }

    private void assimilateTickerInQuotes(Tradable tradable, Ticker ticker) {
        float tickerPrice = ticker.getPrice();
        // A trade at or through the ask counts as a buy and is taken from the ask book; one at or
        // through the bid counts as a sell. The ask test runs first. With bid 10.0 and ask 10.2, a
        // trade at 10.2 is a buy, while one at 10.1 matches neither and the ticker is left
        // unassimilated.
        if (tickerPrice >= tradable.getAsk()) {
            ticker.aggSide = BuySell.buy;
            ticker.assimilated = true;

            FNXBidAskWrapper.askWrapper.assimilateTicker(tradable.getAsks().auxFullBook, ticker);
            dispatchRawEventAndReflectChanges(tradable, tradable.getAsks(), FNXBidAskWrapper.askWrapper, true, false);
        } else if (tickerPrice <= tradable.getBid()) {
            ticker.aggSide = BuySell.sell;
            ticker.assimilated = true;

            FNXBidAskWrapper.bidWrapper.assimilateTicker(tradable.getBids().auxFullBook, ticker);
            dispatchRawEventAndReflectChanges(tradable, tradable.getBids(), FNXBidAskWrapper.bidWrapper, true, false);
        }
    }

    /**
     * Each argument of -1 counts as absent. Raw listeners are told before any setter runs, so they
     * get the quotes as held before this message's setters; the result is built from the setters'
     * return values.
     */
    private BidAskChange processRawBidAsk(Tradable tradable, BarakTimestamp timestamp, int layer, int askAm, float ask, float bid, int bidAm) {
        boolean rawBidAmChanged = bidAm != -1;
        boolean rawBidChanged = bid != -1;
        boolean rawAskAmChanged = askAm != -1;
        boolean rawAskChanged = ask != -1;

        if (rawBidAmChanged || rawBidChanged) {
            FNXLevel1RawBidAskChangeDispatcher.dispatchBid(rawBidAskChangeListeners, tradable, timestamp, layer, bidAm, bid, false);
        }

        if (rawAskAmChanged || rawAskChanged) {
            FNXLevel1RawBidAskChangeDispatcher.dispatchAsk(rawBidAskChangeListeners, tradable, timestamp, layer, askAm, ask, false);
        }

        boolean askAmChanged = false;
        if (rawAskAmChanged) {
            askAmChanged = tradable.setAskAmount(layer, askAm);
        }
        boolean bidAmChanged = false;
        if (rawBidAmChanged) {
            bidAmChanged = tradable.setBidAmount(layer, bidAm);
        }
        boolean askChanged = false;
        if (rawAskChanged) {
            askChanged = tradable.setAsk(layer, ask);
        }
        boolean bidChanged = false;
        if (rawBidChanged) {
            bidChanged = tradable.setBid(layer, bid);
        }

        return BidAskChange.fromBooleans(bidChanged, askChanged, bidAmChanged, askAmChanged);

    }

    private void dispatchRawEventAndReflectChanges(Tradable tradable, Quotes quotes, FNXBidAskWrapper bidAskWrapper, boolean tickerDriven, boolean implied) {
        if (!rawBidAskChangeListeners.isEmpty()) {
            // Raw listeners get the full book copied into auxQuotesCopy as the new array, against
            // nQuotes, which is still unchanged. nQuotes is updated from the full book only
            // afterwards, and that happens whether or not anyone listens.
            quotes.reflectFullBookToNQuotes(quotes.auxQuotesCopy);
            bidAskWrapper.dispatchRawChange(rawBidAskChangeListeners, tradable, BarakTimestamp.now(), quotes.nQuotes, quotes.auxQuotesCopy, tickerDriven);
        }

        quotes.reflectFullBookToNQuotes();
    }

    private FNXSubscribedDataMsg parseMsg(Header<FNXKeyVal> msgData) {
        FNXSubscribedDataMsg sDataMsg = new FNXSubscribedDataMsg();

        // Key order matters. Every case except the quote fields uses sDataMsg.tradable, so Symbol
        // must come before them. A symbol unknown to marketsManager drops the whole message.
        for (Node<FNXKeyVal> node = msgData.next(); node.isNotHeader(); node = node.next()) {
            FNXKeyVal kv = node.value;
            if (kv.safeToken == null) {
                continue;
            }

            switch (kv.safeToken) {
                case Symbol:
                    sDataMsg.tradable = marketsManager.getTradable(kv.value);
                    if (sDataMsg.tradable == null) {
                        return null;
                    }
                    break;
                case UpdateType:
                    // Only the first character is tested, so the value must be non-empty.
                    // initBidAsk runs during parsing, before parse applies this message's quotes.
                    if (kv.value.charAt(0) == 'I') {
                        sDataMsg.tradable.initBidAsk();
                    }
                    break;
                case TradePrice:
                    sDataMsg.tradePrice = TypeFormat.parseFloat(kv.value);
                    // The last deal price is written to the tradable at once, so a later
                    // WeirdOTCTradeInd suppresses the ticker but not this update.
                    sDataMsg.tradable.setLastDealPrice(sDataMsg.tradePrice);
                    break;
                case TradeSize:
                    sDataMsg.tradeSize = TypeFormat.parseInt(kv.value);
                    sDataMsg.tradable.setLastDealVolume(sDataMsg.tradeSize);
                    break;
                case TotalVolume:
                    sDataMsg.totalVolume = TypeFormat.parseLong(kv.value);
                    sDataMsg.tradable.setVolume(sDataMsg.totalVolume);
                    break;
                case WeirdOTCTradeInd:
                    // Clears only the trade read so far; a TradePrice or TradeSize after this key
                    // sets the trade again.
                    sDataMsg.tradePrice = -1;
                    sDataMsg.tradeSize = -1;
                    break;
                case AskAmountL1:
                    sDataMsg.askAmL1 = TypeFormat.parseInt(kv.value);
                    break;
                case BidAmountL1:
                    sDataMsg.bidAmL1 = TypeFormat.parseInt(kv.value);
                    break;
                case AskL1:
                    sDataMsg.askL1 = TypeFormat.parseFloat(kv.value);
                    break;
                case BidL1:
                    sDataMsg.bidL1 = TypeFormat.parseFloat(kv.value);
                    break;
                case YestTradeClosePrice:
                    sDataMsg.tradable.setBasePrice(TypeFormat.parseFloat(kv.value));
                    break;
            }
        }

        // A message with no Symbol key returns null, and parse skips it.
        return sDataMsg.tradable != null ? sDataMsg : null;
    }
}
