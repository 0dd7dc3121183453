/*
 * Contract for a position manager: it takes DealBean updates from the positions server with a
 * first-connection flag, clears positions, loads OTC, reloads from OMS and registers load
 * listeners.
 */
package com.dorrovan.mmm.api.gen.positions.interfaces;

import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dorrovan.mmm.api.gen.oms.listeners.PositionLoadedListener;

public interface IPositionManager {

    public void handleDealFromPositionServer(DealBean dealBean, boolean firstTimeConnected);

    public void cleanPosition();

    public void loadOTCToPosition();

    public void registerPositionLoadedListener(PositionLoadedListener positionLoadedListener);

    public void reloadPositionFromOMS();
}
