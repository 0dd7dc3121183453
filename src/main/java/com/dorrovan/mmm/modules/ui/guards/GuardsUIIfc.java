package com.dorrovan.mmm.modules.ui.guards;

import javax.swing.JPanel;

/**
 * A guards settings panel of one tradable type.
 */
public interface GuardsUIIfc {

    /**
     * Refreshes the live values shown.
     */
    void updateUI();

    /**
     * The panel that shows these settings; updateUI refreshes its live values.
     */
    JPanel getMainPanel();
}
