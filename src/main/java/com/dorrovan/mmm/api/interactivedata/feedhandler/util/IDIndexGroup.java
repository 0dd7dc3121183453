/*
 * Keeps one index group per base asset and stock extension in a static two-level map, creating a
 * group on first request and returning the same instance afterwards. A group starts with no stock
 * IDs and is filled by inflate from the base asset's index weights. The parent's counting then
 * marks the group initialized once that many stocks report in. Equality adds the base asset to the
 * parent's checks.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Represents a custom feedhandler tradable group which is an index of a base asset.<br>
 * Maps between a baseAsset to an IDIndexGroup of instruments belonging to the base asset index.<br>
 *
 */
public class IDIndexGroup extends IDCustomStockGroup{

    protected final BaseAsset baseAsset;

    /**
     * Shared with IDBatsChiXIndexGroup, which stores its groups here too. It is a plain HashMap
     * that the get methods check and then fill without locking, so concurrent callers need outside
     * synchronization.
     */
    protected static final Map<BaseAsset, Map<IDStockExt, IDIndexGroup>> indexAssetTypeMap =
            new HashMap<BaseAsset, Map<IDStockExt, IDIndexGroup>>();

    /**
     * Equal arguments return the same instance, so callers can compare groups by identity.
     */
    public static IDIndexGroup get(IDStockExt stockExt, BaseAsset baseAsset) {
        Map<IDStockExt, IDIndexGroup> map = indexAssetTypeMap.get(baseAsset);
        if (map == null) {
            map = new HashMap<IDStockExt, IDIndexGroup>();
            indexAssetTypeMap.put(baseAsset, map);
        }

        IDIndexGroup type = map.get(stockExt);
        if (type == null) {
            type = new IDIndexGroup(stockExt, baseAsset);
            map.put(stockExt, type);
        }
        return type;
    }

    //<editor-fold desc="Constructor">
    /**
     * @param baseAsset A base asset of this group.<br/>
     */
    protected IDIndexGroup(IDStockExt tradableExt, BaseAsset baseAsset) {
        super(tradableExt);
        this.baseAsset = baseAsset;
        // Writes the base asset onto the passed extension object, which is the same object used as
        // the cache key.
        tradableExt.baseAsset = baseAsset;
    }
//</editor-fold>

    //<editor-fold desc="Accessors">
    @Override public void inflate(IndexesAndWeights indexesAndWeights) {
        // getIndex must return an index for this base asset. Only the weight keys are used, each
        // as a stock ID; the weights themselves are ignored, and each addStockID raises the
        // parent's target count.
        Set<String> tradables = indexesAndWeights.getIndex(baseAsset).getWeights().keySet();

        for (String id : tradables) {
            addStockID(id);
        }
    }

    /**
     * @return The baseAsset
     */
    public BaseAsset getBaseAsset() {
        return baseAsset;
    }
//</editor-fold>

    //<editor-fold desc="Overrides">
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IDIndexGroup that = (IDIndexGroup) o;

        if (baseAsset != null ? !baseAsset.equals(that.baseAsset) : that.baseAsset != null) return false;

        return true;
    }

    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (baseAsset != null ? baseAsset.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "IDIndexGroup: " + baseAsset + " - " + super.getFeedHandlerType() + " - " + tradableExt.level1Exchange;
    }
    //</editor-fold>
}
