/*
 * Stock group defined by an explicit set of tradable ids: a tradable qualifies, and is of
 * interest, exactly when its id is in the set. Ids come in through the constructor or addStockID,
 * optionally with per-id extra data kept in a side map. Equality and hashing rest on the id set
 * alone, so two groups with the same ids are equal whatever their extra data.
 */
package com.dorrovan.mmm.model.tradablegroups;

import com.dalrolio.capital.model.entity.Tradable;
import com.google.common.collect.ImmutableSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CustomStocksIdGroup extends StockGroup {

    /**
     * Duplicate ids collapse. getStockIDs returns this same set object, so changes made through it
     * alter matching and hashCode.
     */
    private final Set<String> stocks = new HashSet<>();
    private final Map<String, StockExtraData> stockExtraData = new HashMap<>();

    public CustomStocksIdGroup(String... stockIDs) {
        super();
        for (String stockID : stockIDs) addStockID(stockID);
    }

    public Set<String> getStockIDs() {
        return stocks;
    }

    public void addStockID(String stockID) {
        stocks.add(stockID);
    }

    public void addStockID(String stockID, StockExtraData extraData) {
        stocks.add(stockID);
        stockExtraData.put(stockID, extraData);
    }

    /**
     * Returns null for an id added without extra data or never added at all.
     */
    public StockExtraData getStockName(String stockID) {
        return stockExtraData.get(stockID);
    }

    public boolean containsStockID(String stockID) {
        // Linear scan with equals; for a non-null id it gives the same answer as stocks.contains.
        for (String stockID1 : stocks) {
            if (stockID1.equals(stockID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isQualified(Tradable tradable) {
        return (tradable != null && stocks.contains(tradable.getId()));
    }

    @Override
    public boolean isInterested(Tradable tradable) {
        return (tradable != null && stocks.contains(tradable.getId()));
    }

    public static Set<TradableGroup> createTradableGroupSet(Iterable<String> ids) {
        CustomStocksIdGroup group = new CustomStocksIdGroup();
        for (String id : ids) {
            group.addStockID(id);
        }
        return ImmutableSet.of((TradableGroup) group);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomStocksIdGroup)) return false;

        CustomStocksIdGroup that = (CustomStocksIdGroup) o;

        return !(stocks != null ? !stocks.equals(that.stocks) : that.stocks != null);

    }

    @Override
    public int hashCode() {
        return stocks != null ? stocks.hashCode() : 0;
    }

    /**
     * Holds the name, symbol and index recorded for one id; the fields are final.
     */
    public static class StockExtraData {
        public final String name;
        public final String bloombergSymbol;
        public final int stockIndex;

        public StockExtraData(String name, String bloombergSymbol, int stockIndex) {
            this.name = name;
            this.bloombergSymbol = bloombergSymbol;
            this.stockIndex = stockIndex;
        }
    }
}
