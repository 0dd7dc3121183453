/*
 * Static lookup of a price step, a precision and a pivot value for each base asset. Two private
 * enums hold the known values. A static block copies each enum into a HashMap keyed by base asset
 * once, at class load, and the three public getters only read those maps. Each getter falls back
 * to a fixed default for any asset that is not listed.
 */
package com.dalrolio.capital.model.entity;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class BaseAssetStepSettings {
    private static final Logger log = Logger.getLogger(BaseAssetStepSettings.class);
    private static final Map<BaseAsset, IndexStepSettings> baToStepMap = new HashMap<BaseAsset, IndexStepSettings>();
    private static final Map<BaseAsset, BaseAssetPrecision> baToPrecision;

    static {
        for (IndexStepSettings indexStepSettings : IndexStepSettings.values()) {
            baToStepMap.put(indexStepSettings.baseAsset, indexStepSettings);
        }

        baToPrecision = new HashMap<BaseAsset, BaseAssetPrecision>();
        for (BaseAssetPrecision baseAssetPrecision : BaseAssetPrecision.values()) {
            baToPrecision.put(baseAssetPrecision.baseAsset, baseAssetPrecision);
        }
    }

    public static float getBaseAssetStep(BaseAsset baseAsset) {
        // Unlisted assets get a step of 0.5. For example, TA25 yields .25, DOLLAR yields .01, and
        // any asset absent from IndexStepSettings yields 0.5.
        return baToStepMap.containsKey(baseAsset) ? baToStepMap.get(baseAsset).step : 0.5f;
    }

    public static float getBaseAssetPrecision(BaseAsset baseAsset) {
        // Every listed asset carries 1000, so the result is 1000 for those assets and the default
        // 100 for any other.
        return baToPrecision.containsKey(baseAsset) ? baToPrecision.get(baseAsset).precision : 100f;
    }

    public static float getBaseAssetPivot(BaseAsset baseAsset) {
        // Every listed asset has a pivot of .01, the same as the default, so this returns .01 for
        // any asset.
        return baToPrecision.containsKey(baseAsset) ? baToPrecision.get(baseAsset).pivot : .01f;
    }

    private enum IndexStepSettings {
        TA25(TABaseAsset.TA25, .25f),
        TA25_2(TABaseAsset.TA25_2, .25f),
        TA25_3(TABaseAsset.TA25_3, .25f),
        BANKS(TABaseAsset.BANKS, .25f),
        DOLLAR(TABaseAsset.DOLLAR, .01f),
        URO(TABaseAsset.URO, .01f);


        public float step;
        public BaseAsset baseAsset;

        IndexStepSettings(BaseAsset baseAsset, float step) {
            this.baseAsset = baseAsset;
            this.step = step;
        }
    }

    private enum BaseAssetPrecision {

        DISCOUNT(TABaseAsset.DISCOUNT, .01f, 1000), AVNER(TABaseAsset.AVNER, .01f, 1000),
        LEUMI(TABaseAsset.LEUMI, .01f, 1000), ISRAMCO(TABaseAsset.ISRAMCO, .01f, 1000),
        RATZIO(TABaseAsset.RATZIO, .01f, 1000), MAM120(TABaseAsset.MAM120, .01f, 1000),
        MAM217(TABaseAsset.MAM217, .01f, 1000), BEZEQ(TABaseAsset.BEZEQ, .01f, 1000);

        public float pivot;
        public float precision;
        public BaseAsset baseAsset;

        /**
         * Arguments come as pivot, then precision, matching the order of the values in each
         * constant above.
         */
        BaseAssetPrecision(BaseAsset baseAsset, float pivot, float precision) {
            this.baseAsset = baseAsset;
            this.pivot = pivot;
            this.precision = precision;

        }
    }
}
