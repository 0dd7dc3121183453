/*
 * Holds a currency pair, a contract size and an optional list of exchanges, all in public mutable
 * fields.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;

import java.util.List;

public class ForexExtension {
    public Currency leadCurrency;
    public Currency secondCurrency;
    public int contractSize;
    public List<Exchange> exchanges = null;


    /**
     * This form leaves exchanges null, so readers must treat null as meaning no exchange list was
     * given.
     */
    public ForexExtension(Currency leadCurrency, Currency secondCurrency, int contractSize) {
        this.leadCurrency = leadCurrency;
        this.secondCurrency = secondCurrency;
        this.contractSize = contractSize;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through this
     * field.
     */
    public ForexExtension(Currency leadCurrency, Currency secondCurrency, int contractSize, List<Exchange> exchanges) {
        this.leadCurrency = leadCurrency;
        this.secondCurrency = secondCurrency;
        this.contractSize = contractSize;
        this.exchanges = exchanges;
    }

}
