/*
 * Registry of currency pairs built on the generic tradable registry, with an initialization flag
 * and a lookup by two currencies and an exchange.
 */
package com.dorrovan.mmm.model.markets;

import com.dalrolio.capital.model.entity.FxPair;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;

public class FxMarket extends TradableRegistryImpl<FxPair> {

	private boolean initialized;

	public FxMarket(TradableRegistry<Tradable> masterOfTradables) {
		super(masterOfTradables);
	}

	@Override
	public void register(String id, FxPair fxPair) {
		super.register(id, fxPair);
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void initialize() {
		this.initialized = true;
	}

	public FxPair getByCurrency(Currency leadCurrency, Currency baseCurrency, Exchange exchange){
		// The id is the lead currency's Bloomberg name, then the base currency's, a slash and the
		// exchange constant's name; a pair registered under any other id is not found.
		return getById(leadCurrency.getBloombergName() + baseCurrency.getBloombergName()+"/" + exchange.name());
	}

}
