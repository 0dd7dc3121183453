package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAsset;

/**
 * Base asset made on the fly for the underlying of a broker option contract, keyed by the
 * contract id; equal contract ids give equal base assets. getInst() gives the factory instance.
 */
public class StockAsUnderlyingBaseAsset extends DynamicBaseAsset {

    /**
     * Factory instance with id 0 and an empty symbol. It exists only so createBaseAsset can be
     * called on it.
     */
    private static final StockAsUnderlyingBaseAsset inst = new StockAsUnderlyingBaseAsset(0, "", BaseAssetType.Stock, 1, 1);

    /**
     * Stays 1 until setIndexMultiplier is called. It is not a constructor argument.
     */
    private float indexMultiplier = 1;

    private StockAsUnderlyingBaseAsset(int id, String symbol, BaseAssetType baseAssetType, int optionsMoneyMultiplier, int futuresMoneyMultiplier) {
        // The symbol fills both name slots, and the options multiplier fills both of its slots
        // before the futures one.
        super(id, symbol, symbol, baseAssetType, null, null, null, optionsMoneyMultiplier, optionsMoneyMultiplier, futuresMoneyMultiplier,
                null, null, null, null, null, null, null, null);
    }

    public static StockAsUnderlyingBaseAsset getInst() {
        return inst;
    }

    /**
     * The multiplier serves as base asset and options money multiplier (rounded); the last
     * argument is the futures money multiplier.
     */
    public StockAsUnderlyingBaseAsset createBaseAsset(int conId, String symbol, BaseAssetType baseAssetType, float multiplier, int futuresMoneyMultiplier) {
        // The multiplier is rounded to an int, so 2.5 becomes 3 and 0.4 becomes 0. Fractional
        // multipliers are lost.
        return new StockAsUnderlyingBaseAsset(conId, symbol, baseAssetType, Math.round(multiplier), futuresMoneyMultiplier);
    }

    public void setIndexMultiplier(float indexMultiplier) {
        this.indexMultiplier = indexMultiplier;
    }

    @Override
    public float getIndexMultiplier() {
        return indexMultiplier;
    }
}
