/*
 * Declares two no-argument callbacks: accept a configuration or cancel it.
 */
package com.dorrovan.mmm.api.gen.positions.ui;

public interface UISettingsHandler {
    public void acceptConfiguration();

    public void cancelConfiguration();
}
