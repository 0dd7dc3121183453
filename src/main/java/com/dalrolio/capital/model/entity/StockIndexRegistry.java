/*
 * Keeps a two-way lookup between index base assets and their member stocks. Each index maps to
 * stock IDs with weights, and each stock ID maps to the indexes that contain it. addStockIDToIndex
 * is the only method that writes, and it updates both maps together. Lookups return null for
 * unknown keys and hand back the stored sets themselves.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.valuetypes.StockIDWithWeight;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StockIndexRegistry {
    /**
     * Each index maps to its member stock IDs and their weights.
     */
    Map<BaseAsset, Set<StockIDWithWeight>> indexToStockID = new HashMap<>();
    /**
     * The reverse map, keyed by stock ID string, so a Stock is looked up through its string ID.
     */
    Map<String, Set<BaseAsset>> stockIDToIndexes = new HashMap<>();

    /**
     * Returns null when nothing has been registered for the index.
     */
    public Set<StockIDWithWeight> getStockIdsWithWeightForIndex(BaseAsset baseAsset) {
        return indexToStockID.get(baseAsset);
    }

    public Set<BaseAsset> getIndexesForStockID(String stockID) {
        return stockIDToIndexes.get(stockID);
    }

    public boolean isStockIDInIndex(String stockID, BaseAsset baseAsset) {
        Set<BaseAsset> taBaseAssets = getIndexesForStockID(stockID);
        // a stock registered in no index has no entry
        return taBaseAssets != null && taBaseAssets.contains(baseAsset);
    }

    public Set<BaseAsset> getIndexesForStockID(Stock stock) {
        return getIndexesForStockID(stock.getStringID());
    }

    public boolean isStockIDInIndex(Stock stock, BaseAsset baseAsset) {
        return isStockIDInIndex(stock.getStringID(), baseAsset);
    }

    /**
     * Creates the set for the index or the stock on first use, then adds to both maps.
     */
    public void addStockIDToIndex(String stockID, float weight, TABaseAsset baseAsset) {
        if (! indexToStockID.containsKey(baseAsset)) {
            indexToStockID.put(baseAsset, new HashSet<>());
        }
        indexToStockID.get(baseAsset).add(new StockIDWithWeight(stockID, weight));

        if (! stockIDToIndexes.containsKey(stockID)) {
            stockIDToIndexes.put(stockID, new HashSet<>());
        }
        stockIDToIndexes.get(stockID).add(baseAsset);
    }

}
