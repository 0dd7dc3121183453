/*
 * Implements a step strategy that, on every call, asks a selector to pick one of several constant
 * step strategies for the tradable and then forwards the call to it. The public constants are
 * ready-made combinations for Eurodollar, BAX, Sterling and Euribor futures and multi-legs. Each
 * one is an anonymous selector that decides on month index, multi-leg type, days to expiration or
 * market time. Because the choice is made again on every call, a tradable can switch strategy
 * mid-session once the market clock crosses a cutoff. Persistence and editing do nothing, and the
 * type always reports combined.
 */
package com.dorrovan.mmm.model.baseasset.steps;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.MultiLeg;
import com.dalrolio.capital.model.entity.MultiLegType;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

/**
 * a combined step strategy that based on the tradable will choose the concrete step strategy it delegates to.
 */
public class CombinedStepStrategy implements StepStrategy {
    /**
     * Casts to Future, so any other tradable type throws ClassCastException. A null tradable
     * passes the cast and falls back to CMEEURODOLLARStrategyFutures. Only month index 0 past the
     * cutoff gets the packs-and-bundles step; everything else gets the futures step.
     */
    public static final CombinedStepStrategy EURODOLLAR_FUTURE_STRATEGY = new CombinedStepStrategy("Eurodollar future", new StepStrategySelector() {
        public StepStrategy selectStepStrategy(Tradable tradable) {
            Future future = (Future) tradable;
            return future != null && future.getMonthSettings().getIndex() == 0 && isOneMonthBeforeExpiration(future) ?
                    ConstantStepStrategy.CMEEURODOLLARPacksBundles : ConstantStepStrategy.CMEEURODOLLARStrategyFutures;
        }
    });

    /**
     * Moves the expiration back one calendar month and takes the day that
     * DateUtils.getDayInMonth(1, 3, ...) returns for that year and month. It then compares the
     * midnight of that day with the market clock. Taking the year from the shifted date keeps a
     * January expiration correct, because it maps to December of the previous year. The result
     * turns from false to true once market time passes that midnight.
     */
    private static boolean isOneMonthBeforeExpiration(Future future) {
        DateTime oneMonthBefore = new DateTime(future.getMonthSettings().getExpirationDate()).minusMonths(1);
        int dayInMonth = DateUtils.getDayInMonth(1, 3, oneMonthBefore.getYear(), oneMonthBefore.getMonthOfYear());
        DateMidnight oneMonthBeforeExpiration = oneMonthBefore.withDayOfMonth(dayInMonth).toDateMidnight();
        return MarketTimeManager.instance.getMarketTime() > oneMonthBeforeExpiration.getMillis();
    }

    public static final CombinedStepStrategy EURODOLLAR_MLEG_STRATEGY = new CombinedStepStrategy("Eurodollar MLeg", new StepStrategySelector() {
        public StepStrategy selectStepStrategy(Tradable tradable) {
            MultiLeg mLeg = (MultiLeg) tradable;
            // Pack and Bundle types get the packs-and-bundles step outright. Other multi-legs get
            // it only when the first leg's month index is 0 and their first future is past the
            // cutoff; short-circuit evaluation runs the cutoff check only when the index is 0.
            return mLeg != null && (mLeg.getMultiLegType() == MultiLegType.Pack || mLeg.getMultiLegType() == MultiLegType.Bundle) ? ConstantStepStrategy.CMEEURODOLLARPacksBundles :
                    mLeg != null && mLeg.getMonthSettings(0).getIndex() == 0 && isOneMonthBeforeExpiration(mLeg.getFuture(0)) ?
                            ConstantStepStrategy.CMEEURODOLLARPacksBundles : ConstantStepStrategy.CMEEURODOLLARStrategyFutures;
        }
    });

    public static final CombinedStepStrategy BAX_FUTURE_STRATEGY = new CombinedStepStrategy("BAX future", new StepStrategySelector() {
        public StepStrategy selectStepStrategy(Tradable tradable) {
            Future future = (Future) tradable;
            // A null tradable gets the full MX tick; otherwise isBAXHalfTick decides.
            return future != null && isBAXHalfTick(future) ? ConstantStepStrategy.MXHalfTickStepStrategy : ConstantStepStrategy.MXTickStepStrategy;
        }
    });

    public static final CombinedStepStrategy STERLING_FUTURE_STRATEGY = new CombinedStepStrategy("STERLING future", new StepStrategySelector() {
        public StepStrategy selectStepStrategy(Tradable tradable) {
            Future future = (Future) tradable;
            // Only month index 0 gets the half-tick Liffe step; every later month, and a null
            // tradable, gets the default.
            return future != null && future.getMonthSettings().getIndex() == 0 ? ConstantStepStrategy.LifeHalfTickStepStrategyFutures : ConstantStepStrategy.DefaultLifeStepStrategyFutures;
        }
    });

    /**
     * in bax future: half tick if mx + 1 + 2 + 3 && mx + 4 && 0 days to expiration
     *
     * @param future our future. can be assumed to be of bax baseasset.
     * @return true iff tick should be half.
     */
    private static boolean isBAXHalfTick(Future future) {
        // Worked cases: index 2 returns true at the first test, and index 7 returns false at the
        // second. Index 4 falls through and returns true only when the market's future at index 0
        // has 0 days to expiration.
        int index = future.getMonthSettings().getIndex();
        if (index <= 3) return true;
        if (index > 4) return false;
        Future futureZero = future.getFutureMarket().getFuture(0);
        return futureZero.getMonthSettings().getDaysToExpiration() == 0;

    }

