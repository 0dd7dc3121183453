/*
 * Single-method callback interface whose implementations receive a TradableRegistry through
 * marketChanged.
 */
package com.dalrolio.capital.model.events;

import com.dalrolio.capital.model.entity.TradableRegistry;

public interface MarketChangeListener
{
	void marketChanged(TradableRegistry registry);
}
