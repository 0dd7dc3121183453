/*
 * Models a price grid where the fractional part of a price may sit only between lowerBound and
 * higherBound. Inside that window prices move by step, and outside it they jump across the gap to
 * the next whole number. getStep, getStepUp and getStepDown measure the distance to a neighbouring
 * grid price from the price's fractional part. The getClosestPrice overloads snap any price onto
 * the grid, either to the nearest price or in a fixed direction, and both scale by rounder, which
 * the constructor derives from step.
 */
package com.dorrovan.mmm.model.baseasset.steps;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAssetDBUtils;
import com.dorrovan.mmm.modules.utils.Stuff;

import java.math.RoundingMode;

public class JumpStepStrategy implements StepStrategy {

    public final static JumpStepStrategy CMEBase32HalfTickStepStrategy = new JumpStepStrategy("CME Base32 half tick", 0.005, 0, 0.315, true);
    public final static JumpStepStrategy CMEBase32QuarterTickStepStrategy = new JumpStepStrategy("CME Base32 quarter tick", 0.0025, 0, 0.3175, true);
    public final static JumpStepStrategy CMEBase32TickStepStrategy = new JumpStepStrategy("CME Base32 tick", 0.01, 0, 0.31, true);

    private final String name;
    private double step;
    /**
     * A power of ten built from step's digit count, computed once in the constructor and used to
     * scale and normalize fractional parts.
     */
    private int rounder;
    private double lowerBound;
    private double higherBound;
    private final boolean base32;

    /**
     * Only stored and reported here; nothing in this class checks it.
     */
    private boolean editable = true;


