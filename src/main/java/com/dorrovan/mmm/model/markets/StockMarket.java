/*
 * Registry of Stock tradables tied to a master registry; on registration it attaches a price value
 * guard when a global property asks for one. initialize is meant to run after stocks are
 * registered: it gives each stock that has an originalListing that listing's step strategy and
 * currency, links its position into the original's position, and then marks the market
 * initialized. Stocks are found by base asset, falling back to the master registry, or by a linear
 * ISIN scan.
 */
package com.dorrovan.mmm.model.markets;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.util.TradableFactory;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

public class StockMarket extends TradableRegistryImpl<Stock> {
	
	public StockMarket(TradableRegistry<Tradable> masterOfTradables) {
		super(masterOfTradables);
	}
	
	@Override
	public boolean isStockMarket() {
		return true;
	}

	@Override
	public void register(String id, Stock stock) {
		super.register(id, stock);
		// The property is checked on each registration, so stocks registered while it is off get
		// no guard.
		if (GlobalProperties.getInstance().shouldCreateValueGuards()) {
			stock.setPriceValueGuard(TradableFactory.extFactory.createStockValueGuard(stock));
		}
	}

	private boolean initialized;
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * Only stocks registered before this call are linked; later registrations are not processed.
	 */
	public void initialize() {
		initListedStocks();
		this.initialized = true;
	}

	private void initListedStocks() {
		for (Stock stock : getAllTradables()) {
			if (stock.originalListing != null) {
				stock.setStepStrategy(stock.originalListing.getStepStrategy());
				stock.setCurrency(stock.originalListing.getCurrency());
				
				// Link the listed stock's position to its original listing
				stock.originalListing.getPosition().addListedTradablePosition(stock.getPosition());
			}
		}
	}

	public Stock getByBaseAsset(BaseAsset baseAsset) {
		// Tries the base asset's underlying stock id in this market first, then the base asset's
		// name in the master registry; the cast requires that master entry to be a Stock.
		Stock stock = getById(baseAsset.getUnderlyingStockId());
		if (stock == null) {
			stock = (Stock) getMasterOfTradables().getById(baseAsset.getName());
		}
		return stock;
	}

	public Stock findStockByIsin(String isinCodeStr) {
		// Linear scan returning the first match; isinCodeStr must be non-null, since equals is
		// called on it.
		for (Stock stock : this.getAllTradables()) {
			if (isinCodeStr.equals(stock.getIsin())) {
				return stock;
			}
		}
		return null;
	}
}
