/*
 * Values an index basket from its constituent stocks and derives the trader's delta, weights and
 * shared trading phase from them. connected() resolves the feed handler that supplies the index,
 * its amounts and weights, and the stock and options markets, then fixes or checks the index base
 * value. Each stock price is the phase last price, clamped to bid/ask in the Normal phase,
 * optionally replaced through a correlated stock and converted through a currency future. Amounts
 * come from raw morning amounts times the index multiplier, possibly read from a correlated index,
 * and every basket sum is divided by the base asset multiplier. index, indexesAndWeights and the
 * markets stay null until connected() succeeds, and several methods dereference them with no
 * check.
 */
package com.dorrovan.mmm.modules.basket;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.Index;
import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.AuctionTradingPhase;
import com.dalrolio.capital.model.enums.PriceType;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.Pair;
import com.dalrolio.capital.util.logger.PlatformLogger;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.listeners.FixDataListener;
import com.dorrovan.mmm.model.IndexesAndWeights;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.extensions.IndexExtension;
import com.dorrovan.mmm.model.indexweights.IndexWeightsRowModel;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.model.markets.options.OptionsMarket;
import com.dorrovan.mmm.modules.api.context.ModuleContextHelper;
import com.dorrovan.mmm.modules.api.context.NewAbstractModuleContext;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.modules.tools.ToolImpl;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.SimpleSuspender;
import com.dorrovan.mmm.utils.settlement.SettlementMarketModel;
import com.dorrovan.mmm.utils.settlement.SettlementProperties;

import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

// Base class for index basket trading.
public class SimpleBasketTrader extends ToolImpl<Stock, NewStockModuleContext> implements FixDataListener {

    protected static final Logger log = Logger.getLogger(SimpleBasketTrader.class);
    protected static final PlatformLogger platformLogger = PlatformLogger.getLogger(SimpleBasketTrader.class);

    /**
     * Read once when the class loads; when true, getStockPriceForBasketCalc clamps Normal-phase
     * last prices into the bid/ask range.
     */
    private static final boolean checkLastInBounds = GlobalProperties.getInstance().checkLastInBounds();
    /**
     * When true, calcBasketDelta adds each stock's outstanding position to its traded amount.
     */
    protected boolean sumOutstandingPosition;
    protected boolean intraDayBalance = false;
    protected IndexesAndWeights indexesAndWeights; // Gets indices, includes composition and weights.
    protected Index index;
    public static final int INVALID_BASKET = -1;
    /**
     * One suspender per base asset listed in the global properties, filled only when the basket
     * stock-option extension flag is on; isSuspend answers false for any base asset without an
     * entry.
     */
    Map<BaseAsset, SimpleSuspender> baseAssetSuspendersMap = new HashMap<BaseAsset, SimpleSuspender>();

    protected int amountToDigg;

    /**
     * Scratch map for calcIndexTradingPhase, cleared at the start of each call and refilled with
     * per-phase counts.
     */
    private Map<TradingPhase, Integer> phasesMap = new HashMap<TradingPhase, Integer>();

    /**
     * Caps how many stocks, in set iteration order, take part in the trading phase vote.
     */
    private static final int MAX_STATUSES_TO_SEARCH = 5;

    private static final boolean useBasketAsSynthetic = GlobalProperties.getInstance().useBasketAsSynthetic();
    private static final int marketMakerIndex = GlobalProperties.getInstance().getMarketMakerIndex();
    private static final Map<BaseAsset, Boolean> useBasketAsSyntheticByBaseAsset = GlobalProperties.getInstance()
	    .useBasketAsSyntheticByBaseAsset();

    protected StockMarket stockMarket;
    private OptionsMarket optionsMarket;

    /**
     * True when the global flag is set, when the base asset's Pegasus id equals the configured
     * market maker index, or when the per-asset map holds true for it; a missing key counts as
     * false.
     */
    public static boolean useBasketAsSynthetic(BaseAsset baseAsset) {
	return useBasketAsSynthetic
		|| (marketMakerIndex == baseAsset.getPegasusId())
		|| (useBasketAsSyntheticByBaseAsset.containsKey(baseAsset) && useBasketAsSyntheticByBaseAsset
			.get(baseAsset).booleanValue());
    }

