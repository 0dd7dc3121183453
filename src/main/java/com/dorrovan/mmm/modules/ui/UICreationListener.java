/*
 * Callback interface with a single no-argument create method.
 */
package com.dorrovan.mmm.modules.ui;

public interface UICreationListener {
    void create();
}
