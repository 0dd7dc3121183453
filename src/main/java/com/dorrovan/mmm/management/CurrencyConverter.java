/*
 * Passes an amount through unchanged; the source and target currencies are accepted but never
 * used.
 */
package com.dorrovan.mmm.management;

import com.dalrolio.capital.model.enums.Currency;

public class CurrencyConverter {
    public static Float convert(Float origAmount, Currency from, Currency to){
        // amounts are currently returned unconverted
        return origAmount;
    }
}