    public static final CombinedStepStrategy BAX_MLEG_STRATEGY = new CombinedStepStrategy("BAX MLeg", new StepStrategySelector() {
        public StepStrategy selectStepStrategy(Tradable tradable) {
            MultiLeg mLeg = (MultiLeg) tradable;
            // Only the first leg is checked, so the other legs never change the tick.
            return mLeg != null && isBAXHalfTick(mLeg.getLegs()[0]) ? ConstantStepStrategy.MXHalfTickStepStrategy : ConstantStepStrategy.MXTickStepStrategy;
        }
    });
    public static final CombinedStepStrategy STERLING_MLEG_STRATEGY = new CombinedStepStrategy("Sterling MLeg", new StepStrategySelector() {
        public StepStrategy selectStepStrategy(Tradable tradable) {
            MultiLeg mLeg = (MultiLeg) tradable;
            // Pack and Bundle get the Sterling pack step. Otherwise a first leg at month index 0
            // gets EuriborStepStrategyFutures, and the rest, null included, get the default Liffe
            // spread step.
            return mLeg != null && (mLeg.getMultiLegType() == MultiLegType.Pack || mLeg.getMultiLegType() == MultiLegType.Bundle) ? ConstantStepStrategy.LiffeStepStrategySterlingPB :
                    mLeg != null && mLeg.getLegs()[0].getMonthSettings().getIndex() == 0 ? ConstantStepStrategy.EuriborStepStrategyFutures : ConstantStepStrategy.DefaultLifeStepStrategySpreads;
        }
    });
    public static final CombinedStepStrategy EURIBOR_MLEG_STRATEGY = new CombinedStepStrategy("Euribor MLeg", new StepStrategySelector() {
        public StepStrategy selectStepStrategy(Tradable tradable) {
            MultiLeg mLeg = (MultiLeg) tradable;
            // Only the multi-leg type matters here: Pack or Bundle get the Euribor pack step, and
            // anything else, null included, gets the Euribor futures step.
            return mLeg != null && (mLeg.getMultiLegType() == MultiLegType.Pack || mLeg.getMultiLegType() == MultiLegType.Bundle) ? ConstantStepStrategy.LiffeStepStrategyEuriborPB :
                    ConstantStepStrategy.EuriborStepStrategyFutures;
        }
    });

    /**
     * A label only, returned by getName; it plays no part in selection.
     */
    private final String name;
    private final StepStrategySelector strategySelector; // the interface that will choose the correct strategy based on some logic on the tradable.

    /**
     * Keeps the latest chosen strategy per tradable. The selector runs on every lookup, so
     * time-based choices such as the expiration cutoff follow the current market time.
     */
    private transient Map<Tradable, StepStrategy> tradableStepStrategy = new HashMap<Tradable, StepStrategy>();

    /**
     * The selector must be non-null, because every delegating method calls it. It must also return
     * a non-null strategy for any tradable passed in, because the result is used without a check.
     */
    public CombinedStepStrategy(String name, StepStrategySelector strategySelector) {
        this.name = name;
        this.strategySelector = strategySelector;
    }

    public String getName() {
        return name;
    }


    /**
     * The strategy is chosen again here, so two calls for the same tradable can use different
     * steps if market time crossed a cutoff between them.
     */
    public double getStep(double yieldTick, BuySell transaction, Tradable tradable) {
        StepStrategy stepStrategy = selectStepStrategy(tradable);
        return stepStrategy.getStep(yieldTick, transaction, tradable);
    }

    public double getStepDown(double yield, Tradable tradable) {
        StepStrategy stepStrategy = selectStepStrategy(tradable);
        return stepStrategy.getStepDown(yield, tradable);
    }

    public double getStepUp(double yield, Tradable tradable) {
        StepStrategy stepStrategy = selectStepStrategy(tradable);
        return stepStrategy.getStepUp(yield, tradable);
    }

    /**
     * Reports combined whatever concrete strategy a tradable currently maps to.
     */
    public StepStrategyType getStepStrategyType() {
        return StepStrategyType.combined;
    }

    /**
     * There is no stored state to save, so this does nothing.
     */
    public void saveToDB() {
    }

    /**
     * Ignored; isEditable stays false whatever value is passed.
     */
    public void setEditable(boolean editable) {

    }

    public boolean isEditable() {
        return false;
    }

    /**
     * Both closest-price overloads pass their arguments unchanged to the selected strategy, so all
     * rounding comes from it.
     */
    public float getClosestPrice(float yieldTick, Tradable tradable) {
        StepStrategy stepStrategy = selectStepStrategy(tradable);
        return stepStrategy.getClosestPrice(yieldTick, tradable);
    }


    public float getClosestPrice(float yieldTick, RoundingMode roundingMode, Tradable tradable) {
        StepStrategy stepStrategy = selectStepStrategy(tradable);
        return stepStrategy.getClosestPrice(yieldTick, roundingMode, tradable);

    }

    /**
     * Forwards to getClosestPriceNew on the selected strategy, not to getClosestPrice.
     */
    public float getClosestPriceNew(float yieldTick, RoundingMode roundingMode, Tradable tradable) {
        StepStrategy stepStrategy = selectStepStrategy(tradable);
        return stepStrategy.getClosestPriceNew(yieldTick, roundingMode, tradable);

    }

    /**
     * Always false, even if the selected strategy would answer otherwise.
     */
    public boolean isBase32() {
        return false;
    }

    /**
     * Always returns the selector's fresh result rather than the stored one. The map entry is
     * replaced only when the new choice is a different object from the stored one, so repeated
     * identical picks leave it untouched.
     */
    private StepStrategy selectStepStrategy(Tradable tradable) {
        StepStrategy ret = strategySelector.selectStepStrategy(tradable);
        if (ret != tradableStepStrategy.get(tradable)) {
            tradableStepStrategy.put(tradable, ret);
        }
        return ret;

    }


}