    public JumpStepStrategy(String name, double step, double lowerBound, double higherBound, boolean isBase32) {
        this.name = name;
        this.step = step;
        this.lowerBound = lowerBound;
        this.higherBound = higherBound;
        this.base32 = isBase32;
        rounder = (int) Math.pow(10, Stuff.calcDigitsNum(step));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public double getStep(double price, BuySell action, Tradable tradable) {
        // Negative prices get no step; each step method returns 0 for them.
        if (price < 0) {
            return 0;
        }

        double remainder = Stuff.removeDoubleBullshit(price % 1, rounder);
        // Both ends are inclusive here, so a price on either window edge reports the plain step.
        if (lowerBound <= remainder && remainder <= higherBound) {
            return step;
        }

        // Outside the window, the larger of the two jumps is returned.
        return Math.max(getStepUp(price, tradable), getStepDown(price, tradable));
    }

    @Override
    public double getStepDown(double price, Tradable tradable) {
        if (price < 0) {
            return 0;
        }
        double remainder = Stuff.removeDoubleBullshit(price % 1, rounder);
        // The lower end is exclusive: at remainder equal to lowerBound, a step down has to cross
        // the gap.
        if (lowerBound < remainder && remainder <= higherBound) {
            return step;
        }
        // This is the distance back to the previous window top: price 103.0 with higherBound 0.315
        // gives (1 + 0 - 0.315) % 1 = 0.685, which lands at 102.315.
        return Stuff.round((1 + remainder - higherBound) % 1, step);
    }

    @Override
    public double getStepUp(double price, Tradable tradable) {
        if (price < 0) {
            return 0;
        }
        double remainder = Stuff.removeDoubleBullshit(price % 1, rounder);
        // The upper end is exclusive: from the window top, the next price is the following whole
        // number.
        if (lowerBound <= remainder && remainder < higherBound) {
            return step;
        }
        // For example, remainder 0.315 with lowerBound 0 gives (1 + 0 - 0.315) % 1 = 0.685, so
        // 102.315 moves up to 103.0.
        return Stuff.round((1 + lowerBound - remainder) % 1, step);
    }

    @Override
    public StepStrategyType getStepStrategyType() {
        return StepStrategyType.jump;
    }

    public double getStep() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    @Override
    public void saveToDB() {
        // Only name and step are passed to the constant-step saver; the bounds and the base32 flag
        // are not part of this call.
        DynamicBaseAssetDBUtils.saveConstantStepStrategy(name, step);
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
        // The fraction is scaled by rounder and rounded to an integer before dividing back, so
        // remainder keeps no more decimals than rounder allows.
        int remainderMultiplied = Math.round(price * rounder % rounder);
        // The window check below accepts up to half a step past higherBound, so prices just over
        // the top snap back to it.
        double remainder = (double) remainderMultiplied / (double) rounder;

        // remainder inside range
        if (lowerBound <= remainder && remainder <= higherBound + step / 2) {
            double reminderModStep = Stuff.removeDoubleBullshit(remainder % step, rounder);
            // A result equal to step is also accepted as an exact multiple, covering a modulo that
            // lands just short of step.
            if (reminderModStep == 0 || reminderModStep == step) {
                // exactly the price we need
                return (float) (Math.floor(price) + remainder);
            } else {
                // not exactly correct price, need to add or subtract steps
                return Stuff.round(price, getStep());
            }
        } else {
            // Below the window, the price snaps to the top of the previous whole number's window.
            if (lowerBound > remainder) {
                return (float) (Math.floor(price) - 1 + higherBound);
            } else {
                // Above the window plus half a step, the price snaps to the next whole number:
                // with the half-tick constant, 102.32 has remainder 0.32 > 0.3175 and gives 103.
                return (float) (Math.floor(price) + 1);
            }
        }
    }

    @Override
    public float getClosestPrice(float price, RoundingMode mode, Tradable tradable) {
        int remainderMultiplied = Math.round(price * rounder % rounder);
        double remainder = (double) remainderMultiplied / (double) rounder;
        if (mode == RoundingMode.DOWN) {
            // Rounding down tolerates a whole step past higherBound; such remainders are floored
            // onto the step grid.
            if (lowerBound <= remainder && remainder < higherBound + step) {
                double reminderModStep = Stuff.removeDoubleBullshit(remainder % step, rounder);
                if (reminderModStep == 0 || reminderModStep == step) {
                    // exactly the price we need
                    return (float) (Math.floor(price) + remainder);
                } else {
                    // not exactly correct price, need to add or subtract steps
                    return (float) (Math.floor(price / step) * step);
                }
            } else {
                if (lowerBound > remainder) {
                    return (float) (Math.floor(price) - 1 + higherBound);
                } else {
                    // With the half-tick constant, 102.32 fails 0.32 < 0.32 and drops to 102 +
                    // 0.315 = 102.315.
                    return (float) (Math.floor(price) + higherBound);
                }
            }
        }
        if (mode == RoundingMode.UP) {
            // The window top itself is excluded here and is handled by the equality check below.
            if (lowerBound <= remainder && remainder < higherBound) {
                double reminderModStep = Stuff.removeDoubleBullshit(remainder % step, rounder);
                if (reminderModStep == 0 || reminderModStep == step) {
                    // exactly the price we need
                    return (float) (Math.floor(price) + remainder);
                } else {
                    // not exactly correct price, need to add or subtract steps
                    return (float) (Math.ceil(price / step) * step);
                }
            } else {
                if (remainder == higherBound) {
                    return (float) (Math.floor(price) + remainder);
                } else {
                    if (lowerBound > remainder) {
                        return (float) (Math.floor(price) - 1 + remainder);
                    } else {
                        // Past the window top, rounding up goes to the next whole number: 102.32
                        // with the half-tick constant gives 103.
                        return (float) (Math.floor(price) + 1);
                    }
                }
            }
        }
        // Only DOWN and UP reach a result; any other mode passed directly ends here.
        throw new UnsupportedOperationException("Rounding mode : " + mode + " is not supported");
    }

    @Override
    public float getClosestPriceNew(float price, RoundingMode mode, Tradable tradable) {
        // Both half modes map to the nearest-price overload; all other modes go to the directional
        // one.
        if (mode == RoundingMode.HALF_DOWN || mode == RoundingMode.HALF_UP) {
            return getClosestPrice(price, tradable);
        }

        return getClosestPrice(price, mode, tradable);
    }

    @Override
    public boolean isBase32() {
        return base32;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JumpStepStrategy that = (JumpStepStrategy) o;

        // Equality and hashCode use the name only, so strategies that differ only in step or
        // bounds compare equal.
        return name != null ? name.equals(that.getName()) : that.getName() == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * Prints the directional snap, using sell's rounding mode, for five prices one ten-thousandth
     * apart.
     */
    public static void main(String[] args) {
        System.out.println(CMEBase32HalfTickStepStrategy.getClosestPrice(102.1853f, BuySell.sell.getRoundingMode(), null));
        System.out.println(CMEBase32HalfTickStepStrategy.getClosestPrice(102.1854f, BuySell.sell.getRoundingMode(), null));
        System.out.println(CMEBase32HalfTickStepStrategy.getClosestPrice(102.1855f, BuySell.sell.getRoundingMode(), null));
        System.out.println(CMEBase32HalfTickStepStrategy.getClosestPrice(102.1856f, BuySell.sell.getRoundingMode(), null));
        System.out.println(CMEBase32HalfTickStepStrategy.getClosestPrice(102.1857f, BuySell.sell.getRoundingMode(), null));
    }
}
