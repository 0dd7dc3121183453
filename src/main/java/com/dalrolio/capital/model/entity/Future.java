/*
 * Models a dated futures contract tied to a base asset and its month settings, and supplies static
 * conversions between spot and future prices. The constructor derives a name from the id or from
 * the first feed-handler extension the base asset carries, checked in a fixed order. Market depth,
 * the implied-book flags and the position are computed on first access and then cached per
 * instance. Market value comes either from an external provider plus the month's interval, or from
 * a size-weighted mid run through the month's rate, days and interval. Delta is fixed at 1 and
 * every other greek at 0. The dividend helpers add up stock dividends whose ex-date falls after
 * the market clock and on or before expiry.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.entity.refactor.futures.FuturePosition;
import com.dalrolio.capital.model.entity.tradabledescription.FutureDescription;
import com.dalrolio.capital.model.entity.tradabledescription.TradableDescription;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.cme.feedhandler.util.baseassets.CMEBaseAssetExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIBaseAssetExt;
import com.dorrovan.mmm.api.eurex.emdi.feedhandler.util.baseassets.EMDIFuturesExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.ice.feedhandler.util.ICEProperties;
import com.dorrovan.mmm.api.ice.feedhandler.util.baseassets.ICEBaseAssetExt;
import com.dorrovan.mmm.api.nfx.feedhandler.util.baseassets.NFXBaseAssetExt;
import com.dorrovan.mmm.api.nlx.feedhandler.util.baseassets.NLXBaseAssetExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.api.tt.TTBaseAssetExtension;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.baseasset.extensions.DividendExtension;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.model.dividend.StockDividendModel;
import com.dorrovan.mmm.model.dividend.StockDividendProperties;
import com.dorrovan.mmm.model.markets.FutureMarket;
import com.dorrovan.mmm.model.markets.StockMarket;
import com.dorrovan.mmm.modules.basket.SimpleBasketTrader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Future extends Tradable implements Greeks
{
	/**
	 * Read once when the class loads; because it is static final, later changes in
	 * GlobalProperties are not seen here.
	 */
	private static final boolean useFutureAsSynthetic = GlobalProperties.getInstance().useFutureAsSyntetic();
	private static final Map<BaseAsset, Boolean> useFutureAsSyntheticByBaseAsset = GlobalProperties.getInstance().useFutureAsSyntheticByBaseAsset();

	/**
	 * True when the global flag is set or the base asset is mapped to true; a base asset missing
	 * from the map counts as false.
	 */
	public static boolean useFutureAsSynthetic(BaseAsset baseAsset)
	{
		return useFutureAsSynthetic ||
				(useFutureAsSyntheticByBaseAsset.containsKey(baseAsset) && useFutureAsSyntheticByBaseAsset.get(baseAsset));
	}

	private static final Map<BaseAsset, List<Integer>> futureForMarket = GlobalProperties.getInstance().getFutureForMarket();

	/**
	 * Returns the first configured entry for the base asset, or 0 when there is no list, the list
	 * is empty or its first element is null.
	 */
	public static int getFutureForMarket(BaseAsset baseAsset)
	{
		List<Integer> integers = futureForMarket.get(baseAsset);
		if (integers == null || integers.size() == 0 || integers.get(0) == null)
			return 0;
		return integers.get(0);
	}

	/**
	 * Uses the same fallback test as getFutureForMarket; on fallback it returns a new one-element
	 * list holding 0, otherwise the configured list is returned directly by this method.
	 */
	public static List<Integer> getFuturesForMarket(BaseAsset baseAsset)
	{
		List<Integer> futures = futureForMarket.get(baseAsset);
		if (futures == null || futures.size() == 0 || futures.get(0) == null) {
			futures = new ArrayList<>();
			futures.add(0);
		}
		return futures;
	}

	/**
	 * Transient, so it is null after deserialization; getPosition rebuilds it in that case.
	 */
	private transient FuturePosition futurePosition = new FuturePosition(this);

	private final BaseAsset baseAsset;
	private final FutureMarket futureMarket;
	private final MonthSettingsImpl monthSettings;

	private static final int maxMarketDepth = GlobalProperties.getInstance().getMaxMarketDepth();
	private static final Map<BaseAsset, Integer> marketDepthByAsset = GlobalProperties.getInstance().getMaxMarketDepthByAsset();
	/**
	 * Zero means not yet resolved; getMarketDepth fills it on first call.
	 */
	private int marketDepth = 0;
	/**
	 * Stays 1 until setBaseAssetMultiplier is called.
	 */
	private float baseAssetMultiplier = 1;
	private float fxInterval = 0;


	private transient MarketProvider externalMarketProvider = null;


	/**
	 * Fixed at construction; when true, isPriceValid accepts any price.
	 */
	private final boolean isAllowedNegativePrice;

	public FutureExt jpmExt = null;
	public Future prevFut = null;
	public Future nextFut = null;

	public Future(String id, Exchange exchange, MonthSettingsImpl monthSettings, BaseAsset baseAsset, FutureMarket futureMarket)
	{
		// The name is built by a static helper because the superclass call must come first, before
		// any instance field is set.
		super(new FutureTradableIdentifier(id, getName(id, monthSettings, baseAsset), exchange, baseAsset));
		this.monthSettings = monthSettings;

		this.baseAsset = baseAsset;
		this.futureMarket = futureMarket;

		// Negative prices are allowed for TIC base assets and for any base asset on the ERIS
		// exchange.
		isAllowedNegativePrice = TABaseAsset.isTIC(baseAsset) || baseAsset.getExchange() == Exchange.ERIS;
	}

	/**
	 * Tries each source in turn: an id with the FUT_ prefix, then the Eurex, CME, ICE, TT, NFX and
	 * NLX extensions, with a CME-exchange fallback placed between CME and ICE; the id itself is
	 * returned when none applies.
	 */
	private static String getName(String id, MonthSettingsImpl monthSettings, BaseAsset baseAsset)
	{
		final String FUTURE_PREFIX = "FUT_";

		if (id.startsWith(FUTURE_PREFIX))
		{
			// Strips the prefix and every underscore, so "FUT_AB_C1" becomes "ABC1".
			return id.substring(FUTURE_PREFIX.length()).replaceAll("_", "");
		}
		BaseAssetExt eurexExt = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.EurexEMDI);
		if (null != eurexExt)
		{
			EMDIFuturesExt futuresExt = ((EMDIBaseAssetExt)eurexExt).futuresExt;
			if (futuresExt != null)
			{
				// Product id followed by the expiration date as a two-digit month and four-digit
				// year.
				return futuresExt.productId + DateUtils.dateToString(monthSettings.getExpirationDate(), "MMyyyy");
			}

		}
		BaseAssetExt cmeExt = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.CME);
		if (null != cmeExt)
		{
			// charAt(3) takes the fourth character of the year string, which is its last digit for
			// a four-character year, and throws if the string is shorter.
			return ((CMEBaseAssetExt)cmeExt).futuresExt.symbol + " " + monthSettings.getMonth() + monthSettings.getYear().charAt(3);
		}
		else if (baseAsset.getExchange().equals(Exchange.CME))
		{
			String name = baseAsset.getName();
			// Used only for CME base assets with no CME extension: the first EURODOLLAR in the
			// name becomes ED, followed by the expiry as an upper-cased month abbreviation and
			// two-digit year.
			return "F " + name.replaceFirst("EURODOLLAR", "ED") + " " + DateUtils.dateToString(monthSettings.getExpirationDate(), "MMMyy", new Locale("ENGLISH")).toUpperCase();
		}
		BaseAssetExt iceExt = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
		if (null != iceExt)
		{
			return ((ICEBaseAssetExt)iceExt).futuresExt.symbol + " " + monthSettings.getMonth() + monthSettings.getYear().charAt(3);
		}
		// This lookup goes through FeedHandler with the fix type, and it is used only if the
		// result is a TTBaseAssetExtension; other fix extensions fall through.
		BaseAssetExt ttExt = FeedHandler.getBaseAssetExt(FeedHandlerType.FeedHandlerTypeEnum.fix, baseAsset);
		if (null != ttExt && ttExt instanceof TTBaseAssetExtension)
		{
			return ((TTBaseAssetExtension)ttExt).getFutureSymbol() + " " + DateUtils.dateToString(monthSettings.getExpirationDate(), "MMyyyy");
		}
		BaseAssetExt nfxExt = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NFX);
		if (null != nfxExt)
		{
			return ((NFXBaseAssetExt)nfxExt).futuresExt.symbol + " " + monthSettings.getMonth() + monthSettings.getYear().charAt(3);
		}
		BaseAssetExt nlxExt = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NLX);
		if (null != nlxExt)
		{
			return ((NLXBaseAssetExt)nlxExt).futuresExt.symbol + " " + monthSettings.getMonth() + monthSettings.getYear().charAt(3);
		}


		return id;
	}



	/**
	 * A null month settings returns the price unchanged.
	 */
	public static float capitalizeFuture(float futurePrice, OptionMonthSettings monthSettings)
	{
		return monthSettings != null ? capitalizeFuture(futurePrice, monthSettings.getDaysToExpiration(), monthSettings.getShortInterest(), monthSettings.getInterval()) : futurePrice;
	}

	public static float futureToSpot(float futurePrice, Future future)
	{
		return futureToSpot(futurePrice, future.getMonthSettings().getDaysToExpiration(), future.getMonthSettings().getShortInterest(), future.getMonthSettings().getInterval());
	}

	/**
	 * Computes F * (1 - d/365 * r/100) - interval; with F=100, d=73, r=5 and interval 0 the factor
	 * is 1 - 0.2*0.05 = 0.99, giving 99.
	 */
	public static float futureToSpot(float futurePrice, int daysToExpiration, float shortInterest, float interval)
	{
		return futurePrice * (1 - daysToExpiration / 365f * (shortInterest / 100)) - interval;
	}

	public static float spotToFuture(float spot, Future future)
	{
		return spotToFuture(spot, future.getMonthSettings());
	}

	public static float spotToFuture(float spot, OptionMonthSettings monthSettings)
	{
		return spotToFuture(spot, monthSettings.getDaysToExpiration(), monthSettings.getShortInterest(), monthSettings.getInterval());
	}

	/**
	 * Computes S * (1 + d/365 * r/100) + interval; with S=100, d=73, r=5 and interval 2 this gives
	 * 101 + 2 = 103.
	 */
	public static float spotToFuture(float spot, int daysToExpiration, float shortInterest, float interval)
	{
		return spot * (1 + daysToExpiration / 365f * (shortInterest / 100)) + interval;
	}

	/**
	 * Uses the same discount as futureToSpot but adds the interval; with F=100, d=73, r=5 and
	 * interval 2 this gives 99 + 2 = 101.
	 */
	public static float capitalizeFuture(float futurePrice, int daysToExpiration, float shortInterest, float interval)
	{
		return futurePrice * (1 - daysToExpiration / 365f * (shortInterest / 100)) + interval;
	}
	/**
	 * A null month settings returns lastPrice unchanged.
	 */
	public static float deCapitalizeFuture(float lastPrice, OptionMonthSettings monthSettings)
	{
		return monthSettings != null ? deCapitalizeFuture(lastPrice, monthSettings.getDaysToExpiration(), monthSettings.getShortInterest(), monthSettings.getInterval()) : lastPrice;
	}

	/**
	 * Undoes capitalizeFuture: (101 - 2) / 0.99 = 100 for the example there; when d/365 * r/100
	 * equals 1 the float division yields infinity or NaN.
	 */
	public static float deCapitalizeFuture(float lastPrice, int daysToExpiration, float shortInterest, float interval)
	{
		return (lastPrice - interval) / (1 - daysToExpiration / 365f * (shortInterest / 100));
	}

	@Override
	public int getMarketDepth()
	{
		// Resolution order is the per-asset override, then the global maximum unless it is -1,
		// then the exchange's futureLayers; a resolved 0 is not cached and is looked up again on
		// every call.
		if (marketDepth == 0) {
			// The identifier holds the same base asset that the constructor stored.
			BaseAsset baseAsset = ((FutureTradableIdentifier) getTradableIdentifier()).getBaseAsset();
			Integer depthByAsset = marketDepthByAsset.get(baseAsset);
			marketDepth = depthByAsset != null ? depthByAsset : maxMarketDepth != -1 ? maxMarketDepth : getExchange().futureLayers;
		}
		return marketDepth;
	}

	@Override
	public FuturePosition getPosition()
	{
		// Rebuilds the position when the transient field was lost in deserialization.
		if (futurePosition == null)
			futurePosition = new FuturePosition(this);
		return futurePosition;
	}

	@Override
	public double getStep(float price)
	{
		return baseAsset.getFuturesStepStrategy().getStep(price, null, this);
	}

	@Override
	public StepStrategy getStepStrategy()
	{
		return baseAsset.getFuturesStepStrategy();
	}


	@Override
	public double getStepUp(float price)
	{
		return baseAsset.getFuturesStepStrategy().getStepUp(price, this);
	}

	@Override
	public double getStepDown(float price)
	{
		return baseAsset.getFuturesStepStrategy().getStepDown(price, this);
	}



	public BaseAsset getBaseAsset()
	{
		return baseAsset;
	}
	public MonthSettingsImpl getMonthSettings()
	{
		return monthSettings;
	}

	public void setBaseAssetMultiplier(float baseAssetMultiplier)
	{
		this.baseAssetMultiplier = baseAssetMultiplier;
	}

	public float getBaseAssetMultiplier()
	{
		return baseAssetMultiplier;
	}

	@Override
	public float getDelta()
	{
		return 1;
	}

	@Override
	public double getAdjustedDelta()
	{
		return getDelta();
	}

	@Override
	public float getTheta()
	{
		return 0;
	}

	public float getRho()
	{
		return 0;
	}


	@Override
	public float getVega()
	{
		return 0;
	}

	@Override
	public float getNormalizedVega(double daysToExpirationToNormalizeTo)
	{
		return 0;
	}

	@Override
	public float getGamma()
	{
		return 0;
	}

	@Override
	public float getVanna()
	{
		return 0;
	}

	@Override
	public float getVomma()
	{
		return 0;
	}

	@Override
	public float getNormalizedVomma(double daysToExpirationToNormalizeTo)
	{
		return 0;
	}

	@Override
	public float getCharm()
	{
		return 0;
	}

	@Override
	public double getSpeed()
	{
		return 0;
	}

	@Override
	public double getZomma()
	{
		return 0;
	}

	@Override
	public double getAdjustedVanna()
	{
		return getVanna();
	}

	@Override
	public float getMoneyMultiplier()
	{
		return baseAsset.getFuturesMoneyMultiplier();
	}


	public float getComplexMid()
	{
		// Weights the bid by the ask amount and the ask by the bid amount: bid 99 with size 10 and
		// ask 101 with size 30 give (99*30 + 101*10)/40 = 99.5, so the larger side pulls the mid
		// away from its own price; both sizes at zero yield NaN.
		return ((getBid() * getAskAmount()) + (getAsk() * getBidAmount())) / (getAskAmount() + getBidAmount());
	}

	public float getFairValue()
	{
		return getMarketValue();
	}

	public float getFxInterval()
	{
		return fxInterval;
	}

	public void setFxInterval(float fv)
	{
		fxInterval = fv;
	}

	public void setExternalMarketProvider(MarketProvider externalMarketProvider)
	{
		this.externalMarketProvider = externalMarketProvider;
	}

	public float getMarketValue()
	{
		if (externalMarketProvider != null) {
			// The provider's value plus the month interval replaces the book-based value entirely.
			return externalMarketProvider.getMarketValue() + monthSettings.getInterval();
		}
		else {
			return getFutureSpot();
		}
	}

	public float getFutureSpot() {
		// The size-weighted mid is converted through capitalizeFuture with this contract's month
		// settings.
		return Future.capitalizeFuture(getComplexMid(), monthSettings);
	}


	public int getYear()
	{
		// Parses the year string, so a non-numeric year throws NumberFormatException.
		return Integer.valueOf(getMonthSettings().getYear());
	}

	public Month getMonth()
	{
		return Month.fromString(getMonthSettings().getMonth());
	}

	@Override
	public String getNameForDisplay()
	{
		// Appends the year from its third character on, which is the last two digits for a
		// four-character year.
		return "F " + getBaseAsset().getName() + " " + getMonthSettings().getMonth() + getMonthSettings().getYear().substring(2);
	}

	@Override
	protected Future getNewCopyImpl()
	{
		// The copy shares the id, exchange, month settings, base asset and market, but its
		// position, multiplier, fxInterval, external provider and neighbour links start fresh.
		return new Future(getId(), getExchange(), getMonthSettings(), getBaseAsset(), futureMarket);
	}

	@Override
	public TradableDescription createDescription()
	{
		return new FutureDescription(baseAsset, monthSettings.getIndex());
	}

	public FutureMarket getFutureMarket()
	{
		return futureMarket;
	}


	/**
	 * Null means not yet computed; both flags are cached after their first call.
	 */
	private Boolean impliedIsPartOfBook = null;
	private Boolean impliedSentFromFeed = null;

	@Override
	public boolean isImpliedPartOfBook()
	{
		// On NLX the value is true only when there is no NLX extension; on ICE with an extension
		// it is true only in top-of-book mode for month indexes below getFullImpliedMonths;
		// everywhere else it is false.
		if (impliedIsPartOfBook == null)
		{
			if (getExchange() == Exchange.NLX)
			{
				BaseAssetExt nlxExtension = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NLX);
				impliedIsPartOfBook = nlxExtension == null;
			}
			else if (getExchange() == Exchange.ICE)
			{
				BaseAssetExt iceExtension = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
				if (iceExtension != null)
				{
					boolean iceTop5 = !ICEProperties.instance.isFullDepth();
					impliedIsPartOfBook = iceTop5 && getMonthSettings().getIndex() < ICEProperties.instance.getFullImpliedMonths();
				}
				else
					impliedIsPartOfBook = false;
			}
			else
				impliedIsPartOfBook = false;
		}
		return impliedIsPartOfBook;
	}

	@Override
	public boolean isImpliedSentFromFeed()
	{
		if (impliedSentFromFeed == null)
			impliedSentFromFeed = isImpliedPartOfBook() || isImpliedSentFromFeed(this);
		return impliedSentFromFeed;
	}

	/**
	 * Only ICE futures with an ICE extension can get false: they need full depth, a month index
	 * below getFullImpliedMonths, and must not be the STERLING contract at index 0; every other
	 * case returns true.
	 */
	public static boolean isImpliedSentFromFeed(Future future)
	{
		if (future.getExchange() == Exchange.ICE)
		{
			BaseAssetExt iceExtension = future.getBaseAsset().getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.ICE);
			if (iceExtension != null)
			{
				return (ICEProperties.instance.isFullDepth() && future.getMonthSettings().getIndex() < ICEProperties.instance.getFullImpliedMonths() && (!future.getBaseAsset().equals(TABaseAsset.STERLING) || future.getMonthSettings().getIndex() > 0) );
			}
		}

		return true;
	}

	public float calcDividendFromStocks(SimpleBasketTrader basketTrader, StockMarket stockMarket, boolean addTax)
	{
		float div = 0;
		// Returns 0 when there is no stock market, the basket has no index, or no dividends are
		// known for that index.
		if (stockMarket != null && basketTrader.getIndex() != null)
		{
			Map<String, List<StockDividendModel>> dividendsForIndex = StockDividendProperties.getInstance(stockMarket).getDividendsForIndex(basketTrader.getIndex());
			if (dividendsForIndex != null)
			{
				for (List<StockDividendModel> list : dividendsForIndex.values())
				{
					for (StockDividendModel model : list)
					{
						// The ex-date must be strictly after the current market time and on or
						// before expiry; the market time is read again for each model.
						if (model != null && model.exDate != null && model.exDate.after(new Date(MarketTimeManager.instance.getMarketTime())) && (model.exDate.before(getMonthSettings().getExpirationDate()) || model.exDate.equals(getMonthSettings().getExpirationDate())))
						{
							// Each qualifying dividend's points are subtracted, passing the tax
							// flag through.
							div -= model.getDividendPoints(basketTrader, addTax);
						}
					}
				}
			}
		}

		return div;
	}

	/**
	 * Works like calcDividendFromStocks but counts only approved dividends, passes no tax flag,
	 * and does not first check the basket index for null.
	 */
	public float calcApprovedDividendFromStocks(SimpleBasketTrader basketTrader, StockMarket stockMarket)
	{
		float div = 0;
		if (stockMarket != null)
		{
			Map<String, List<StockDividendModel>> dividendsForIndex = StockDividendProperties.getInstance(stockMarket).getDividendsForIndex(basketTrader.getIndex());
			if (dividendsForIndex != null)
			{
				for (List<StockDividendModel> list : dividendsForIndex.values())
				{
					for (StockDividendModel model : list)
					{
						if (model != null && model.exDate != null && model.approved && model.exDate.after(new Date(MarketTimeManager.instance.getMarketTime())) && (model.exDate.before(getMonthSettings().getExpirationDate()) || model.exDate.equals(getMonthSettings().getExpirationDate())))
						{
							div -= model.getDividendPoints(basketTrader);
						}
					}
				}
			}
		}

		return div;
	}

	/**
	 * Adds the raw value of each dividend on the base asset's own stock, using the same ex-date
	 * window, and returns 0 without a dividend extension or stock market.
	 */
	public float calcFairValueForStockDividend(StockMarket stockMarket)
	{
		DividendExtension dividendExtension = baseAsset.getDividendExtension();
		float div = 0;
		if (dividendExtension != null && stockMarket != null)
		{
			List<StockDividendModel> dividendsForStock = StockDividendProperties.getInstance(stockMarket).getDividendsForStock(dividendExtension.stockId);
			if (dividendsForStock != null)
			{
				for (StockDividendModel model : dividendsForStock)
				{
					if (model != null && model.exDate != null && model.exDate.after(new Date(MarketTimeManager.instance.getMarketTime())) && (model.exDate.before(getMonthSettings().getExpirationDate()) || model.exDate.equals(getMonthSettings().getExpirationDate())))
					{
						div  += model.value;
					}
				}
			}
		}

		return div;
	}


	@Override
	public boolean isParallel(Tradable other)
	{
		// Non-futures are never parallel; two futures are parallel only when their month settings
		// are equal.
		return other.isFuture() && monthSettings.equals(((Future)other).getMonthSettings());
	}

	@Override
	public boolean isPriceValid(float price)
	{
		// Assets allowed negative prices skip the superclass check for every price, not just for
		// negative ones.
		return(isAllowedNegativePrice || super.isPriceValid(price));
	}
}
