/*
 * Applies a snapshot message to a tradable that the markets manager looks up by id. It reads
 * fixed-width text fields for three bid and three ask levels, trading phase and status, last deal
 * price and volume, and total volume. Raw bid/ask listeners first receive all three levels on each
 * side. The tradable is then updated, and the change listeners are called last. Their change
 * summary is built only from whether the top-level price and amount setters reported a change. If
 * the id is unknown, nothing is written and no listener is called.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.internal;

import com.dalrolio.capital.model.entity.Tradable;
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

public class SOMsgParser extends K300MsgParser {

    protected final transient MarketsManager marketsManager;
    private final TradableChangeListeners listeners;
    private final RawBidAskChangeListeners rawListeners;

    public SOMsgParser(MarketsManager marketsManager, TradableChangeListeners listeners,
                       RawBidAskChangeListeners rawListeners) {
        // 162 gives a 160-byte buffer, and the layout read below uses 8 + 12×10 + 1 + 1 + 3×10 =
        // 160 bytes, filling it exactly.
        super(162, ParserType.Snapshot);

        this.marketsManager = marketsManager;
        this.listeners = listeners;
        this.rawListeners = rawListeners;
    }

    @Override
    public void parseMsg() {
        String buffer = new String(this.msgBA);

        int offset = 0;
        int length = 8;

        // Only the id is trimmed. Float.parseFloat ignores surrounding whitespace, but
        // Integer.parseInt and Long.parseLong do not, so the amount and volume fields must hold
        // only digits and an optional sign.
        String idStr = buffer.substring(0, length).trim();
        offset += length;
        length = 10;
        // Each level is a 10-byte bid price, a 10-byte bid amount, then the same for the ask. bid1
        // is at offset 8, ask1 at 28 and bid2 at 48, and each level advances the offset by 40.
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
        // The last deal price, last deal volume and total volume follow at offsets 130, 140 and
        // 150.
        float lastDealPrice = Float.parseFloat(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        int lastDealVolume = Integer.parseInt(buffer.substring(offset, offset + length));

        offset += length;
        length = 10;
        long volume = Long.parseLong(buffer.substring(offset, offset + length));

        // Looks up by the trimmed id; a null result skips every update and notification below.
        Tradable option = this.marketsManager.getTradable(idStr);
        if (option != null) {

            // Raw dispatch happens before any setter runs, and each dispatch call takes its own
            // timestamp.
            SivronRawBidAskChangeDispatcher.dispatchAsk(this.rawListeners, option,
                    BarakTimestamp.now(), askAmount1, askAmount2, askAmount3, ask1, ask2, ask3);
            SivronRawBidAskChangeDispatcher.dispatchBid(this.rawListeners, option,
                    BarakTimestamp.now(), bidAmount1, bidAmount2, bidAmount3, bid1, bid2, bid3);

            // Only the top-level setter results are kept, so the change summary ignores movement
            // at levels 1 and 2 even though those levels are written.
            boolean askChanged = false;
            askChanged |= option.setAsk(ask1);
            boolean askAmountChanged = false;
            askAmountChanged |= option.setAskAmount(askAmount1);
            boolean bidChanged = false;
            bidChanged |= option.setBid(bid1);
            boolean bidAmountChanged = false;
            bidAmountChanged |= option.setBidAmount(bidAmount1);

            // Indexed setters write the deeper levels: index 1 takes the second parsed level and
            // index 2 the third.
            option.setBid(1, bid2);
            option.setBidAmount(1, bidAmount2);
            option.setBid(2, bid3);
            option.setBidAmount(2, bidAmount3);

            option.setAsk(1, ask2);
            option.setAskAmount(1, askAmount2);
            option.setAsk(2, ask3);
            option.setAskAmount(2, askAmount3);

            option.setVolume(volume);

            // Status and phase are translated from their single characters by their enums.
            TradingStatus tradingStatus = tradingStatusStr.isEmpty() ?
                    TradingStatus.Traded : TradingStatus.translate((byte) tradingStatusStr.charAt(0));
            TradingPhase tradingPhase = TradingPhase.translate((byte) (tradingPhaseStr.isEmpty() ? ' ' : tradingPhaseStr.charAt(0)));

            option.setTradingStatus(tradingStatus);
            option.setTradingPhase(tradingPhase);
            // The translated phase is also passed to setLastDealPrice, so it is set on the
            // tradable before the price.
            option.setLastDealPrice(tradingPhase, lastDealPrice);
            option.setLastDealVolume(lastDealVolume);

            // Example: if only ask1 differs from the stored value, askChanged is true and the
            // other three flags are false.
            BidAskChange baChange = BidAskChange.fromBooleans(bidChanged, askChanged, bidAmountChanged, askAmountChanged);

            // Notification comes after every field is written, so listeners see the whole snapshot
            // applied.
            this.listeners.tradableChanged(option, baChange, BarakTimestamp.now());
        }
    }

    @Override
    public boolean isInternalMessage() {
        return true;
    }
}
