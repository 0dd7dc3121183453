/*
 * Callback invoked on a tab when it becomes the selected one.
 */
package com.dorrovan.mmm.utils.ui.tabs;

public interface Tab{
    void selected();
}
