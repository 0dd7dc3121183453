/*
 * Wraps one base asset in the public field currency, which can be reassigned.
 */
package com.dorrovan.mmm.model.baseasset.extensions;

import com.dorrovan.mmm.model.baseasset.BaseAsset;

public class CurrencyExtension {
    public BaseAsset currency;

    public CurrencyExtension(BaseAsset ba) {
        currency = ba;
    }
}
