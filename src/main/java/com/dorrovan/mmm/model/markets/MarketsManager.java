/*
 * Builds and holds the market objects for a set of tradable groups: at most one stock market, one
 * FX market paired with a currency market, and one options, futures and multi-leg market per base
 * asset. Every market is built over the registry held in masterOfTradables at that moment. The
 * constructor copies the groups and creates the markets. initializeMarkets must then be called to
 * initialize every market that is not yet initialized. reloadMonthDefinition later loads month
 * definitions from the database and writes expiration, days-to-expiration, interest and interval
 * values into matching futures and strike groups. The expiration queries turn strike groups and
 * futures into MonthYear sets.
 */
package com.dorrovan.mmm.model.markets;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.TradableRegistryImpl;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.model.month.MonthDefinitionDBUtils;
import com.dorrovan.mmm.model.month.MonthDefinitionModel;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.FxTradableGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.StockGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("rawtypes")
public class MarketsManager {

	private final List<TradableGroup> tradableGroups;
	/**
	 * Each market created in createMarkets receives the registry held here when it is built, so
	 * call order relative to setMasterOfTradables matters.
	 */
	private TradableRegistry<Tradable> masterOfTradables = new TradableRegistryImpl<>(null);
	private StockMarket stockMarket;
	private Map<BaseAsset, FutureMarket> futureMarkets = new HashMap<>();
	private Map<BaseAsset, MultiLegMarket> multiLegMarkets = new HashMap<>();
	private final Map<BaseAsset, OptionsMarket> optionsMarkets = new HashMap<>();
	private FxMarket fxMarket;
	private CurrencyMarket currencyMarket;
	private boolean isInitialized = false;
	/**
	 * Filled only by addTradableFixData; the getter hands out this same list, so callers see and
	 * can change it.
	 */
	private List<Tradable> allTradablesFixData = new ArrayList<Tradable>();

	private final FeedHandler feedHandler;

	public MarketsManager(Iterable<TradableGroup> tradableGroups, FeedHandler feedHandler) {
		// Delegates using the handler's own type, so feedHandler must be non-null for this
		// constructor.
		this(tradableGroups, feedHandler, feedHandler.getFeedHandlerType());
	}

	public MarketsManager(Iterable<TradableGroup> tradableGroups, FeedHandler feedHandler, FeedHandlerType feedHandlerType) {

		this.feedHandler = feedHandler;
		// The groups are copied into a list so addTradableGroups can append to it and
		// isQualifiedByTGS can scan it; the argument iterable is walked a second time by
		// createMarkets below.
		this.tradableGroups = new ArrayList<>();
		for (TradableGroup tradableGroup : tradableGroups)
			this.tradableGroups.add(tradableGroup);
		createMarkets(tradableGroups, feedHandlerType);
	}

