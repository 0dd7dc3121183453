/*
 * Static factories for assets and asset value types. Currency assets wrap a Currency enum value,
 * base-asset wrappers wrap a BaseAsset, and the AssetValueType factories pair such an asset with
 * multipliers. Every factory call builds a new object, so whether two results compare equal
 * depends on the asset classes' equals.
 */
package com.dalrolio.capital.model.assets;

import com.dalrolio.capital.model.assets.convertors.RichValueType;
import com.dalrolio.capital.model.enums.Currency;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.HashMap;
import java.util.Map;

public class AssetHelper {

    private static AssetValueType TADollarUnitValueType ;
    private static AssetValueType TAEuroUnitValueType ;

    static {
        Map<RichValueType, Double> multipliers =  new HashMap<RichValueType, Double>();
        multipliers.put(RichValueType.amount , 10000D);
        multipliers.put(RichValueType.value , .01);
    }

    public static Asset getNISAsset(){
        return new CurrencyAsset(Currency.NIS);
    }

    public static Asset getDollarAsset(){
        return new CurrencyAsset(Currency.USD);
    }

    public static  Asset getEuroAsset(){
        return new CurrencyAsset(Currency.EUR);
    }

    public static AssetValueType getTADollarUnitAssetType() {
        return TADollarUnitValueType;
    }

    public static AssetValueType getTAEuroUnitAssetType() {
        return  TAEuroUnitValueType;
    }

    public static AssetValueType createAssetValueType(Currency currency) {
        // Both multipliers keep their default of 1.
        return new AssetValueType(new CurrencyAsset(currency));
    }

    public static AssetValueType createBaseAssetWrapper(BaseAsset baseAsset) {
        // Mind the argument order: the constructor takes assetMultiplier before indexMultiplier.
        // Here the base asset's multiplier goes to assetMultiplier and its index multiplier goes
        // to indexMultiplier.
        return new AssetValueType(new BaseAssetWrapper(baseAsset) , Double.valueOf(baseAsset.getBaseAssetMultiplier()) , Double.valueOf(baseAsset.getIndexMultiplier()));
    }

    public static Asset getDollarBaseAsset() {
        // The wrapper's setter copies the base asset's name and Hebrew name into the Asset fields.
        return new BaseAssetWrapper(TABaseAsset.DOLLAR);
    }

    public static Asset getEuroBaseAsset() {
        return new BaseAssetWrapper(TABaseAsset.URO);
    }
}
