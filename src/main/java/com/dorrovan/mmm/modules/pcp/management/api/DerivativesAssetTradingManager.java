/*
 * Contract for a manager of derivative tradables. It adds month settings and a tradable type to
 * the layered pricing and delta acquisition that the asset managers also offer.
 */
package com.dorrovan.mmm.modules.pcp.management.api;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dorrovan.mmm.orders.OrdersExecutor;

public interface DerivativesAssetTradingManager extends SimpleAssetTradingManager {
	MonthSettingsImpl getMonthSettings();
	
	int getAssetLayersNum();
	
	PriceAndAmount getAverageValueForAmount(int amountRequired);

	float aquireDelta(OrdersExecutor ordersExecutor, int requiredDelta);

	TradableType getTradableType();
}
