/*
 * Single-method callback interface that receives an OtcStockOptionAdapter.
 */
package com.dorrovan.mmm.modules.ui;

import com.dorrovan.mmm.model.otc.OtcStockOptionAdapter;

public interface NewSpecialTradableListener {
    void specialTradableAdded(OtcStockOptionAdapter optionAdapter);
}
