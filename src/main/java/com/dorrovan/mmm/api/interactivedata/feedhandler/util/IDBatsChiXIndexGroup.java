/*
 * Caches one index group per base asset and per Chi-X or BATS exchange in the parent's static map,
 * so lookups through either class see the same entries. The get method builds its key as a new
 * IDStockExt from the exchange and an empty string, so cache hits depend on IDStockExt equality.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.HashMap;
import java.util.Map;

public class IDBatsChiXIndexGroup extends IDIndexGroup {

    public static IDBatsChiXIndexGroup get(BaseAsset baseAsset, GroupExchange groupExchange) {
        Map<IDStockExt, IDIndexGroup> map = indexAssetTypeMap.get(baseAsset);
        if (map == null) {
            map = new HashMap<>();
            indexAssetTypeMap.put(baseAsset, map);
        }

        IDStockExt stockExt = new IDStockExt(groupExchange.exchange, "");
        // The cast assumes any entry stored under this key was created by this method; an
        // IDIndexGroup stored under an equal key through the parent's get would make it throw
        // ClassCastException.
        IDBatsChiXIndexGroup type = (IDBatsChiXIndexGroup) map.get(stockExt);
        if (type == null) {
            type = new IDBatsChiXIndexGroup(baseAsset, stockExt, groupExchange);
            map.put(stockExt, type);
        }
        return type;
    }

    public final GroupExchange groupExchange;

    private IDBatsChiXIndexGroup(BaseAsset baseAsset, IDStockExt stockExt, GroupExchange groupExchange) {
        super(stockExt, baseAsset);
        this.groupExchange = groupExchange;
        stockExt.baseAsset = baseAsset;
    }

    /**
     * Each value pairs a feed exchange with a file prefix string; only the exchange goes into the
     * cache key built in get.
     */
    public enum GroupExchange {
        chiX(IDExchange.ChiXEurope_L1, "CHIX"),
        bats(IDExchange.BATSEurope_L1, "BATS");

        public final IDExchange exchange;
        public final String filePrefix;

        GroupExchange(IDExchange exchange, String filePrefix) {
            this.exchange = exchange;
            this.filePrefix = filePrefix;
        }
    }
}
