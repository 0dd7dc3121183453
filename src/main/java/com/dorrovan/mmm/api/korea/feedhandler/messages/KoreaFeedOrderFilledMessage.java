/*
 * Parses one fixed-width trade (fill) record into fields and then applies it to the matching
 * tradable. setMessage uses the header's information type to pick the options or the futures
 * layout. The futures field widths also depend on whether this is the Busan feed. process relies
 * on the fields that setMessage left behind: it updates the tradable's last deal, base, high, low
 * and volume, then sends a Ticker to the ticker listeners.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaClearingTypeCode;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaFloat;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;

import javolution.text.TypeFormat;

import org.apache.log4j.Logger;

/**
 * Korea Tick data
 *
 */
public class KoreaFeedOrderFilledMessage implements KoreaFeedMessage {

    private static final Logger log = Logger.getLogger(KoreaFeedOrderFilledMessage.class);

    /**
     * Read once when the class loads; changing the property afterwards does not switch the futures
     * layout.
     */
    private static final boolean isBusanFeed = KoreaGlobalProperties.getInstance().isBusanFeed();

    private String tradableId;
    private int tradeNumber;
    private float price;
    private int amount;
    private KoreaClearingTypeCode tradeType;

    private String tradingTime;
    private float openingPrice; // Base price
    private float highPrice;
    private float lowPrice;

    private int accumulatedTradingVolume;

    public KoreaFeedOrderFilledMessage() {
    }

    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {
        // A parse error is logged and swallowed, leaving the fields partly set from this or
        // earlier values; the tradable id is cleared so process skips the message.
        try {
            // Only the KOSPI200 index options information type uses the options layout; every
            // other type is parsed with the futures layout.
            if (headerMessageKorea.isInformationTypeKospi200IndexOptions()) {
                parseForOption(message, offset);
            } else {
                parseForFuture(message, offset);
            }
        } catch (Exception e) {
            log.error("error in parse Quote Message (A3):" + new String(message), e);
            this.tradableId = null;
        }

    }

    /**
     * Relative to offset: id 0-11, trade number 12-14, two filler bytes, price 17-21, amount
     * 22-28, clearing type 29-30, time 31-38, opening 39-43, high 44-48, low 49-53, closing
     * skipped 54-58, volume 59-66. That uses 67 bytes in all.
     */
    private void parseForOption(byte[] message, int offset) {
        this.tradableId = new String(message, offset, 12);
        offset += 12;
        tradeNumber = TypeFormat.parseInt(new String(message, offset, 3));
        offset += 5; //3+2 (filler)
        price = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, 5));
        offset += 5;
        amount = TypeFormat.parseInt(new String(message, offset, 7));
        offset += 7;
        tradeType = KoreaClearingTypeCode.getClearingTypeCode(new String(message, offset, 2));
        offset += 2;
        tradingTime = new String(message, offset, 8);
        offset += 8;
        openingPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 5;
        highPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 5;
        lowPrice = KoreaFloat.getFloat(2, new String(message, offset, 5));
        offset += 5;
        offset += 5; // skip Closing Price
        accumulatedTradingVolume = TypeFormat.parseInt(new String(message, offset, 8));
        offset += 8;
        // skip rest.
    }

    /**
     * Widths here are non-Busan/Busan pairs. The record uses 79 bytes on the regular feed and 142
     * on the Busan feed, counted by adding every increment below.
     */
    private void parseForFuture(byte[] message, int offset) {
        this.tradableId = new String(message, offset, 12);
        offset += 12;

        // The trade number is 2 digits on the regular feed and 10 on the Busan feed.
        int size = isBusanFeed ? 10 : 2;
        tradeNumber = TypeFormat.parseInt(new String(message, offset, size));
        offset += size;

        offset += 2; //trade type new or end (currently not used)
        offset += 1; //"discrepancy_code" (currently not used)

        size = isBusanFeed ? 11 : 5;
        price = KoreaFloat.getFloatWith2DigitsAfterPoint(new String(message, offset, size));
        offset += size;

        size = isBusanFeed ? 10 : 6;
        amount = TypeFormat.parseInt(new String(message, offset, size));
        offset += size;

        tradeType = KoreaClearingTypeCode.getClearingTypeCode(new String(message, offset, 2));
        offset += 2;

        size = isBusanFeed ? 12 : 8;
        tradingTime = new String(message, offset, size);
        offset += size;

        size = isBusanFeed ? 11 : 5;
        offset += size; //current cumulative price (not used)

        // size is 11 or 5 from here on, and the opening, high and low prices and the skipped
        // trading price all reuse it.
        size = isBusanFeed ? 11 : 5;
        offset += size; // skip Closing Price

        offset += 1; //skip reference price

        size = isBusanFeed ? 11 : 5;
        openingPrice = KoreaFloat.getFloat(2, new String(message, offset, size));
        offset += size;

        offset += 1; //skip open sign

        highPrice = KoreaFloat.getFloat(2, new String(message, offset, size));
        offset += size;

        offset += 1; //skip high sign

        lowPrice = KoreaFloat.getFloat(2, new String(message, offset, size));
        offset += size;

        offset += 1; //skip low sign

        offset += size; // skip Trading price.

        size = isBusanFeed ? 12 : 7;
        accumulatedTradingVolume = TypeFormat.parseInt(new String(message, offset, size));
        offset += size;
    }

    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
        // A null id means the last parse failed, so no tradable is touched and no ticker is sent.
        if (this.tradableId == null) {
            return;
        }
        // Ids with no matching tradable are dropped without logging.
        Tradable tradable = feedHandler.getMarketsManager().getTradable(this.tradableId);
        if (tradable == null) {
            return;
        }

        // All six setters run before the ticker is sent, so a listener that reads the tradable
        // sees this trade's values.
        tradable.setLastDealPrice(price);
        tradable.setLastDealVolume(amount);
        tradable.setBasePrice(openingPrice);
        tradable.setHighDailyPrice(highPrice);
        tradable.setLowDailyPrice(lowPrice);
        tradable.setVolume(accumulatedTradingVolume);

        // The trade number and this record's price and amount go into the ticker, stamped with the
        // market time rather than the record's own trading time.
        Ticker ticker = new Ticker(tradeNumber, tradable, this.price, this.amount, MarketTimeManager.instance.getMarketTime());
        // todo: call the tradable change for the ask price and ask amount
        feedHandler.listeners.tickerChange.tickerChanged(ticker);
    }

    @Override
    public String toString() {
        // Leaves out the clearing type and the opening, high and low prices.
        return "KoreaFeedOrderFilledMessage{" +
                "tradableId='" + tradableId + '\'' +
                ", tradeNumber=" + tradeNumber +
                ", price=" + price +
                ", amount='" + amount + '\'' +
                ", tradingTime='" + tradingTime + '\'' +
                ", accumulatedTradingVolume=" + accumulatedTradingVolume +
                '}';
    }
}
