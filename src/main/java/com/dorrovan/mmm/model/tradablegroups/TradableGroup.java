/*
 * Base for groups of tradables, each tied to one tradable type. Subclasses supply two tests:
 * isQualified for membership and isInterested for the wider set of tradables whose events matter.
 * The deal and order overloads apply isInterested to the tradable they carry. Each instance gets a
 * unique id from a shared counter, and inflate is a no-op hook that IndexGroup overrides.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class TradableGroup {

    private static final AtomicInteger idsGenerator = new AtomicInteger(1);
    /**
     * Starts at 1 and is left out of equals and hashCode, so equal groups can carry different ids.
     */
    public final int id = idsGenerator.getAndIncrement();

    private final TradableType tradableType;

    private FeedHandlerType feedHandlerType = null;

    protected TradableGroup(TradableType tradableType) {
        this.tradableType = tradableType;
    }

    public final TradableType getTradableType() {
        return tradableType;
    }

    public final int getId() {
        return id;
    }

    public abstract boolean isQualified(Tradable tradable);

    public abstract boolean isInterested(Tradable tradable);

    public final boolean isInterested(Deal deal) {
        return this.isInterested(deal.getTradable());
    }

    public final boolean isInterested(Order order) {
        return this.isInterested(order.getTradable());
    }

    public void inflate(IndexesAndWeights indexesAndWeights) {}

    public FeedHandlerType getFeedHandlerType() {
        return feedHandlerType;
    }

    public void setFeedHandlerType(FeedHandlerType feedHandlerType) {
        this.feedHandlerType = feedHandlerType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TradableGroup)) return false;

        TradableGroup that = (TradableGroup) o;
        // Tradable type alone decides equality here; subclasses add their own fields.
        return (tradableType == that.tradableType);
    }

    @Override
    public int hashCode() {
        return tradableType.hashCode();
    }

}