    public SimpleBasketTrader(final NewStockModuleContext stockModuleContext, BaseAsset baseAsset) {
	super(stockModuleContext, baseAsset);

	if (GlobalProperties.getInstance().enableBasketStockOptionStockExt()) {
	    int[] baseAssets = GlobalProperties.getInstance().getBaseAssets();
	    for (int baseAssetNum : baseAssets) {
		BaseAsset soBaseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetNum);
		baseAssetSuspendersMap.put(soBaseAsset, new SimpleSuspender());
	    }
	}
	// Scales the configured synthetic skew maker delta by the base asset multiplier, e.g. 10 * 100
	// gives 1000.
	amountToDigg = GlobalProperties.getInstance().getStockOptionSkewMakerDeltaForSynthetic()
		* baseAsset.getBaseAssetMultiplier();
    }

    @Override
    public void connected() {
	super.connected();

	// Stocks are looked up on the base asset's index exchange; if no handler is found the method
	// logs and returns, leaving index, indexesAndWeights and both markets null.
	final FeedHandler feedHandler = ModuleContextHelper.getFeedHandler((NewAbstractModuleContext) getModuleContext(),
		TradableType.stock, getBaseAsset(), getBaseAsset().getIndexExchange());
	if (feedHandler == null) {
	    log.error("Could not find feed handler for " + getBaseAsset() + ", exchange "
		    + getBaseAsset().getExchange());
	    return;
	}
	indexesAndWeights = feedHandler.getIndicesAndWeights();
	index = indexesAndWeights.getIndex(getBaseAsset());

	stockMarket = feedHandler.getMarketsManager().getStockMarket();
	// The options market comes from a separate option feed handler on the base asset's own
	// exchange.
	optionsMarket = ModuleContextHelper
		.getFeedHandler(getModuleContext(), TradableType.option, getBaseAsset().getExchange())
		.getMarketsManager().getOptionsMarket(getBaseAsset());
	// Passing false means an existing base value is only compared with the recalculated one, while
	// a zero base value is set.
	if ((index != null) && indexesAndWeights.isIndexValidForBaseAsset(index.getBaseAsset())) {
	    calcIndexBasePrice(false);
	}
    }

    public float getLastPrice() {
	return getLastPriceInner(index, getModuleContext());
    }

    @Deprecated
    public static float getLastPrice(Index index, NewStockModuleContext moduleContext) {
	return getLastPriceInner(index, moduleContext);
    }

    /**
     * Index value is the sum of amount times adjusted price times money multiplier, divided by the
     * base asset multiplier. Example: amounts 100 and 200, prices 10 and 5, money multiplier 1,
     * base multiplier 10 give (1000 + 1000) / 10 = 200. A null index yields 0, which
     * getWeightInIndex treats as no price.
     */
    private static float getLastPriceInner(Index index, NewStockModuleContext moduleContext) {
	try {
	    if (index == null) {
		return 0f;
	    }
	    Set<Stock> stocks = index.getTradables();
	    // Until all tradables of the index are available there is no last price, as with no index
	    if (stocks.size() < index.getTradableIds().size()) {
		return 0f;
	    }
	    float sum = 0;
	    for (final Stock stock : stocks) {
		float amount = getAmountForIndex(stock.getId(), index, moduleContext);
		float stockPrice = getStockPriceForBasketCalc(index.getBaseAsset(), stock, moduleContext);
		sum += amount * (stockPrice * stock.getMoneyMultiplier());
	    }
	    return sum / index.getBaseAsset().getBaseAssetMultiplier();
	} catch (ConcurrentModificationException e) {
	    log.error("ConcurrentModificationException in getLastPrice, trying again");
	    // Retries recursively until one pass iterates the stocks without a concurrent
	    // modification.
	    return getLastPriceInner(index, moduleContext);
	}
    }

    /**
     * Starts from the stock's last price for its current phase; in the Normal phase, with bounds
     * checking on, a last of 10.5 against bid 10.6 and ask 10.8 becomes 10.6. The result then
     * passes through the index and currency extension adjustments.
     */
    protected static float getStockPriceForBasketCalc(BaseAsset baseAsset, Stock stock,
	    NewStockModuleContext moduleContext) {
	final TradingPhase tradingPhase = stock.getTradingPhase();
	float last = stock.getStockLastPriceByPhase(tradingPhase);
	if (checkLastInBounds && (tradingPhase == TradingPhase.Normal)) {
	    if (stock.hasBid() && (last < stock.getBid())) {
		last = stock.getBid();
	    }
	    if (stock.hasAsk() && (last > stock.getAsk())) {
		last = stock.getAsk();
	    }
	}
	last = getStockPriceByIndexExtension(baseAsset, last, stock, moduleContext);
	return last;
    }

    public IndexesAndWeights getIndexesAndWeights() {
	return indexesAndWeights;
    }

    public TradingPhase getIndexTradingPhase() {
	// Takes the phase of the first stock in set iteration order; an index with no tradables makes
	// next() throw.
	return index != null ? index.getTradables().iterator().next().getTradingPhase() : null;
    }

    public float calcBasketDelta() {
	return calcBasketDelta(false);
    }

    public float calcBasketDelta(boolean otcOnly) {
	float delta = 0;
	if (index != null) {
	    // Refreshes the index's current calculated value first, so the delta is divided by an
	    // up-to-date index level.
	    getIndex().setCurrentCalculated(getLastPrice());
	    delta = calcBasketDeltaForMarket(index.getCurrentCalculated(), sumOutstandingPosition, otcOnly);
	}
	return delta;
    }

    public float calcBasketDeltaForMarket(float market, boolean sumOutstandingPositionP) {
	return calcBasketDeltaForMarket(market, sumOutstandingPositionP, false);
    }

    /**
     * Delta is the sum of position amount times price times money multiplier over the index
     * stocks, divided by market times base multiplier. Example: position 500, price 20, money
     * multiplier 1, market 1000, base multiplier 10 give 10000 / 10000 = 1. A zero phase price
     * falls back to the base price; a zero sum or null index returns 0.
     */
    public float calcBasketDeltaForMarket(float market, boolean sumOutstandingPositionP, boolean otcOnly) {
	final Set<String> stockIDs = indexesAndWeights.getTradableIdsForIndex(getBaseAsset());
	float sum = 0;
	try {
	    for (final String stockId : stockIDs) {
		Stock stock = stockMarket.getById(stockId);
		float price = stock.getStockLastPriceByPhase();
		if (price == 0) {
		    price = stock.getBasePrice();
		}

		int totalAmount = otcOnly ? stock.getPosition().getOtcPositions().getTotalAmount() : stock
			.getPriceAndPositionCalculator().getTotalAmount(stock);
		totalAmount += sumOutstandingPositionP ? stock.getPosition().getOutstandingPosition() : 0;

		sum += totalAmount * price * stock.getMoneyMultiplier();
	    }
	} catch (ConcurrentModificationException cme) {
	    // the partial sum is used
	}
	return sum != 0 && index != null ? sum / (market * index.getBaseAsset().getBaseAssetMultiplier()) : 0;
    }

    /**
     * Orders stocks by descending weight in the index; each comparison recomputes both weights,
     * and with them the whole index last price.
     */
    public static final class StockByWeightInIndexComparator implements Comparator<Stock> {

	private final SimpleBasketTrader basketTrader;
	private final boolean debug;

	public StockByWeightInIndexComparator(SimpleBasketTrader basketTrader) {
	    this(basketTrader, false);
	}

	public StockByWeightInIndexComparator(SimpleBasketTrader basketTrader, boolean debug) {
	    this.basketTrader = basketTrader;
	    this.debug = debug;
	}

	@Override
	public int compare(Stock o1, Stock o2) {
	    float weight1 = basketTrader.getWeightInIndex(o1);
	    float weight2 = basketTrader.getWeightInIndex(o2);
	    if (debug) {
		log.info(o1.getName() + ":" + weight1 + ", " + o2.getName() + ":" + weight2);
	    }
	    // Negating the float comparison puts the heavier stock first.
	    return Float.compare(weight1, weight2) * -1;
	}
    }

    /**
     * Base value is the sum of amount times base price times money multiplier, converted by the
     * front currency future when it has a base price, divided by the base multiplier. It is stored
     * when no base value exists yet (0) or weightsChanged is true, and for synthetic baskets the
     * settlement market is then set to base value over the futures money multiplier. Otherwise a
     * mismatch is only reported; any exception is wrapped and handed to the platform handler.
     */
    public void calcIndexBasePrice(boolean weightsChanged) {
	try {
	    float sum = 0;
	    final Set<Stock> stocks = index.getTradables();
	    Future currencyFuture = null;
	    if (getBaseAsset().getCurrencyExtension() != null) {
		BaseAsset baseAsset = getBaseAsset().getCurrencyExtension().currency;
		currencyFuture = ModuleContextHelper
			.getFeedHandler(getModuleContext(), TradableType.future, baseAsset.getExchange())
			.getMarketsManager().getFutureMarket(baseAsset).getFuture(0);
		// While the currency future has no base price, a retry with weightsChanged true is
		// scheduled 5000 ms later; this call still goes on with unconverted prices, and each retry
		// reschedules itself until the future is initialised.
		if (currencyFuture.getBasePrice() == 0) {
		    // Currency future still not initialized.
		    GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			@Override
			public void onTimer() {
			    calcIndexBasePrice(true);
			}
		    }, 5000);
		}
	    }

	    for (final Stock stock : stocks) {
		float amount = getAmountForIndex(stock.getId());
		float basePrice = getStockBasePrice(stock) * stock.getMoneyMultiplier();
		// Conversion is skipped when there is no currency future or its base price is 0.
		basePrice = currencyFuture == null || currencyFuture.getBasePrice() == 0 ? basePrice
			: calcStockPriceByCurrencyExtension(basePrice, currencyFuture);
		sum += amount * basePrice;
	    }
	    final float baseValue = sum / index.getBaseAsset().getBaseAssetMultiplier();
	    final float originalBaseValue = index.getBaseValue();
	    if ((originalBaseValue == 0) || weightsChanged) {
		index.setBaseValue(baseValue);
		if (useBasketAsSynthetic(index.getBaseAsset())) {
		    SettlementMarketModel settlementMarketModel = SettlementProperties.getInstance()
			    .getSettlementMarketModel(index.getBaseAsset());
		    if (settlementMarketModel != null) {
			settlementMarketModel.setSettlementMarket(baseValue
				/ index.getBaseAsset().getFuturesMoneyMultiplier());
		    }
		}
	    } else {
		// Absolute tolerance of 0.01, so 1500.00 against a recalculated 1500.02 is reported.
		if (Math.abs(baseValue - originalBaseValue) > 0.01f) {
		    PlatformUIUtils.reportErrorMsg("Error in Index " + index.getName() + ". base price was "
			    + originalBaseValue + " and calculated was " + baseValue);
		}
	    }
	} catch (final Exception e) {
	    PlatformEnvironment.getInstance().handleException(
		    new PlatformException("Could not calculate index base price", e));
	}
    }

    public boolean isSumOutstandingPosition() {
	return sumOutstandingPosition;
    }

    public void setSumOutstandingPosition(boolean sumOutstandingPosition) {
	this.sumOutstandingPosition = sumOutstandingPosition;
    }

    public Index getIndex() {
	return index;
    }

    public boolean isSuspend(BaseAsset baseAsset) {
	// True only when the base asset has a suspender and that suspender reports a freeze for the
	// argument 2.
	return baseAssetSuspendersMap.containsKey(baseAsset)
		&& baseAssetSuspendersMap.get(baseAsset).isFreeze(2);
    }

    /**
     * Majority vote over at most the first five stocks; because the comparison is strict, a tie
     * goes to whichever phase the HashMap yields first. Returns null when index is null or has no
     * stocks.
     */
    public TradingPhase calcIndexTradingPhase() {
	TradingPhase newPhase = null;
	if (index != null) {
	    Set<Stock> tradables = index.getTradables();
	    phasesMap.clear();
	    int iter = 0;
	    for (Stock trad : tradables) {
		// The post-increment lets exactly MAX_STATUSES_TO_SEARCH stocks through before breaking.
		if (iter++ >= MAX_STATUSES_TO_SEARCH)
		    break;
		TradingPhase tradingPhase = trad.getTradingPhase();
		Integer amount = phasesMap.get(tradingPhase);
		amount = (amount == null) ? 1 : ++amount;
		phasesMap.put(tradingPhase, amount);
	    }
	    int max = -1;
	    for (TradingPhase tradingPhase : phasesMap.keySet()) {
		Integer curAmount = phasesMap.get(tradingPhase);
		if (curAmount > max) {
		    max = curAmount;
		    newPhase = tradingPhase;
		}
	    }
	    return newPhase;
	}
	return newPhase;
    }

    /**
     * Weight in percent is amount times stock price times money multiplier over index last price
     * times base multiplier, times 100. Example: amount 100, price 10, multiplier 1, index last
     * 200, base multiplier 10 give 1000 / 2000 * 100 = 50. Non-stocks use their plain phase last
     * price; a non-positive index price returns 0.
     */
    public float getWeightInIndex(Tradable stock) {
	float amountInIndex = getAmountForIndex(stock.getId());
	float lastPrice = getLastPrice();
	if (lastPrice > 0) {
	    float stockLastPrice = stock.isStock() ? getStockPriceForBasketCalc(index.getBaseAsset(), (Stock) stock,
		    getModuleContext()) : stock.getLastPriceByPhase();
	    return amountInIndex * stockLastPrice * stock.getMoneyMultiplier()
		    / (lastPrice * index.getBaseAsset().getBaseAssetMultiplier()) * 100;
	}
	return 0;
    }

    /**
     * A null auction accepts either an opening or a closing phase. Counting stocks outside the
     * wanted phase and allowing at most one tolerates a single lagging stock; an empty basket
     * returns true.
     */
    public boolean isBasketInAuction(AuctionTradingPhase auction) {
	Set<Stock> stocks = index.getTradables();
	int stocksNotInAuction = 0;
	for (Stock stock : stocks) {
	    if ((auction == null
		    && !(stock.getTradingPhase().isForOpening() || stock.getTradingPhase().isForClosing()))
		    || (AuctionTradingPhase.OpeningAuction.equals(auction) && !stock.getTradingPhase().isForOpening())
		    || (AuctionTradingPhase.ClosingAuction.equals(auction) && !stock.getTradingPhase().isForClosing())) {
		stocksNotInAuction++;
	    }
	}
	return stocksNotInAuction <= 1;
    }

    /**
     * Finished once at least two stocks have left opening and closing phases; an empty or
     * one-stock basket never qualifies.
     */
    public boolean isBasketAuctionFinished() {
	Set<Stock> stocks = index.getTradables();
	int stocksNotInAuction = 0;
	for (Stock stock : stocks) {
	    if (!(stock.getTradingPhase().isForOpening() || stock.getTradingPhase().isForClosing())) {
		stocksNotInAuction++;
	    }
	}
	return stocksNotInAuction >= 2;
    }

    /**
     * True only when every stock is closed, which includes an empty basket.
     */
    public boolean isBasketClosed() {
	Set<Stock> stocks = index.getTradables();
	for (Stock stock : stocks) {
	    if (!(stock.getTradingPhase().isClosed())) {
		return false;
	    }
	}
	return true;
    }

    public OptionsMarket getOptionsMarket() {
	return optionsMarket;
    }

    /**
     * Applies two adjustments in turn. With an index extension and a module context, the stock's
     * mapped correlated stock is fetched from the correlated index exchange; its last is used
     * directly when the stock is flagged for extension pricing or no currency is configured, else
     * the stock's own last is converted through the currency future for this base asset.
     * Independently, a currency extension divides the result by the spot of the front currency
     * future.
     */
    protected static float getStockPriceByIndexExtension(BaseAsset baseAsset, float last, Stock stock,
	    NewStockModuleContext moduleContext) {
	IndexExtension indexExt = baseAsset != null ? baseAsset.getIndexExt() : null;
	if (moduleContext != null) {
	    if (indexExt != null) {
		final String correlatedStockId = indexExt.stocksCorrelationMap.get(stock.getId());
		final FeedHandler correlatedFeedHandler = ModuleContextHelper.getFeedHandler(moduleContext,
			TradableType.stock, indexExt.correlatedBaseAsset.getIndexExchange());
		final Stock correlatedStock = correlatedFeedHandler.getMarketsManager().getStockMarket()
			.getById(correlatedStockId);
		final float correlatedLast = correlatedStock.getStockLastPriceByPhase();
		if (stock.getCalcStockByExtension() || indexExt.currency == null) {
		    last = correlatedLast;
		} else {
		    final FeedHandler currencyFeedHandler = ModuleContextHelper.getFeedHandler(moduleContext,
			    TradableType.future, indexExt.currency.getExchange());
		    Future currencyFuture = currencyFeedHandler.getMarketsManager()
			    .getFutureMarket(indexExt.currency)
			    .getFuture(Future.getFutureForMarket(baseAsset));
		    final float MICEXStockPrice = calcStockPriceByIndexExtension(last, stock, indexExt, currencyFuture);
		    // A -1 result means no currency future was found, so the unconverted last is kept.
		    if (MICEXStockPrice != -1) {
			last = MICEXStockPrice;
			// Records the gap to the correlated stock in percent, e.g. correlated 99 against 100
			// gives (1 - 0.99) * 100 = 1.
			stock.setLastGap((1 - correlatedLast / last) * 100);
		    }
		}
	    }
	}
	if (baseAsset != null && baseAsset.getCurrencyExtension() != null) {
	    BaseAsset currency = baseAsset.getCurrencyExtension().currency;
	    Future currencyFuture = ModuleContextHelper
		    .getFeedHandler(moduleContext, TradableType.future, currency.getExchange()).getMarketsManager()
		    .getFutureMarket(currency).getFuture(0);
	    last = calcStockPriceByCurrencyExtension(last, currencyFuture);
	}
	return last;
    }

    public float getAmountForIndex(String stockId) {
	return getAmountForIndex(stockId, index, (NewAbstractModuleContext) getModuleContext());
    }

    /**
     * With an index extension the amount is the correlated index's raw morning amount for the
     * mapped stock times the correlated base asset's index multiplier; otherwise the own raw
     * amount times the own multiplier, e.g. 250 * 4 = 1000. A zero raw amount gives 0.
     */
    private static float getAmountForIndex(String stockId, Index index, NewAbstractModuleContext moduleContext) {
	float calcAmount = 0;
	final IndexExtension indexExt = index.getBaseAsset().getIndexExt();
	if (indexExt != null) {
	    final FeedHandler correlatedFeedHandler = ModuleContextHelper.getFeedHandler(moduleContext,
		    TradableType.stock, indexExt.correlatedBaseAsset.getIndexExchange());
	    final Stock correlatedStock = correlatedFeedHandler.getMarketsManager().getStockMarket()
		    .getById(indexExt.stocksCorrelationMap.get(stockId));
	    final Index correlatedIndex = correlatedFeedHandler.getIndicesAndWeights().getIndex(
		    indexExt.correlatedBaseAsset);
	    calcAmount = correlatedIndex.getRawMorningAmountInIndex(correlatedStock.getId())
		    * correlatedIndex.getBaseAsset().getIndexMultiplier();
	} else if (index.getRawMorningAmountInIndex(stockId) != 0) {
	    calcAmount = index.getRawMorningAmountInIndex(stockId) * index.getBaseAsset().getIndexMultiplier();
	}
	return calcAmount;
    }

    /**
     * Averages the index's calculated samples, accumulating in double; returns 0 when there are
     * none.
     */
    public float getSamplesAverage() {
	int counter = 0;
	double sum = 0;
	for (Float sample : index.getIndexCalculatedSamples()) {
	    sum += sample;
	    counter++;
	}
	return counter > 0 ? (float) (sum / counter) : 0;
    }

    /**
     * Same formula as the base value but with the requested price type and the given base asset's
     * multiplier, over this trader's index stocks. Each price is converted whenever a front
     * currency future exists; a zero spot leaves it unchanged.
     */
    public float calculatePrice(BaseAsset baseAsset, PriceType priceType) {
	float sum = 0;
	Future currencyFuture = null;
	if (baseAsset.getCurrencyExtension() != null) {
	    BaseAsset currency = baseAsset.getCurrencyExtension().currency;
	    currencyFuture = ModuleContextHelper
		    .getFeedHandler(getModuleContext(), TradableType.future, currency.getExchange())
		    .getMarketsManager().getFutureMarket(currency).getFuture(0);
	}
	for (Stock stock : index.getTradables()) {
	    float amount = getAmountForIndex(stock.getId());
	    float price = stock.getPrice(priceType) * stock.getMoneyMultiplier();
	    price = currencyFuture == null ? price : calcStockPriceByCurrencyExtension(price, currencyFuture);
	    sum += amount * price;
	}
	return sum / baseAsset.getBaseAssetMultiplier();
    }

    /**
     * With an index extension, stocks flagged for extension pricing take the correlated stock's
     * base price, and the others convert their own base price through the currency future for this
     * base asset; without an extension the stock's own base price is used.
     */
    private float getStockBasePrice(Stock stock) {
	IndexExtension indexExt = index.getBaseAsset().getIndexExt();
	if (indexExt != null) {
	    if (stock.getCalcStockByExtension()) {
		final FeedHandler correlatedFeedHandler = ModuleContextHelper.getFeedHandler(getModuleContext(),
			TradableType.stock, indexExt.correlatedBaseAsset.getIndexExchange());
		final Stock correlatedStock = correlatedFeedHandler.getMarketsManager().getStockMarket()
			.getById(indexExt.stocksCorrelationMap.get(stock.getId()));
		return correlatedStock.getBasePrice();
	    } else {
		final FeedHandler currencyFeedHandler = ModuleContextHelper.getFeedHandler(getModuleContext(),
			TradableType.future, indexExt.currency.getExchange());
		final Future currencyFuture = currencyFeedHandler.getMarketsManager()
			.getFutureMarket(indexExt.currency).getFuture(Future.getFutureForMarket(index.getBaseAsset()));
		return calcStockPriceByIndexExtension(stock.getBasePrice(), stock, indexExt, currencyFuture);
	    }
	} else {
	    return stock.getBasePrice();
	}
    }

    @Override
    public void stockBasePricesChanged() {
	if (isConnected()) {
	    calcIndexBasePrice(true);
	}
    }

    /**
     * Takes the future's bid/ask mid when both exist, else its last, turns it into spot and
     * divides by the future's money multiplier. The price is divided by spot and the stock's
     * factor (1 when absent), scaled by the manual gap percent and snapped to a valid price.
     * Example: 3000 with spot 60, factor 1 and gap 0 gives 50. Zero spot returns the price
     * unchanged; a null future returns -1.
     */
    public static float calcStockPriceByIndexExtension(float price, Stock stock, IndexExtension indexExt,
	    Future currencyFuture) {
	if (currencyFuture != null) {
	    final float futurePrice = currencyFuture.hasAsk() && currencyFuture.hasBid() ? (currencyFuture.getAsk() + currencyFuture
		    .getBid()) / 2 : currencyFuture.getLastPrice();
	    final float spot = Future.futureToSpot(futurePrice, currencyFuture) / currencyFuture.getMoneyMultiplier();
	    final float kv = indexExt != null && indexExt.factorsMap.containsKey(stock.getStringID()) ? indexExt.factorsMap
		    .get(stock.getStringID()) : 1;
	    final float addGap = 1 + stock.getManualGap() / 100f;
	    return spot != 0 ? stock.getClosestPrice(price / spot / kv * addGap) : price;
	}
	return -1;
    }

    /**
     * Uses the same mid-or-last spot but no money multiplier or factor, e.g. 6000 / 60 = 100; a
     * null future or zero spot returns the price unchanged.
     */
    public static float calcStockPriceByCurrencyExtension(float price, Future currencyFuture) {
	if (currencyFuture != null) {
	    final float futurePrice = currencyFuture.hasAsk() && currencyFuture.hasBid() ? (currencyFuture.getAsk() + currencyFuture
		    .getBid()) / 2 : currencyFuture.getLastPrice();
	    final float spot = Future.futureToSpot(futurePrice, currencyFuture);
	    return spot != 0 ? price / spot : price;
	}
	return price;
    }

    /**
     * Returns the factor of the first weights row for this base asset whose stock id matches, or 1
     * when none does.
     */
    public float getKvForStock(Tradable stock) {
	List<? extends IndexWeightsRowModel> weightsPerIndex = getIndexesAndWeights().getWeightsPerIndex(
		getBaseAsset());

	float kv = 1;

	for (IndexWeightsRowModel indexWeightsRowModel : weightsPerIndex) {
	    if (indexWeightsRowModel.stock.getId().equals(stock.getId())) {
		kv = indexWeightsRowModel.getKv().floatValue();
		break;
	    }
	}

	return kv;
    }

    /**
     * Counts stocks per phase in a TreeMap; because of >=, a tie goes to the later phase in the
     * map's sort order. The flag is true only when one phase covers every stock, so an empty
     * basket gives true with a null phase.
     */
    public Pair<Boolean, TradingPhase> areAllBasketStocksInTheSameTradingPhase() {
	Set<Stock> stocks = index.getTradables();
	Map<TradingPhase, Integer> tradingPhaseMap = new TreeMap<TradingPhase, Integer>();
	for (Stock stock : stocks) {
	    TradingPhase tradingPhase = stock.getTradingPhase();
	    Integer counter = tradingPhaseMap.get(tradingPhase);
	    tradingPhaseMap.put(tradingPhase, counter != null ? (counter + 1) : 1);
	}
	int maxCount = 0;
	TradingPhase maxTradingPhase = null;
	for (TradingPhase tradingPhase : tradingPhaseMap.keySet()) {
	    Integer counter = tradingPhaseMap.get(tradingPhase);
	    if (counter >= maxCount) {
		maxCount = counter;
		maxTradingPhase = tradingPhase;
	    }
	}
	boolean allStocksInTheSameTradingPhase = maxCount == stocks.size();
	return new Pair<Boolean, TradingPhase>(
		allStocksInTheSameTradingPhase, maxTradingPhase);
    }

    /**
     * Same vote as the phase check, applied to trading status: ties go to the later status in sort
     * order, and an empty basket gives true with a null status.
     */
    public Pair<Boolean, TradingStatus> areAllBasketStocksInTheSameTradingStatus() {
	Set<Stock> stocks = index.getTradables();
	Map<TradingStatus, Integer> tradingStatusMap = new TreeMap<TradingStatus, Integer>();
	for (Stock stock : stocks) {
	    TradingStatus tradingStatus = stock.getTradingStatus();
	    Integer counter = tradingStatusMap.get(tradingStatus);
	    tradingStatusMap.put(tradingStatus, counter != null ? (counter + 1) : 1);
	}
	int maxCount = 0;
	TradingStatus maxTradingStatus = null;
	for (TradingStatus tradingStatus : tradingStatusMap.keySet()) {
	    Integer counter = tradingStatusMap.get(tradingStatus);
	    if (counter >= maxCount) {
		maxCount = counter;
		maxTradingStatus = tradingStatus;
	    }
	}
	boolean allStocksInTheSameTradingStatus = maxCount == stocks.size();
	return new Pair<Boolean, TradingStatus>(
		allStocksInTheSameTradingStatus, maxTradingStatus);
    }
}
