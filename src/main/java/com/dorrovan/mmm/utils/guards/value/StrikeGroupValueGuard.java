/*
 * Watches a value pushed for a strike group against a percentage band around a reference value,
 * without checking individual orders. Callers supply values through setLastValue, which reports a
 * violation when the guard manager is active, isGwOpen holds and isValid fails. reset pins the
 * band to the current last value, while clear loads the percentage from stock option settings and
 * inverts the band. Instances register with ValueGuardManager when constructed.
 */
package com.dorrovan.mmm.utils.guards.value;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.guard.ValueGuard;
import com.dorrovan.mmm.utils.guards.GuardManager;

public class StrikeGroupValueGuard implements ValueGuard<StrikeGroup> {
    /**
     * The guard manager singleton, used for the active and open checks and for violation
     * reporting.
     */
    private static final GuardManager gwKeeper = GuardManager.getInstance();

    private final StrikeGroup strikeGroup;
    private final String name;
    private Boolean wasReset;
    protected float lastValue;
    protected float diff;
    protected float min;
    private float relativeValue;
    protected float max;

    public StrikeGroupValueGuard(StrikeGroup strikeGroup) {
        this.strikeGroup = strikeGroup;
        clear();
        ValueGuardManager.getInstance().register(this);
        this.name = "Synthetic "+this.strikeGroup.getBaseAsset().getName()+" "+this.strikeGroup.getMonthIndex();
    }

    @Override
    public StrikeGroup getObject() {
        return strikeGroup;
    }

    public String getName() {
        return name;
    }

    @Override
    public Boolean getWasReset() {
        return wasReset;
    }

    public void setWasReset(Boolean wasReset) {
        this.wasReset = wasReset;
    }

    @Override
    public float getLastValue() {
        return lastValue;
    }

    public float getDiff() {
        return diff;
    }

    @Override
    public float getMin() {
        return min;
    }

    @Override
    public float getRelativeValue() {
        return relativeValue;
    }

    @Override
    public float getMax() {
        return max;
    }

    /**
     * The value is stored even when it is out of range; the report neither blocks nor reverts it.
     */
    public void setLastValue(float lastValue) {
        this.lastValue = lastValue;
        if(gwKeeper.isActive() && gwKeeper.isGwOpen() && !isValid()){
            gwKeeper.reportGuardViolation(
                    true,true,true, "ValueGuard violation: value exceeded allowed range. ["+this+"]");
        }
    }

    /**
     * valid when the first option isn't in the normal trading phase,
     * or when the last value lies within the allowed range.
     */
    public boolean isValid() {
        // Only the first option of the group decides whether the phase counts as normal.
        StockOption firstOption = strikeGroup.getOptions().iterator().next();
        return firstOption == null ||
                firstOption.getTradingPhase() == null ||
                ! firstOption.getTradingPhase().isNormal() ||
                (lastValue >= getMin() && lastValue <= getMax());
    }

    @Override
    public void reset() {
        this.relativeValue = lastValue;
        this.min = ((100f - diff) / 100f) * this.relativeValue;
        // With diff 10 and a last value of 50, the band becomes 45..55; before the first reset,
        // min 1 and max -1 make isValid false in the normal phase.
        this.max = ((100f + diff) / 100f) * this.relativeValue;
        this.wasReset = true;
    }

    @Override
    public void clear() {
        this.min = 1;
        this.relativeValue = 0;
        this.max = -1;
        this.diff = GuardManager.getInstance().getStockOptionLowLevelSettings().getStrikeGroupValueGuardDiff();
        this.wasReset = false;
    }

    @Override
    public String toString() {
        return "StrikeGroupValueGuard{" +
                "strikeGroup=" + strikeGroup +
                ", name='" + name + '\'' +
                ", wasReset=" + wasReset +
                ", lastValue=" + lastValue +
                ", diff=" + diff +
                ", min=" + min +
                ", relativeValue=" + relativeValue +
                ", max=" + max +
                '}';
    }
}
