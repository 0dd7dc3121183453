/*
 * Base for exchange kinds. It holds a Currency that is set at construction and may be replaced
 * later, and each subclass decides the display name of its unit.
 */
package com.dalrolio.capital.model.exchange;

import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.enums.Currency;

public abstract class AbstractExchange implements BarakModel{

    public AbstractExchange(Currency currencyEnum) {
        this.currency = currencyEnum;

    }

    protected Currency currency;

    public Currency getCurrency()
    {
        return currency;
    }

    public void setCurrency(Currency currency)
    {
        this.currency = currency;
    }

    public abstract String getUnitDisplayName();
}
