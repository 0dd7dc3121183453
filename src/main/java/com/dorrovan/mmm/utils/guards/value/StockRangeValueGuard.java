/*
 * Bounds order and quote prices for one stock to a percentage band around a reference price. clear
 * loads the percentage from stock settings and leaves an inverted band (min 1, max -1); reset
 * takes the stock's last price by phase as the reference and sets the band from it. Checks apply
 * only while the tradable is in the normal trading phase: buys are tested against the upper bound
 * and sells against the lower. Each instance registers itself with ValueGuardManager on
 * construction, so resetAll and clearAll reach it.
 */
package com.dorrovan.mmm.utils.guards.value;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.guard.ValueGuard;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;
import com.dorrovan.mmm.utils.guards.GWKeeper;
import com.dorrovan.mmm.utils.guards.Guard;
import com.dorrovan.mmm.utils.guards.GuardManager;

public class StockRangeValueGuard extends Guard implements ValueGuard<Stock> {
    private final Stock stock;
    private final String name;
    private Boolean wasReset;
    protected float diff;
    protected float min;
    private float relativeValue;
    protected float max;

    public StockRangeValueGuard(Stock stock, GWKeeper gwKeeper) {
        super(gwKeeper);
        this.stock = stock;
        // clear runs first, so diff and the bounds are set before registration exposes this guard
        // to resetAll or clearAll.
        clear();
        ValueGuardManager.getInstance().register(this);
        this.name = String.format("Stock " + this.stock.getName().trim());
    }

    @Override
    public Stock getObject() {
        return stock;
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
        return stock.getStockLastPriceByPhase();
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

    public float getDiff() {
        return diff;
    }

    @Override
    public void reset() {
        this.relativeValue = getLastValue();
        // With diff 5 and a last price of 200, min is 190 and max is 210; a last price of 0
        // collapses the band to 0..0.
        this.min = ((100f - diff) / 100f) * this.relativeValue;
        this.max = ((100f + diff) / 100f) * this.relativeValue;
        this.wasReset = true;
    }

    @Override
    public void clear() {
        diff = GuardManager.getInstance().getStockLowLevelSettings().getStockValueGuardDiff();
        // Until reset, these inverted bounds reject, in the normal phase, any buy priced above -1
        // and any sell priced below 1.
        this.min = 1;
        this.relativeValue = 0;
        this.max = -1;
        this.wasReset = false;
    }

    @Override
    public boolean checkDeal(Deal deal) {
        return true;
    }

    @Override
    public boolean checkOrder(Order order) {
        if (order.getTradable().getTradingPhase().isNormal()) {
            // A buy fails when above max and a sell when below min; a price equal to a bound
            // passes.
            if (order.isBuy() ? order.getPrice() > max : order.getPrice() < min) {
                gwKeeper.reportGuardViolation(true,
                        "order price violation: " + order.getBuySell().name() + " price " + order.getPrice()
                                + " exceeded " + (order.isBuy() ? "max" : "min") + " price. [" + this + "]");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkTwoSidedQuote(TwoSidedQuote twoSidedQuote) {
        if (twoSidedQuote.getTradable().getTradingPhase().isNormal()) {
            // The buy side is checked first, so a quote that breaks both bounds reports only the
            // buy violation.
            if (twoSidedQuote.getBuyPrice() > max) {
                gwKeeper.reportGuardViolation(true, "TwoSidedQuote price violation: buy price " + twoSidedQuote.getBuyPrice()
                        + " exceeded max price. [" + this + "]");
                return false;
            } else if (twoSidedQuote.getSellPrice() < min) {
                gwKeeper.reportGuardViolation(true, "TwoSidedQuote price violation: sell price " + twoSidedQuote.getSellPrice()
                        + " exceeded min price. [" + this + "]");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isQualified(TradableType tradableType) {
        return tradableType.isStock();
    }

    @Override
    public String toString() {
        return "StockRangeValueGuard{" +
                "name='" + name + '\'' +
                ", wasReset=" + wasReset +
                ", diff=" + diff +
                ", min=" + min +
                ", relativeValue=" + relativeValue +
                ", max=" + max +
                '}';
    }
}
