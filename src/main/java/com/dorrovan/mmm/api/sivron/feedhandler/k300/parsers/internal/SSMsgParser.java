/*
 * Applies a stock snapshot message to a stock that the stock market returns for the message id.
 * Fixed-width text fields give three bid and three ask levels, trading phase and status, last
 * deal, total volume, break code, opening and closing price and volume, traded value and the daily
 * high and low. Raw bid/ask listeners receive all three levels on each side before the stock is
 * written. Change listeners are called after every field is set. Their summary marks a side as
 * changed if any of its three levels changed. An unknown id drops the message without
 * notification.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.internal;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListeners;
import com.dorrovan.mmm.api.gen.fh.listeners.raw.RawBidAskChangeListeners;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.K300MsgParser;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.ParserType;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.util.SivronRawBidAskChangeDispatcher;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class SSMsgParser extends K300MsgParser {

    protected final transient MarketsManager marketsManager;
    private final TradableChangeListeners listeners;
    private final RawBidAskChangeListeners rawListeners;

    public SSMsgParser(MarketsManager marketsManager, TradableChangeListeners listeners,
                       RawBidAskChangeListeners rawListeners) {
        // 234 gives a 232-byte buffer. The fields read below end at offset 232, so they fill it
        // exactly.
        super(234, ParserType.Snapshot);

        this.marketsManager = marketsManager;
        this.listeners = listeners;
        this.rawListeners = rawListeners;
    }

    @Override
    public void parseMsg() {
        String buffer = new String(this.msgBA);

        int offset = 0;
        int length = 8;

        // Only the id and the daily high and low are trimmed. Float.parseFloat accepts surrounding
        // spaces in any case, but Integer.parseInt and Long.parseLong reject them, so every
        // integer field must hold only digits and an optional sign.
        String idStr = buffer.substring(0, length).trim();
        offset += length;
        length = 10;
        // Each level is a 10-byte bid price, a 10-byte bid amount, then the same for the ask. bid1
        // is at offset 8, ask1 at 28 and bid2 at 48, the same layout as the option snapshot up to
        // offset 160.
        float bid1 = Float.parseFloat(buffer.substring(offset, offset + length));
        offset += length;
        length = 10;
        int bidAmount1 = Integer.parseInt(buffer.substring(offset, offset + length));
        // got the bid1 and bidAmount1

        offset += length;
        length = 10;
        float ask1 = Float.parseFloat(buffer.substring(offset, offset + length));
        offset += length;
        length = 10;
        int askAmount1 = Integer.parseInt(buffer.substring(offset, offset + length));
        // got the ask1 and askAmount1

        offset += length;
        length = 10;
        float bid2 = Float.parseFloat(buffer.substring(offset, offset + length));
        offset += length;
        length = 10;
        int bidAmount2 = Integer.parseInt(buffer.substring(offset, offset + length));
        // got the bid2 and bidAmount2

        offset += length;
        length = 10;
        float ask2 = Float.parseFloat(buffer.substring(offset, offset + length));
        offset += length;
        length = 10;
        int askAmount2 = Integer.parseInt(buffer.substring(offset, offset + length));
        // got the ask2 and askAmount2

        offset += length;
        length = 10;
        float bid3 = Float.parseFloat(buffer.substring(offset, offset + length));
        offset += length;
        length = 10;
        int bidAmount3 = Integer.parseInt(buffer.substring(offset, offset + length));
        // got the bid3 and bidAmount3

        offset += length;
        length = 10;
        float ask3 = Float.parseFloat(buffer.substring(offset, offset + length));
        offset += length;
        length = 10;
        int askAmount3 = Integer.parseInt(buffer.substring(offset, offset + length));
        // got the ask3 and askAmount3

        offset += length;
        length = 1;
        // Phase is the single character at offset 128, and status is the one at 129.
        String tradingPhaseStr = buffer.substring(offset, offset + length);

        offset += length;
        length = 1;
        String tradingStatusStr = buffer.substring(offset, offset + length);

        offset += length;
        length = 10;
        // The last deal price, last deal volume and total volume sit at offsets 130, 140 and 150.
        float lastDealPrice = Float.parseFloat(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        int lastDealVolume = Integer.parseInt(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        long volume = Long.parseLong(buffer.substring(offset, offset + length));

        offset += length;
        length = 2;
        // The break code is a 2-digit field at offset 160, parsed without trimming.
        int breakCode = Integer.parseInt(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        // The opening price at 162 comes before the closing price at 172.
        float openingPrice = Float.parseFloat(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        float closingPrice = Float.parseFloat(buffer.substring(offset, offset + length));

        // The volumes come in the reverse order of the prices: closing volume at 182, then opening
        // volume at 192.
        offset += length;
        length = 10;
        int closingVolume = Integer.parseInt(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        int openingVolume = Integer.parseInt(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        // volumeValue is read as a long, because ten digits can exceed the int range.
        long volumeValue = Long.parseLong(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        // The daily high is at 212 and the daily low at 222, the last field, ending at 232.
        float highDailyPrice = Float.parseFloat(buffer.substring(offset, offset + length).trim());

        offset += length;
        length = 10;
        float lowDailyPrice = Float.parseFloat(buffer.substring(offset, offset + length).trim());

        // Looks up through the stock market by id; a null result skips every update and
        // notification below.
        Stock stock = this.marketsManager.getStockMarket().getById(idStr);
        if (stock != null) {

            // Raw listeners get the full three-level book on each side before any setter runs, and
            // each dispatch call takes its own timestamp.
            SivronRawBidAskChangeDispatcher.dispatchAsk(this.rawListeners, stock,
                    BarakTimestamp.now(), askAmount1, askAmount2, askAmount3, ask1, ask2, ask3);
            SivronRawBidAskChangeDispatcher.dispatchBid(this.rawListeners, stock,
                    BarakTimestamp.now(), bidAmount1, bidAmount2, bidAmount3, bid1, bid2, bid3);

            boolean bid0Changed;
            // The result of every level's setter is kept here, so a change at any of the three
            // depths counts toward its side.
            bid0Changed = stock.setBid(0, bid1);
            boolean bid1Changed = stock.setBid(1, bid2);
            boolean bid2changed = stock.setBid(2, bid3);

            boolean ask0Changed;
            ask0Changed = stock.setAsk(0, ask1);
            boolean ask1Changed = stock.setAsk(1, ask2);
            boolean ask2Changed = stock.setAsk(2, ask3);

            boolean bidAmount0Changed;
            // The top-level amounts use the non-indexed setters, while the top-level prices use
            // index 0.
            bidAmount0Changed = stock.setBidAmount(bidAmount1);
            boolean bidAmount1Changed = stock.setBidAmount(1, bidAmount2);
            boolean bidAmount2Changed = stock.setBidAmount(2, bidAmount3);

            boolean askAmount0Changed;
            askAmount0Changed = stock.setAskAmount(askAmount1);
            boolean askAmount1Changed = stock.setAskAmount(1, askAmount2);
            boolean askAmount2Changed = stock.setAskAmount(2, askAmount3);

            // The break code is written regardless of the change flags and is not part of the
            // change summary.
            stock.setBreakCode(breakCode);
            TradingStatus tradingStatus = tradingStatusStr.isEmpty() ?
                    TradingStatus.Traded : TradingStatus.translate((byte) tradingStatusStr.charAt(0));
            TradingPhase tradingPhase = TradingPhase.translate((byte) (tradingPhaseStr.isEmpty() ? ' ' : tradingPhaseStr.charAt(0)));

            stock.setTradingStatus(tradingStatus);
            stock.setTradingPhase(tradingPhase);
            stock.setClosingPrice(closingPrice);
            stock.setClosingVolume(closingVolume);
            // setLastDealPrice also takes the translated phase, so the phase is worked out before
            // this call.
            stock.setLastDealPrice(tradingPhase, lastDealPrice);
            stock.setLastDealVolume(lastDealVolume);
            stock.setOpeningVolume(openingVolume);
            stock.setOpeningPrice(openingPrice);
            stock.setVolume(volume);
            stock.setVolumeValue(volumeValue);
            stock.setHighDailyPrice(highDailyPrice);
            stock.setLowDailyPrice(lowDailyPrice);

            // Example: if only the third bid level moves, bid2changed is true and so bidChanged is
            // true, while the ask, bid-amount and ask-amount flags stay false.
            boolean bidChanged = bid0Changed || bid1Changed || bid2changed;
            boolean bidAmountChanged = bidAmount0Changed || bidAmount1Changed || bidAmount2Changed;
            boolean askChanged = ask0Changed || ask1Changed || ask2Changed;
            boolean askAmountChanged = askAmount0Changed || askAmount1Changed || askAmount2Changed;
            BidAskChange baChange = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);

            // Notification comes last, after all the price, volume and status fields are set, so
            // listeners see the whole snapshot applied.
            this.listeners.tradableChanged(stock, baChange, BarakTimestamp.now());
        }
    }

    @Override
    public boolean isInternalMessage() {
        return true;
    }
}
