/*
 * Holds one listed option's pricing state. Theoretical values, bid and ask implied vols and the
 * first-order greeks are stored in fields set from outside, while the higher-order greeks,
 * volatility and time to expiry are read from the Strike that getStrike resolves lazily from the
 * strike group. The profit methods compare those theoretical values with the bid and ask quotes.
 * createBlackScholesCalculator picks a binomial, dividend-yield or plain Black-Scholes calculator,
 * using a volatility from one class-wide calculator chosen when the class loads. Subclasses supply
 * the put and call specifics.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.logic.calculators.BinomialModelCalculator;
import com.dalrolio.capital.logic.calculators.BlackScholesCalculator;
import com.dalrolio.capital.logic.calculators.OptionsPriceCalculator;
import com.dalrolio.capital.model.entity.refactor.OptionPosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.skew.OptionVolCalculator;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.model.dividend.StockDividendModel;
import com.dorrovan.mmm.model.dividend.StockDividendProperties;
import com.dorrovan.mmm.model.markets.options.StrikeGroupImpl;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.util.List;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

@Entity
@DiscriminatorValue("StockOption")
public abstract class StockOption extends Tradable implements Greeks {
	/**
	 * Read once when the class loads and shared by every instance; getMarketDepth uses these three
	 * as its fallbacks.
	 */
	private static final int optionMarketDepth = com.dorrovan.mmm.utils.GlobalProperties.getInstance().getOptionsMarketDepth();
	private static final int maxMarketDepth = com.dorrovan.mmm.utils.GlobalProperties.getInstance().getMaxMarketDepth();
	private static final Map<BaseAsset, Integer> marketDepthByAsset = com.dorrovan.mmm.utils.GlobalProperties.getInstance().getMaxMarketDepthByAsset();

	/**
	 * Main theoretical price; getStep, getTheoreticalValue and the plain profit methods all read
	 * it.
	 */
	private float bsValue;
	private float tempBSValue;
	/**
	 * Side-specific theoretical values used by the quote and cover profit methods; each method
	 * pairs them with the quote in a different way.
	 */
	private float askBSValue;
	private float bidBSValue;

	private float bsValueAskVol;
	private float bsValueBidVol;
	private float bsValueSeparateCallPut;

	/**
	 * Each bid and ask pair is written together by one setter taking both values.
	 */
	private float bidImpliedVol;
	private float bidImpliedVolMarket;

	private float askImpliedVol;
	private float askImpliedVolMarket;

	private float delta;
	private double adjustedDelta;

	private float theta;
	private float charm;

	private float vega;
	private float gamma;
	private float rho;


	private StrikeGroup strikeGroup;
	private Strike strike;
	private String updateTime;
	private String dealTime;
	/**
	 * Defaults to 100; setBaseAssetMultiplier ignores null, so the default survives a null
	 * argument.
	 */
	private float baseAssetMultiplier = 100.0f;
	/**
	 * Neighbouring options in strike order, null until a caller links them through the setters.
	 */
	private StockOption lowerOption = null;
	private StockOption higherOption = null;
	/**
	 * Skipped by Java serialization, so after deserialization it is null; getPosition rebuilds it
	 * on first use.
	 */
	private transient OptionPosition optionPosition = new OptionPosition(this);
	private float lastUsedMarketForBSCalc = 0.0f;
	private NormalizedVegaPropertiesIfc normalizedVegaProperties = null;
	private boolean isCall1 = false;
	private int openPositions = 0;

	/**
	 * Class name that the static initializer loads by reflection to get the volatility calculator.
	 */
	private static final String greeksSkewOptionVolCalculator = "com.dorrovan.mmm.modules.skew.util.GreeksSkewOptionVolCalculator";

	/**
	 * One instance shared by all options; the static block assigns it on every path, so
	 * createBlackScholesCalculator can call it directly.
	 */
	private static OptionVolCalculator optionVolCalculator;
	private float feedImpliedVol = 0;
	private float feedBSValue = 0;
	/**
	 * Derived once in the identifier constructor from the base asset; the no-argument constructor
	 * leaves it false.
	 */
	private boolean isSTIR = false;

	/**
	 * Zero means not yet resolved; getMarketDepth fills and caches it.
	 */
	private int marketDepth = 0;

	static {
		// With modules disabled the default calculator is used. Otherwise the class is loaded
		// reflectively, and any failure falls back to the default and reports the exception
		// instead of failing class loading.
		if (!SettingsLoader.isRunWithoutModules()) {
			try {
				Class<?> ltwOptionVolCalculatorClass = ReflectionUtil.getClassForName(greeksSkewOptionVolCalculator);
				// newInstance needs an accessible no-argument constructor on the loaded class.
				optionVolCalculator = (OptionVolCalculator) ltwOptionVolCalculatorClass.newInstance();
			} catch (Exception e) {
				optionVolCalculator = OptionVolCalculator.defaultOptionVolCalculator;
				PlatformEnvironment.getInstance().handleException(new PlatformException("Can't create class " + greeksSkewOptionVolCalculator, e));
			}
		} else {
			optionVolCalculator = OptionVolCalculator.defaultOptionVolCalculator;
		}
	}

	/**
	 * Leaves strikeGroup null and isSTIR false, so strike-dependent methods fail until
	 * setStrikeGroup is called.
	 */
	protected StockOption() {
	}

	/**
	 * Runs the identifier constructor first, so isSTIR is set before the strike group is attached.
	 */
	protected StockOption(StockOptionTradableIdentifier tradableIdentifier, StrikeGroup strikeGroup) {
		this(tradableIdentifier);
		this.strikeGroup = strikeGroup;
	}

	protected StockOption(StockOptionTradableIdentifier tradableIdentifier) {
		super(tradableIdentifier);
		// getBaseAsset reads through the identifier just passed to super, so that identifier must
		// carry a base asset.
		isSTIR = TABaseAsset.isSTIR(getBaseAsset());
	}

	@Override
	@Transient
	public OptionPosition getPosition() {
		if (optionPosition == null) {
			optionPosition = new OptionPosition(this);
		}

		return optionPosition;
	}

	@Transient
	public String getMonth() {
		return strikeGroup.getMonth();
	}

	@Transient
	public float getBaseAssetMultiplier() {
		return baseAssetMultiplier;
	}

	public void setBaseAssetMultiplier(Float baseAssetMultiplier) {
		if (baseAssetMultiplier != null)
			this.baseAssetMultiplier = baseAssetMultiplier;
	}

	@Transient
	@Override
	public StockOptionTradableIdentifier getTradableIdentifier() {
		return (StockOptionTradableIdentifier) super.getTradableIdentifier();
	}

	@Transient
	@Override
	public StockOptionTradableIdentifier getInstrumentIdentifier() {
		return (StockOptionTradableIdentifier) super.getInstrumentIdentifier();
	}

	@Transient
	public float getStrikeValue() {
		// Scales the identifier's raw strike by the index multiplier; for example, strike 50 with
		// multiplier 10 gives 500. This scaled value is the key used to look up the Strike in the
		// group.
		return getTradableIdentifier().getStrike() * getTradableIdentifier().getBaseAsset().getIndexMultiplier();
	}

	@Transient
	public float getBsValue() {
		return bsValue;
	}

	public void setBsValue(float bsValue) {
		this.bsValue = bsValue;
	}

	public float getBsValueAskVol() {
		return bsValueAskVol;
	}

	public void setBsValueAskVol(float bsValueAskVol) {
		this.bsValueAskVol = bsValueAskVol;
	}

	public float getBsValueBidVol() {
		return bsValueBidVol;
	}

	public void setBsValueBidVol(float bsValueBidVol) {
		this.bsValueBidVol = bsValueBidVol;
	}

	public float getBsValueSeparateCallPut() {
		return bsValueSeparateCallPut;
	}

	public void setBsValueSeparateCallPut(float bsValueSeparateCallPut) {
		this.bsValueSeparateCallPut = bsValueSeparateCallPut;
	}

	@Transient
	public float getTempBSValue() {
		return tempBSValue;
	}

	public void setTempBSValue(float tempBSValue) {
		this.tempBSValue = tempBSValue;
	}

	@Transient
	public float getAskBSValue() {
		return askBSValue;
	}

	public void setAskBSValue(float askBSValue) {
		this.askBSValue = askBSValue;
	}

	@Transient
	public float getBidBSValue() {
		return bidBSValue;
	}

	public void setBidBSValue(float bidBSValue) {
		this.bidBSValue = bidBSValue;
	}

	@Transient
	public float getBidImpliedVol() {
		return bidImpliedVol;
	}

	@Transient
	public float getBidImpliedVolMarket() {
		return bidImpliedVolMarket;
	}

	public void setBidImpliedVol(float bidImpliedVol, float bidImpliedVolMarket) {
		this.bidImpliedVol = bidImpliedVol;
		this.bidImpliedVolMarket = bidImpliedVolMarket;
	}

	@Transient
	public float getAskImpliedVol() {
		return askImpliedVol;
	}

	@Transient
	public float getAskImpliedVolMarket() {
		return askImpliedVolMarket;
	}

	public void setAskImpliedVol(float askImpliedVol, float askImpliedVolMarket) {
		this.askImpliedVol = askImpliedVol;
		this.askImpliedVolMarket = askImpliedVolMarket;
	}

	@Override
	@Transient
	public float getDelta() {
		return delta;
	}

	public void setDelta(float delta) {
		this.delta = delta;
	}

	@Override
	public double getAdjustedDelta() {
		return adjustedDelta;
	}

	public void setAdjustedDelta(double adjustedDelta) {
		this.adjustedDelta = adjustedDelta;
	}

	@Override
	@Transient
	public float getTheta() {
		return theta;
	}

	public void setTheta(float theta) {
		this.theta = theta;
	}

	@Transient
	public float getRho() {
		return rho;
	}

	public void setRho(float rho) {
		this.rho = rho;
	}

	public void setVega(float vega) {
		this.vega = vega;
	}

	@Transient
	@Override
	public float getVega() {
		return vega;
	}

	public void setGamma(float gamma) {
		this.gamma = gamma;
	}

	@Transient
	@Override
	public float getNormalizedVega(double daysToExpirationToNormalizeTo) {
		// Multiplies the stored vega by the expiration's vega power; for example, vega 0.2 with
		// power 1.5 gives 0.3.
		return normalizeVega(getVega(), getNormalizedVegaPower());
	}

	public Float getNormalizedVegaPower() {
		// Needs setNormalizedVegaProperties to have been called first. When no power is configured
		// for the expiration it falls back to 1, which leaves vega unchanged.
		Float power = normalizedVegaProperties.getExpirationDateVegaPower(getTradableIdentifier().getBaseAsset(), getTradableIdentifier().getMonthSettings().getExpirationDate());
		if (power == null)
			power = 1.00f;
		return power;
	}

	@Transient
	@Override
	public float getNormalizedVomma(double daysToExpirationToNormalizeTo) {
		// Computes vomma times vegaPower squared plus vega times vommaPower; for example, vega 2,
		// vomma 0.5, vegaPower 2 and vommaPower 1 give 0.5*4 + 2*1 = 4.
		return normalizeVomma(getVega(), getVomma(), getNormalizedVegaPower(), getNormalizedVommaPower());
	}

	public Float getNormalizedVommaPower() {
		Float power = normalizedVegaProperties.getExpirationDateVommaPower(getTradableIdentifier().getBaseAsset(), getTradableIdentifier().getMonthSettings().getExpirationDate());
		if (power == null)
			power = 1.00f;
		return power;
	}

	public float normalizeVega(double vega, float power) {
		return (float) (vega * power);
	}

	public float normalizeVega(double vega) {
		// Weights vega by (1 - e^(-3t)) / (3t); for example, t = 1 gives about 0.317 times vega.
		// The factor approaches 1 as t shrinks, and at exactly t = 0 the division yields NaN.
		double t = getTimeToExpiration();
		return (float) ((vega * (1 - Math.exp(-3 * t))) / (3 * t));
	}

	public float normalizeVomma(double vega, double vomma, float vegaPower, float vommaPower) {
		return (float) (vomma * vegaPower * vegaPower + vega * vommaPower);
	}


	@Transient
	@Override
	public float getGamma() {
		return gamma;
	}

	@Transient
	public double getAdjustedGamma() {
		// This and the following higher-order greeks are not stored on the option; each call reads
		// them from the resolved Strike.
		return getStrike().getAdjustedGamma();
	}


	@Transient
	@Override
	public float getVanna() {
		return getStrike().getVanna();
	}

	@Transient
	@Override
	public double getAdjustedVanna() {
		return (getStrike().getAdjustedVanna());
	}


	@Transient
	@Override
	public float getVomma() {
		return getStrike().getVomma();
	}

	@Override
	public double getZomma() {
		return getStrike().getZomma();
	}

	public double getUltima() {
		return getStrike().getUltima();
	}

	@Override
	public double getSpeed() {
		return getStrike().getSpeed();
	}

	public double getDVDT() {
		return getStrike().getDvdt();
	}

	@Override
	public float getCharm() {
		return charm;
	}

	@Transient
	public StrikeGroup getStrikeGroup() {
		return strikeGroup;
	}

	@Transient
	public Contract getContract() {
		// Looks the Strike up again by strike value rather than using the cached strike field.
		return strikeGroup.getStrike(getStrikeValue()).getContract();
	}

	@Transient
	public abstract boolean isPut();

	@Transient
	public abstract boolean isCall();

	@Transient
	public abstract String getPutCallString();

	@Override
	@Transient
	public float getStep() {
		// Step at the current theoretical price, narrowed from double to float.
		return (float) getStep(bsValue);
	}

	@Override
	@Transient
	public double getStep(float price) {
		return getStep(price, null);
	}

	@Override
	public StepStrategy getStepStrategy() {
		return getBaseAsset().getOptionsStepStrategy();
	}

	public double getStep(float price, BuySell buySell) {
		// Delegates to the base asset's options step strategy; the one-argument overload passes a
		// null side.
		return getBaseAsset().getOptionsStepStrategy().getStep(price, buySell, this);
	}

	@Transient
	public double getMinStep() {
		// KRX returns 0.01; TA and every other exchange return 1.0.
		if (getExchange() == Exchange.TA) {
			return 1.0d;
		} else if (getExchange() == Exchange.KRX) {
			return 0.01d;
		}
		return 1.0d;
	}

	@Transient
	public Strike getStrike() {
		// Resolved once from the strike group and cached; setStrike can replace it. The strike
		// group must be set before the first call.
		if (strike == null) {
			strike = strikeGroup.getStrike(getStrikeValue());
		}
		return strike;
	}

	@Transient
	public float getProfitInBuy() {
		// Positive when the theoretical value is above the ask; for example, bsValue 10.5 and ask
		// 10 give 0.5.
		return getBsValue() - getAsk();
	}

	@Transient
	public float getProfitInSell() {
		return getBid() - getBsValue();
	}

	@Transient
	public float getProfitInAction(BuySell action) {
		return getProfitInAction(action, getBsValue());
	}

	@Transient
	public float getTempBSProfitInAction(BuySell action) {
		return getProfitInAction(action, getTempBSValue());
	}

	@Transient
	public float getProfitInAction(BuySell action, float bsValue) {
		// Tests action.isBuy(), whereas the quote, cover and at-price variants compare against
		// BuySell.buy.
		if (action.isBuy()) {
			return bsValue - getAsk();
		} else {
			return getBid() - bsValue;
		}
	}

	@Transient
	public float getQuoteProfitInAction(BuySell action) {
		if (action == BuySell.buy) {
			// Quote profit uses the opposite side's theoretical value: buying compares the bid
			// theoretical value with the ask, so bidBS 9.8 and ask 9.5 give 0.3.
			return getBidBSValue() - getAsk();
		} else {
			return getBid() - getAskBSValue();
		}
	}

	@Transient
	public float getCoverProfitInAction(BuySell action) {
		// Cover profit uses the same side's theoretical value: the ask theoretical value against
		// the ask when buying, and the bid against the bid when selling.
		if (action == BuySell.buy) {
			return getAskBSValue() - getAsk();
		} else {
			return getBid() - getBidBSValue();
		}
	}

	@Transient
	public float getProfitInActionAtPrice(BuySell action, float price) {
		if (action == BuySell.buy) {
			return getBsValue() - price;
		} else {
			return price - getBsValue();
		}
	}

	/**
	 * Static form of getProfitInActionAtPrice that takes the theoretical value as an argument
	 * instead of reading bsValue.
	 */
	public static float getProfitInActionAtPriceWithTheoretic(BuySell action, float price, float theoretic) {
		if (action == BuySell.buy) {
			return theoretic - price;
		} else {
			return price - theoretic;
		}
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setStrikeGroup(StrikeGroup strikeGroup) {
		this.strikeGroup = strikeGroup;
	}

	public void setStrike(Strike strike) {
		this.strike = strike;
	}

	@Override
	@Transient
	public int getMinimumAmount() {
		return 1;
	}

	@Transient
	public int getStrikeGroupIndex() {
		// Index taken from the identifier's month settings, not from the strikeGroup field.
		return getTradableIdentifier().getMonthSettings().getIndex();
	}

	@Transient
	public abstract StockOption getOtherStrikeOption();

	@Override
	@Transient
	public boolean isOption() {
		return true;
	}

	@Override
	@Transient
	public boolean isStock() {
		return false;
	}

	@Transient
	public StockOption getLowerOption() {
		return lowerOption;
	}

	public void setLowerOption(StockOption lowerOption) {
		this.lowerOption = lowerOption;
	}

	@Transient
	public StockOption getHigherOption() {
		return higherOption;
	}

	public void setHigherOption(StockOption higherOption) {
		this.higherOption = higherOption;
	}

	@Transient
	public abstract BuySell fromDeltaAction(BuySell buySell);

	@Transient
	public abstract BuySell toDeltaAction(BuySell buySell);

	@Transient
	public int getDaysToExpiration() {
		return getTradableIdentifier().getMonthSettings().getDaysToExpiration();
	}

	@Override
	public float getMoneyMultiplier() {
		return getTradableIdentifier().getBaseAsset().getOptionsMoneyMultiplier();
	}

	public float getLastUsedMarketForBSCalc() {
		return lastUsedMarketForBSCalc;
	}

	public void setLastUsedMarketForBSCalc(float lastUsedMarketForBSCalc) {
		this.lastUsedMarketForBSCalc = lastUsedMarketForBSCalc;
	}

	public double getTimeToExpiration() {
		// Supplies the t used by normalizeVega, so normalizeVega needs a resolvable Strike.
		return getStrike().getTimeToExpiration();
	}

	@Override
	public float getTheoreticalValue() {
		return getBsValue();
	}

	public void setCharm(float charm) {
		this.charm = charm;
	}

	public void setNormalizedVegaProperties(NormalizedVegaPropertiesIfc normalizedVegaProperties) {
		this.normalizedVegaProperties = normalizedVegaProperties;
	}

	public float getDaysToExpBSFormat() {
		// Converts the month's day count into the time format the strike group's calculator
		// expects.
		return getStrikeGroup().getTimeToExpiration(getStrikeGroup().getMonthSettings().getDaysToExpiration());
	}

	public OptionsPriceCalculator createBlackScholesCalculator(float market) {
		return createBlackScholesCalculator(market, getDaysToExpBSFormat());
	}

	public OptionsPriceCalculator createBlackScholesCalculator(float market, float daysToExpBSFormat) {
		StrikeGroup sg = getStrikeGroup();
		BaseAsset baseAsset = sg.getBaseAsset();
		// getStrikeValue is already scaled by the index multiplier.
		float strikeValueInIndexTerms = getStrikeValue();
		// Turns a percentage into a fraction; for example, 3.5 becomes 0.035.
		float interestBSFormat = sg.getMonthSettings().getInterest() / 100.0f;
		// Volatility is taken before the STIR conversion below, so the vol calculator sees the
		// original market value.
		double volatility = optionVolCalculator.getVol(this, market);
		// Mirrors both market and strike around 100; for example, market 96.5 becomes 3.5 and
		// strike 97 becomes 3.
		if (isSTIR()) {
			market = 100.0f - market;
			strikeValueInIndexTerms = 100.0f - strikeValueInIndexTerms;
		}
		OptionsPriceCalculator calculator;
		// Used only when the exercise type is American and the global flag is on. The binomial
		// calculator receives this option, the possibly mirrored market, the volatility and the
		// dividends, but not daysToExpBSFormat or the local strike.
		if (baseAsset.getExerciseType().isAmerican() && OptionsPriceCalculator.useAmericanBSCalculator) {
			List<StockDividendModel> dividends = null;
			// Dividends are fetched only for stock base assets and are otherwise null. This path
			// casts the strike group to StrikeGroupImpl, so it needs that implementation.
			if (sg.getBaseAsset().isStock()) {
				TheOnlyTradingConnection tc = ((StrikeGroupImpl) sg).getOptionsMarket().getFeedHandler().getTheOnlyTradingConnection();
				FeedHandlerType fht = FeedHandler.getFeedHandlerType(TradableType.stock, sg.getBaseAsset(), sg.getBaseAsset().getIndexExchange());
				FeedHandler stockFH = tc.getFeedHandlerByType(fht);
				dividends = StockDividendProperties.getInstance(stockFH.getMarketsManager().getStockMarket()).getDividendsForStock(sg.getBaseAsset().getUnderlyingStockId());
			}
			calculator = BinomialModelCalculator.createBinomialModelCalculator(this, market, volatility, dividends);
		} else if (sg.getMonthSettings().getLongInterest() > 0) {
			float r = sg.getMonthSettings().getShortInterest() / 100.0f;
			float q = sg.getMonthSettings().getLongInterest() / 100.0f;
			calculator = BlackScholesCalculator.createBlackScholesCalculatorWithDividend(market, strikeValueInIndexTerms, r, q, daysToExpBSFormat, volatility);
		} else {
			calculator = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(market, strikeValueInIndexTerms, interestBSFormat, daysToExpBSFormat, volatility);
		}
		return calculator;
	}

	public double calcAdjustedFactor(float marketValue) {
		return getStrike().calcAdjustedFactor(marketValue);
	}

	public float getInterval() {
		return getStrikeGroup().getInterval();
	}


	public int getOpenPositions() {
		return openPositions;
	}

	public void setOpenPositions(int openPositions) {
		this.openPositions = openPositions;
	}

	public BaseAsset getBaseAsset() {
		return getTradableIdentifier().getBaseAsset();
	}

	public boolean isCall1() {
		return isCall1;
	}

	public void setCall1(boolean call1) {
		isCall1 = call1;
	}

	@Override
	public String getNameForDisplay() {
		// Concatenates asset name, " C" or " P", strike group name and strike value, with no
		// separator before the strike value.
		return getBaseAsset().getName() + (isCall() ? " C" : " P") + getStrikeGroup().getName() + getStrikeValue();
	}

	public OptionExerciseType getExerciseType() {
		return getBaseAsset().getExerciseType();
	}

	public boolean isListedOption() {
		return true;
	}

	public float getVol() {
		// Volatility stored on the Strike, which is separate from the value optionVolCalculator
		// returns for pricing.
		return getStrike().getVolatility();
	}

	public float getFeedImpliedVol() {
		return feedImpliedVol;
	}

	public void setFeedImpliedVol(float feedImpliedVol) {
		this.feedImpliedVol = feedImpliedVol;
	}

	public float getFeedBSValue() {
		return feedBSValue;
	}

	public void setFeedBSValue(float feedBSValue) {
		this.feedBSValue = feedBSValue;
	}

	@Override
	public int getMarketDepth() {
		// Resolved once, in this order of precedence: the per-asset map, then maxMarketDepth
		// unless it is -1, then optionMarketDepth. For example, with no map entry, a max of -1 and
		// an option depth of 5, the result is 5. A resolved value of 0 is recomputed on every
		// call.
		if (marketDepth == 0) {
			Integer depthByAsset = null;
			if (getTradableIdentifier() != null) {
				BaseAsset baseAsset = getTradableIdentifier().getBaseAsset();
				depthByAsset = marketDepthByAsset.get(baseAsset);
			}
			marketDepth = depthByAsset != null ? depthByAsset : (maxMarketDepth != -1 ? maxMarketDepth : optionMarketDepth);
		}
		return marketDepth;
	}

	public boolean isSTIR() {
		return isSTIR;
	}

}
