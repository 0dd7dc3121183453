package com.dorrovan.mmm.utils.ui.tabs;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks which panel id is shown; panel 0 is visible until another is set.
 */
public class TabbedUIVisibilityController {
    /**
     * an atomic integer for generating panel ids
     */
    public final AtomicInteger idGenerator = new AtomicInteger();

    /**
     * the currently selected tabbed panel
     */
    private int visiblePanel = 0;

    /**
     * @return true if the tab is visible
     */
    public boolean isVisible(int uiId) {
        return visiblePanel == uiId;
    }

    public void setVisiblePanel(int visiblePanel) {
        this.visiblePanel = visiblePanel;
    }
}
