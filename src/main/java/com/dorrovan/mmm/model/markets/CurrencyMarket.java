/*
 * Registry of single currencies built on the generic tradable registry: register only delegates,
 * initialize just sets the flag that isInitialized reports, and getByName looks up by registry id.
 */
package com.dorrovan.mmm.model.markets;

import com.dalrolio.capital.model.entity.FxCurrency;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;

public class CurrencyMarket extends TradableRegistryImpl<FxCurrency> {

	private boolean initialized;

	public CurrencyMarket(TradableRegistry<Tradable> masterOfTradables) {
		super(masterOfTradables);
	}

	@Override
	public void register(String id, FxCurrency currency) {
		super.register(id, currency);
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void initialize() {
		this.initialized = true;
	}
	
	public FxCurrency getByName(String name){
		return getById(name);
	}

}
