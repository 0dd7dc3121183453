/*
 * Holds user-entered exchange spots for currency pairs and derives from them a table of rates
 * between Currency values. spotsMap holds the entered rates and is the object state saved through
 * DB4OHelper; calc builds allCalculatedSpotsMap from it, and getSpot reads that table. getInstance
 * loads or creates the single instance, runs calc once and then schedules calc on the GlobalTimer,
 * so setter changes reach getSpot after the next run rather than immediately.
 */
package com.dorrovan.mmm.utils.currency;

import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.util.Pair;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class CurrencySpots {

    private static final Logger log = Logger.getLogger(CurrencySpots.class);

    private static final String db4oFileName = DB4OConnectionProvider.getCurrencySpots();

    private Map<Pair<Currency, Currency>, Float> spotsMap = new HashMap<Pair<Currency, Currency>, Float>();

    /**
     * Rebuilt by calc and swapped in as a whole, so getSpot sees either the previous or the new
     * complete table; it is null until the first calc.
     */
    private transient Map<Pair<Currency, Currency>, Float> allCalculatedSpotsMap;

    private static CurrencySpots instance;
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * The second null check, made under the lock, stops a thread that waited for the lock from
     * loading or building the instance again.
     */
    public static CurrencySpots getInstance() {
        if (instance == null) {
            try {

                lock.lock();

                if (instance == null) {
                    //Attempt to load from file (if exists)
                    instance = DB4OHelper.load(db4oFileName, CurrencySpots.class);
                    //If not previous data found then construct new object
                    if (instance == null) {
                        instance = new CurrencySpots();
                    } else {
                        //Add any default pairs missing from the loaded data
                        instance.fillWithAllPairs();
                    }
                    // calc runs before scheduling so that getSpot has a full table as soon as
                    // getInstance returns.
                    instance.calc();
                    instance.scheduleCalculationTask();
                }
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    private void scheduleCalculationTask() {
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                CurrencySpots.this.calc();
            }
        }, 1000L, 1000L);
    }

    /**
     * Builds a fresh map: each entered pair and its reciprocal, then 1 for every identical pair,
     * then any remaining pair crossed through USD. Example: with EUR/USD 1.25 and USD/JPY 100 it
     * stores USD/EUR 0.8, JPY/USD 0.01 and EUR/JPY 1.25 * 100 = 125.
     */
    private synchronized void calc() {
        Map<Pair<Currency, Currency>, Float> calculatedSpotsMap = new HashMap<Pair<Currency, Currency>, Float>();

        //Calculate all direct pairs + reverse pairs + 1 pairs

        //Calculate all the direct pairs
        for (Pair<Currency, Currency> pair : spotsMap.keySet()) {
            Float spot = spotsMap.get(pair);
            calculatedSpotsMap.put(pair, spot);

            //And the reverse pairs
            Pair<Currency, Currency> oppositePair = Pair.pairOf(pair.getSecond(), pair.getFirst());
            // A spot of 0 gives an infinite reciprocal, because float division by zero does not
            // throw.
            calculatedSpotsMap.put(oppositePair, 1f / spot);
        }

        //Now go over all possible pairs, and fill in the blanks
        //The ones that do not exist in the spotsMap and are not equal to 1
        for (Currency currency1 : Currency.values()) {
            for (Currency currency2 : Currency.values()) {

                Pair<Currency, Currency> pair = Pair.pairOf(currency1, currency2);

                if (currency1 != currency2) {

                    // Only fills gaps, so direct and reciprocal entries from the first loop are
                    // never replaced by a cross rate.
                    if (!calculatedSpotsMap.containsKey(pair)) {
                        //Derive the cross rate through USD

                        Pair<Currency, Currency> pair1 = Pair.pairOf(currency1, Currency.USD);
                        Pair<Currency, Currency> pair2 = Pair.pairOf(Currency.USD, currency2);

                        // Either leg may itself be a reciprocal from the first loop. A currency
                        // with no USD pair at all gets no rates to other currencies, and getSpot
                        // answers 1 for it.
                        if (calculatedSpotsMap.containsKey(pair1) && calculatedSpotsMap.containsKey(pair2)) {
                            calculatedSpotsMap.put(pair, calculatedSpotsMap.get(pair1) * calculatedSpotsMap.get(pair2));
                        }
                    }

                } else {
                    calculatedSpotsMap.put(pair, 1f);
                }

            }
        }
        allCalculatedSpotsMap = calculatedSpotsMap;
    }

    private CurrencySpots() {
        fillWithAllPairs();
    }

    /**
     * Adds the default pairs, each quoted against USD, with a spot of 1 only where the key is
     * missing, so loaded or user-set spots are kept.
     */
    private void fillWithAllPairs(){
        //Fill in all the USD pairs as 1
        //Define the initial currency pairs
        Pair<Currency, Currency> pair = Pair.pairOf(Currency.EUR, Currency.USD);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.GBP, Currency.USD);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.NIS);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        Pair<Currency, Currency> pair2 = Pair.pairOf(Currency.USD, Currency.NIS);
        if (!spotsMap.containsKey(pair2)) spotsMap.put(pair2, spotsMap.get(pair));

        pair = Pair.pairOf(Currency.CHF, Currency.USD);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.JPY);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.RUB);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.UAH);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.SGD);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.KRW);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.NOK);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.SEK);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.CAD);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.TWD);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.HKD);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.AUD, Currency.USD);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);

        pair = Pair.pairOf(Currency.USD, Currency.CNH);
        if (!spotsMap.containsKey(pair)) spotsMap.put(pair, 1f);


    }

    public void save(){
        DB4OHelper.save(db4oFileName,this);
    }

    /**
     * Returns the HashMap's live key set, so later additions and removals show through it.
     */
    public Collection<Pair<Currency, Currency>> getDefinedCurrencyPairs() {
        return spotsMap.keySet();
    }

    /**
     * Reads only entered spots, not derived ones. An undefined pair gives a null Float, and
     * unboxing it throws NullPointerException.
     */
    public float getSpotForCurrencyPair(Pair<Currency, Currency> pair) {
        return spotsMap.get(pair);
    }

    /**
     * Returns the conversion spot between the two defined currencies,
     * or 1 if no conversion is known
     */
    public float getSpot(Currency currency1, Currency currency2) {
        // Looks up the derived table. A missing pair or a null currency returns 1 and logs a
        // warning.
        Pair<Currency, Currency> pair = Pair.pairOf(currency1, currency2);
        Float spot = allCalculatedSpotsMap != null ? allCalculatedSpotsMap.get(pair) : null;
        if (spot == null) {
            spot = 1f;
            if (currency1 != null && currency2 != null) {
                log.warn("No conversion between " + currency1.getName() + " and " + currency2.getName());
            } else {
                log.warn("No conversion between currencies");
            }
        }
        return spot;
    }

    public boolean hasPair(Pair<Currency, Currency> currencyPair) {
        return spotsMap.containsKey(currencyPair);
    }

    public synchronized void setSpotForCurrencyPair(Currency currency1, Currency currency2, float spot) {
        spotsMap.put(Pair.pairOf(currency1,currency2),spot);
    }

    public synchronized void setSpotForCurrencyPair(Pair<Currency, Currency> currencyPair, float spot) {
        spotsMap.put(currencyPair,spot);
    }

    /**
     * Removal, like setting, reaches getSpot at the next calc run, when the pair's reciprocal and
     * any cross rates built on it drop out too.
     */
    public synchronized void removeSpotForCurrencyPair(Currency currency1, Currency currency2) {
        spotsMap.remove(Pair.pairOf(currency1,currency2));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return spotsMap != null ? spotsMap.hashCode() : 0;
    }

}
