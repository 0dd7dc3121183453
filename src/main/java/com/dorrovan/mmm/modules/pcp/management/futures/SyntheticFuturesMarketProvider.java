package com.dorrovan.mmm.modules.pcp.management.futures;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MarketAndBidAskProvider;
import com.dalrolio.capital.model.entity.MarketType;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.modules.pcp.management.api.AssetMarketProvider;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Date;
import java.util.List;

/**
 * @see com.dorrovan.mmm.model.markets.FutureMarket
 *
 */
public class SyntheticFuturesMarketProvider extends MarketAndBidAskProvider implements AssetMarketProvider {

    /**
     * last best market value, based on market asks\bids
     */
    protected float market = 0;
    /**
     * last price on which we calced market. this is to verify the price has changed
     */
    protected float lastCalculatedMid = 0;
    protected Future future;
    protected OptionMonthSettings monthSettings;
    /**
     * Read once at construction, so later changes to the global setting do not affect an existing
     * provider.
     */
    private boolean useComplexMid;

    protected SyntheticFuturesMarketProvider(Future _future, OptionMonthSettings settings) {
        useComplexMid = GlobalProperties.getInstance().useComplexMid();
        future = _future;
        monthSettings = settings;
    }

    /**
     * The actual representative market value.
     * 
     */
    @Override
    public float getMarketValue() {
        recalcMarket();
        return market;
    }

    /**
     * the spot matching the future: the market value plus the month interval.
     */
    @Override
    public float getSpot() {
        // For example, a market value of 1000 with a month interval of 5 gives a spot of 1005.
        return getMarketValue() + monthSettings.getInterval();
    }

    @Override
    public float getMarketStep(float market) {
        return (float) future.getStep(market);
    }

    /**
     * Recapitalizes only when the representative price changed since the last call, so repeated
     * calls on an unchanged quote keep the cached market.
     */
    @Override
    public void recalcMarket() {
        float mid = getRepresentativeMarket();
        if (mid != lastCalculatedMid) {
            // This is stored even when the result is rejected below, so the same invalid mid is
            // not retried until the price moves.
            lastCalculatedMid = mid;
            float newMarket = capitalizeFutureWithInterest(lastCalculatedMid);
            // if price<=0, it means the last mid is invalid, so just use the old one.
            if (newMarket > 0) {
                market = newMarket;
            }
        }
    }

    /**
     * Get the representative market value of the base asset.
     * 
     * @return
     */
    protected float getRepresentativeMarket() {
        // first try to get mid if we have both.
        if (future.hasAsk() && future.hasBid()) {
            if (useComplexMid) {
                return future.getComplexMid();
            } else {
                return future.getMid();
            }

        } // get ask\bid\last from the future.
        else if (future.hasAsk()) {
            return future.getAsk();
        } else if (future.hasBid()) {
            return future.getBid();
        } else if (future.getLastDealPrice() > 0) {
            return future.getLastDealPrice();
        } else {
            return future.getBasePrice();
        }
    }

    @Override
    public String getName() {
        return future.getId();
    }

    @Override
    public MarketType getMarketType() {
        return MarketType.Future;
    }

    // discounts the price by the short interest over the days left to expiration
    protected float capitalizeFutureWithInterest(float marketToCapitalize) {
        return marketToCapitalize * (1 - ((monthSettings.getDaysToExpiration() / 365f) * (monthSettings.getShortInterest() / 100f)));
    }

    @Override
    public float getMarketAsk() {
        return capitalizeFutureWithInterest(future.getAsk());
    }

    @Override
    protected boolean isMarketAskValid() {
        return future.hasAsk();
    }

    @Override
    public float getMarketBid() {
        return capitalizeFutureWithInterest(future.getBid());
    }

    @Override
    protected boolean isMarketBidValid() {
        return future.hasBid();
    }

    /**
     * Returns the first future of the market expiring on or after the given date, or the last one checked if none does.
     */
    public static Future getFutureForMarket(Date expirationDate, FutureMarket futureMarket) {
        List<Integer> futuresForMarket = Future.getFuturesForMarket(futureMarket.getBaseAsset());
        Future futureForMarket = null;
        for (Integer futureIndex : futuresForMarket) {
            futureForMarket = futureMarket.getFuture(futureIndex);
            if (futureForMarket.getMonthSettings().getExpirationDate().compareTo(expirationDate) >= 0) {
                return futureForMarket;
            }
        }
        // No future expires late enough, so the last one checked is returned.
        return futureForMarket;
    }
}
