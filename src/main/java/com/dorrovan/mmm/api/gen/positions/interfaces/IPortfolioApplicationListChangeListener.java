/*
 * Single-method callback interface: listChanged receives one PositionsServerApplicationGroups
 * value from the code that invokes it.
 */
package com.dorrovan.mmm.api.gen.positions.interfaces;

import com.dorrovan.mmm.api.gen.positions.server.model.PositionsServerApplicationGroups;

public interface IPortfolioApplicationListChangeListener {

    public void listChanged(PositionsServerApplicationGroups positionsServerApplicationGroups);
}
