/*
 * Exchange whose unit display name is the symbol of its current currency, so calling setCurrency
 * changes the name.
 */
package com.dalrolio.capital.model.exchange;

import com.dalrolio.capital.model.enums.Currency;

public class NonTradableExchange extends AbstractExchange {



    public NonTradableExchange(Currency currencyEnum) {super(currencyEnum);}

    @Override
    public String getUnitDisplayName() {
        return currency.getSymbol();
    }
}