	/**
	 * Adds to existing markets rather than replacing them. For example, a near and a far
	 * OptionsGroup for the same base asset yield one OptionsMarket that receives two
	 * addMonthDefinition calls.
	 */
	private void createMarkets(Iterable<TradableGroup> tradableGroups, FeedHandlerType feedHandlerType) {

		for (TradableGroup tradableGroup : tradableGroups) {
			// Once stockMarket is set, a later StockGroup fails this test and falls through to the
			// remaining instanceof checks.
			if (tradableGroup instanceof StockGroup && stockMarket == null)
				stockMarket = new StockMarket(masterOfTradables);
			else if (tradableGroup instanceof FxTradableGroup && fxMarket == null) {
				fxMarket = new FxMarket(masterOfTradables);
				// The currency market exists only when an FX group was seen, and is created
				// together with the FX market.
				currencyMarket = new CurrencyMarket(masterOfTradables);
			} else if (tradableGroup instanceof OptionsGroup) {
				OptionsGroup optionsAssetType = (OptionsGroup) tradableGroup;
				BaseAsset baseAsset = optionsAssetType.getBaseAsset();
				OptionsMarket optionsMarket = optionsMarkets.get(baseAsset);
				if (optionsMarket == null) {
					optionsMarket = new OptionsMarket(baseAsset, masterOfTradables, feedHandler);
					optionsMarkets.put(baseAsset, optionsMarket);
				}
				// Runs for every options group, including one whose market already existed.
				optionsMarket.addMonthDefinition(optionsAssetType.isFar(), optionsAssetType.getMonthSettings());
			} else if (tradableGroup instanceof FutureGroup) {
				FutureGroup futureGroup = (FutureGroup) tradableGroup;
				FutureMarket futureMarket = futureMarkets.get(futureGroup.getBaseAsset());
				MultiLegMarket multiLegMarket;
				if (futureMarket == null) {
					futureMarket = new FutureMarket(masterOfTradables, futureGroup.getBaseAsset(), this);
					futureMarkets.put(futureGroup.getBaseAsset(), futureMarket);
				}
				futureMarket.addMonthDefinition(futureGroup.getMonthSettings());
				// The futures market is always created, but a multi-leg market is added only when
				// the feed handler type's extension for this base asset exists and reports
				// multi-legs.
				BaseAssetExt baseAssetExt = FeedHandler.getBaseAssetExt(feedHandlerType, futureGroup.getBaseAsset());
				if (baseAssetExt != null && baseAssetExt.hasMultiLegs()) {
					multiLegMarket = multiLegMarkets.get(futureGroup.getBaseAsset());
					if (multiLegMarket == null) {
						multiLegMarket = new MultiLegMarket(masterOfTradables, futureGroup.getBaseAsset());
						multiLegMarkets.put(futureGroup.getBaseAsset(), multiLegMarket);
					}
				}
			}
		}

	}

	/**
	 * The parameter shadows the field and is passed only to options markets. Markets already
	 * initialized are skipped, so a repeat call after addTradableGroups initializes only the new
	 * ones. The flag is set whatever the markets contain.
	 */
	public void initializeMarkets(FeedHandler feedHandler) {

		if (stockMarket != null && !stockMarket.isInitialized())
			stockMarket.initialize();
		if (fxMarket != null && !fxMarket.isInitialized())
			fxMarket.initialize();
		if (currencyMarket != null && !currencyMarket.isInitialized())
			currencyMarket.initialize();

		for (OptionsMarket optionsMarket : optionsMarkets.values()) {
			if (!optionsMarket.isInitialized())
				optionsMarket.initialize(feedHandler);
		}
		for (FutureMarket futureMarket : futureMarkets.values()) {
			if (!futureMarket.isInitialized())
				futureMarket.initialize();
		}
		for (MultiLegMarket multiLegMarket : multiLegMarkets.values()) {
			if (!multiLegMarket.isInitialized())
				multiLegMarket.initialize();
		}

		isInitialized = true;
	}

	public Collection<Tradable> getAllTradablesFromMasterOfTradables() {

		return getMasterOfTradables().getAllTradables();
	}

	public Iterable<TradableGroup> getTradableGroups() {

		return tradableGroups;
	}

	public TradableRegistry<Tradable> getMasterOfTradables() {

		return masterOfTradables;
	}

	public StockMarket getStockMarket() {

		return stockMarket;
	}

	public FxMarket getFxMarket() {

		return fxMarket;
	}

	public CurrencyMarket getCurrencyMarket() {

		return currencyMarket;
	}

	public FutureMarket getFutureMarket(BaseAsset baseAsset) {

		return futureMarkets.get(baseAsset);
	}

	public Collection<OptionsMarket> getOptionsMarkets() {

		// Returns the live map view, so later registrations show up in it.
		return optionsMarkets.values();
	}

	public Tradable getTradable(String id) {

		return masterOfTradables.getById(id);
	}

	public OptionsMarket getOptionsMarket(BaseAsset baseAsset) {

		return optionsMarkets.get(baseAsset);
	}

	public Collection<FutureMarket> getFutureMarkets() {

		return futureMarkets.values();
	}

