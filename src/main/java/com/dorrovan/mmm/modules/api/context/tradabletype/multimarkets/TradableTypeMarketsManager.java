/*
 * A composite MarketsManager that answers each market query by forwarding it to the manager
 * registered for the matching tradable type. Tradable lookups instead search every distinct
 * registered manager. Registration happens through addMarketManager, which the shared module
 * context calls while matching feed handlers; until then every typed getter returns null. The
 * superclass is built with an empty list, null and the MultiFeed type, and market initialization
 * and fix-data adding do nothing here, so the composite holds no markets of its own.
 */
package com.dorrovan.mmm.modules.api.context.tradabletype.multimarkets;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.CurrencyMarket;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.FxMarket;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.MultiLegMarket;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TradableTypeMarketsManager extends MarketsManager {

	/**
	 * Maps each tradable type to its manager; registering a type again replaces the earlier
	 * manager.
	 */
	private Map<TradableType, MarketsManager> marketManagers = new HashMap<>();
	/**
	 * Keeps each registered manager once, so a manager serving several types is searched only once
	 * in the aggregate lookups.
	 */
	private Set<MarketsManager> marketManagersUnique = new HashSet<>();

	public TradableTypeMarketsManager() {
		super(new ArrayList<>(), null, FeedHandlerType.FeedHandlerTypeEnum.MultiFeed);
	}

	/**
	 * With no types given, the manager joins only the search set and answers no typed market
	 * query.
	 */
	public void addMarketManager(MarketsManager marketsManager, TradableType... tradableTypes) {
		for (TradableType tt : tradableTypes) {
			this.marketManagers.put(tt, marketsManager);
		}
		this.marketManagersUnique.add(marketsManager);
	}

	@Override
	public StockMarket getStockMarket() {
		// The containsKey check makes an unregistered type return null instead of failing on a
		// null manager.
		return this.marketManagers.containsKey(TradableType.stock)
				? this.marketManagers.get(TradableType.stock).getStockMarket() : null;
	}

	@Override
	public FutureMarket getFutureMarket(BaseAsset baseAsset) {
		return this.marketManagers.containsKey(TradableType.future)
				? this.marketManagers.get(TradableType.future).getFutureMarket(baseAsset) : null;
	}

	@Override
	public Collection<OptionsMarket> getOptionsMarkets() {
		// Both options getters use the option entry, so options markets come from the manager
		// registered for option.
		return this.marketManagers.containsKey(TradableType.option)
				? this.marketManagers.get(TradableType.option).getOptionsMarkets() : null;
	}

	@Override
	public FxMarket getFxMarket() {
		return this.marketManagers.containsKey(TradableType.forex)
				? this.marketManagers.get(TradableType.forex).getFxMarket() : null;
	}

	@Override
	public CurrencyMarket getCurrencyMarket() {
		return this.marketManagers.containsKey(TradableType.currency)
				? this.marketManagers.get(TradableType.currency).getCurrencyMarket() : null;
	}

	@Override
	public OptionsMarket getOptionsMarket(BaseAsset baseAsset) {
		return this.marketManagers.containsKey(TradableType.option)
				? this.marketManagers.get(TradableType.option).getOptionsMarket(baseAsset) : null;
	}

	@Override
	public Collection<FutureMarket> getFutureMarkets() {
		return this.marketManagers.containsKey(TradableType.future)
				? this.marketManagers.get(TradableType.future).getFutureMarkets() : null;
	}

	@Override
	public MultiLegMarket getMultiLegMarket(BaseAsset baseAsset) {
		return this.marketManagers.containsKey(TradableType.multiLeg)
				? this.marketManagers.get(TradableType.multiLeg).getMultiLegMarket(baseAsset) : null;
	}

	@Override
	public Collection<MultiLegMarket> getMultiLegMarkets() {
		return this.marketManagers.containsKey(TradableType.multiLeg)
				? this.marketManagers.get(TradableType.multiLeg).getMultiLegMarkets() : null;
	}

	@Override
	public void initializeMarkets(FeedHandler feedHandler) {
	}

	@Override
	public Iterable<TradableGroup> getTradableGroups() {
		return super.getTradableGroups();
	}

	@Override
	public TradableRegistry<Tradable> getMasterOfTradables() {
		// There is no single registry to return, so the error is reported to the platform handler
		// and null is returned.
		PlatformEnvironment.getInstance()
				.handleException(new PlatformException("Use method getAllTradablesFromMasterOfTradables()"));
		return null;
	}

	@Override
	public Collection<Tradable> getAllTradablesFromMasterOfTradables() {
		// Merging into a set drops tradables that several managers return as equal objects.
		Set<Tradable> allTradables = new HashSet<>();
		for (MarketsManager mm : this.marketManagersUnique) {
			allTradables.addAll(mm.getAllTradablesFromMasterOfTradables());
		}
		return allTradables;
	}

	@Override
	public Tradable getTradable(String id) {
		// Returns the first non-null match; the set's iteration order is not fixed, so if two
		// managers know the same id, which one answers is not determined.
		for (MarketsManager mm : this.marketManagersUnique) {
			Tradable t = mm.getTradable(id);
			if (t != null) {
				return t;
			}
		}
		return null; // not found in any market manager --> return null 
	}

	@Override
	public void addTradableFixData(Tradable paramTradable) {
	}

	@Override
	public List<Tradable> getAllTradablesFixData() {
		return super.getAllTradablesFixData();
	}

}
