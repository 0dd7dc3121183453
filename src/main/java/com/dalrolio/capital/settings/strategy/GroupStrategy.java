/*
 * Plain in-memory description of one side of a strategy: an expression selecting instruments, a
 * weight, and an optional direction. It carries no persistence mapping of its own;
 * StrategyMetaData holds two of these and persists only the first one's expression.
 */
package com.dalrolio.capital.settings.strategy;

import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.entity.Instrument;
import com.dalrolio.capital.model.expression.Expression;
import com.dalrolio.capital.settings.InstrumentGroup;

public class GroupStrategy extends BarakModelImpl {

    private Expression<InstrumentGroup, Instrument> instrumentGroupExpression;
    /**
     * Defaults to 1 in the no-argument constructor; as a primitive it cannot be null, unlike the
     * direction.
     */
    private double groupRatio;
    /**
     * Three-state direction: true, false, or null when none was given.
     */
    private Boolean isLong;

    public GroupStrategy() {
        // A fresh group weighs 1 and has no expression and no direction.
        this.groupRatio = 1;
        this.isLong = null;
    }

    public GroupStrategy(Expression<InstrumentGroup, Instrument> instrumentGroupExpression, double groupRatio, Boolean isLong) {
        this.instrumentGroupExpression = instrumentGroupExpression;
        this.groupRatio = groupRatio;
        this.isLong = isLong;
    }

    /**
     * Leaves isLong at its default null, so groups built this way have no direction.
     */
    public GroupStrategy(Expression<InstrumentGroup, Instrument> instrumentGroupExpression, double groupRatio) {
        this.instrumentGroupExpression = instrumentGroupExpression;
        this.groupRatio = groupRatio;
    }

    public Expression<InstrumentGroup, Instrument> getInstrumentGroupExpression() {
        return instrumentGroupExpression;
    }

    public void setInstrumentGroupExpression(Expression<InstrumentGroup, Instrument> instrumentGroupExpression) {
        this.instrumentGroupExpression = instrumentGroupExpression;
    }

    public double getGroupRatio() {
        return groupRatio;
    }

    public void setGroupRatio(double groupRatio) {
        this.groupRatio = groupRatio;
    }

    /**
     * Returns the boxed value, so a caller that needs a primitive must handle null first.
     */
    public Boolean isLong() {
        return isLong;
    }

    public void setLong(Boolean aLong) {
        isLong = aLong;
    }
}
