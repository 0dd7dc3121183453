/*
 * Matches tradables to a forex group by the group's lead currency, base currency and exchange.
 * isInterested does the test and isQualified reuses it. equals and hashCode use the same three
 * fields together with the superclass state.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;

/**
 * Forex group of one currency pair on one exchange; both qualified and interested need an
 * {@link FxPair} of the same currencies and exchange.
 */
public class FxTradableGroup extends TradableGroup {

    private final Currency leadCurrency;
    private final Currency baseCurrency;
    private final Exchange exchange;

    public FxTradableGroup(Currency leadCurrency, Currency baseCurrency, Exchange exchange) {
        // The type is fixed to forex and kept by the superclass. Its equals and hashCode are
        // chained below.
        super(TradableType.forex);
        this.leadCurrency = leadCurrency;
        this.baseCurrency = baseCurrency;
        this.exchange = exchange;
    }

    public Currency getLeadCurrency() {
        return leadCurrency;
    }

    public Currency getBaseCurrency() {
        return baseCurrency;
    }

    public Exchange getExchange() {
        return exchange;
    }

    @Override
    public boolean isQualified(Tradable tradable) {
        // Qualifying is the same test as interest, so the group never qualifies a tradable it
        // would not also be interested in.
        return isInterested(tradable);
    }

    @Override
    public boolean isInterested(Tradable tradable) {
        // A tradable that is not an FxPair, null included, fails the instanceof test and is
        // rejected before the cast.
        if (!(tradable instanceof FxPair)) return false;
        FxPair fxPair = (FxPair) tradable;
        // Each currency is compared to its own counterpart, so a pair whose lead and base are
        // swapped relative to the group does not match.
        return fxPair.getLeadCurrency() == leadCurrency && fxPair.getBaseCurrency() == baseCurrency
                && fxPair.getExchange() == exchange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The superclass state must also match. Two groups with the same pair and exchange but
        // different superclass state are unequal.
        if (!super.equals(o)) return false;
        FxTradableGroup that = (FxTradableGroup) o;
        return leadCurrency == that.leadCurrency && baseCurrency == that.baseCurrency && exchange == that.exchange;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Null fields count as 0. This keeps the hash consistent with equals, which compares the
        // same fields.
        result = 31 * result + (leadCurrency != null ? leadCurrency.hashCode() : 0);
        result = 31 * result + (baseCurrency != null ? baseCurrency.hashCode() : 0);
        result = 31 * result + (exchange != null ? exchange.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Fx - " + leadCurrency + baseCurrency + " - " + exchange + " - " + getFeedHandlerType();
    }
}
