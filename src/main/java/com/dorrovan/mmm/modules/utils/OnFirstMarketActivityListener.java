/*
 * Single-method callback, taking no arguments, for initialization on first market activity.
 */
package com.dorrovan.mmm.modules.utils;

public interface OnFirstMarketActivityListener {

    public void initializeOnActiveMarket();
}
