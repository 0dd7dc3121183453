/*
 * Call option entity, stored under the Call discriminator and built on StockOption. It answers the
 * put/call questions with fixed call values and passes buy/sell actions through unchanged in both
 * delta conversions. Its counterpart is the put at the same strike. It copies itself by building a
 * new identifier from its own fields.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("Call")
public class Call extends StockOption {

    public Call(String id, float strike, BaseAsset baseAsset, StrikeGroup strikeGroup, OptionMonthSettings monthSettings) {
        // Builds a new identifier fixed to the TA exchange from the given id, strike, base asset
        // and month settings, and passes it with the strike group to the superclass.
        super(new StockOptionTradableIdentifier(id, Exchange.TA, baseAsset, strike, monthSettings, true), strikeGroup);

    }

    public Call(StockOptionTradableIdentifier tradableIdentifier, StrikeGroup strikeGroup) {
        super(tradableIdentifier);
        setStrikeGroup(strikeGroup);
    }

    public Call() {

    }


    @Override
    @Transient
    public boolean isPut() {
        return false;
    }

    @Override
    @Transient
    public boolean isCall() {
        return true;
    }

    @Override
    @Transient
    public String getPutCallString() {
        return "C";
    }

    @Override
    @Transient
    public StockOption getOtherStrikeOption() {
        return getStrike().getPut();
    }

    /**
     * For a call, the delta direction equals the trade direction, so both conversions return their
     * argument unchanged.
     */
    @Override
    public BuySell fromDeltaAction(BuySell deltaAction) {
        return deltaAction;
    }

    @Override
    public BuySell toDeltaAction(BuySell action) {
        return action;
    }

    @Override
    public String toString() {
        return "Call{" +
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

    @Override
    protected Tradable getNewCopyImpl() {
        // The copy passes the identifier's strike to the other constructor, and so
        // gets a new identifier rather than sharing this one.
        return new Call(getId(), getTradableIdentifier().getStrike(), getBaseAsset(), getStrikeGroup(), getTradableIdentifier().getMonthSettings());
    }


}
