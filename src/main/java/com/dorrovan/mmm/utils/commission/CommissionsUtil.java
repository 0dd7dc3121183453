/*
 * Keeps a commission rate per asset and tradable type in one shared instance that persists itself
 * through DB4OHelper. getInstance loads the stored object from commissions.db4 in the saved-data
 * folder, or builds an empty one if nothing was loaded. setCommission changes only memory, so save
 * must be called for changes to survive a restart.
 */
package com.dorrovan.mmm.utils.commission;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CommissionsUtil {

    private static final Logger log = Logger.getLogger(CommissionsUtil.class);

    private static final String db4oFileName = DB4OConnectionProvider.savedDataFolder + "commissions.db4";

    /**
     * Two-level lookup: the outer key is the asset and the inner key is the tradable type. An
     * inner map is created only when the first commission is set for that asset.
     */
    private Map<BaseAsset, Map<TradableType, Float>> commissionsMap = new HashMap<BaseAsset, Map<TradableType, Float>>();

    private static CommissionsUtil instance;

    public static CommissionsUtil getInstance() {
        if (instance == null) {
            instance = DB4OHelper.load(db4oFileName, CommissionsUtil.class);
            if (instance == null) {
                instance = new CommissionsUtil();
            }
        }
        return instance;
    }

    private CommissionsUtil() {

    }

    public void save() {
        DB4OHelper.save(db4oFileName,this);
    }

    /**
     * Falls back to 0 when either level has no entry. For example, an asset with a commission set
     * for only one type still returns 0 for every other type.
     */
    public float getCommission(BaseAsset baseAsset, TradableType tradableType) {
        Map<TradableType, Float> baseAssetMap = commissionsMap.get(baseAsset);
        if (baseAssetMap != null && baseAssetMap.containsKey(tradableType)) {
            return baseAssetMap.get(tradableType);
        } else {
            return 0f;
        }
    }

    public void setCommission(BaseAsset baseAsset, TradableType tradableType, float commission) {
        Map<TradableType, Float> baseAssetMap = commissionsMap.get(baseAsset);
        if (baseAssetMap == null) {
            baseAssetMap = new HashMap<TradableType, Float>();
            commissionsMap.put(baseAsset, baseAssetMap);
        }
        baseAssetMap.put(tradableType,commission);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return commissionsMap != null ? commissionsMap.hashCode() : 0;
    }
}
