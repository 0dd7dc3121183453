/*
 * Applies a text snapshot line of the form key:name=value,name=value to the tradable found by its
 * key. It then tells that tradable's MXHSVTradableExt that the snapshot has arrived and lets the
 * extension set the phase. Only the fixed part is used: the constructor passes no field arrays,
 * and processMessage returns null.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.List;

public class MXSnapshotSummaryMessageParser extends MXHSVFeedMessageParser<Tradable, Object>
{

    protected MXSnapshotSummaryMessageParser()
    {
        super(null, null);
    }

    @Override
    protected Tradable processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp)
    {
        final String[] splitted = message.split(":");
        final Tradable tradable = feedHandler.getMarketsManager().getTradable(splitted[0]);
        // An unknown key skips all updates, and null is returned.
        if (tradable != null)
        {
            // Example: "ABC:high=12.5,volume=300" sets the high daily price to 12.5 and the volume
            // to 300.
            final String[] vars = splitted[1].split(",");
            for (String valuePair : vars)
            {
                final String[] value = valuePair.split("=");
                applyValue(tradable, value[0], value[1]);
            }

            ((MXHSVTradableExt) tradable.ext).receiveSnapshot(feedHandler);
            ((MXHSVTradableExt) tradable.ext).setPhaseAfterSnapshot(tradable);
        }
        return tradable;

    }

    /**
     * Zero values are skipped so they never overwrite existing data, and names other than high,
     * low, last, settlement and volume are ignored.
     */
    private void applyValue(Tradable tradable, String key, String value)
    {
        if (key.equals("high"))
        {
            final Float highDailyPrice = Float.valueOf(value);
            if (highDailyPrice != 0)
                tradable.setHighDailyPrice(highDailyPrice);
        }
        else if (key.equals("low"))
        {
            final Float lowDailyPrice = Float.valueOf(value);
            if (lowDailyPrice != 0)
                tradable.setLowDailyPrice(lowDailyPrice);
        }
        else if (key.equals("last"))
        {
            final Float lastDealPrice = Float.valueOf(value);
            if (lastDealPrice != 0)
                tradable.setLastDealPrice(lastDealPrice);
        }
        else if (key.equals("settlement"))
        {
            final Float lastSettlement = Float.valueOf(value);
            if (lastSettlement != 0)
                tradable.setLastSettlement(lastSettlement);
        }
        else if (key.equals("volume"))
        {
            final Long volume = Long.valueOf(value);
            if (volume != 0L)
                tradable.setVolume(volume);
        }
    }

    @Override
    protected Tradable processMessage(MXHSVFeedHandler feedHandler, Tradable fixed, List<Object> repeating, BarakTimestamp timeStamp)
    {
        return null;
    }

    @Override
    public boolean isKeyDefinition()
    {
        // Snapshot summaries define no instruments.
        return false;
    }
}