	public MultiLegMarket getMultiLegMarket(BaseAsset baseAsset) {

		return multiLegMarkets.get(baseAsset);

	}

	public Collection<MultiLegMarket> getMultiLegMarkets() {

		return multiLegMarkets.values();
	}

	public void addTradableFixData(Tradable tradable) {

		allTradablesFixData.add(tradable);
	}

	public List<Tradable> getAllTradablesFixData() {

		return allTradablesFixData;
	}

	// reloading month definition
	public void reloadMonthDefinition() {

		// Keys nest as base asset, then tradable type, then month string, then year, then option
		// period type, leading to the model.
		Map<BaseAsset, Map<TradableType, Map<String, Map<Integer, Map<OptionPeriodType, MonthDefinitionModel>>>>> map =
			MonthDefinitionDBUtils.loadAllModels();

		for (BaseAsset baseAsset : map.keySet()) {
			Map<TradableType, Map<String, Map<Integer, Map<OptionPeriodType, MonthDefinitionModel>>>> tradableTypeMap = map.get(baseAsset);
			// Base assets that have definitions but no market here are ignored, for futures and
			// options alike.
			if (tradableTypeMap.containsKey(TradableType.future)) {
				if (futureMarkets.containsKey(baseAsset)) {
					applyFutureMonthDefinition(futureMarkets.get(baseAsset), tradableTypeMap.get(TradableType.future));
				}
			}
			if (tradableTypeMap.containsKey(TradableType.option)) {
				if (optionsMarkets.containsKey(baseAsset)) {
					applyOptionMonthDefinition(optionsMarkets.get(baseAsset), tradableTypeMap.get(TradableType.option));
				}
			}
		}
	}

	/**
	 * Only the Monthly period entry is used for a future; entries under other period types are
	 * ignored.
	 */
	private void applyFutureMonthDefinition(FutureMarket futureMarket,
		Map<String, Map<Integer, Map<OptionPeriodType, MonthDefinitionModel>>> futureMap) {

		for (String month : futureMap.keySet()) {
			Map<Integer, Map<OptionPeriodType, MonthDefinitionModel>> yearMap = futureMap.get(month);
			for (Integer year : yearMap.keySet()) {
				Future future = futureMarket.getFutureForMonthAndYear(month, year);
				if (future != null) {
					MonthDefinitionModel monthDefinitionModel = yearMap.get(year).get(OptionPeriodType.Monthly);
					if (monthDefinitionModel != null) {
						future.getMonthSettings().setExpirationDate(monthDefinitionModel.getExpirationDate());
						// Days to expiration is the value derived from the expiration date by the
						// static getDaysDiff plus the model's own getDaysDiff offset. For example,
						// 10 from the date and a stored 2 give 12.
						int realDaysToExpiration = MonthDefinitionModel.getDaysDiff(monthDefinitionModel.getExpirationDate());
						future.getMonthSettings()
							.setDaysToExpiration(realDaysToExpiration + monthDefinitionModel.getDaysDiff());
						future.getMonthSettings().setShortInterest(monthDefinitionModel.getShortInterest());
						future.getMonthSettings().setLongInterest(monthDefinitionModel.getLongInterest());
						future.getMonthSettings().setInterval(monthDefinitionModel.getInterval());
					}
				}
			}
		}
	}

