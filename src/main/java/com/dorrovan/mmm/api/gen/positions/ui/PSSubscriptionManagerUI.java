package com.dorrovan.mmm.api.gen.positions.ui;

import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;

/**
 * Positions server subscription controls that other screens drive.
 */
public class PSSubscriptionManagerUI {

    /**
     * Starts reporting deals to the positions server (to the active portfolio).
     */
    public void startReporting() {
        // Only sets the flag on the shared client state. Nothing here turns reporting off.
        PositionsServerClientState.getInstance().setReportingToPositionsServer(true);
    }
}
