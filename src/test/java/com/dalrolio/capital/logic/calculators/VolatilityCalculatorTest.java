/*
 * Checks implied volatility for an option on an index with multiplier 0.01. Interfaces are built
 * as dynamic proxies answering fixed values, wrapped in an anonymous Call. A textbook
 * Black-Scholes price at vol 0.25 must solve back to 0.25, which holds only if the strike 150000
 * is turned into 1500 exactly once. A second test checks that a copy keeps that strike.
 */
package com.dalrolio.capital.logic.calculators;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math.special.Erf;
import org.junit.Test;

import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StockOptionTradableIdentifier;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import static org.junit.Assert.assertEquals;

public class VolatilityCalculatorTest {

    /**
     * The standard normal CDF, Φ(x) = ½(1 + erf(x / √2)).
     */
    private static double normal(double x) {
        return 0.5 * (1 + erf(x / Math.sqrt(2)));
    }

    /**
     * Wraps the checked exception that Erf.erf declares, so normal can be used in plain
     * expressions.
     */
    private static double erf(double x) {
        try {
            return Erf.erf(x);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An interface whose named methods answer the given values, and the rest zero or null. */
    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, Object... methodsAndValues) {
        // Arguments alternate a method name and its answer. Matching is by name only, so overloads
        // share one answer.
        final Map<String, Object> values = new HashMap<String, Object>();
        for (int i = 0; i < methodsAndValues.length; i += 2) {
            values.put((String) methodsAndValues[i], methodsAndValues[i + 1]);
        }
        // An unnamed float method answers 0 and a boolean one false; anything else answers null.
        // The proxy turns a null for any other primitive result into a NullPointerException.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) ->
                values.containsKey(method.getName()) ? values.get(method.getName())
                        : method.getReturnType() == float.class ? 0f : method.getReturnType() == boolean.class ? false : null);
    }

    /**
     * A call on an index quoted with an index multiplier of 0.01 (identifier strike 150000, 1500 in index
     * terms), priced with the textbook Black-Scholes formula at vol 0.25 with the index at 1500.
     */
    @Test
    public void optionStrikeIsScaledOnceByTheIndexMultiplier() {
        // At the money: d1 = (0.05 + 0.03125) × 0.5 / (0.25 × √0.5) ≈ 0.2298.
        double s = 1500, k = 1500, r = 0.05, t = 0.5, vol = 0.25;
        double d1 = (Math.log(s / k) + (r + vol * vol / 2) * t) / (vol * Math.sqrt(t));
        double price = s * normal(d1) - k * Math.exp(-r * t) * normal(d1 - vol * Math.sqrt(t));

        final StockOptionTradableIdentifier identifier = new StockOptionTradableIdentifier();
        // 150000 × 0.01 = 1500 in index terms.
        identifier.setStrike(150000);
        identifier.setBaseAsset(answering(BaseAsset.class, "getIndexMultiplier", 0.01f));
        final StrikeGroup strikeGroup = answering(StrikeGroup.class, "getMonthSettings",
                answering(OptionMonthSettings.class, "getShortInterest", 5f, "getLongInterest", 0f));
        // The strike's stored volatility is 0.2, not 0.25, so the expected result can only come
        // from solving the price.
        final Strike strike = answering(Strike.class, "getVolatility", 0.2f);
        StockOption option = new Call() {
            @Override
            public StockOptionTradableIdentifier getTradableIdentifier() {
                return identifier;
            }

            @Override
            public StrikeGroup getStrikeGroup() {
                return strikeGroup;
            }

            @Override
            public Strike getStrike() {
                return strike;
            }

            @Override
            public OptionExerciseType getExerciseType() {
                // European, so the textbook Black-Scholes price is the right one to solve against.
                return OptionExerciseType.European;
            }
        };
        // A base asset multiplier of 1 leaves the index multiplier as the only scaling of the
        // strike.
        option.setBaseAssetMultiplier(1f);

        // Price and spot pass as floats, hence the 1e-3 tolerance. A strike of 15 or 150000 would
        // give a volatility far from 0.25.
        assertEquals(vol, VolatilityCalculator.resolveImplicitVolatilityForOption(option, (float) price, (float) s, t), 1e-3);
    }

    /** A copy (as markets history takes) keeps the identifier's strike, so its strike value stays 1500. */
    @Test
    public void copiedOptionKeepsItsStrike() {
        // hashCode is answered explicitly, because the proxy's null default cannot be returned as
        // an int.
        BaseAsset baseAsset = answering(BaseAsset.class, "getIndexMultiplier", 0.01f, "hashCode", 1);
        Call call = new Call("C1500", 150000, baseAsset, null, answering(OptionMonthSettings.class));
        // The copy's strike value must again be 150000 × 0.01 = 1500.
        assertEquals(1500f, ((StockOption) call.getNewCopy()).getStrikeValue(), 1e-3f);
    }
}
