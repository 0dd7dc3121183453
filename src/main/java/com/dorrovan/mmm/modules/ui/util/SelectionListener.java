/*
 * Declares a one-method callback interface that takes a single boolean argument.
 */
package com.dorrovan.mmm.modules.ui.util;

public interface SelectionListener {
    void valueChanged(boolean fromAdd);
}
