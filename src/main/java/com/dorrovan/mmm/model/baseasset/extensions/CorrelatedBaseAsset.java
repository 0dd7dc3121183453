/*
 * Wraps a single base asset as a correlation link, held in a public field that can be reassigned.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class CorrelatedBaseAsset {
    public BaseAsset corr;

    public CorrelatedBaseAsset(BaseAsset ba) {
        corr = ba;
    }
}
