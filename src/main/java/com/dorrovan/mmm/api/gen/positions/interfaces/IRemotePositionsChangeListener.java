/*
 * Single-method callback handed one changed PositionBean, with no portfolio argument.
 */
package com.dorrovan.mmm.api.gen.positions.interfaces;

import com.dalrolio.capital.model.positionsserver.PositionBean;

public interface IRemotePositionsChangeListener {

    public void positionChanged(PositionBean positionBean);
}
