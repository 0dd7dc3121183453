/*
 * General-purpose transformers and predicates not tied to one entity: base asset to currency,
 * object to text, text to Integer, and accessors on Index, Month and trading-parameter types.
 * Three generic factories also build a new instance on each call: one maps an object to its
 * runtime class, one reads a named field by reflection, and one tests whether an object's class is
 * assignable to a given type. The fixed instances keep no state.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.BankName;
import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.parameters.OptionsTradingParameters;
import com.dalrolio.capital.model.entity.parameters.ScenarioTradingParameters;
import com.dalrolio.capital.model.entity.parameters.TradingParameters;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.ExchangeEnum;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.lang.reflect.Field;

public abstract class OtherClosures {

    public static final Transformer<BaseAsset, Currency> getCurrencyOfBaseAsset =
            new Transformer<BaseAsset, Currency>() {
                @Override
                public Currency transform(BaseAsset baseAsset) {
                    // Only the dollar and euro assets have a currency here. Every other asset, and
                    // null, falls through to null.
                    if (TABaseAsset.DOLLAR.equals(baseAsset)) return Currency.USD;
                    if (TABaseAsset.URO.equals(baseAsset)) return Currency.EUR;
                    return null;
                }
            };
    public static final Transformer<Object, String> toString =
            new Transformer<Object, String>() {

                @Override
                public String transform(Object input) {
                    // Uses the input's own toString. A null input throws a NullPointerException.
                    return input.toString();
                }
            };
    public static final Transformer<String, Integer> toInteger =
            new Transformer<String, Integer>() {
                @Override
                public Integer transform(String input) {
                    // Any text Integer.valueOf rejects yields null instead of an exception. That
                    // covers "12a", a null string, and "2147483648", which overflows int.
                    try {
                        return Integer.valueOf(input);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            };

    public static final Transformer<Index, BaseAsset> baseAsset =
            new Transformer<Index, BaseAsset>() {

                @Override
                public BaseAsset transform(Index index) {
                    return index.getBaseAsset();
                }
            };

    public static final Transformer<Month, Integer> monthIntegerTransformer =
            new Transformer<Month, Integer>() {
                @Override
                public Integer transform(Month input) {
                    // Maps a month to its numeric id from the Month enum.
                    return input.getId();
                }
            };

    public static Transformer<TradingParameters, ExchangeEnum> tradingParametersExchange =
            new Transformer<TradingParameters, ExchangeEnum>() {

                @Override
                public ExchangeEnum transform(TradingParameters input) {
                    return input.getExchange();
                }
            };

    public static Transformer<OptionsTradingParameters, BaseAsset> tradingParametersOptionsAsset =
            new Transformer<OptionsTradingParameters, BaseAsset>() {

                @Override
                public BaseAsset transform(OptionsTradingParameters input) {
                    return input.getTaBaseAsset();
                }
            };

    public static Transformer<ScenarioTradingParameters, BaseAsset> scenarioParametersAsset =
            new Transformer<ScenarioTradingParameters, BaseAsset>() {

                @Override
                public BaseAsset transform(ScenarioTradingParameters input) {
                    return input.getTaBaseAsset();
                }
            };
    public static Transformer<ScenarioTradingParameters, BankName> scenarioParametersBank =
            new Transformer<ScenarioTradingParameters, BankName>() {
                @Override
                public BankName transform(ScenarioTradingParameters scenarioTradingParameters) {
                    return scenarioTradingParameters.getBankName();
                }
            };

    public static <F> Transformer<F, Class> getInstanceOf() {
        return new Transformer<F, Class>() {
            @Override
            public Class transform(F input) {
                // Returns the runtime class, so a subclass instance maps to the subclass, not to
                // the declared type F. A null input throws a NullPointerException.
                return input.getClass();
            }
        };
    }

    public static <F, T> Transformer<F, T> byProperty(final String property) {
        return new Transformer<F, T>() {
            @SuppressWarnings("unchecked")
            @Override
            public T transform(F input) {
                try {
                    // getDeclaredField looks only at fields declared directly in the runtime
                    // class. A property inherited from a superclass is not found and ends in the
                    // PlatformException below.
                    Field field = input.getClass().getDeclaredField(property);
                    // Needed so private fields can be read; without it, get would throw
                    // IllegalAccessException for them.
                    field.setAccessible(true);
                    // The cast to T is unchecked, because of erasure. A field of the wrong type is
                    // not caught here; it surfaces as ClassCastException where the caller uses the
                    // result.
                    return (T) field.get(input);
                } catch (Exception e) {
                    // Every failure is rethrown as an error-severity PlatformException naming the
                    // property and input. That covers a missing field, access denial, and a null
                    // input failing at getClass.
                    throw new PlatformException("could not get " + property + " from " + input, ExceptionSeverity.error);
                }
            }
        };
    }

    public static <T> Predicate<T> instanceOf(final Class<?> type){
        return new Predicate<T>() {
            @Override
            public boolean evaluate(T t) {
                // isAssignableFrom also accepts subclasses and implementors:
                // instanceOf(Number.class) accepts an Integer. Unlike the instanceof operator, a
                // null argument throws a NullPointerException rather than giving false.
                return type.isAssignableFrom(t.getClass());
            }
        };
    }
}
