/*
 * Persisted tradable for a currency, built from a string id whose text before the last underscore
 * becomes its name. Every price gets a fixed step of 0.00001, through both getStep and a constant
 * step strategy, while the minimum tick is reported separately as 0.0001. Currency, exchange and
 * expiration date are held directly, and only the expiration date can be changed after
 * construction.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.guard.ValueGuard;
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;

import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue(value = "FxCurrency")
public class FxCurrency extends Tradable
{
    // data structure fields
    private Currency currency;
    private Exchange exchange;
    private Date expirationDate;


    /**
     * Kept in memory only and not persisted; it stays null until setPriceValueGuard is called.
     */
    public transient ValueGuard priceValueGuard;
    private final transient com.dalrolio.capital.model.entity.refactor.TradablePosition tradablePosition = new com.dalrolio.capital.model.entity.refactor.TradablePosition(this);
    private double step;
    private ConstantStepStrategy constantStepStrategy;

    public FxCurrency(String stringId, Currency currency, Exchange exchange, Date expirationDate)
    {
        super(new TradableIdentifier(stringId, generateName(stringId), TradableType.currency, exchange) {});
        this.currency = currency;
        this.exchange = exchange;
        this.expirationDate = expirationDate;

        // The step and the strategy built from it always agree; the strategy is labelled with the
        // simple class name.
        step = 0.00001;
        constantStepStrategy = new ConstantStepStrategy(FxCurrency.class.getSimpleName(), step);
    }

    /**
     * Keeps everything before the last underscore, so "EUR_USD_1" gives "EUR_USD"; an id with no
     * underscore makes substring throw StringIndexOutOfBoundsException.
     */
    public static String generateName(String id) {
        return id.substring(0, id.lastIndexOf('_'));
    }


    @Override
    public double getStep(float price)
    {
        return step;
    }

    @Override
    public StepStrategy getStepStrategy()
    {
        return constantStepStrategy;
    }

    @Override
    public com.dalrolio.capital.model.entity.refactor.TradablePosition getPosition() {
        return tradablePosition;
    }

    @Override
    @Transient
    public boolean isOption()
    {
        return false;
    }

    @Override
    @Transient
    public boolean isStock()
    {
        return false;
    }

    @Transient
    public ValueGuard getPriceValueGuard()
    {
        return priceValueGuard;
    }

    public void setPriceValueGuard(ValueGuard priceValueGuard)
    {
        this.priceValueGuard = priceValueGuard;
    }

    @Override
    public double getMinTick()
    {
        // Independent of the 0.00001 step used for price stepping.
        return 0.0001;
    }

    @Override
    protected Tradable getNewCopyImpl()
    {
        return null;
    }

    public Currency getCurrency()
    {
        return currency;
    }

    @Override
    public Exchange getExchange()
    {
        return exchange;
    }

    public Date getExpirationDate()
    {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate)
    {
        this.expirationDate = expirationDate;
    }
}
