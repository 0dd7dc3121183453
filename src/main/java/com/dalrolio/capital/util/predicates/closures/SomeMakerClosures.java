/*
 * Provides shared transformers and comparators over order-side objects, namely Order,
 * TwoSidedQuote and SimpleOrder, plus one over StrikeGroup. They pull out base asset, month index,
 * strike, option type, action and price. Option details come from casting the order's tradable to
 * StockOption once isOption() reports true, and non-options give null; getOptionType instead
 * delegates to TradableClosures and has no such check. byPrice and desc combine to sort
 * SimpleOrders by price in either direction.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.SimpleOrder;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

import java.util.Comparator;

public abstract class SomeMakerClosures {

    /**
     * Reads the tradable through getTradable(), and a null tradable throws on isOption(). Only
     * options yield a base asset, taken from their tradable identifier.
     */
    public final static Transformer<Order, BaseAsset> getBaseAsset = new Transformer<Order, BaseAsset>() {
        @Override
        public BaseAsset transform(Order order) {
            Tradable tradable = order.getTradable();
            if (tradable.isOption()) {
                return ((StockOption) tradable).getTradableIdentifier().getBaseAsset();
            }
            return null;
        }
    };

    /**
     * Same logic as getBaseAsset, applied to a TwoSidedQuote.
     */
    public final static Transformer<TwoSidedQuote, BaseAsset> getBaseAssetQuote = new Transformer<TwoSidedQuote, BaseAsset>() {
        @Override
        public BaseAsset transform(TwoSidedQuote order) {
            Tradable tradable = order.getTradable();
            if (tradable.isOption()) {
                return ((StockOption) tradable).getTradableIdentifier().getBaseAsset();
            }
            return null;
        }
    };

    /**
     * Reads the public tradable field directly and returns the boxed month-settings index, or null
     * for non-options. Callers that unbox the result must filter out non-options first.
     */
    public final static Transformer<SimpleOrder, Integer> getMonthIndex = new Transformer<SimpleOrder, Integer>() {
        @Override
        public Integer transform(SimpleOrder order) {
            Tradable tradable = order.tradable;
            if (tradable.isOption()) {
                return ((StockOption) tradable).getTradableIdentifier().getMonthSettings().getIndex();
            }
            return null;
        }
    };

    /**
     * Uses StockOption.getStrikeValue rather than the identifier strike; non-options give null.
     */
    public final static com.dalrolio.capital.util.predicates.F<SimpleOrder, Float> getStrikeValue = new com.dalrolio.capital.util.predicates.F<SimpleOrder, Float>() {
        @Override
        public Float transform(SimpleOrder order) {
            Tradable tradable = order.tradable;
            return tradable.isOption() ? ((StockOption) tradable).getStrikeValue() : null;
        }
    };

    /**
     * Delegates to TradableClosures.getOptionType, which casts without checking. A non-option
     * tradable therefore throws ClassCastException here instead of returning null.
     */
    public final static com.dalrolio.capital.util.predicates.F<SimpleOrder, OptionType> getOptionType = new com.dalrolio.capital.util.predicates.F<SimpleOrder, OptionType>() {
        @Override
        public OptionType transform(SimpleOrder order) {
            Tradable tradable = order.tradable;
            return TradableClosures.getOptionType.transform(tradable);
        }
    };

    public final static Transformer<SimpleOrder, BuySell> getAction = new Transformer<SimpleOrder, BuySell>() {
        @Override
        public BuySell transform(SimpleOrder order) {
            return order.action;
        }
    };

    /**
     * Returns null for non-options, so the Boolean must be checked before it is unboxed.
     */
    public final static Transformer<SimpleOrder, Boolean> isCoordinated = new Transformer<SimpleOrder, Boolean>() {
        @Override
        public Boolean transform(SimpleOrder order) {
            Tradable tradable = order.tradable;
            return tradable.isOption() ? ((StockOption) tradable).getStrike().isCoordinated() : null;
        }
    };

    public final static Transformer<SimpleOrder, Float> getPrice = new Transformer<SimpleOrder, Float>() {
        @Override
        public Float transform(SimpleOrder order) {
            return order.price;
        }
    };

    /**
     * Sorts ascending through Float.compareTo, which places NaN above every number and -0.0 below
     * 0.0. A null price throws.
     */
    public final static Comparator<SimpleOrder> byPrice = new Comparator<SimpleOrder>() {
        @Override
        public int compare(SimpleOrder o1, SimpleOrder o2) {
            return getPrice.transform(o1).compareTo(getPrice.transform(o2));
        }
    };

    /**
     * Reverses any comparator by negating its result. For example, desc(byPrice) puts an order
     * priced 10.5 ahead of one priced 9.0.
     */
    public static <T> Comparator<T> desc(final Comparator<T> comparator) {
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                return comparator.compare(o1, o2) * -1;
            }
        };
    }

    /**
     * Parses the strike group's month string into the Month enum.
     */
    public final static Transformer<StrikeGroup, Month> getMonth = new Transformer<StrikeGroup, Month>() {
        @Override
        public Month transform(StrikeGroup strikeGroup) {
            return Month.fromString(strikeGroup.getMonth());
        }
    };

}
