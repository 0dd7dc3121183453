/*
 * Carries the mutable stock-specific settings on top of a tradable extension that has a level-1
 * and an optional level-2 exchange. The constructors chain to the one-exchange or two-exchange
 * base form and then set extra fields such as the original exchange, the step strategy or the
 * addChiXBats flag. The BAML exchange is the only private field, and it is changed only through
 * its setter, which tells the registered listener.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets;

import com.dalrolio.capital.model.enums.BAMLUSExchange;
import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDTradableExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

public class IDStockExt extends IDTradableExt {
    public String bloombergExchangeSymbol;
    public String isin;
    public BaseAsset baseAsset;
    public boolean addChiXBats = false;
    public String correlatedStockId = null;
    public Exchange originalExchange = null;
    public StepStrategy stepStrategy = null;
    public boolean clearUnitedQuotes = false;
    /**
     * Starts as ARCA, so getBAMLExchange never returns null unless null is set explicitly.
     */
    private BAMLUSExchange BAMLExchange = BAMLUSExchange.ARCA;
    /**
     * Called by setBAMLExchange after a change; it may stay null, in which case nobody is
     * notified.
     */
    public ValueChangeListener<BAMLUSExchange> exchangeChangeListener = null;

    /**
     * Marked transient, so Java serialization skips it and a deserialized object holds 0.
     */
    public transient int etfDelta = 0;

    public IDStockExt(IDExchange a_level1Exchange, String a_bloombergExchangeSymbol) {
        super(a_level1Exchange);
        bloombergExchangeSymbol = a_bloombergExchangeSymbol;
    }

    public IDStockExt(IDExchange a_level1Exchange, IDExchange a_level2Exchange, String a_bloombergExchangeSymbol) {
        super(a_level1Exchange, a_level2Exchange);
        bloombergExchangeSymbol = a_bloombergExchangeSymbol;
    }

    public IDStockExt(IDExchange a_level1Exchange, IDExchange a_level2Exchange, String a_bloombergExchangeSymbol, Exchange a_originalExchange, StepStrategy a_stepStrategy) {
        this(a_level1Exchange, a_level2Exchange, a_bloombergExchangeSymbol);
        originalExchange = a_originalExchange;
        stepStrategy = a_stepStrategy;
    }

    public IDStockExt( IDExchange a_level1Exchange, String a_bloombergExchangeSymbol, boolean a_addChiXBats ) {
        this(a_level1Exchange, a_bloombergExchangeSymbol);
        addChiXBats = a_addChiXBats;
    }

    public IDStockExt( IDExchange a_level1Exchange, IDExchange a_level2Exchange, String a_bloombergExchangeSymbol, boolean a_addChiXBats, StepStrategy a_stepStrategy ) {
        this(a_level1Exchange, a_level2Exchange, a_bloombergExchangeSymbol);
        addChiXBats = a_addChiXBats;
        stepStrategy = a_stepStrategy;
    }

    public IDStockExt(IDExchange a_level1Exchange, String a_bloombergExchangeSymbol, Exchange a_originalExchange, StepStrategy a_stepStrategy) {
        this(a_level1Exchange, a_bloombergExchangeSymbol);
        originalExchange = a_originalExchange;
        stepStrategy = a_stepStrategy;
    }

    /**
     * Copies only the two exchanges and the Bloomberg symbol; every other field in the copy starts
     * from its declared default (isin and stepStrategy null, addChiXBats false, BAML exchange
     * ARCA, no listener).
     */
    public IDStockExt copy() {
        return new IDStockExt(level1Exchange, level2Exchange, bloombergExchangeSymbol);
    }

    public BAMLUSExchange getBAMLExchange() {
        return BAMLExchange;
    }

    /**
     * The parameter shadows the field, which is why the field is written as this.BAMLExchange.
     */
    public void setBAMLExchange(BAMLUSExchange BAMLExchange) {
        // Compares by identity, which works for enum constants; setting the current value again
        // neither writes the field nor fires the listener.
        if (BAMLExchange != this.BAMLExchange) {
            this.BAMLExchange = BAMLExchange;
            if (exchangeChangeListener != null) {
                // The field is already updated, so a listener that calls getBAMLExchange sees the
                // new value; it runs on the caller's thread before the setter returns.
                exchangeChangeListener.valueChanged(BAMLExchange);
            }
        }
    }

}
