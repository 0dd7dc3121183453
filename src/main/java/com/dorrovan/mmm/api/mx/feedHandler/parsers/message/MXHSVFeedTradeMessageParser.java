/*
 * Turns a fixed-layout trade message into a ticker update for the tradable it names, or into a
 * settlement price when the volume is zero. processFixedPart finds the tradable through the
 * subclass's getSymbol and lets its MXHSVTradableExt accept or reject the inherited
 * currentMessage. It then decodes the price indicator marker and either records a settlement or
 * widens the daily range before passing the trade to QuotesManager.handleTrade. Each early exit
 * returns null, so a Ticker comes back only for markers whose createTicker flag is set.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.fh.parsers.QuotesManager;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.enums.MXHSVPriceIndicatorMarker;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.utils.BarakTimestamp;

public abstract class MXHSVFeedTradeMessageParser extends MXHSVFeedEventMessageParser<Ticker, Object>
{
    protected MXHSVFeedTradeMessageParser(MessageField[] staticFields, MessageField[] dynamicFields)
    {
        super(staticFields, dynamicFields);
    }

    @Override
    public Ticker processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp timestamp)
    {
        Tradable tradable = feedHandler.getMarketsManager().getTradable(getSymbol(message));
        if (tradable == null)
            return null;

        // A false answer from the extension drops the message before any field of the tradable is
        // touched.
        if (!((MXHSVTradableExt) tradable.ext).receiveMessage(currentMessage))
            return null;

        Character tradeType = (Character) getStaticField(message, "Price Indicator Marker");
        MXHSVPriceIndicatorMarker indicatorMarker = MXHSVPriceIndicatorMarker.getIndicatorMarker(tradeType);

        if (indicatorMarker == null)
        {
            log.error("Unknown trade type: " + tradeType);
            return null;
        }

        Integer amount = (Integer) getStaticField(message, "Volume");

        // Zero volume is read as a settlement unless the marker is ReferencePrice, which falls
        // through to the ticker branch below.
        if (amount == 0 && !MXHSVPriceIndicatorMarker.ReferencePrice.equals(indicatorMarker))
        {
            Float settlementPrice = getTradePrice(message);
            if (settlementPrice == null || settlementPrice == 0)
            {
                log.error("Received trade message with amount 0 which is not settlement, message=" + message);
            }
            else
            {
                tradable.setLastSettlement(settlementPrice);
                log.info("Received settlement for " + tradable.getStringID() + " : " + settlementPrice);
            }

        }
        else
        {
            if (indicatorMarker.createTicker)
            {
                // Example: volume 1000 and amount 5 give 1005; markers without addToVolume leave
                // the volume alone.
                if (indicatorMarker.addToVolume)
                    tradable.setVolume(tradable.getVolume() + amount);

                Float tradePrice = getTradePrice(message);
                // Example: with a low of 10.5 and a high of 11.0, a trade at 11.2 keeps the low at
                // 10.5 and raises the high to 11.2.
                tradable.setLowDailyPrice(Math.min(tradable.getLowDailyPrice(), tradePrice));
                tradable.setHighDailyPrice(Math.max(tradable.getHighDailyPrice(), tradePrice));
                return QuotesManager.handleTrade(feedHandler.listeners.tickerChange, tradable, tradePrice, amount,
                        seqNum, timestamp, null, indicatorMarker.marker);
            }
        }
        return null;
    }

    protected Float getTradePrice(String message)
    {
        return getPrice(message, "Trade Price");
    }

    protected abstract String getSymbol(String message);
}
