/*
 * Exchange whose unit display name is a fixed literal that does not depend on the currency it
 * holds.
 */
package com.dalrolio.capital.model.exchange;

import com.dalrolio.capital.model.enums.Currency;

public class TAExchange extends AbstractExchange {


    public TAExchange(Currency currencyEnum) {
        super(currencyEnum);
    }

    @Override
    public String getUnitDisplayName() {
        return "בורסת תא";
    }
}
