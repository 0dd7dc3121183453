/*
 * Picks one of two shared BaseAssetExtImpl instances for an index base asset: the one with its
 * third flag set when the index exchange is BME, otherwise the one with every flag false.
 */
package com.dorrovan.mmm.api.bme;

import com.dalrolio.capital.model.enums.Exchange;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExtImpl;

public class BMEBaseAssetExtensionProvider {

    /**
     * The same two instances are returned on every call rather than new objects.
     */
    private static final BaseAssetExtImpl BMEBaseAssetExtWithStocks = new BaseAssetExtImpl(false, false, true, false);

    private static final BaseAssetExtImpl BMEBaseAssetExtWithoutStocks = new BaseAssetExtImpl(false, false, false, false);

    public static BaseAssetExtImpl getBaseAssetExtension(BaseAsset indexBaseAsset) {
        if (indexBaseAsset.getIndexExchange() == Exchange.BME) {
            return BMEBaseAssetExtWithStocks;
        } else {
            return BMEBaseAssetExtWithoutStocks;
        }
    }
}
