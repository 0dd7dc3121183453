/*
 * Parses one fixed-width filled-quote body (a trade plus a five-level book) and applies it to the
 * matching tradable. setMessage picks the options or futures layout from the header and fills the
 * scalar fields and four five-slot arrays. process then reads those fields to set the last deal,
 * the book, the daily prices and the volume, and emits raw bid/ask, tradable-change and ticker
 * events. setMessage must run before process, and the instance holds only the most recently parsed
 * message.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.player.KoreaRawBidAskChangeDispatcher;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaFloat;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Arrays;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

public class KoreaFeedFilledQuoteMessage implements KoreaFeedMessage {
    private static final Logger log = Logger.getLogger(KoreaFeedFilledQuoteMessage.class);

    private String issueCode;
    private int issueSeqNo;
    private float currentPrice;
    /**
     * Starts at -1 and is assigned only by parseFuture; while it is not positive, process derives
     * the deal size from the change in accumulated volume instead.
     */
    private int tradingVolume = -1;
    private String tradingTime;
    private float openingPrice;
    private float highPrice;
    private float lowPrice;
    private int accumulatedTradingVolume;
    private BuySell finalTypeCode;
    /**
     * Five book levels per side, index 0 being the best; these arrays are reused and overwritten
     * by each parse.
     */
    private final float[] bestBidQuote = new float[5];
    private final int[] bestBidVolume = new int[5];
    private final float[] bestAskQuote = new float[5];
    private final int[] bestAskVolume = new int[5];
    private boolean parseFailed;

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {
        // Any parse failure is logged and marks the message so that process ignores it.
        parseFailed = false;
        // Information type "03" selects the options layout; every other type, including futures
        // "01", is parsed with the futures layout.
        try {
            if (headerMessageKorea.isInformationTypeKospi200IndexOptions())
                parseOption(message, offset);
            else
                parseFuture(message, offset);
        } catch (Exception e) {
            // Logs the whole buffer from its start, not just the body at offset.
            log.error("error in parse Quote Message (G7):" + new String(message), e);
            parseFailed = true;
        }
    }

    /**
     * Options layout: fields are read by fixed width and unused ones are skipped by advancing
     * offset, so every later read depends on each earlier width being exact.
     */
    private void parseOption(byte[] message, int offset) {
        //issue Code
        issueCode = new String(message, offset, 12);
        offset += 12;
        //IssueSeqNo
        issueSeqNo = TypeFormat.parseInt(new String(message, offset, 3));
        // Only 3 digits are read but 5 bytes are consumed, so the 2 following bytes are skipped.
        offset += 5;

        //current Price
        currentPrice = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
        offset += 5;
        offset += 7;//Direction
        offset += 2;//cnt
        //Trading Time
        tradingTime = new String(message, offset, 8);
        offset += 8;

        openingPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 5;
        highPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 5;
        lowPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 5;
        offset += 5;//Settle Price

        //Accumulated Trading Volume
        accumulatedTradingVolume = TypeFormat.parseInt(new String(message, offset, 8));
        // Reads an 8-digit volume and then advances 27, passing over 19 more bytes before the
        // final type code.
        offset += 27;

        //Final Type Code
        char finalTypeCodeByte = (char) message[offset];
        // '1' maps to sell and any other byte to buy, so finalTypeCode is never null after a
        // successful parse.
        finalTypeCode = finalTypeCodeByte == '1' ? BuySell.sell : BuySell.buy;
        offset += 1;

        offset += 7;//Check decimal
        // Each options level is 12 bytes, a 5-byte price then a 7-byte volume; after the five bid
        // levels, one 7-byte total is skipped before the asks.
        for (int i = 0; i < 5; i++) {
            //Best Bid Quote
            bestBidQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            //Best Bid Volume 7
            bestBidVolume[i] = TypeFormat.parseInt(new String(message, offset, 7));
            offset += 7;
        }
        offset += 7;//Total Bid Volume 7
        for (int i = 0; i < 5; i++) {
            //Best Ask Quote
            bestAskQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            //Best Ask Volume 7
            bestAskVolume[i] = TypeFormat.parseInt(new String(message, offset, 7));
            offset += 7;
        }

    }

    /**
     * The futures layout differs from options: a 2-digit sequence number, a per-trade volume,
     * 6-byte slots for the daily prices and a 1-byte prefix before every book level.
     */
    private void parseFuture(byte[] message, int offset) {
       //issue Code
        issueCode = new String(message, offset, 12);
        offset += 12;
        //IssueSeqNo
        issueSeqNo = TypeFormat.parseInt(new String(message, offset, 2));
        // 2 digits are read and 4 bytes consumed.
        offset += 4;

        offset += 1;//Direction

        //current Price
        currentPrice = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
        offset += 5;

        //Trading Volume
        tradingVolume = TypeFormat.parseInt(new String(message, offset, 6));
        offset += 6;

        offset += 2;//cnt

        //Trading Time
        tradingTime = new String(message, offset, 8);
        offset += 8;

        offset += 5;//cashClosePrice
        offset += 5;//cashPriceFutureBasis
        offset += 1;//decimal

        openingPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        // Each daily price is 5 bytes but occupies a 6-byte slot.
        offset += 6;
        highPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 6;
        lowPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 6;
        offset += 5;//Settle Price

        //Accumulated Trading Volume
        accumulatedTradingVolume = TypeFormat.parseInt(new String(message, offset, 7));
        offset += 7;

        offset += 19;//OpenInterest,upDW,change,buyDealCount,sellDealCount

        char finalTypeCodeByte = (char) message[offset];
        finalTypeCode = finalTypeCodeByte == '1' ? BuySell.sell : BuySell.buy;
        offset += 1;

        offset += 6;//check decimal

        for (int i = 0; i < 5; i++) {
            // Skips the 1-byte prefix of each level, so a futures level is 1 + 5 + 6 = 12 bytes.
            offset += 1;
            //Best Bid Quote
            bestBidQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            //Best Bid Volume 6
            bestBidVolume[i] = TypeFormat.parseInt(new String(message, offset, 6));
            offset += 6;
        }
        offset += 6;//Total Bid Volume 6

        for (int i = 0; i < 5; i++) {
            offset += 1;
            //Best Ask Quote
            bestAskQuote[i] = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
            offset += 5;
            //Best Ask Volume 6
            bestAskVolume[i] = TypeFormat.parseInt(new String(message, offset, 6));
            offset += 6;
        }
    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
        // A failed parse leaves the fields partly overwritten, so nothing is applied.
        if (parseFailed)
            return;
        // Unknown issue codes are dropped without logging.
        Tradable tradable = feedHandler.getMarketsManager().getTradable(issueCode);
        if (tradable == null)
            return;

        float lastDealPrice = currentPrice;
        // Example: with tradingVolume unset, accumulatedTradingVolume 1500 and a stored volume of
        // 1200, the deal amount is 300. This must run before setVolume below replaces the stored
        // volume.
        int lastDealAmount = tradingVolume > 0 ? tradingVolume : (int)(accumulatedTradingVolume - tradable.getVolume());
        tradable.setLastDealPrice(lastDealPrice);
        tradable.setLastDealVolume(lastDealAmount);

        // Inference is only a fallback for a missing final type code; a price inside
        // the spread leaves the side null.
        BuySell aggSide = finalTypeCode != null ? finalTypeCode :
                // infer from last deal price relative to bid or ask
                (lastDealPrice >= tradable.getAsk() ? BuySell.buy :
                        (lastDealPrice <= tradable.getBid() ? BuySell.sell : null));

        // One timestamp is shared by the raw, tradable-change and ticker events of this message.
        BarakTimestamp timestamp = BarakTimestamp.now();
        if (!feedHandler.listeners.rawBidAskChange.isEmpty()) {
            KoreaRawBidAskChangeDispatcher.dispatchBid(feedHandler.listeners.rawBidAskChange, tradable, timestamp, getBestBidQuote(), getBestBidVolume());
            KoreaRawBidAskChangeDispatcher.dispatchAsk(feedHandler.listeners.rawBidAskChange, tradable, timestamp, getBestAskQuote(), getBestAskVolume());
        }

        float ask = getBestAskQuote()[0];
        int askAmount = getBestAskVolume()[0];
        float bid = getBestBidQuote()[0];
        int bidAmount = getBestBidVolume()[0];
        // Level 0 goes through setters that report whether the value changed; those four flags
        // alone decide the tradable-change event.
        boolean askChanged = tradable.setAsk(ask);
        boolean askAmountChanged = tradable.setAskAmount(askAmount);
        boolean bidChanged = tradable.setBid(bid);
        boolean bidAmountChanged = tradable.setBidAmount(bidAmount);
        // Copies levels 1 up to the tradable's depth, capped at 5; with depth 3 only levels 1 and
        // 2 are copied, and depth 1 copies none.
        for (int i = 1; i < Math.min(tradable.getMarketDepth(), 5); i++) {
            tradable.setBid(i, getBestBidQuote()[i]);
            tradable.setBidAmount(i, getBestBidVolume()[i]);
            tradable.setAsk(i, getBestAskQuote()[i]);
            tradable.setAskAmount(i, getBestAskVolume()[i]);
        }

        // The opening price is stored as the tradable's base price.
        tradable.setBasePrice(openingPrice);
        tradable.setHighDailyPrice(highPrice);
        tradable.setLowDailyPrice(lowPrice);

        tradable.setVolume(accumulatedTradingVolume);

        BidAskChange bidAskChange = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);
        // Changes only in deeper levels do not fire this event.
        if (bidAskChange != BidAskChange.none) {
            feedHandler.listeners.tradableChange.tradableChanged(tradable, bidAskChange, timestamp);
        }

        // call listeners (deal event)
        Ticker ticker = new Ticker(issueSeqNo, tradable, lastDealPrice, lastDealAmount, MarketTimeManager.instance.getMarketTime());
        ticker.aggSide = aggSide;
        feedHandler.listeners.tickerChange.tickerChanged(ticker, timestamp);
    }

    /**
     * Returns the live array, which the next setMessage overwrites.
     */
    public float[] getBestBidQuote() {
        return bestBidQuote;
    }

    public int[] getBestBidVolume() {
        return bestBidVolume;
    }

    public float[] getBestAskQuote() {
        return bestAskQuote;
    }

    public int[] getBestAskVolume() {
        return bestAskVolume;
    }

    @Override
    public String toString() {
        return "KoreaFeedFilledQuoteMessage{" +
                "issueCode='" + issueCode + '\'' +
                ", issueSeqNo=" + issueSeqNo +
                ", currentPrice=" + currentPrice +
                ", tradingTime='" + tradingTime + '\'' +
                ", accumulatedTradingVolume=" + accumulatedTradingVolume +
                ", bestBidQuote=" + Arrays.toString(bestBidQuote) +
                ", bestBidVolume=" + Arrays.toString(bestBidVolume) +
                ", bestAskQuote=" + Arrays.toString(bestAskQuote) +
                ", bestAskVolume=" + Arrays.toString(bestAskVolume) +
                '}';
    }
}
