/*
 * Single-method callback passed a changed PositionBean together with a PortfolioBean.
 */
package com.dorrovan.mmm.api.gen.positions.interfaces;

import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.PositionBean;

public interface IPositionsServerPositionChangedListener {

    public void positionChanged(PositionBean positionBean, PortfolioBean portfolioBean);
}
