/*
 * Picks and holds a concrete bid/ask market provider for a base asset, based on tradable type. The
 * static factories set up stock, option or future wrappers. initialize must run before readings
 * are meaningful: until then value, ask and bid return 0, while getMarketStep throws. The tradable
 * that backs the market is recorded for stocks and futures.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.modules.contracts.NewContractTraderModule;
import com.dorrovan.mmm.modules.market.stocks.StockMarketProvider;
import com.dorrovan.mmm.modules.pcp.management.contracts.SyntheticContractsMarketProvider;
import com.dorrovan.mmm.modules.pcp.management.futures.FutureMarketProviderFactory;

public class MarketProviderWrapper {
	private MarketAndBidAskProvider marketProvider;
	/**
	 * Only the option case uses this; the stock and future factories pass null.
	 */
	private NewContractTraderModule contractTrader = null;
	
	private final BaseAsset baseAsset;
	private final TradableType tradableType;
	private final ModuleContext context;
	/**
	 * Zero for stocks, where it is not read.
	 */
	private final int marketMonth;
	private Tradable tradable = null;
	
	private boolean initialized = false;
	
	public MarketProviderWrapper(BaseAsset baseAsset, TradableType tradableType,
			ModuleContext context, int marketMonth, NewContractTraderModule contractTrader) {
		super();
		this.baseAsset = baseAsset;
		this.tradableType = tradableType;
		this.context = context;
		this.marketMonth = marketMonth;
		this.contractTrader = contractTrader;
	}
	
	public static MarketProviderWrapper createMarketProviderWrapperForStock(
			BaseAsset baseAsset, ModuleContext context) {
		return new MarketProviderWrapper(baseAsset, TradableType.stock, context, 0, null);
	}
	
	public static MarketProviderWrapper createMarketProviderWrapperForOptions(
			BaseAsset baseAsset, ModuleContext context, int marketMonth,
			NewContractTraderModule contractTrader) {
		return new MarketProviderWrapper(baseAsset, TradableType.option,
				context, marketMonth, contractTrader);
	}
	
	public static MarketProviderWrapper createMarketProviderWrapperForFuture(
			BaseAsset baseAsset, ModuleContext context, int marketMonth) {
		return new MarketProviderWrapper(baseAsset, TradableType.future, context, marketMonth, null);
	}
	
	/**
	 * Each call builds a new provider and replaces the previous one.
	 */
	public void initialize(ModuleImpl module) {
		createMarketProvider(module);
		setInitialized(true);
	}

	private void createMarketProvider(ModuleImpl module) {
		switch (tradableType) {
		case stock:
			// Looks up the base asset's underlying stock; that stock becomes the backing tradable.
			Stock stock = context.getMarketsManager().getStockMarket().getById(
					baseAsset.getUnderlyingStockId());
			
			marketProvider = new StockMarketProvider(baseAsset, stock);
			tradable = stock;
			
			break;
			
		case option:
			// Options get a synthetic market from the buying and selling contract managers for the
			// market month, so there is no single backing tradable.
			marketProvider = new SyntheticContractsMarketProvider(
					contractTrader.getBuyingContractsManager(marketMonth),
					contractTrader.getSellingContractsManager(marketMonth));
			
			tradable = null;
			
			break;
			
		case future:
			// Uses the base asset's future for the market month; its month settings feed the
			// synthetic future provider.
			Future future = context.getMarketsManager().getFutureMarket(baseAsset).getFuture(marketMonth);
			marketProvider = FutureMarketProviderFactory.createSyntheticFutureMarketProvider(
					module, baseAsset, future, future.getMonthSettings());
			tradable = future;
			break;
		// Other types leave marketProvider null, yet initialize still marks the wrapper
		// initialized, so the getters below return 0.
		default:
			break;
		}
	}
	
	public float getMarketValue() {
		// Returns 0 rather than throwing when no provider was created.
		return (null != marketProvider ? marketProvider.getMarketValue() : 0);
	}

	public float getMarketAsk() {
		return (null != marketProvider ? marketProvider.getMarketAsk() : 0);
	}

	public float getMarketBid() {
		return (null != marketProvider ? marketProvider.getMarketBid() : 0);
	}
	
	public float getMarketStep() {
		// Has no null guard, unlike the getters above. The step is requested at the current market
		// value.
		return marketProvider.getMarketStep(getMarketValue());
	}
	
	public Tradable getTradable() {
		return tradable;
	}

	public boolean isInitialized() {
		return initialized;
	}

	private void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public TradableType getTradableType() {
		return tradableType;
	}
	
	public boolean isFuture() {
		return (tradableType == TradableType.future);
	}

	
	public boolean isOption() {
		return (tradableType == TradableType.option);
	}

	public boolean isStock() {
		return (tradableType == TradableType.stock);
	}
}
