/*
 * Declares a single no-argument updateUI method for implementors to provide.
 */
package com.dorrovan.mmm.modules.ui.util;

public interface UIUpdatable {
    void updateUI();
}
