/*
 * Pairs a currency enum value with a boolean flag; both fields are final and set only at
 * construction.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dalrolio.capital.model.enums.Currency;

public class DividendCurrencyExtension {
    public final com.dalrolio.capital.model.enums.Currency currency;
    public final boolean divideInKv;

    public DividendCurrencyExtension(Currency currency, boolean divideInKv) {
        this.currency = currency;
        this.divideInKv = divideInKv;
    }
}
