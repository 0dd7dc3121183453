/*
 * Binding bean for one currency pair's spot that stores no rate itself but reads and writes the
 * shared CurrencySpots instance. Both constructors register the pair with a spot of 1 if it is not
 * yet defined, so getSpot has a value to return from the first call.
 */
package com.dorrovan.mmm.utils.currency;

import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.util.Pair;
import com.jgoodies.binding.beans.Model;

public class BTSCurrencySpotUIModel extends Model {
    private final Pair<Currency, Currency> currencyPair;
    private      Currency                 currency1;
    private      Currency                 currency2;

    public BTSCurrencySpotUIModel(Currency currency1, Currency currency2) {
        this.currency1 = currency1;
        this.currency2 = currency2;
        this.currencyPair = Pair.pairOf(currency1, currency2);
        initPair();
    }

    public BTSCurrencySpotUIModel(Pair<Currency, Currency> currencyPair) {
        this.currency1 = currencyPair.getFirst();
        this.currency2 = currencyPair.getSecond();
        this.currencyPair = currencyPair;
        initPair();
    }

    /**
     * An existing spot is left untouched; only a missing pair is seeded with 1.
     */
    private void initPair() {
        if (!CurrencySpots.getInstance().hasPair(currencyPair)){
            CurrencySpots.getInstance().setSpotForCurrencyPair(currencyPair,  1);
        }
    }

    public Currency getCurrency1() {
        return currency1;
    }

    public String getCurrency1Name() {
        return getCurrency1().getName();
    }

    public Currency getCurrency2() {
        return currency2;
    }

    public String getCurrency2Name() {
        return getCurrency2().getName();
    }

    public Float getSpot() {
        return CurrencySpots.getInstance().getSpotForCurrencyPair(currencyPair);
    }

   /**
    * Writes straight into the defined spots in CurrencySpots. Derived rates from
    * CurrencySpots.getSpot(Currency, Currency) pick the change up only on the next calc run there.
    */
   public void setSpot(Float spot) {
        CurrencySpots.getInstance().setSpotForCurrencyPair(currencyPair, spot);
    }
}
