/*
 * Presents the markets managers of several feed handlers as one MarketsManager, passing an empty
 * list, null and the MultiFeed type to the base constructor. The constructor gathers each
 * handler's manager into a set, so a manager shared by two handlers is asked only once. Lookups
 * for one market or tradable ask the managers in turn and return the first non-null answer.
 * Collection getters join every manager's results. FX market access throws, master-registry access
 * reports an error and returns null, and market initialization and fix-data registration do
 * nothing.
 */
package com.dorrovan.mmm.model.markets;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultipleMarketsManager extends MarketsManager {

	/**
	 * A HashSet keeps one copy of equal managers, and its iteration order is unspecified, so when
	 * two managers both answer a lookup, which one wins is not fixed.
	 */
	private Set<MarketsManager> marketManagersUnique = new HashSet<MarketsManager>();

	private final StockMarket stockMarket;
	
	public MultipleMarketsManager(FeedHandler ...feedHandlers ) {
		super(new ArrayList<>(), null, FeedHandlerType.FeedHandlerTypeEnum.MultiFeed);

		for (FeedHandler feedHandler : feedHandlers) {
			addMarketManager(feedHandler.getMarketsManager());
		}
		
		// A stock market is exposed only when exactly one feed handler is given; with none, or
		// with two or more, getStockMarket returns null.
		stockMarket = feedHandlers.length == 1 ? 
				feedHandlers[0].getMarketsManager().getStockMarket() :
					null;
	}

	public void addMarketManager(MarketsManager marketsManager) {
		this.marketManagersUnique.add(marketsManager);
	}

	@Override
	public StockMarket getStockMarket() {
		return stockMarket;
	}

	@Override
	public FutureMarket getFutureMarket(BaseAsset baseAsset) {
		// Returns the first non-null future market for baseAsset, or null when no manager has one.
		for (MarketsManager marketsManager : marketManagersUnique) {
			FutureMarket futureMarket = marketsManager.getFutureMarket(baseAsset);
			if (futureMarket != null) {
				return futureMarket;
			}
		}
		return null;
	}

	@Override
	public Collection<OptionsMarket> getOptionsMarkets() {
		// An ArrayList keeps duplicates, so a market held by more than one distinct manager
		// appears once per manager.
		Collection<OptionsMarket> allOptionMarkets = new ArrayList<OptionsMarket>();
		for (MarketsManager marketsManager : marketManagersUnique) {
			allOptionMarkets.addAll(marketsManager.getOptionsMarkets());
		}
		return allOptionMarkets;
	}

	@Override
	public FxMarket getFxMarket() {
		throw new PlatformException("Unsupported operation");
	}

	@Override
	public OptionsMarket getOptionsMarket(BaseAsset baseAsset) {
		for (MarketsManager marketsManager : marketManagersUnique) {
			OptionsMarket optionsMarket = marketsManager.getOptionsMarket(baseAsset);
			if (optionsMarket != null) {
				return optionsMarket;
			}
		}
		return null;
	}

	/**
	 * Markets come from the wrapped managers, so nothing is initialized here.
	 */
	@Override
	public void initializeMarkets(FeedHandler feedHandler) {
		// Do nothing...
	}

	@Override
	public Collection<FutureMarket> getFutureMarkets() {
		Collection<FutureMarket> allFutureMarkets = new ArrayList<FutureMarket>();
		for (MarketsManager marketsManager : marketManagersUnique) {
			allFutureMarkets.addAll(marketsManager.getFutureMarkets());
		}
		return allFutureMarkets;
	}

	@Override
	public MultiLegMarket getMultiLegMarket(BaseAsset baseAsset) {
		for (MarketsManager marketsManager : marketManagersUnique) {
			MultiLegMarket multiLegMarket = marketsManager.getMultiLegMarket(baseAsset);
			if (multiLegMarket != null) {
				return multiLegMarket;
			}
		}
		return null;
	}

	@Override
	public Collection<MultiLegMarket> getMultiLegMarkets() {
		Collection<MultiLegMarket> allMultiLegMarkets = new ArrayList<MultiLegMarket>();
		for (MarketsManager marketsManager : marketManagersUnique) {
			allMultiLegMarkets.addAll(marketsManager.getMultiLegMarkets());
		}
		return allMultiLegMarkets;
	}

	@Override
	public Iterable<TradableGroup> getTradableGroups() {
		return super.getTradableGroups();
	}

	@Override
	public TradableRegistry<Tradable> getMasterOfTradables() {
		// The error goes to the platform exception handler instead of being thrown, and the caller
		// then gets null, because there is no single registry spanning all managers.
		PlatformEnvironment.getInstance().handleException(new PlatformException("Use method getAllTradablesFromMasterOfTradables()")); 
		return null;
	}

	@Override
	public Collection<Tradable> getAllTradablesFromMasterOfTradables() {
		// A HashSet merges a tradable that several managers return into one entry, using equals.
		Set<Tradable> allTradables = new HashSet<Tradable>();
		for (MarketsManager marketsManager : marketManagersUnique) {
			allTradables.addAll(marketsManager.getAllTradablesFromMasterOfTradables());
		}
		return allTradables;
	}

	@Override
	public Tradable getTradable(String id) {
		// Returns the first non-null match for id, in set order, or null when no manager knows it.
		for (MarketsManager marketsManager : marketManagersUnique) {
			Tradable tradable = marketsManager.getTradable(id);
			if (tradable != null) {
				return tradable;
			}
		}
		return null;
	}

	/**
	 * Fix data passed here is dropped, so getAllTradablesFixData returns only what the base class
	 * holds.
	 */
	@Override
	public void addTradableFixData(Tradable tradable) {
	}

	@Override
	public List<Tradable> getAllTradablesFixData() {
		return super.getAllTradablesFixData();
	}

	
}
