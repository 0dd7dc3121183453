/*
 * Maps a price to its tick size by looking the price up in a table of half-open price ranges, then
 * uses that tick to snap prices to the grid. Each table is built from three parallel arrays (lower
 * bound, upper bound, step) and turned into a sorted list of PriceRange objects. An optional list
 * of per-instrument override tables is searched first by tradable id in getStep. getStep nudges a
 * price by the action's multiplier so that a price exactly on a bound picks the range on that
 * side. saveToDB writes the three arrays as comma-joined strings and loadFromDB parses them back
 * into a strategy without overrides.
 */
package com.dorrovan.mmm.model.baseasset.steps;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAssetDBUtils;
import com.dorrovan.mmm.modules.utils.Stuff;

import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class RangeStepStrategy implements StepStrategy {

    /**
     * Ranges here are below 20 step 1, 20 to 100 step 2, 100 to 200 step 5, and 200 up step 10;
     * for example, a price of 25 lands in [20,100) and gets step 2.
     */
    public static final RangeStepStrategy TAStepStrategyOptions = new RangeStepStrategy("TA options",
            new Float[]{null, 20f, 100f, 200f},
            new Float[]{20f, 100f, 200f, null},
            new double[]{1d, 2d, 5d, 10d});

    public static final RangeStepStrategy MiniSPAndNasdaq100StepStrategyOptions = new RangeStepStrategy("MiniSPAndNasdaq options",
            new Float[]{null, 5f},
            new Float[]{5f, null},
            new double[]{0.05, 0.25});

    public static final RangeStepStrategy OsakaStepStrategyOptions = new RangeStepStrategy("Osaka options",
            new Float[]{null, 50f, 1000f},
            new Float[]{50f, 1000f, null},
            new double[]{1, 5d, 10d});

    public static final RangeStepStrategy PennyOptionsStepStrategy = new RangeStepStrategy("Penny options",
            new Float[]{null, 3f},
            new Float[]{3f, null},
            new double[]{0.01, 0.05});

    public static final RangeStepStrategy RegularUSOptionsStepStrategy = new RangeStepStrategy("Regular US options",
            new Float[]{null, 3f},
            new Float[]{3f, null},
            new double[]{0.05, 0.1});

    public static final RangeStepStrategy KoreaStepStrategyOptions = new RangeStepStrategy("Korea options",
            new Float[]{null, 10f},
            new Float[]{10f, null},
            new double[]{0.01, 0.05});

    public static final RangeStepStrategy ItalyStepStrategyOptions = new RangeStepStrategy("Italy options",
            new Float[]{null, 100f, 500f},
            new Float[]{100f, 500f, null},
            new double[]{1d, 2d, 5d});

    public static final RangeStepStrategy TaiwanStepStrategyOptions = new RangeStepStrategy("Taiwan options",
            new Float[]{null, 10f, 50f, 500f, 1000f},
            new Float[]{10f, 50f, 500f, 1000f, null},
            new double[]{0.1, 0.5, 1d, 5d, 10d});

    public static final RangeStepStrategy OsloStocksStepStrategy = new RangeStepStrategy("OsloStocks",
            new Float[]{null, 0.5f, 1f, 2f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f, 20_000f, 40_000f, 50_000f, 80_000f, 100_000f},
            new Float[]{0.5f, 1f, 2f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f, 20_000f, 40_000f, 50_000f, 80_000f, 100_000f, null},
            new double[]{0.0001, 0.0005, 0.001d, 0.002d, 0.005, 0.01, 0.05, 0.1, 0.5, 1d, 5d, 10d, 20d, 40d, 50d, 80d, 100d});

    public static final RangeStepStrategy NasdaqOMXStocksStepStrategy = new RangeStepStrategy("NasdaqOMXStocks",
            new Float[]{null, 0.5f, 1f, 2f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f, 20_000f, 40_000f, 50_000f, 80_000f, 100_000f},
            new Float[]{0.5f, 1f, 2f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f, 20_000f, 40_000f, 50_000f, 80_000f, 100_000f, null},
            new double[]{0.0001, 0.0005, 0.001d, 0.002d, 0.005, 0.01, 0.05, 0.1, 0.5, 1d, 5d, 10d, 20d, 40d, 50d, 80d, 100d});

    public static final RangeStepStrategy BMEStocksStepStrategy = new RangeStepStrategy("BMEStocks",
            new Float[]{null, 10f, 50f, 100f},
            new Float[]{10f, 50f, 100f, null},
            new double[]{0.001d, 0.005, 0.01, 0.05});

    /**
     * The listed tradable ids use their own tables instead of the main one; getStep matches them
     * against tradable.getId() exactly, and the first override whose list holds the id wins.
     */
    public static final RangeStepStrategy LSEStocksStepStrategy = new RangeStepStrategy("LSEStocks",
            new Float[]{null, 0.5f, 1f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f},
            new Float[]{0.5f, 1f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f, null},
            new double[]{0.0001, 0.0005, 0.001d, 0.005, 0.01, 0.05, 0.1, 0.5, 1d, 5d, 10d},
            new StocksSpecialRangeStrategy(
                    new String[]{"E:OGZD", "E:SBER", "E:LKOD"},
                    new Float[]{null, 1f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f},
                    new Float[]{1f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f, null},
                    new double[]{0.0001, 0.0005, 0.001d, 0.005, 0.01, 0.05, 0.1, 0.5, 1d, 5d}),
            new StocksSpecialRangeStrategy(
                    new String[]{"E:MFON", "E:SSA", "E:NLMK", "E:FIVE"},
                    new Float[]{null, 0.5f, 1f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f},
                    new Float[]{0.5f, 1f, 5f, 10f, 50f, 100f, 500f, 1_000f, 5_000f, 10_000f, null},
                    new double[]{0.0005, 0.001d, 0.005, 0.01, 0.05, 0.1, 0.5, 1d, 5d, 10d, 50d}
            ));

    public static final RangeStepStrategy SIXStocksStepStrategy = new RangeStepStrategy("SIXStocks",
            new Float[]{null, 50f, 100f, 500f, 1000f},
            new Float[]{50f, 100f, 500f, 1000f, null},
            new double[]{0.01, 0.05, 0.1, 0.5, 1d});

    public static final RangeStepStrategy DAXStocksStepStrategy = new RangeStepStrategy("DAXStocks",
            new Float[]{null, 10f, 50f, 100f},
            new Float[]{10f, 50f, 100f, null},
            new double[]{0.001, 0.005, 0.01, 0.05});

    public static final RangeStepStrategy AEXStocksStepStrategy = new RangeStepStrategy("AEXStocks",
            new Float[]{null, 10f, 50f, 100f},
            new Float[]{10f, 50f, 100f, null},
            new double[]{0.001, 0.005, 0.01, 0.05});

    public static final RangeStepStrategy ATXStocksStepStrategy = new RangeStepStrategy("ATXStocks",
            new Float[]{null, 10f, 50f, 100f},
            new Float[]{10f, 50f, 100f, null},
            new double[]{0.001, 0.005, 0.01, 0.05});

    public static final RangeStepStrategy CMEFxOptionsStepStrategy = new RangeStepStrategy("CMEFxOptions",
            new Float[]{null, 0.0005f},
            new Float[]{0.0005f, null},
            new double[]{0.00005, 0.0001});

    public static final RangeStepStrategy BAXOptionsStepStrategy = new RangeStepStrategy("BAXOptions",
            new Float[]{null, 0.01f},
            new Float[]{0.01f, null},
            new double[]{0.001, 0.005});

    public static final RangeStepStrategy TMXEquityOptionsStepStrategy = new RangeStepStrategy("TMXEquityOptions",
            new Float[]{null, 0.01f},
            new Float[]{0.01f, null},
            new double[]{0.01, 0.05});

    public static final RangeStepStrategy TMXPennyOptionsStepStrategy = new RangeStepStrategy("TMXPennyOptions",
            new Float[]{null, 3f},
            new Float[]{3f, null},
            new double[]{0.01, 0.05});

    public static final RangeStepStrategy AEXOptionsStepStrategy = new RangeStepStrategy("AEXOptions",
            new Float[]{null, 1.5f},
            new Float[]{1.5f, null},
            new double[]{0.01, 0.05});

    private static final Logger log = Logger.getLogger(RangeStepStrategy.class);
    /**
     * This is far smaller than any step below about 1. getStep caps the shift at half the smallest
     * step of the searched ranges, so a price one tick below a bound stays in its own range.
     */
    private static final float EPSILON = 0.0001f;
    /**
     * Sole basis of equals and hashCode, and passed to saveRangeStepStrategy alongside the arrays.
     */
    private final String name;
    /**
     * getStep returns the first range here that holds the price, so with disjoint ranges the match
     * is unique.
     */
    private final List<PriceRange> priceRangesSortedList;
    /**
     * Stays null unless the varargs constructor ran; getStep skips the override search when it is
     * null or no tradable is given.
     */
    private List<StocksSpecialRangeStrategy> specialRangeStrategy = null;
    /**
     * The arrays are kept exactly as passed, in input order, because saveToDB writes them and not
     * the sorted list.
     */
    private final Float[] fromPrice;
    private final Float[] toPrice;
    private final double[] step;
    /**
     * Only stored and returned here; it is not written by saveToDB.
     */
    private boolean editable = true;

    /**
     * toPrice and step must be at least as long as fromPrice, or the loop throws
     * ArrayIndexOutOfBoundsException; extra entries are ignored.
     */
    public RangeStepStrategy(String name, Float[] fromPrice, Float[] toPrice, double[] step) {
        this.name = name;
        this.fromPrice = fromPrice;
        this.toPrice = toPrice;
        this.step = step;
        this.priceRangesSortedList = new ArrayList<>();
        for (int i = 0; i < fromPrice.length; i++) {
            this.priceRangesSortedList.add(new PriceRange(fromPrice[i], toPrice[i], step[i]));
        }
        Collections.sort(priceRangesSortedList);
    }

    /**
     * With zero overrides the list is empty and getStep falls back to the main table.
     */
    public RangeStepStrategy(String name, Float[] fromPrice, Float[] toPrice, double[] step, StocksSpecialRangeStrategy ...sp) {
        this(name, fromPrice, toPrice, step);
        specialRangeStrategy = new ArrayList<>();
        Collections.addAll(specialRangeStrategy, sp);
    }

    /**
     * Copies each range into a new PriceRange and rebuilds the three arrays in the input list's
     * order, so saveToDB writes the same table back.
     */
    public RangeStepStrategy(String name, List<PriceRange> steps) {
        this.name = name;
        int len = steps.size();
        fromPrice = new Float[len];
        toPrice = new Float[len];
        step = new double[len];
        priceRangesSortedList = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            RangeStepStrategy.PriceRange priceRange = steps.get(i);
            fromPrice[i] = priceRange.fromPrice;
            toPrice[i] = priceRange.toPrice;
            step[i] = priceRange.step;
            priceRangesSortedList.add(new PriceRange(priceRange.fromPrice, priceRange.toPrice, priceRange.step));
        }
        Collections.sort(priceRangesSortedList);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getStep(double p, BuySell action, Tradable tradable) {
        double price = p;
        List<PriceRange> p1 = null;
        if (specialRangeStrategy != null && tradable != null) {
            for (StocksSpecialRangeStrategy specialRangeStrategy1 : specialRangeStrategy) {
                if (specialRangeStrategy1.stocksWithSpecialStrategy.contains(tradable.getId())) {
                    p1 = specialRangeStrategy1.priceRangesSpecialSortedList;
                    break;
                }
            }
        }
        if (p1 == null) {
            p1 = priceRangesSortedList;
        }
        // nudge a boundary price toward the action's side so the matching range is chosen
        if (action != null) {
            // The shift is the smaller of EPSILON and half the table's smallest step; for the CME
            // FX table the smallest step is 0.00005, so the shift is 0.000025. In the TA table at
            // 20, a shift of -0.0001 lands in the step-1 range and +0.0001 in the step-2 range.
            price += Math.min(EPSILON, minStep(p1) / 2) * action.getMult();
        }
        for (PriceRange priceRange : p1) {
            if (priceRange.isInRange(price)) {
                return priceRange.step;
            }
        }
        log.warn("No step for price " + p + " using " + name + " strategy, using default 0.1");
        return 0.1;
    }

    /**
     * Returns Double.MAX_VALUE for an empty list, which makes the shift in getStep plain EPSILON.
     */
    private static double minStep(List<PriceRange> ranges) {
        double min = Double.MAX_VALUE;
        for (PriceRange range : ranges) {
            min = Math.min(min, range.step);
        }
        return min;
    }

    @Override
    public double getStepDown(double price, Tradable tradable) {
        // The sell multiplier decides which side of a bound the down step comes from.
        return getStep(price, BuySell.sell, tradable);
    }

    @Override
    public double getStepUp(double price, Tradable tradable) {
        // Uses the buy multiplier; at a bound the up and down steps can differ.
        return getStep(price, BuySell.buy, tradable);
    }

    @Override
    public StepStrategyType getStepStrategyType() {
        return StepStrategyType.range;
    }

    @Override
    public void saveToDB() {
        // A null bound is written as the text "null" by String.valueOf, which createFloatArr maps
        // back to null. Override tables are not written.
        DynamicBaseAssetDBUtils.saveRangeStepStrategy(name, createFloatStr(fromPrice), createFloatStr(toPrice), createDoubleStr(step));
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public float getClosestPrice(float price, Tradable tradable) {
        // The step is taken with no action, so no boundary nudge applies before rounding.
        double step = getStep(price, null, tradable);
        return Stuff.round(price, step);
    }

    /**
     * A price within 0.01 steps of a grid point snaps to it whatever the mode, so an unsupported
     * mode throws only for off-grid prices. For example, 25.3 with step 2 gives 12.65 steps, so
     * DOWN returns 24 and UP returns 26.
     */
    @Override
    public float getClosestPrice(float price, RoundingMode mode, Tradable tradable) {
        double step = getStep(price, null, tradable);
        float fPrice;
        long roundedPriceInSteps = Math.round(price / step);
        if (Math.abs(roundedPriceInSteps - price / step) < 0.01) {
            fPrice = (float) (roundedPriceInSteps * step);
        } else if (mode == RoundingMode.DOWN) {
            fPrice = (float) (Math.floor(price / step) * step);
        } else if (mode == RoundingMode.UP) {
            fPrice = (float) (Math.ceil(price / step) * step);
        } else {
            throw new UnsupportedOperationException("Rounding mode : " + mode + " is not supported");
        }
        return fPrice;
    }

    @Override
    public float getClosestPriceNew(float price, RoundingMode mode, Tradable tradable) {
        float step = (float) getStep(price, null, tradable);
        float fPrice;
        long roundedPriceInSteps = Math.round(price / step);
        if (Math.abs(roundedPriceInSteps - price / step) < 0.005) {
            fPrice = roundedPriceInSteps * step;
        } else if (mode == RoundingMode.DOWN) {
            fPrice = (float) (Math.floor(price / step) * step);
        } else if (mode == RoundingMode.UP) {
            fPrice = (float) (Math.ceil(price / step) * step);
        } else if (mode == RoundingMode.HALF_DOWN || mode == RoundingMode.HALF_UP) {
            fPrice = roundedPriceInSteps * step;
        } else {
            throw new UnsupportedOperationException("Rounding mode : " + mode + " is not supported");
        }
        return Stuff.removeFloatBullshit(fPrice, step);
    }

    @Override
    public boolean isBase32() {
        return false;
    }

    /**
     * Returns the internal list itself, so changes by a caller change later lookups.
     */
    public List<PriceRange> getPriceRangesSortedList() {
        return priceRangesSortedList;
    }

    /**
     * A half-open interval [fromPrice, toPrice); a null fromPrice means no lower limit and a null
     * toPrice means no upper limit. With both null, none of the three flags is set and isInRange
     * is always false.
     */
    public static class PriceRange implements Comparable<PriceRange> {
        public final Float fromPrice;
        public final Float toPrice;
        public final double step;

        private boolean fullRange;
        private boolean firstRange;
        private boolean lastRange;

        public PriceRange(Float fromPrice, Float toPrice, double step) {
            this.fromPrice = fromPrice;
            this.step = step;
            this.toPrice = toPrice;
            fullRange = fromPrice != null && toPrice != null;
            firstRange = fromPrice == null && toPrice != null;
            lastRange = fromPrice != null && toPrice == null;
        }

        public boolean isInRange(double price) {
            // Lower bound inclusive, upper exclusive: in [20,100), 20 matches and 100 does not.
            return fullRange ? price >= fromPrice && price < toPrice : firstRange ? price < toPrice : lastRange && price >= fromPrice;
        }

        @Override
        public int compareTo(PriceRange o) {
            // Orders by lower bound. When either lower bound is null it returns -1, whichever side
            // is null.
            return fromPrice != null && o.fromPrice != null ? fromPrice.compareTo(o.fromPrice) : -1;
        }

        @Override
        public String toString() {
            return "PriceRange{" +
                    "fromPrice=" + fromPrice +
                    ", toPrice=" + toPrice +
                    ", step=" + step +
                    '}';
        }
    }

    /**
     * Reads the name, fromPrice, toPrice and step columns as comma-separated text; the result
     * never has override tables.
     */
    public static StepStrategy loadFromDB(ResultSet resultSet) throws SQLException {
        String name = resultSet.getString("name");
        String fromPriceStr = resultSet.getString("fromPrice");
        String toPriceStr = resultSet.getString("toPrice");
        String stepStr = resultSet.getString("step");
        return new RangeStepStrategy(name, createFloatArr(fromPriceStr), createFloatArr(toPriceStr), createDoubleArr(stepStr));
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matches on exact class and name only, so two strategies with the same name but different
     * tables are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RangeStepStrategy that = (RangeStepStrategy) o;

        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Each item is parsed with Double.valueOf, so a "null" or empty item throws
     * NumberFormatException.
     */
    private static double[] createDoubleArr(String stepStr) {
        String[] fromStrArr = stepStr.split(",");
        double[] stepArr = new double[fromStrArr.length];
        int ind = 0;
        for (String s : fromStrArr) {
            stepArr[ind] = Double.valueOf(s);
            ind++;
        }
        return stepArr;
    }

    /**
     * Only the exact text "null" becomes a null bound; anything else must parse as a float.
     */
    private static Float[] createFloatArr(String fromPriceStr) {
        String[] fromStrArr = fromPriceStr.split(",");
        Float[] priceArr = new Float[fromStrArr.length];
        int ind = 0;
        for (String s : fromStrArr) {
            priceArr[ind] = s.equals("null") ? null : Float.valueOf(s);
            ind++;
        }
        return priceArr;
    }

    /**
     * An empty array leaves the buffer empty and substring(0, -1) throws
     * StringIndexOutOfBoundsException. Otherwise the trailing comma is cut.
     */
    private static String createFloatStr(Float[] priceArr) {
        StringBuffer s = new StringBuffer();
        for (Float aFloat : priceArr) {
            s.append(String.valueOf(aFloat)).append(",");
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * Same layout as createFloatStr, with the same failure on an empty array.
     */
    private static String createDoubleStr(double[] stepArr) {
        StringBuffer s = new StringBuffer();
        for (double aDouble : stepArr) {
            s.append(String.valueOf(aDouble)).append(",");
        }
        return s.substring(0, s.length() - 1);
    }

    /**
     * Pairs a list of tradable ids with their own sorted ranges; the three range arrays follow the
     * same parallel-length rule as the main constructor.
     */
    private static class StocksSpecialRangeStrategy {
        private List<String> stocksWithSpecialStrategy = null;
        private List<PriceRange> priceRangesSpecialSortedList = null;

        private StocksSpecialRangeStrategy(
                String[] stocksWithSpecialStrategy, Float[] specialFromPrice, Float[] specialToPrice, double[] specialStep) {
            this.stocksWithSpecialStrategy = new ArrayList<>();
            priceRangesSpecialSortedList = new ArrayList<>();
            Collections.addAll(this.stocksWithSpecialStrategy, stocksWithSpecialStrategy);
            for (int i = 0; i < specialFromPrice.length; i++) {
                priceRangesSpecialSortedList.add(new PriceRange(specialFromPrice[i], specialToPrice[i], specialStep[i]));
            }
            Collections.sort(priceRangesSpecialSortedList);
        }
    }

    /**
     * Prints TA-table steps for interior prices (5 gives 1, 25 gives 2, 205 and above give 10) and
     * for the bounds 20 and 200, where buy and sell may differ, then loads every stored strategy.
     */
    public static void main(String[] args) {
        System.out.println(TAStepStrategyOptions.getStep(5, BuySell.buy, null));
        System.out.println(TAStepStrategyOptions.getStep(5, BuySell.sell, null));
        System.out.println(TAStepStrategyOptions.getStep(20, BuySell.buy, null));
        System.out.println(TAStepStrategyOptions.getStep(20, BuySell.sell, null));
        System.out.println(TAStepStrategyOptions.getStep(25, BuySell.buy, null));
        System.out.println(TAStepStrategyOptions.getStep(25, BuySell.sell, null));
        System.out.println(TAStepStrategyOptions.getStep(200, BuySell.buy, null));
        System.out.println(TAStepStrategyOptions.getStep(200, BuySell.sell, null));
        System.out.println(TAStepStrategyOptions.getStep(205, BuySell.buy, null));
        System.out.println(TAStepStrategyOptions.getStep(205, BuySell.sell, null));
        System.out.println(TAStepStrategyOptions.getStep(2000, BuySell.buy, null));
        System.out.println(TAStepStrategyOptions.getStep(2000, BuySell.sell, null));
        System.out.println(TAStepStrategyOptions.getStep(2005, BuySell.buy, null));
        System.out.println(TAStepStrategyOptions.getStep(2005, BuySell.sell, null));
        DynamicBaseAssetDBUtils.loadAllStepStrategy();
    }
}
