/*
 * Put option entity stored under the discriminator "Put". It answers the put and call checks with
 * fixed values, labels itself "P", finds its counterpart as the call at the same strike, and maps
 * buy and sell actions to their opposites in both directions. Both value constructors attach a
 * strike group, while the no-argument one leaves all state to the parent.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("Put")
public class Put extends StockOption{

    public Put(String id, float strike,BaseAsset baseAsset, StrikeGroup strikeGroup, OptionMonthSettings monthSettings) {
        // Builds the identifier on the TA exchange with a false final flag and hands it with the
        // strike group to the parent.
        super(new StockOptionTradableIdentifier(id, Exchange.TA,baseAsset,strike, monthSettings,false), strikeGroup);
    }

    public Put (StockOptionTradableIdentifier tradableIdentifier, StrikeGroup strikeGroup) {
        super(tradableIdentifier);
        // Unlike the first constructor, the strike group is set after the parent constructor runs
        // instead of being passed to it.
        setStrikeGroup(strikeGroup);
    }

    public Put() {
    }

    @Override
    @Transient
    public boolean isPut() {
        return true;
    }

    @Override
    @Transient
    public boolean isCall() {
        return false;
    }

    @Override
    @Transient
    public String getPutCallString() {
        return "P";
    }

    @Override
    @Transient
    public StockOption getOtherStrikeOption() {
        return getStrike().getCall();
    }

    @Override
    public BuySell fromDeltaAction(BuySell deltaAction) {
        // Delta action to put action and back use the same flip, so a delta buy becomes a sell and
        // a sell becomes a buy.
        return deltaAction.getOpposite();
    }

    @Override
    public BuySell toDeltaAction(BuySell action) {
        return action.getOpposite();
    }

    @Override
    public String toString() {
        return "Put{" +
                " strike=" + getStrikeValue() +
                " bidAmount=" + getBidAmount() +
                " bid=" + getBid() +
                ", bsValue=" + getBsValue() +
                " ask=" + getAsk() +
                " askAmount=" + getAskAmount() +
                ", last=" + getLastDealPrice() +
                ", base=" + getBasePrice() +
                ", profitInBuy=" + getProfitInBuy() +
                ", profitInSell=" + getProfitInSell() +
                '}';
    }

    /**
     * The copy passes the identifier's strike to the first constructor, and
     * builds a fresh identifier rather than reusing this one.
     */
    @Override
    protected Tradable getNewCopyImpl() {
        return new Put(getId(), getTradableIdentifier().getStrike(), getBaseAsset(), getStrikeGroup(), getTradableIdentifier().getMonthSettings());
    }
}
