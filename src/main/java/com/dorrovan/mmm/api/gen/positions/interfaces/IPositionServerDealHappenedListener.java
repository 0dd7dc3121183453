/*
 * Single-method callback receiving a DealBean and a boolean flag named newDeal.
 */
package com.dorrovan.mmm.api.gen.positions.interfaces;

import com.dalrolio.capital.model.positionsserver.DealBean;

public interface IPositionServerDealHappenedListener {

    public void dealHappened(DealBean dealBean, boolean newDeal);
}
