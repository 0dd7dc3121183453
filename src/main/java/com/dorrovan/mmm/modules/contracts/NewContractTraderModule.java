/*
 * Maintains, per strike-group month of one base asset's options market, a buying manager (Ask
 * type) and a selling manager (Bid type) of synthetic contracts, and routes buy, sell and price
 * queries to them by month index. The module signs up with InitializationUtil; once isValidForInit
 * reports the market ready, initializeSubject builds the managers and wires their
 * SyntheticContractsMarketProvider into per-month AggregateMarketProviders. Option quote changes
 * then arrive through tradableChanged, which forwards each change to the manager of the side it
 * affects and recalculates every aggregate provider. The manager maps are swapped for new
 * immutable copies as months are added, while the aggregate map is shared and guarded by a lock.
 */
package com.dorrovan.mmm.modules.contracts;

import com.dalrolio.capital.model.entity.AggregateMarketProvider;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.GeneralStockOptionSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dalrolio.capital.util.MyNDC;
import com.dalrolio.capital.util.logger.PlatformLogger;
import com.google.common.collect.ImmutableMap;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.listeners.TradableChangeListener;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.AbstractOptionsBSCalculatorBySensitivity;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.OptionsModuleContext;
import com.dorrovan.mmm.modules.api.context.ModuleContextHelper;
import com.dorrovan.mmm.modules.api.context.NewAbstractModuleContext;
import com.dorrovan.mmm.modules.api.context.NewOptionModuleContext;
import com.dorrovan.mmm.modules.pcp.BidAskLayerModel;
import com.dorrovan.mmm.modules.pcp.management.api.AssetTradingManager;
import com.dorrovan.mmm.modules.pcp.management.api.TradingManagerType;
import com.dorrovan.mmm.modules.pcp.management.contracts.ContractsTradingManager;
import com.dorrovan.mmm.modules.pcp.management.contracts.SyntheticContract;
import com.dorrovan.mmm.modules.pcp.management.contracts.SyntheticContractsMarketProvider;
import com.dorrovan.mmm.modules.tools.ToolImpl;
import com.dorrovan.mmm.orders.OrdersExecutor;
import com.dorrovan.mmm.quoting.CoverInformation;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.guards.GuardManager;
import com.dorrovan.mmm.utils.initializer.InitializationSubject;
import com.dorrovan.mmm.utils.initializer.InitializationUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class NewContractTraderModule extends ToolImpl<StockOption, NewOptionModuleContext> implements TradableChangeListener, InitializationSubject {
	private static final Logger log = Logger.getLogger(NewContractTraderModule.class);
	private static final PlatformLogger platformLogger = PlatformLogger.getLogger(NewContractTraderModule.class);

	/**
	 * Fallback cap on the difference from the Black-Scholes value, used when the guard settings
	 * give no positive value.
	 */
	public static final float defaultDiffFromBS = 100000f;
	
	/**
	 * Starts as defaultDiffFromBS and is replaced by a positive settings value in
	 * initMaxDiffFromBS; setReactorDiffFromBS also pushes a new value to every manager.
	 */
	private float reactorDiffFromBS;

	/**
	 * Keyed by strike-group month index; replaced with a rebuilt immutable copy when a month is
	 * added, so readers iterating the old reference are not disturbed.
	 */
	private Map<Integer, ContractsTradingManager> buyingContracts = ImmutableMap.of();
	private Map<Integer, ContractsTradingManager> sellingContracts = ImmutableMap.of();
	/**
	 * One provider per month index, created on demand under the lock by
	 * getOrCreateAggregateMarketProvider.
	 */
	private final Map<Integer, AggregateMarketProvider> aggregateMarketProviders = new HashMap<Integer, AggregateMarketProvider>();

	/**
	 * Stays -1 until the first option change for this module's base asset, then holds wall-clock
	 * milliseconds.
	 */
	private long lastTradableChangedTime = -1;
	

	/**
	 * Asset abbreviations in the order months were initialized; askTMs and bidTMs are keyed by the
	 * same abbreviations.
	 */
	private final List<String> contractMonths = new LinkedList<String>();
	private final Map<String, AssetTradingManager> bidTMs = new HashMap<String, AssetTradingManager>();
	private final Map<String, AssetTradingManager> askTMs = new HashMap<String, AssetTradingManager>();

	/**
	 * Both flags are read once per JVM from global properties, so changing them needs a restart.
	 */
	private static final boolean calcFarSyntheticWithIntervalLimits = GlobalProperties.getInstance().calcFarSyntheticWithIntervalLimits();
	private static final boolean calcBSBySensitivity = GlobalProperties.getInstance().calcBSBySensitivity();

	/**
	 * Per base asset, the month index whose synthetic becomes the selected provider in every
	 * aggregate; assets missing here fall back to month 0 in the constructor.
	 */
	private static final Map<BaseAsset, Integer> optionSyntheticForMarket = GlobalProperties.getInstance().getOptionSyntheticForMarket();

	private boolean initialized;
	private ReentrantLock lock = new ReentrantLock();
	private Integer syntheticForMarket; // the month to be taken as synthetic prices for layers markets

	@Deprecated
	public NewContractTraderModule(OptionsModuleContext module) {
		super(null, null);
	}

	/**
	 * Also signs the module up for deferred initialization, so no managers exist until
	 * initializeSubject runs.
	 */
	public NewContractTraderModule(NewOptionModuleContext optionsModuleContext) {
		super(optionsModuleContext, optionsModuleContext.getBaseAsset());
		this.syntheticForMarket = optionSyntheticForMarket.get(optionsModuleContext.getBaseAsset());
		if (this.syntheticForMarket == null){
			this.syntheticForMarket = 0;
		}
		initMaxDiffFromBS(optionsModuleContext);
		InitializationUtil.signupSubject(this);
	}
	
	@SuppressWarnings("deprecation")
	private void initMaxDiffFromBS(NewOptionModuleContext optionsModuleContext) {
		reactorDiffFromBS = defaultDiffFromBS;
		StockOptionLowLevelSettings stockOptionLowLevelSettings = GuardManager.getInstance().getStockOptionLowLevelSettings();
		if (stockOptionLowLevelSettings != null) {
			GeneralStockOptionSettings generalSettings = stockOptionLowLevelSettings.getGeneralSettings(optionsModuleContext.getBaseAsset());
			if (generalSettings != null) {
				Float maxDiffFromBS = generalSettings.getMaxDiffFromBS();
				if (maxDiffFromBS != null && maxDiffFromBS > 0) {
					reactorDiffFromBS = maxDiffFromBS;
				}
			}
		}
	}
	/**
	 * Ready only when the feed handler, markets manager and options market all exist, the market
	 * is initialized, and every non-null strike group has both strikes and options; a single empty
	 * group makes the result false.
	 */
	@Override
	public boolean isValidForInit() {
		boolean isValid = false;
		FeedHandler fh = ModuleContextHelper.getFeedHandler((NewAbstractModuleContext) getModuleContext(), TradableType.option, getBaseAsset(), getBaseAsset().getExchange());
		if (fh != null){
			MarketsManager marketsManager = fh.getMarketsManager();
			if (marketsManager != null){
				OptionsMarket market = marketsManager.getOptionsMarket(getBaseAsset());
				if (market != null){
					isValid = market.isInitialized();
					if (isValid){
						List<StrikeGroup> sgs = market.getStrikeGroups();
						for (StrikeGroup sg:sgs){
							if (sg != null){
								isValid = isValid && !sg.getStrikes().isEmpty() && !sg.getOptions().isEmpty();
							}
						}
					}
				}
			}
		}
		return isValid;
	}
	/**
	 * Relies on getOptionsMarket, which dereferences the feed handler without a null check, so it
	 * expects isValidForInit to have returned true first.
	 */
	@Override
	public void initializeSubject() {
		OptionsMarket market = getOptionsMarket();
		Collection<StrikeGroup> sgs = market.getStrikeGroups();
		for (StrikeGroup sg : sgs) {
			initializeContractsIfNeeded(sg, sgs);
		}
	}
	
	/**
	 * Builds the pair of managers for sg's month once, and registers their shared synthetic
	 * provider with the aggregate of every month in strikeGroups, not only sg's own.
	 */
	private void initializeContractsIfNeeded(StrikeGroup sg, Collection<StrikeGroup> strikeGroups) {
		Integer monthIndex = sg.getMonthIndex();
		// The containsKey guard also keeps ImmutableMap's builder from getting a duplicate key,
		// which it rejects at build time.
		if (!buyingContracts.containsKey(monthIndex) && !sellingContracts.containsKey(monthIndex)) {//TODO - consider sell only
			final int relevantLayers = GlobalProperties.getInstance().getContractTraderRelevantLayers();
			ContractsTradingManager cmBuying = createContractTradingManager(TradingManagerType.Ask, sg, relevantLayers, reactorDiffFromBS);
			ContractsTradingManager cmSelling = createContractTradingManager(TradingManagerType.Bid, sg, relevantLayers, reactorDiffFromBS);

			//rebuild the immutable maps with the new month added
			buyingContracts = ImmutableMap.<Integer, ContractsTradingManager>builder().putAll(buyingContracts).put(monthIndex, cmBuying).build();
			sellingContracts = ImmutableMap.<Integer, ContractsTradingManager>builder().putAll(sellingContracts).put(monthIndex, cmSelling).build();
			
			SyntheticContractsMarketProvider marketProvider = new SyntheticContractsMarketProvider(cmBuying, cmSelling);//Number of layers is taken from: relevantLayers
			// Example: for months 0, 1 and 2, the month-1 synthetic is registered under its
			// abbreviation in all three aggregates, and if syntheticForMarket is 1 each of them
			// selects it.
			for (StrikeGroup strikeGroup : strikeGroups) {//Add to all marketProviders in this group 
				AggregateMarketProvider aggregateMarketProvider = getOrCreateAggregateMarketProvider(strikeGroup.getMonthIndex());
				aggregateMarketProvider.registerMarketProvider(cmBuying.getAssetAbbreviation(), marketProvider);
				if(sg.getMonthIndex() == syntheticForMarket.intValue()){
					aggregateMarketProvider.setSelectedProviderName(cmBuying.getAssetAbbreviation()); //make synthetic to be the selected marketProvider
				}
			}
			// Gives the strike group its own single-provider aggregate whose only and selected
			// entry is this month's synthetic.
			if (calcFarSyntheticWithIntervalLimits){
				AggregateMarketProvider aggregateProvider = new AggregateMarketProvider();
				String name = cmBuying.getAssetAbbreviation();
				aggregateProvider.registerMarketProvider(name, marketProvider);
				aggregateProvider.setSelectedProviderName(name);
				sg.setExternalMarketProvider(aggregateProvider);
			}
			
			// Both managers price against the month's aggregate, which may also hold the other
			// months' synthetics.
			AggregateMarketProvider aggregateMarketProvider = getOrCreateAggregateMarketProvider(sg.getMonthIndex());
			cmBuying.setMarketProvider(aggregateMarketProvider);
			cmSelling.setMarketProvider(aggregateMarketProvider);
			// Puts this module at the end of the sensitivity calculator's listener list, so it
			// receives option changes through tradableChanged.
			if (calcBSBySensitivity) {
				AbstractOptionsBSCalculatorBySensitivity.tradableChangeListeners.registerLast(this);
			}
			
			// Bid and ask maps use the abbreviation as key, so each month adds exactly one entry
			// to each list and map.
			contractMonths.add(cmBuying.getAssetAbbreviation());
			askTMs.put(cmBuying.getAssetAbbreviation(), cmBuying);
			bidTMs.put(cmSelling.getAssetAbbreviation(), cmSelling);
		}
	}

	/**
	 * Overridable factory; the subclass returns a manager type that it also records.
	 */
	protected ContractsTradingManager createContractTradingManager(TradingManagerType type, StrikeGroup sg, int relevantLayers, float reactorDiffFromBS) {
		return new ContractsTradingManager(type, sg, relevantLayers, reactorDiffFromBS);
	}


	public long getLastTradableChangedTime() {
		return lastTradableChangedTime;
	}
	private void updateLastTradableChangedTimeStamp(){
		lastTradableChangedTime = System.currentTimeMillis();
	}

	public float getReactorDiffFromBS() {
		return reactorDiffFromBS;
	}

	/**
	 * Updates the field first so months initialized later also get the new value, then pushes it
	 * to the existing managers.
	 */
	public void setReactorDiffFromBS(float reactorDiffFromBS) {
		this.reactorDiffFromBS = reactorDiffFromBS;
		for (ContractsTradingManager cm : buyingContracts.values()) {
			cm.setMaxDiffFromBS(reactorDiffFromBS);
		}
		for (ContractsTradingManager cm : sellingContracts.values()) {
			cm.setMaxDiffFromBS(reactorDiffFromBS);
		}
	}
	
	/**
	 * The lock makes the lookup and insert one step, so concurrent callers for the same month
	 * share one instance.
	 */
	public AggregateMarketProvider getOrCreateAggregateMarketProvider(int monthIndex) {
		try {
			lock.lock();
			AggregateMarketProvider marketProvider = aggregateMarketProviders.get(monthIndex);
			if (marketProvider == null) {
				marketProvider = new AggregateMarketProvider();
				aggregateMarketProviders.put(monthIndex, marketProvider);
			}
			return marketProvider;
		} finally {
			lock.unlock();
		}
	}

	public List<String> getContractMonths() {
		return contractMonths;
	}

	public Map<String, AssetTradingManager> getBidTMs() {
		return bidTMs;
	}

	public Map<String, AssetTradingManager> getAskTMs() {
		return askTMs;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}
	@Override
	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public float buyOrSellBestContract(BuySell action, int amount){
		return buyOrSellBestContract(action, amount, null);
	}
	/**
	 * Both branches act on the market's default strike-group month.
	 */
	public float buyOrSellBestContract(BuySell action, int amount, CoverInformation coverInformation){
		if(action.isBuy()){
			return buyBestContract(getDefaultStrikeGroup(), amount, coverInformation);
		} else {
			return sellBestContract(getDefaultStrikeGroup(), amount, coverInformation);
		}
	}
	public float buyBestContract(int amount) {
		return buyBestContract(getDefaultStrikeGroup(), amount);
	}
	public float sellBestContract(int amount) {
		return sellBestContract(getDefaultStrikeGroup(), amount);
	}
	
	public float buyBestContract(int monthIndex, int amount) {
		return buyBestContract(monthIndex, amount, null);
	}
	public float sellBestContract(int monthIndex, int amount) {
		return sellBestContract(monthIndex, amount, null);
	}

	public float buyBestContract(int amount, CoverInformation coverInformation) {
		return buyBestContract(getDefaultStrikeGroup(), amount, coverInformation);
	}
	/**
	 * buy contracts amount
	 * @param monthIndex a full identification of the contracts by months count
	 * @param amount - amount to buy
	 * @return the average price acquired.
	 */
	public float buyBestContract(int monthIndex, int amount, CoverInformation coverInformation) {
		// The NDC push and pop happen only when info is enabled, so they stay paired; the platform
		// log records the amount even when no manager exists.
		boolean isInfoEnabled = log.isInfoEnabled();
		if (isInfoEnabled) {
			MyNDC.push(" INFO | " + getClass().getSimpleName() + " | going to buyBestContract: monthIndex" + monthIndex + " amount:" + amount);
		}
		ContractsTradingManager cm = getBuyingContractsManager(monthIndex);
		// Returns 0 when the month has no buying manager; otherwise it returns the average price
		// reported by aquireDelta on the options order executor.
		float averagePrice = 0.0f;
		if (cm != null) {
			averagePrice = cm.aquireDelta(getOrderExecutor(), amount, coverInformation);
		}
		if (isInfoEnabled) {
			NDC.pop();
			platformLogger.addBuyContractLog(amount);
		}
		return averagePrice;
	}
	public float sellBestContract(int amount, CoverInformation coverInformation) {
		return sellBestContract(getDefaultStrikeGroup(), amount, coverInformation);
	}
	/**
	 * sell contracts amount
	 * @param monthIndex a full identification of the contracts by months count
	 * @param amount - amount to sell
	 * @return the average price acquired.
	 */
	public float sellBestContract(int monthIndex, int amount, CoverInformation coverInformation) {
		boolean isInfoEnabled = log.isInfoEnabled();
		if (isInfoEnabled) {
			MyNDC.push(" INFO | " + getClass().getSimpleName() + " | going to sellBestContract: monthIndex" + monthIndex + " amount:" + amount);
		}
		ContractsTradingManager cm = getSellingContractsManager(monthIndex);
		// Same flow as buying, but uses the selling manager and logs a sell.
		float averagePrice = 0.0f;
		if (cm != null) {
			averagePrice = cm.aquireDelta(getOrderExecutor(), amount, coverInformation);
		}
		if (isInfoEnabled) {
			NDC.pop();
			platformLogger.addSellContractLog(amount);
		}
		return averagePrice;
	}
	
	public float getAverageSellPriceUntilAmount(int amount) {
		return getAverageSellPriceUntilAmount(getDefaultStrikeGroup(), amount);
	}
	public float getAverageBuyPriceUntilAmount(int amount) {
		return getAverageBuyPriceUntilAmount(getDefaultStrikeGroup(), amount);
	}
	
	/**
	 * Reads the average price over the first amount units of the selling manager's book, or 0 if
	 * the month has no manager.
	 */
	public float getAverageSellPriceUntilAmount(int monthIndex, int amount) {
		ContractsTradingManager cm = getSellingContractsManager(monthIndex);
		float avgPrice = 0.0f;
		if (cm != null) {
			avgPrice = cm.getAverageValueForAmount(amount).getAveragePrice();
		}
		return avgPrice;
	}
	
	public float getAverageBuyPriceUntilAmount(int monthIndex, int amount) {
		ContractsTradingManager cm = getBuyingContractsManager(monthIndex);
		float avgPrice = 0.0f;
		if (cm != null) {
			avgPrice = cm.getAverageValueForAmount(amount).getAveragePrice();
		}
		return avgPrice;
	}
	/**
	 * These overloads query month index 0, not the default strike group used by the other
	 * single-argument overloads.
	 */
	public int getSellAmountUntilPrice(float price){
		return getSellAmountUntilPrice(0, price);
	}
	public int getBuyAmountUntilPrice(float price){
		return getBuyAmountUntilPrice(0, price);
	}
	public int getSellAmountUntilPrice(int monthIndex, float price){
		ContractsTradingManager cm = getSellingContractsManager(monthIndex);
		int amount = 0;
		if (cm != null) {
			amount = cm.calcAmountAvailableUntilPrice(price);
		}
		return amount;
	}
	public int getBuyAmountUntilPrice(int monthIndex, float price){
		ContractsTradingManager cm = getBuyingContractsManager(monthIndex);
		int amount = 0;
		if (cm != null) {
			amount = cm.calcAmountAvailableUntilPrice(price);
		}
		return amount;
	}
		
	/**
	 * Resolved on each call from the live options market.
	 */
	private Integer getDefaultStrikeGroup() {
		return getOptionsMarket().getDefaultStrikeGroupIndex();
	}

	/**
	 * Near and far are positions 0 and 1 in the market's group list, while getStrikeGroup looks up
	 * a group by month index.
	 */
	public StrikeGroup getNearStrikeGroup(){
		return getOptionsMarket().getStrikeGroup(0);
	}
	public StrikeGroup getFarStrikeGroup(){
		return getOptionsMarket().getStrikeGroup(1);
	}
	public StrikeGroup getStrikeGroup(int index){
		return getOptionsMarket().getStrikeGroupByMonthIndex(index);
	}

	/**
	 * Reinitializes the managers on both sides before recalculating the aggregates, so the
	 * aggregates read the fresh managers.
	 */
	public void reInitContracts() {
		for (ContractsTradingManager cm : buyingContracts.values()) {
			cm.reInit();
		}
		for (ContractsTradingManager cm : sellingContracts.values()) {
			cm.reInit();
		}
		for (AggregateMarketProvider aggregateMarketProvider : aggregateMarketProviders.values()) {
			aggregateMarketProvider.recalcMarket();
		}
	}
	public ContractsTradingManager getBuyingContractsManager(StrikeGroup sg) {
		return getBuyingContractsManager(sg.getMonthIndex());
	}
	public ContractsTradingManager getSellingContractsManager(StrikeGroup sg) {
		return getSellingContractsManager(sg.getMonthIndex());
	}
	public ContractsTradingManager getBuyingContractsManager(int monthIndex) {
		return buyingContracts.get(monthIndex);
	}
	public ContractsTradingManager getSellingContractsManager(int monthIndex) {
		return sellingContracts.get(monthIndex);
	}
	
	public ContractsTradingManager getBuyOrSellContractsManager(BuySell buySell, int monthIndex) {
		return buySell.isBuy() ? getBuyingContractsManager(monthIndex) : getSellingContractsManager(monthIndex);
	}

	/**
	 * Does nothing before initialization; after it, copies amount, price and strike from the
	 * manager's layer at each model index, and leaves layers without a synthetic contract
	 * unchanged.
	 */
	public void updateLayers(List<BidAskLayerModel> layers, boolean ask, int monthIndex) {
		if (isInitialized()) {
			ContractsTradingManager cm = ask ? getBuyingContractsManager(monthIndex) : getSellingContractsManager(monthIndex);
			for (BidAskLayerModel balm : layers) {
				SyntheticContract sc = (SyntheticContract) cm.getAssetLayer(balm.getIndex());
				if (sc != null) {
					balm.setAmount(sc.getAmount());
					balm.setPrice(sc.getValue());
					balm.setStrike(sc.getStrike().getStrikeValue());
				}
			}
		}
	}
	/**
	 * Reference equality on the base asset filters out changes from other assets' markets that
	 * reach the shared listener list.
	 */
	@Override
	public void tradableChanged(Tradable tradable, BidAskChange bidAskChange, BarakTimestamp timestamp) {
		if (tradable.isOption()) {
			StockOption o = (StockOption) tradable;
			BaseAsset baseAsset = o.getStrikeGroup().getBaseAsset();
			BaseAsset moduleBaseAsset = getModuleContext().getBaseAsset();
			if (baseAsset == moduleBaseAsset) {//work only with the relevant base asset market.  
				updateLastTradableChangedTimeStamp();
				// Call ask and put bid changes go to the buying manager of the option's strike
				// group.
				if ((o.isCall() && (bidAskChange.askChanged() || bidAskChange.askAmountChanged())) || (o.isPut() && (bidAskChange.bidChanged() || bidAskChange.bidAmountChanged()))) {
					ContractsTradingManager cm = getBuyingContractsManager(o.getStrikeGroupIndex());
					if (cm != null) {
						cm.optionChanged(o);
					}
				}
				// The mirror sides, call bid and put ask changes, go to the selling manager; one
				// change can reach both.
				if ((o.isCall() && (bidAskChange.bidChanged() || bidAskChange.bidAmountChanged())) || (o.isPut() && (bidAskChange.askChanged() || bidAskChange.askAmountChanged()))) {
					ContractsTradingManager cm = getSellingContractsManager(o.getStrikeGroupIndex());
					if (cm != null) {
						cm.optionChanged(o);
					}
				}
				// Every month's aggregate is recalculated, because each one may hold the synthetic
				// of the month that changed.
				for (AggregateMarketProvider aggregateMarketProvider : aggregateMarketProviders.values()) {
					aggregateMarketProvider.recalcMarket();
				}
			}
		}
	}

	/**
	 * Cached on first use for the option type on the base asset's exchange.
	 */
	private OrdersExecutor optionsOE = null;
	@Override
	public OrdersExecutor getOrderExecutor() {
		if (optionsOE == null){
			optionsOE = super.getOrderExecutor(TradableType.option, getBaseAsset().getExchange());
		}
		return optionsOE;
	}

	/**
	 * Example: a one-unit sell average of 10.2 and a buy average of 10.5 give 0.3; a month missing
	 * a manager counts that side as 0.
	 */
	public float getSpread(int monthInd) {
		float bid = getAverageSellPriceUntilAmount(monthInd,1);
		float ask = getAverageBuyPriceUntilAmount(monthInd,1);
		return ask - bid;
	}
	/**
	 * Looks up the feed handler on every call.
	 */
	public OptionsMarket getOptionsMarket(){
		FeedHandler fh = ModuleContextHelper.getFeedHandler((NewAbstractModuleContext) getModuleContext(), TradableType.option, getBaseAsset(), getBaseAsset().getExchange());
		return fh.getMarketsManager().getOptionsMarket(getBaseAsset());
	}
}
