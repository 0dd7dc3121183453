/*
 * Per-product settings with public mutable fields and defaults of 1, 3 and false.
 */
package com.dorrovan.mmm.api.tt;

import com.dalrolio.capital.model.entity.TradableExt;

public class TTTradableExtension implements TradableExt {
    public float moneyMultiplierDiff = 1f;
    public int digitsAfterDot = 3;
    public boolean base32 = false;
}
