/*
 * Callback interface whose single method, dealsChanged, takes no arguments.
 */
package com.dorrovan.mmm.modules.ui;

public interface OtcDealsChangedListener {
    void dealsChanged();
}
