/*
 * Prices a future from a reference quote object instead of from the wrapped future's own bid and
 * ask. The constructor loads the quote class by name through reflection. If loading fails, the
 * error goes to the platform handler and the quote stays null. The inherited recalcMarket reads
 * getRepresentativeMarket and then discounts the result by interest.
 */
package com.dorrovan.mmm.modules.pcp.management.futures;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.PlatformEnvironment;

public class SyntheticRefFuturesMarketProvider extends SyntheticFuturesMarketProvider {

    private static final String className = "modules.tmm.util.TAIEXRefFuture";
    private RefFutureIfc refFuture;

    protected SyntheticRefFuturesMarketProvider(Future _future, OptionMonthSettings settings, BaseAsset originalBaseAsset) {
        super(_future, settings);
        future = _future;
        monthSettings = settings;
        // instantiate the ref future object
        try {
            Class<?> aClass = ReflectionUtil.getClassForName(className);
            // The loaded class must implement RefFutureIfc and have a constructor taking a
            // BaseAsset. Otherwise the cast or the constructor lookup throws, and the catch below
            // handles it.
            refFuture = (RefFutureIfc) aClass.getConstructor(BaseAsset.class).newInstance(originalBaseAsset);
        } catch (Exception e) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("Can't create class " + className, e));
        }
    }

    @Override
    protected float getRepresentativeMarket() {
        // The quote is null when reflection failed. Pricing then falls back to the future's base
        // price.
        if (refFuture == null) {
            return future.getBasePrice();
        }
        // Takes the first available value in this order: mid, ask, bid, last, then base price.
        // This mid is always the quote's plain mid; the complex-mid setting is not consulted here.
        if (refFuture.hasAsk() && refFuture.hasBid()) {
            return refFuture.getMid();
        } else if (refFuture.hasAsk()) {
            return refFuture.getAsk();
        } else if (refFuture.hasBid()) {
            return refFuture.getBid();
        } else if (refFuture.hasLast()) {
            return refFuture.getLast();
        } else {
            return future.getBasePrice();
        }
    }

    /**
     * capitalize the asks of the ref future. if no ask, return 0 (not negative). 
     */
    @Override
    public float getMarketAsk() {
        // Returns 0 when there is no quote or no ask. Otherwise the ask is discounted by days to
        // expiration times short interest.
        return refFuture != null && refFuture.hasAsk() ? capitalizeFutureWithInterest(refFuture.getAsk()) : 0;
    }

    /**
     * capitalize the bids of the ref future. if no bid, return 0 (not negative). 
     */
    @Override
    public float getMarketBid() {
        return refFuture != null && refFuture.hasBid() ? capitalizeFutureWithInterest(refFuture.getBid()) : 0;
    }
}
