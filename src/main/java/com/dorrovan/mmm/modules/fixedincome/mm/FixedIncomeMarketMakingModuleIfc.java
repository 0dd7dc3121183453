/*
 * Contract for a module with a global on/off flag, per-Future activation, a minimum layer amount
 * setting and a save call.
 */
package com.dorrovan.mmm.modules.fixedincome.mm;

import com.dalrolio.capital.model.entity.Future;

public interface FixedIncomeMarketMakingModuleIfc {

	void setFutureActive(Future future, boolean isActive);

	boolean isFutureActive(Future future);

	boolean isActive();

	void setActive(boolean active);

	int getMinLayerAmount();
	void setMinLayerAmount(int amount);

	void save();
}
