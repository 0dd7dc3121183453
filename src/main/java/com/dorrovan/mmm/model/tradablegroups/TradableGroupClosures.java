/*
 * Predicates that select tradable groups by tradable type, for use in filtering collections of
 * groups. Each predicate is held in a public static field that is not final.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dalrolio.capital.util.predicates.Predicate;

public class TradableGroupClosures {
    /**
     * Returns true only for option groups, the same test as optionTradableGroupClosure.
     */
    public static Predicate<TradableGroup> allTradableGroupClosure = new Predicate<TradableGroup>() {
        @Override
        public boolean evaluate(TradableGroup tradableGroup) {
            return tradableGroup.getTradableType().isOption();
        }
    };

    public static Predicate<TradableGroup> optionTradableGroupClosure = new Predicate<TradableGroup>() {
        @Override
        public boolean evaluate(TradableGroup tradableGroup) {
            return tradableGroup.getTradableType().isOption();
        }
    };

    /**
     * Like the other predicates, this reads only the group's tradable type, which is fixed when
     * the group is constructed.
     */
    public static Predicate<TradableGroup> futureTradableGroupClosure = new Predicate<TradableGroup>() {
        @Override
        public boolean evaluate(TradableGroup tradableGroup) {
            return tradableGroup.getTradableType().isFuture();
        }
    };

    public static Predicate<TradableGroup> stockTradableGroupClosure = new Predicate<TradableGroup>() {
        @Override
        public boolean evaluate(TradableGroup tradableGroup) {
            return tradableGroup.getTradableType().isStock();
        }
    };
}
