/*
 * Contract exposing the module's BaseAsset and a way to add a MultiLeg to the module.
 */
package com.dorrovan.mmm.modules.fixedincome.spread;

import com.dalrolio.capital.model.entity.MultiLeg;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

public interface SpreadPriceHunterModuleIfc {
	public BaseAsset getBaseAsset();
	
	public void addToHunter(MultiLeg multiLeg);
}