	/**
	 * Unlike futures, every period type present is applied, each to the strike group found for
	 * that month, year and period.
	 */
	private void applyOptionMonthDefinition(OptionsMarket optionsMarket,
		Map<String, Map<Integer, Map<OptionPeriodType, MonthDefinitionModel>>> optionMap) {

		for (String month : optionMap.keySet()) {
			Map<Integer, Map<OptionPeriodType, MonthDefinitionModel>> yearMap = optionMap.get(month);
			for (Integer year : yearMap.keySet()) {
				Map<OptionPeriodType, MonthDefinitionModel> periodTypeMap = yearMap.get(year);
				for (OptionPeriodType periodType : periodTypeMap.keySet()) {
					StrikeGroup sg = optionsMarket.getStrikeGroupByPeriod(month, year, periodType);
					if (sg != null) {
						MonthDefinitionModel monthDefinitionModel = periodTypeMap.get(periodType);
						// The expiration date goes into the month settings, while the other values
						// are set through the strike group's own setters.
						sg.getMonthSettings().setExpirationDate(monthDefinitionModel.getExpirationDate());
						int realDaysToExpiration = MonthDefinitionModel.getDaysDiff(monthDefinitionModel.getExpirationDate());
						sg.setDaysToExpiration(realDaysToExpiration + monthDefinitionModel.getDaysDiff());
						sg.setShortInterest(monthDefinitionModel.getShortInterest());
						sg.setLongInterest(monthDefinitionModel.getLongInterest());
						sg.setInterval(monthDefinitionModel.getInterval());
					}
				}
			}
		}

	}

	public boolean isInitialized() {

		return isInitialized;
	}

	/**
	 * Markets are created before the groups are appended; any newly created market stays
	 * uninitialized until initializeMarkets runs again.
	 */
	public void addTradableGroups(Collection<TradableGroup> newTradableGroups) {
		createMarkets(newTradableGroups, feedHandler.getFeedHandlerType());
		tradableGroups.addAll(newTradableGroups);
	}

	/**
	 * Replaces any market already held for that base asset.
	 */
	public void registerOptionsMarket(OptionsMarket optionsMarket) {
		optionsMarkets.put(optionsMarket.getBaseAsset(), optionsMarket);
	}

	public void registerStockMarket(StockMarket stockMarket) {
		this.stockMarket = stockMarket;
	}

	public void setMasterOfTradables(TradableRegistry<Tradable> masterOfTradables) {
		this.masterOfTradables = masterOfTradables;
	}

	public FeedHandler getFeedHandler() {
		return feedHandler;
	}

	/**
	 * Returns true as soon as any group qualifies the tradable; with no groups it returns false.
	 */
	public boolean isQualifiedByTGS(Tradable tradable) {
		for (TradableGroup tradableGroup : tradableGroups) {
			if (tradableGroup.isQualified(tradable))
				return true;
		}
		return false;
	}

	public Set<MonthYear> getTradablesExpiration(final BaseAsset ba) {

		Set<MonthYear> series = new HashSet<>();

		// The union collapses entries that are equal under MonthYear's equality; options entries
		// carry a period type and futures entries do not.
		series.addAll(getOptionsExpiration(ba));
		series.addAll(getFuturesExpiration(ba));

		return series;
	}

	public Set<MonthYear> getOptionsExpiration(final BaseAsset ba) {

		Set<MonthYear> series = new HashSet<>();

		// With no options market for the base asset, an empty set is returned; the futures method
		// behaves the same way.
		if (optionsMarkets.get(ba) != null) {
			series.addAll(Predicates.from(optionsMarkets.get(ba).getStrikeGroups())
				.transform(new Transformer<StrikeGroup, MonthYear>() {

					@Override
					public MonthYear transform(StrikeGroup strikeGroup) {
						return new MonthYear(strikeGroup.getMonth(), strikeGroup.getYear(), strikeGroup.getPeriodType());
					}
				}).asSet());
		}

		return series;
	}

	public Set<MonthYear> getFuturesExpiration(final BaseAsset ba) {

		Set<MonthYear> series = new HashSet<>();

		if (futureMarkets.get(ba) != null) {
			series.addAll(Predicates.from(futureMarkets.get(ba).getFutures()).transform(new Transformer<Future, MonthYear>() {

				@Override
				public MonthYear transform(Future future) {
					return new MonthYear(future.getMonth(), future.getYear());
				}
			}).asSet());
		}

		return series;
	}

	public List<MonthYear> getSortedTradablesExpiration(final BaseAsset ba) {

		List<MonthYear> toSort = new ArrayList<>(getTradablesExpiration(ba));

		// Ordering follows MonthYear's natural ordering.
		Collections.sort(toSort);

		return toSort;
	}
}
