/*
 * Carries one elementary book change: update action, change type, amount, price and an optional
 * aggressor side. It also holds a mutable depth level and placing layer. Trade, implied and action
 * queries are delegated to the ChangeType, and getChangeTypeId combines the type's database ID
 * with the level.
 */
package com.dorrovan.mmm.api.bookChange;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.model.Ticker;

public class SubAtomicChange {
    public final ChangeType changeType;
    public final UpdateAction updateAction;
    public final Integer amount;
    public final Float price;
    public final BuySell aggSide;

    public Integer level;
    public Integer placingLayer;

    /**
     * Chains with a null aggressor side, then fills level and placingLayer, which the other
     * constructors leave null.
     */
    public SubAtomicChange(UpdateAction updateAction, ChangeType type, Integer amount, Float price, Integer level, Integer placingLayer) {
        this(updateAction, type, amount, price, null);
        this.placingLayer = placingLayer;
        this.level = level;
    }

    public SubAtomicChange(UpdateAction updateAction, ChangeType type, Integer amount, Float price) {
        this(updateAction, type, amount, price, null);
    }

    /**
     * Builds a New change from a ticker, taking its change type, amount, price and aggressor side;
     * level and layer stay null.
     */
    public SubAtomicChange(Ticker ticker) {
        this(UpdateAction.New, ticker.getChangeType(), ticker.getAmount(), ticker.getPrice(), ticker.aggSide);
    }

    public SubAtomicChange(UpdateAction updateAction, ChangeType type, Integer amount, Float price, BuySell aggSide) {
        this.updateAction = updateAction;
        this.changeType = type;
        this.amount = amount;
        this.price = price;
        this.aggSide = aggSide;
    }

    public boolean isTrade() {
        return changeType.isTrade();
    }

    public boolean isImplied() {
        return changeType.isImplied();
    }

    public BuySell getAction() {
        return changeType.bidAsk != null ? changeType.bidAsk.getAction() : null;
    }

    /**
     * The level, not placingLayer, is the offset: a Bid at level 2 gives 112, and a null level
     * gives the plain 110.
     */
    public int getChangeTypeId() {
        return changeType.getId(level);
    }

    /**
     * Prints action, type, amount, price and placing layer; level and aggressor side are left out.
     */
    @Override
    public String toString() {
        return "{" + updateAction + " " + changeType.name() + ", " + amount + " @ " + price + ", " + placingLayer + '}';
    }
}
