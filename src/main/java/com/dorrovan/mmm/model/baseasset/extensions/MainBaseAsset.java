/*
 * Holds a main base asset, an extra reference asset that is null by default, and the useForPnl
 * flag, which starts false.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class MainBaseAsset {
    public BaseAsset main;
    public BaseAsset additionRefAsset = null;
    public boolean useForPnl = false;

    public MainBaseAsset(BaseAsset main) {
        this.main = main;
    }
}
