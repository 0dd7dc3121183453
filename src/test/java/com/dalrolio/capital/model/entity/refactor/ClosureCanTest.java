/*
 * Checks that ClosureCan's delta-by-volatility transformer scales a Black-Scholes call delta by
 * the option's multiplier relative to its base asset. The call is built on interface proxies from
 * answering, so base asset, strike group and month settings return fixed numbers without real
 * entities.
 */
package com.dalrolio.capital.model.entity.refactor;

import java.lang.reflect.Proxy;

import com.dalrolio.capital.logic.calculators.BlackScholesCalculator;
import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClosureCanTest {

    @Test
    public void deltaByVolScalesByOptionToBaseAssetMultiplier() {
        // Base asset multiplier 10 (index multiplier 10, so strike 0.1 is 1); market 1, rate 1%, one year.
        Call call = new Call("1", 0.1f, answering(BaseAsset.class, 10), answering(StrikeGroup.class, 1),
                answering(OptionMonthSettings.class, 1));
        // With the option multiplier at 100 and the base asset's at 10, the ratio is 100 / 10 =
        // 10, the factor the assertion applies to the raw delta.
        call.setBaseAssetMultiplier(100f);
        OptionPosition position = new OptionPosition(call, 1);
        double delta = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(1f, 1f, 0.01f, 1f, 0.2).callDelta();
        assertEquals(delta * 10, new ClosureCan.DeltaByVolTransformer(0.2).transform(position), 1e-4);
    }

    /** An interface instance whose numeric methods all answer the given number. */
    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, final Number n) {
        // Each call on the proxy answers by the method's return type: the number as int, float,
        // double or long, false for boolean, an empty string for String, and null for any other
        // type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == int.class || r == Integer.class) return n.intValue();
            if (r == float.class || r == Float.class) return n.floatValue();
            if (r == double.class || r == Double.class) return n.doubleValue();
            if (r == long.class) return n.longValue();
            if (r == boolean.class) return false;
            return r == String.class ? "" : null;
        });
    }
}
