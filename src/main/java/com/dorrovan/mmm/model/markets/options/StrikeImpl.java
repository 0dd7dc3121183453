/*
 * Prices one strike's call and put pair and keeps the strike-level greeks that come out of that
 * pricing. The main path is calcBSAndGreeksNew. It reads time to expiration and interest from the
 * strike group and month settings, and builds calculators through createBSCalculator, which picks
 * a binomial model for American exercise when enabled and Black-Scholes otherwise. It stores
 * vanna, vomma and the other strike-level greeks here and writes prices and greeks into the Call
 * and Put. setStrikeGroup must run before any pricing, because it caches the month settings and
 * STIR flag that every pricing method reads. Adjusted greeks come from a calculator loaded by
 * reflection and are zero when it is absent.
 */
package com.dorrovan.mmm.model.markets.options;

import com.dalrolio.capital.logic.calculators.BinomialModelCalculator;
import com.dalrolio.capital.logic.calculators.BlackScholesCalculator;
import com.dalrolio.capital.logic.calculators.OptionsPriceCalculator;
import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.Contract;
import com.dalrolio.capital.model.entity.GreeksAndMore;
import com.dalrolio.capital.model.entity.MarketAndBidAskProvider;
import com.dalrolio.capital.model.entity.MarketProvider;
import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.Put;
import com.dalrolio.capital.model.entity.SpecificRunnerStrikeMD;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Strike;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.enums.OptionType;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.ReflectionUtil;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.dividend.StockDividendModel;
import com.dorrovan.mmm.model.dividend.StockDividendProperties;
import com.dorrovan.mmm.model.otc.OtcStockOptionAdapter;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.List;

/**
 * A call option together with the corresponding put.
 */
public class StrikeImpl implements Strike {

    private final float strikeValue;
    /**
     * Discounted strike value; 0 also acts as the "not yet computed" marker checked in
     * getCurrentValue.
     */
    private float currentValue = 0;
    /**
     * Base volatility; getVolatility adds volatilityOffset to it only while useVolatilityOffsets
     * is true.
     */
    private float volatility;
    private boolean useVolatilityOffsets = false;
    private float volatilityOffset = 0.0f;
    /**
     * Ask- and bid-side volatilities, used for pricing only when separateBidAskVolatility is on.
     */
    private float askVolatility;
    private float bidVolatility;
    private Contract contract;
    private StrikeGroup strikeGroup;
    private OptionMonthSettings monthSettings;
    /**
     * Cached by setStrikeGroup; when true, call and put formulas are swapped and deltas negated,
     * because createBSCalculator inverts market and strike around 100.
     */
    private boolean isSTIR = false;

    private Call call = null;
    private Put put = null;

    /**
     * Neighbouring strikes in the chain, set from outside; null at the ends or before linking.
     */
    private Strike lowerStrike = null;
    private Strike higherStrike = null;

    /**
     * Filled by calcBSAndGreeksNew from call gamma plus a vanna term scaled by the square of
     * adjustedFactor.
     */
    private double adjustedGamma = 0;
    private float rvega = 0;
    private float grvega = 0;
    private float vanna = 0;
    private double adjustedVanna = 0;
    private float vomma = 0;
    private float zomma = 0;
    private float ultima = 0;
    private float speed = 0;
    private float dvdt = 0;
    /**
     * Last factor from calcAdjustedFactor; it stays 0 in academy mode because calcBSAndGreeksNew
     * skips the computation there.
     */
    private double adjustedFactor = 0;

    private StrikePositionRestriction positionRestriction = null;

    /**
     * Sums of call and put position amounts, recomputed only by updateBalances.
     */
    private int optionsBalance = 0;
    private int optionsBalanceDoneToday = 0;

    private double trendPosAvgSkew = 0.0;
    private int trendPosOptions = 0;
    private int trendPosOptionsBalance = 0;

    /**
     * Private and only initialised here to true, so getCurrentValue recomputes on every call.
     */
    private boolean forceRefreshCurrentValue = true;

    private SpecificRunnerStrikeMD specificRunnerStrikeMD = null;

    private static final boolean isAcademy = GlobalProperties.getInstance().isAcademy();
    /**
     * Loaded by reflection in the static block below; it stays null when running without modules,
     * and every adjusted-greek helper then returns 0.
     */
    public static AdjustedGreeksFactorCalculator adjustedGreeksFactorCalculator;
    static {
        // The cast requires the reflected class to implement AdjustedGreeksFactorCalculator, or
        // class initialisation fails.
        if (!SettingsLoader.isRunWithoutModules()) {
            adjustedGreeksFactorCalculator = (AdjustedGreeksFactorCalculator)
                    ReflectionUtil.create(ReflectionUtil.getClassForName("com.dorrovan.mmm.modules.utils.adjusted.AdjustedGreeksFactorCalculatorImpl"));
        }
    }
    private static final boolean useEInPutCallParity = GlobalProperties.getInstance().useEInPutCallParity();
    /**
     * The two flags below are mutually exclusive: bid/ask volatility applies to non-KRX feeds and
     * call/put separation to KRX feeds, and both are false when not a market maker for maof.
     */
    public static final boolean separateBidAskVolatility = GlobalProperties.getInstance().isMarketMakerForMaof()
            && !FeedHandler.isKRX(GlobalProperties.getInstance().getFeedHandler());
    public static final boolean separateCallPutVolatility = GlobalProperties.getInstance().isMarketMakerForMaof()
            && FeedHandler.isKRX(GlobalProperties.getInstance().getFeedHandler());
    /**
     * Maximum strike distance from the money strike for call/put separation; a negative value lets
     * every strike count as around the money.
     */
    public static final int diffFromMoneyInStrikes = GlobalProperties.getInstance().getDiffFromMoneyInStrikes();
    /**
     * Chooses between the size-weighted and the plain average in calcMid.
     */
    private static final boolean calcKoreaComplexMid = GlobalProperties.getInstance().calcKoreaComplexMid();

    public StrikeImpl(float strikeValue) {
        this.strikeValue = strikeValue;
    }

    @Override
    public float getCurrentValue() {
        // Recompute when forced or when the cached value is still 0, so a strike priced to exactly
        // 0 is recomputed each time.
        if (forceRefreshCurrentValue || currentValue == 0)
            refreshCurrentValue();
        return currentValue;
    }

    @Override
    public void refreshCurrentValue() {
        // Present value of the strike: discrete compounding by default, continuous when
        // useEInPutCallParity is set. With x=100, i=5 and t=1 the first gives 100/1.05≈95.24 and
        // the second 100·e^-0.05≈95.12.
        float t = getStrikeGroup().getTimeToExpiration();
        float x = getStrikeValue();
        float i = getMonthSettings().getInterest();
        if (!useEInPutCallParity) {
            // Interest is held as a percentage, so 5 becomes 0.05 before compounding.
            currentValue = (float) (x / Math.pow(1.0f + (i / 100.0f), t));
        }
        else {
            float b = -i / 100.0f;
            float a = t;
            float r = b * a;

            currentValue = (float) (x * Math.exp(r));
        }
    }

    @Override
    public float getStrikeValue() {
        return strikeValue;
    }

    @Override
    public float getVolatility() {
        // With volatility 20 and offset 1.5 the result is 21.5; the stored base volatility is
        // never changed by the offset.
        if (useVolatilityOffsets) {
            return volatility + volatilityOffset;
        } else {
            return volatility;
        }
    }

    @Override
    public void setVolatility(float volatility) {
        this.volatility = volatility;
    }

    @Override
    public float getAskVolatility() {
        return askVolatility;
    }

    @Override
    public void setAskVolatility(float askVolatility) {
        this.askVolatility = askVolatility;
    }

    @Override
    public float getBidVolatility() {
        return bidVolatility;
    }

    @Override
    public void setBidVolatility(float bidVolatility) {
        this.bidVolatility = bidVolatility;
    }

    @Override
    public float getPositionVega() { 
        // Sums position amount times per-option vega over whichever of call and put exist; with
        // neither set the result is 0.
        float totalVega = 0;
        StockOption call = getCall();
        if (call != null) {
            totalVega += call.getPosition().getTotalAmount() * call.getVega();
        }
        StockOption put = getPut();
        if (put != null) {
            totalVega += put.getPosition().getTotalAmount() * put.getVega();
        }
        return totalVega;
    }

    @Override
    public float getPositionDoneTodayVega() { 
        // Same as getPositionVega but weighted by today's traded amounts instead of total
        // position.
        float totalVega = 0;
        StockOption call = getCall();
        if (call != null) {
            totalVega += call.getPosition().getAmountDoneToday() * call.getVega();
        }
        StockOption put = getPut();
        if (put != null) {
            totalVega += put.getPosition().getAmountDoneToday() * put.getVega();
        }
        return totalVega;
    }

    @Override
    public boolean isUseVolatilityOffsets() {
        return useVolatilityOffsets;
    }

    @Override
    public void setUseVolatilityOffsets(boolean useVolatilityOffsets) {
        this.useVolatilityOffsets = useVolatilityOffsets;
    }

    @Override
    public float getVolatilityOffset() {
        return volatilityOffset;
    }

    @Override
    public void setVolatilityOffset(float volatilityOffset) {
        this.volatilityOffset = volatilityOffset;
    }

    @Override
    public void calcBlackScholesAndDelta(float marketValue, float marketAsk, float marketBid) {
        // Uses the month's days to expiration; callers that need another horizon call
        // calcBSAndGreeksNew directly.
        calcBSAndGreeksNew(getMonthSettings().getDaysToExpiration(), marketValue, marketAsk, marketBid);
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void calcBSAndGreeksNew(int daysToExp, float marketValue, double marketAsk, double marketBid) {
        // Requires setStrikeGroup to have been called and at least one of call or put to be set,
        // because the multiplier lookup below dereferences the put when the call is null.
        StrikeGroup sg = getStrikeGroup();
        BaseAsset baseAsset = sg.getBaseAsset();
        // Strikes are built from StockOption.getStrikeValue, already scaled by the index
        // multiplier, so they share units with the market value passed to the calculator.
        float strikeValueInIndexTerms = this.getStrikeValue();

        // Converts days into the calculator's time unit through the strike group.
        float daysToExpBSFormat = strikeGroup.getTimeToExpiration(daysToExp);

        float interestBSFormat = getMonthSettings().getInterest() / 100.0F;

        float volatility = getVolatility();

        OptionsPriceCalculator opCalculator
                = createBSCalculator(marketValue, sg, strikeValueInIndexTerms, daysToExpBSFormat, interestBSFormat, volatility);
        // Ratio of option to base-asset multiplier, applied to deltas; for example 100/50 gives
        // deltas doubled.
        float optionMultiplier = getCall() != null ? getCall().getBaseAssetMultiplier() : getPut().getBaseAssetMultiplier();
        float adjustedStrikesMultiplier = optionMultiplier / baseAsset.getBaseAssetMultiplier();
        // Strike-level greeks come from the calculator built at the mid market value and are the
        // same for call and put.
        setVanna((float) opCalculator.vanna());
        setVomma((float) opCalculator.vomma());
        setSpeed((float) opCalculator.speed());
        setUltima((float) opCalculator.ultima());
        setZomma((float) opCalculator.zomma());
        setDvdt((float)opCalculator.dvdt());

        OptionsPriceCalculator bsAskCalculator = null, bsBidCalculator = null;
        MarketAndBidAskProvider bidAskProvider = null;
        // Extra calculators priced at the underlying ask and bid are built only when the group's
        // external provider also supplies bid/ask.
        MarketProvider externalMarketProvider = sg.getExternalMarketProvider();
        if (externalMarketProvider != null && externalMarketProvider.isBidAskProvider()) {
            bidAskProvider = (MarketAndBidAskProvider) externalMarketProvider;
            bsAskCalculator
                    = createBSCalculator(marketAsk, sg, strikeValueInIndexTerms, daysToExpBSFormat, interestBSFormat, volatility);
            bsBidCalculator
                    = createBSCalculator(marketBid, sg, strikeValueInIndexTerms, daysToExpBSFormat, interestBSFormat, volatility);
        }

        // Separate call/put prices only when the feature is on and the strike is within
        // diffFromMoneyInStrikes of the money strike.
        boolean separateCallPut = separateCallPutVolatility && isAroundMoney(diffFromMoneyInStrikes);

        OptionsPriceCalculator bidBsCalculator = null, askBsCalculator = null;
        // These calculators keep the mid market value but use the bid-side or ask-side volatility
        // instead of the base volatility.
        if (separateBidAskVolatility) {
            bidBsCalculator = createBSCalculator(marketValue, sg, strikeValueInIndexTerms, daysToExpBSFormat, interestBSFormat, bidVolatility);
            askBsCalculator = createBSCalculator(marketValue, sg, strikeValueInIndexTerms, daysToExpBSFormat, interestBSFormat, askVolatility);
        }

        // Must run before the two adjusted setters below, which read adjustedFactor; in academy
        // mode they use whatever factor is stored, 0 unless set earlier.
        if (!isAcademy) {
            adjustedFactor = calcAdjustedFactor(marketValue);
        }

        // Example: call gamma 0.02, vanna 0.001 and factor 0.5 give 0.02 + 0.001·100·0.25 = 0.045.
        setAdjustedGamma(opCalculator.callGamma() + getVanna() * 100 * Math.pow(adjustedFactor, 2.0d));
        setAdjustedVanna(calcAdjustedVanna(getVanna(), getVomma(), adjustedFactor));

        Call call = getCall();
        if (call != null) {
            float baseAssetMultiplier = call.getBaseAssetMultiplier();
            // For STIR the calculator works on 100-minus values, so the call is priced with put
            // formulas and its delta negated. For example, a market of 97.5 and a strike of 98
            // become 2.5 and 2.
            float bsValue = (float) (isSTIR ? opCalculator.putPrice(baseAssetMultiplier) : opCalculator.callPrice(baseAssetMultiplier));
            call.setBsValue(bsValue);
            call.setDelta((float) (isSTIR ? -opCalculator.putDelta() * adjustedStrikesMultiplier : opCalculator.callDelta() * adjustedStrikesMultiplier));
            // Theta is computed from the per-unit price, so the multiplied BS value is divided
            // back by the multiplier.
            call.setTheta((float) (isSTIR ? opCalculator.putThetaWithPrice(bsValue / baseAssetMultiplier) : opCalculator.callThetaWithPrice(bsValue / baseAssetMultiplier)));
            call.setRho((float) opCalculator.callRho());
            call.setGamma((float) opCalculator.callGamma());
            call.setCharm((float) opCalculator.callCharm());
            call.setVega((float) opCalculator.callVega());
            if (bidAskProvider != null) {
                // A non-positive underlying ask or bid leaves the matching call BS value at 0
                // rather than pricing it.
                call.setAskBSValue(marketAsk > 0 ? (float) (isSTIR ? bsAskCalculator.putPrice(baseAssetMultiplier) : bsAskCalculator.callPrice(baseAssetMultiplier)) : 0);
                call.setBidBSValue(marketBid > 0 ? (float) (isSTIR ? bsBidCalculator.putPrice(baseAssetMultiplier) : bsBidCalculator.callPrice(baseAssetMultiplier)) : 0);
            }
            if (separateBidAskVolatility) {
                call.setBsValueBidVol((float) (isSTIR ? bidBsCalculator.putPrice(baseAssetMultiplier) : bidBsCalculator.callPrice(baseAssetMultiplier)));
                call.setBsValueAskVol((float) (isSTIR ? askBsCalculator.putPrice(baseAssetMultiplier) : askBsCalculator.callPrice(baseAssetMultiplier)));
            }
            else if (separateCallPutVolatility) {
                // Around the money the separate value is the option's market mid; elsewhere it
                // falls back to the theoretical value set above.
                if (separateCallPut) {
                    float mid = calcMid(call);
                    call.setBsValueSeparateCallPut(mid);
                }
                else {
                    call.setBsValueSeparateCallPut(call.getBsValue());
                }
            }
            if (!isAcademy) {
                call.setAdjustedDelta(calcAdjustedDelta(marketValue, call));
            }
        }

        Put put = getPut();
        if (put != null) {
            float baseAssetMultiplier = put.getBaseAssetMultiplier();
            // Put side mirrors the call: STIR prices the put with call formulas and negates the
            // call delta.
            float bsValue = (float) (isSTIR ? opCalculator.callPrice(baseAssetMultiplier) : opCalculator.putPrice(put.getBaseAssetMultiplier()));
            put.setBsValue(bsValue);
            put.setDelta((float) (isSTIR ? -opCalculator.callDelta() * adjustedStrikesMultiplier : opCalculator.putDelta() * adjustedStrikesMultiplier));
            put.setTheta((float) (isSTIR ? opCalculator.callThetaWithPrice(bsValue / baseAssetMultiplier) : opCalculator.putThetaWithPrice(bsValue / baseAssetMultiplier)));
            put.setRho((float) opCalculator.putRho());
            put.setGamma((float) opCalculator.putGamma());
            put.setCharm((float) opCalculator.putCharm());
            put.setVega((float) opCalculator.putVega());
            if (bidAskProvider != null) {
                // A put's price rises as the underlying falls, so its ask BS value uses the
                // calculator at the underlying bid and its bid BS value the one at the underlying
                // ask.
                put.setAskBSValue(marketBid > 0 ? (float) (isSTIR ? bsBidCalculator.callPrice(baseAssetMultiplier) : bsBidCalculator.putPrice(put.getBaseAssetMultiplier())) : 0);
                put.setBidBSValue(marketAsk > 0 ? (float) (isSTIR ? bsAskCalculator.callPrice(baseAssetMultiplier) : bsAskCalculator.putPrice(put.getBaseAssetMultiplier())) : 0);
            }
            if (separateBidAskVolatility) {
                put.setBsValueBidVol((float) (isSTIR ? bidBsCalculator.callPrice(baseAssetMultiplier) : bidBsCalculator.putPrice(put.getBaseAssetMultiplier())));
                put.setBsValueAskVol((float) (isSTIR ? askBsCalculator.callPrice(baseAssetMultiplier) : askBsCalculator.putPrice(put.getBaseAssetMultiplier())));
            }
            else if (separateCallPutVolatility) {
                if (separateCallPut) {
                    float mid = calcMid(put);
                    put.setBsValueSeparateCallPut(mid);
                }
                else {
                    put.setBsValueSeparateCallPut(put.getBsValue());
                }
            }
            if (!isAcademy) {
                put.setAdjustedDelta(calcAdjustedDelta(marketValue, put));
            }
        }
    }

    /**
     * Korean complex mid weights each side by the opposite size. With bid 10, ask 12, bidAmount 3
     * and askAmount 1 it gives (10·1+12·3)/4 = 11.5, where the plain mid is 11. With both amounts
     * zero the float division yields NaN.
     */
    private float calcMid(StockOption option) {
        return calcKoreaComplexMid ?
                (option.getBid() * option.getAskAmount() + option.getAsk() * option.getBidAmount())
                        / (option.getAskAmount() + option.getBidAmount()) :
                (option.getBid() + option.getAsk()) * 0.5f;
    }

    /**
     * Builds the pricing calculator for one market, strike and volatility; the market and strike
     * are inverted around 100 for STIR groups before model selection.
     */
    private static OptionsPriceCalculator createBSCalculator(double marketValue, StrikeGroup sg, float strikeValueInIndexTerms, float daysToExpBSFormat, float interestBSFormat, float volatility) {
        OptionsPriceCalculator bsCalculator;

        if (sg.isSTIR()) {
            marketValue = 100.0 - marketValue;
            strikeValueInIndexTerms = 100 - strikeValueInIndexTerms;
        }

        // The binomial model is used only for American exercise with the global switch on;
        // dividends are looked up only when the base asset is a stock and stay null otherwise.
        if (sg.getBaseAsset().getExerciseType().isAmerican() && OptionsPriceCalculator.useAmericanBSCalculator) {
            List<StockDividendModel> dividends = null;
            if (sg.getBaseAsset().isStock()) {
                // Finds the stock feed handler through the options market's trading connection to
                // reach that stock's dividend list; this cast requires the group to be a
                // StrikeGroupImpl.
                TheOnlyTradingConnection tc = (((StrikeGroupImpl) sg).getOptionsMarket()).getFeedHandler().getTheOnlyTradingConnection();
                FeedHandlerType fht = FeedHandler.getFeedHandlerType(TradableType.stock, sg.getBaseAsset(), sg.getBaseAsset().getIndexExchange());
                FeedHandler stockFH = tc.getFeedHandlerByType(fht);
                dividends = StockDividendProperties.getInstance(stockFH.getMarketsManager().getStockMarket()).getDividendsForStock(sg.getBaseAsset().getUnderlyingStockId());
            }
            bsCalculator = BinomialModelCalculator.createBinomialModelCalculator(marketValue, strikeValueInIndexTerms, interestBSFormat, daysToExpBSFormat, volatility, dividends);
        } else {
            // A positive long interest selects Black-Scholes with a dividend yield. Short interest
            // is the rate and long interest the yield, both from percentages, and the
            // interestBSFormat argument is not used on this path.
            if (sg.getMonthSettings().getLongInterest() > 0) {
                float r = sg.getMonthSettings().getShortInterest() / 100.0F;
                float q = sg.getMonthSettings().getLongInterest() / 100.0F;
                bsCalculator = BlackScholesCalculator.createBlackScholesCalculatorWithDividend(marketValue, strikeValueInIndexTerms, r, q, daysToExpBSFormat, volatility);
            } else {
                bsCalculator = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(marketValue, strikeValueInIndexTerms, interestBSFormat, daysToExpBSFormat, volatility);
            }
        }
        return bsCalculator;
    }

    /**
     * Prices one option position at marketValue plus interval and returns its greeks scaled by
     * amount; a zero interval gives greeks at the market itself.
     */
    public static GreeksAndMore calcOptionGreeksByMarket(StockOption option, int amount, float marketValue, float daysToExpirationToNormalizeTo, float interval) {

        float marketWithInterval = marketValue + interval;
        OptionsPriceCalculator bsCalculator = option.createBlackScholesCalculator(marketWithInterval);

        BaseAsset baseAsset = option.getStrikeGroup().getBaseAsset();
        float baseAssetMultiplier = option.getBaseAssetMultiplier();
        float adjustedStrikesMultiplier = baseAssetMultiplier / baseAsset.getBaseAssetMultiplier();
        // OTC adapters scale vega and theta by a USD multiplier truncated to int; other options
        // use 1.
        int usdMultiplier = (option instanceof OtcStockOptionAdapter ? ((OtcStockOptionAdapter) option).calcUsdMultiplier().intValue() : 1);

        GreeksAndMore greeks = new GreeksAndMore();
        double vega = option.isCall() ? bsCalculator.callVega() : bsCalculator.putVega();
        greeks.setVega((float)vega * amount * usdMultiplier);
        // A STIR put uses call formulas because of the 100-minus inversion, and a NaN gamma is
        // stored as 0.
        float gammaResult = (float)(option.isCall() || (option.isSTIR() && option.isPut()) ? bsCalculator.callGamma() : bsCalculator.putGamma()) * amount;
        greeks.setGamma(Float.isNaN(gammaResult) ? 0 : gammaResult);
        greeks.setVanna((float)bsCalculator.vanna() * amount);
        greeks.setVomma((float)bsCalculator.vomma() * amount);
        greeks.setZomma((float)bsCalculator.zomma() * amount);
        greeks.setUltima((float)bsCalculator.ultima() * amount);
        greeks.setSpeed((float)bsCalculator.speed() * amount);
        greeks.setDvdt((float)bsCalculator.dvdt() * amount);

        float normalizedVega = option.normalizeVega(vega);
        greeks.setNormalizedVega(normalizedVega * baseAssetMultiplier * amount);
        // Normalised vomma is derived from the already amount-scaled vomma and the option's vega
        // and vomma powers.
        greeks.setNormalizedVomma(option.normalizeVomma(greeks.getVomma(), daysToExpirationToNormalizeTo, option.getNormalizedVegaPower(), option.getNormalizedVommaPower()));

        float delta = (option.isCall() || (option.isSTIR() && option.isPut()) ? (float)bsCalculator.callDelta() : (float)bsCalculator.putDelta());
        if (option.isSTIR()) {
            delta *= -1;
        }
        // Example: amount 10, delta 0.5, strike multiplier 1, futures money multiplier 50 and
        // options money multiplier 250 give 10·0.5·1/(50/250) = 25.
        greeks.setDelta(amount * delta * adjustedStrikesMultiplier
                / (baseAsset.getFuturesMoneyMultiplier() / baseAsset.getOptionsMoneyMultiplier()));

        float bsValue = (option.isCall() || (option.isSTIR() && option.isPut()) ? (float)bsCalculator.callPrice(baseAssetMultiplier) : (float)bsCalculator.putPrice(baseAssetMultiplier));
        double theta = (option.isCall() || (option.isSTIR() && option.isPut()) ? (float)bsCalculator.callThetaWithPrice(bsValue / baseAssetMultiplier) : (float)bsCalculator.putThetaWithPrice(bsValue / baseAssetMultiplier));
        greeks.setTheta((float)amount * (float)theta * usdMultiplier);

        // The factor uses the unshifted market, while adjusted delta and gamma below use the
        // shifted one.
        double adjFactor = option.calcAdjustedFactor(marketValue);
        greeks.setAdjustedDelta(calcAdjustedDelta(marketWithInterval, option) * amount * adjustedStrikesMultiplier
                / (baseAsset.getFuturesMoneyMultiplier() / baseAsset.getOptionsMoneyMultiplier()));
        greeks.setAdjustedGamma(calcAdjustedGamma(marketWithInterval, option) * amount);
        // Built from the already amount-scaled vanna and vomma, so it is amount-scaled as well.
        greeks.setAdjustedVanna(StrikeImpl.calcAdjustedVanna(greeks.getVanna(), greeks.getVomma(), adjFactor));

        // Money value of the position: per-option BS value times amount times the money
        // multiplier.
        greeks.setPositionValue(bsValue * amount * option.getMoneyMultiplier());

        return greeks;
    }

    /**
     * Prices one option at an arbitrary market and volatility using the group's current days to
     * expiration and interest. Unlike calcBSValueByCalculatedMarket it does not swap call and put
     * formulas for STIR, though createBSCalculator still inverts the inputs.
     */
    public static float calcBSValue(StockOption option, float marketValue, float volatility) {
        StrikeGroup sg = option.getStrikeGroup();

        BaseAsset baseAsset = sg.getBaseAsset();
        float strikeValueInIndexTerms = option.getStrikeValue();

        float daysToExpBSFormat = sg.getTimeToExpiration(sg.getMonthSettings().getDaysToExpiration());

        float interestBSFormat = sg.getMonthSettings().getInterest() / 100.0f;

        OptionsPriceCalculator bsCalculator = createBSCalculator(marketValue, sg, strikeValueInIndexTerms, daysToExpBSFormat, interestBSFormat, volatility);
        float bsValue;
        if(option.isCall()) {
            bsValue = (float) bsCalculator.callPrice(option.getBaseAssetMultiplier());
        }
        else{
            bsValue = (float) bsCalculator.putPrice(option.getBaseAssetMultiplier());
        }
        return bsValue;
    }

    @Override
    public double calcAdjustedFactor(float marketValue) {
        // Returns 0 when no adjusted-greeks calculator was loaded.
        return adjustedGreeksFactorCalculator == null ? 0 : adjustedGreeksFactorCalculator.calcAdjustedFactor(marketValue, this);
    }

    @Override
    public float calcBSValueByCalculatedMarket(float marketValue, String putCallString) {
        float bsValue = 0.0f;
        StrikeGroup sg = getStrikeGroup();

        BaseAsset baseAsset = sg.getBaseAsset();
        float strikeValueInIndexTerms = this.getStrikeValue();

        float daysToExpBSFormat = strikeGroup.getTimeToExpiration(getMonthSettings().getDaysToExpiration());

        float interestBSFormat = getMonthSettings().getInterest() / 100.0F;

        float volatility = getVolatility();

        OptionsPriceCalculator bsCalculator
                = createBSCalculator(marketValue, sg, strikeValueInIndexTerms, daysToExpBSFormat, interestBSFormat, volatility);
        if (putCallString.equals("C")) {
            Call call = getCall();
            if (call != null) {
                bsValue = (float) (isSTIR ? bsCalculator.putPrice(call.getBaseAssetMultiplier()) : bsCalculator.callPrice(call.getBaseAssetMultiplier()));
            }
        }
        else {
            Put put = getPut();
            if (put != null) {
                bsValue = (float) (isSTIR ? bsCalculator.callPrice(put.getBaseAssetMultiplier()) : bsCalculator.putPrice(put.getBaseAssetMultiplier()));
            }
        }
        return bsValue;
    }

    @Override
    public Call getCall() {
        return call;
    }

    @Override
    public void setCall(Call call) {
        this.call = call;
    }

    @Override
    public Put getPut() {
        return put;
    }

    @Override
    public void setPut(Put put) {
        this.put = put;
    }

    @Override
    public StrikeGroup getStrikeGroup() {
        return strikeGroup;
    }

    @Override
    public void setStrikeGroup(StrikeGroup strikeGroup) {
        // Caches the group's month settings and the STIR flag at this moment; every pricing method
        // reads these, so it must be called before any of them.
        this.strikeGroup = strikeGroup;
        this.monthSettings = strikeGroup.getMonthSettings();
        isSTIR = TABaseAsset.isSTIR(strikeGroup.getBaseAsset());
    }

    public OptionMonthSettings getMonthSettings() {
        return monthSettings;
    }

    @Override
    public Contract getContract() {
        return contract;
    }

    @Override
    public void setContract(Contract contract) {
        this.contract = contract;
    }

    @Override
    public boolean hasFullContract() {
        // True only when the linked contract has both legs, independent of this strike's own call
        // and put fields.
        return contract != null && contract.getCall() != null && contract.getPut() != null;
    }

    @Override
    public String toString() {
        // Prints the cached currentValue without refreshing it.
        return "StrikeImpl{" +
                "strikeValue=" + strikeValue +
                ", currentValue=" + currentValue +
                ", volitility=" + volatility +
                '}';
    }

    @Override
    public boolean isAroundMoney(int diffFromMoneyInStrikes) {
        // Example: with sorted strikes 90, 95, 100, 105, a money strike of 100 and this strike at
        // 90, the distance is 2, so a limit of 2 passes and a limit of 1 does not.
        return diffFromMoneyInStrikes < 0 || getStrikesFromMoney() <= diffFromMoneyInStrikes;
    }

    /**
     * Counts positions between this strike and the money strike in the group's sorted list, using
     * exact float equality. An unmatched value keeps index -1, and the loop stops as soon as both
     * are found.
     */
    public int getStrikesFromMoney() {
        float moneyStrikeValue = strikeGroup.getMoneyStrike();
        float thisStrikeValue = getStrikeValue();
        int index = 0;
        int moneyStrikeIndex = -1;
        int thisStrikeIndex = -1;
        for (Float strikeValue : strikeGroup.getSortedStrikeValuesList()) {
            // Unboxing makes this a numeric comparison, not a reference comparison.
            if (strikeValue == moneyStrikeValue) {
                moneyStrikeIndex = index;
                if (thisStrikeIndex != -1) {
                    break;
                }
            }
            if (strikeValue == thisStrikeValue) {
                thisStrikeIndex = index;
                if (moneyStrikeIndex != -1) {
                    break;
                }
            }
            ++index;
        }
        return Math.abs(moneyStrikeIndex - thisStrikeIndex);
    }

    @Override
    public Strike getLowerStrike() {
        return lowerStrike;
    }

    @Override
    public void setLowerStrike(Strike lowerStrike) {
        this.lowerStrike = lowerStrike;
    }

    @Override
    public Strike getHigherStrike() {
        return higherStrike;
    }

    @Override
    public void setHigherStrike(Strike higherStrike) {
        this.higherStrike = higherStrike;
    }

    @Override
    public double getAdjustedGamma() {
        return adjustedGamma;
    }

    public void setAdjustedGamma(double adjustedGamma) {
        this.adjustedGamma = adjustedGamma;
    }

    @Override
    public float getRvega() {
        return rvega;
    }

    @Override
    public void setRvega(float rvega) {
        this.rvega = rvega;
    }

    @Override
    public float getGrvega() {
        return grvega;
    }

    @Override
    public void setGrvega(float grvega) {
        this.grvega = grvega;
    }

    @Override
    public float getVanna() {
        return vanna;
    }

    @Override
    public void setVanna(float vanna) {
        this.vanna = vanna;
    }

    @Override
    public double getAdjustedVanna() {
        return adjustedVanna;
    }

    public void setAdjustedVanna(double adjustedVanna) {
        this.adjustedVanna = adjustedVanna;
    }

    @Override
    public float getVomma() {
        return vomma;
    }

    @Override
    public void setVomma(float vomma) {
        this.vomma = vomma;
    }

    @Override
    public float getZomma() {
        return zomma;
    }

    @Override
    public void setZomma(float zomma) {
        this.zomma = zomma;
    }

    @Override
    public float getUltima() {
        return ultima;
    }

    @Override
    public void setUltima(float ultima) {
        this.ultima = ultima;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public float getDvdt() {
        return dvdt;
    }

    @Override
    public void setDvdt(float dvdt) {
        this.dvdt = dvdt;
    }

    public StrikePositionRestriction getPositionRestriction() {
        return positionRestriction;
    }

    public void setPositionRestriction(StrikePositionRestriction positionRestriction) {
        this.positionRestriction = positionRestriction;
    }

    @Override
    public int getOptionsBalance() {
        return optionsBalance;
    }

    @Override
    public void setOptionsBalance(int optionsBalance) {
        this.optionsBalance = optionsBalance;
    }

    @Override
    public int getOptionsBalanceDoneToday() {
        return optionsBalanceDoneToday;
    }

    @Override
    public void setOptionsBalanceDoneToday(int optionsBalanceDoneToday) {
        this.optionsBalanceDoneToday = optionsBalanceDoneToday;
    }

    @Override
    public double getTrendPosAvgSkew() {
        return trendPosAvgSkew;
    }

    @Override
    public void setTrendPosAvgSkew(double trendPosAvgSkew) {
        this.trendPosAvgSkew = trendPosAvgSkew;
    }

    @Override
    public int getTrendPosOptions() {
        return trendPosOptions;
    }

    @Override
    public void setTrendPosOptions(int trendPosOptions) {
        this.trendPosOptions = trendPosOptions;
    }

    @Override
    public int getTrendPosOptionsBalance() {
        return trendPosOptionsBalance;
    }

    @Override
    public void setTrendPosOptionsBalance(int trendPosOptionsBalance) {
        this.trendPosOptionsBalance = trendPosOptionsBalance;
    }

    @Override
    public void updateBalances() {
        // Balances are the summed total and today's amounts of the legs that exist; a missing leg
        // counts as 0.
        setOptionsBalance((call != null ? call.getPosition().getTotalAmount() : 0)
                + (put != null ? put.getPosition().getTotalAmount() : 0));
        setOptionsBalanceDoneToday((call != null ? call.getPosition().getAmountDoneToday() : 0)
                + (put != null ? put.getPosition().getAmountDoneToday() : 0));
    }

    @Override
    public SpecificRunnerStrikeMD getSpecificRunnerMD() {
        return specificRunnerStrikeMD;
    }

    @Override
    public void setSpecificRunnerMD(SpecificRunnerStrikeMD metaData) {
        this.specificRunnerStrikeMD = metaData;
    }

    @Override
    public StockOption getOptionByMoney() {
        // Strikes below the money strike map to the put, and at or above it to the call.
        return getStrikeValue() < getStrikeGroup().getMoneyStrike() ? getPut() : getCall();
    }

    @Override
    public StockOption getOptionByType(OptionType optionType) {
        return optionType == OptionType.Call ? getCall() : getPut();
    }

    @Override
    public boolean isCoordinated() {
        // True when the strike's option multiplier differs from the base asset's multiplier for
        // this month's expiration date; at least one leg must be set.
        float strikeBaseAssetMultiplier = getCall() != null ? getCall().getBaseAssetMultiplier() : getPut().getBaseAssetMultiplier();
        int baseAssetMultiplier = getBaseAsset().getBaseAssetMultiplier(monthSettings.getExpirationDate());
        return Float.compare(strikeBaseAssetMultiplier, baseAssetMultiplier) != 0;
    }

    @Override
    public void setLastUsedMarketForBSCalc(float marketValue) {
        // Records the market on each existing leg so both share the same reference point.
        if (getCall() != null) {
            getCall().setLastUsedMarketForBSCalc(marketValue);
        }
        if (getPut() != null) {
            getPut().setLastUsedMarketForBSCalc(marketValue);
        }
    }

    @Override
    public double getTimeToExpiration() {
        return strikeGroup.getTimeToExpiration(getMonthSettings().getDaysToExpiration());
    }

    @Override
    public double getAdjustedFactor() {
        return adjustedFactor;
    }

    private BaseAsset getBaseAsset() {
        return getStrikeGroup().getBaseAsset();
    }

    /**
     * Example: vanna 0.001, vomma 0.2 and factor 0.5 give 0.001 + 0.1 = 0.101.
     */
    public static double calcAdjustedVanna(double vanna, double vomma, double adjustedFactor) {
        return vanna + vomma * adjustedFactor;
    }

    @Deprecated
    public static double calcAdjustedDelta(double delta, double vega, double adjustedFactor) {
        // Example: delta 0.5, vega 0.02 and factor 0.1 give 0.5 + 0.02·100·0.1 = 0.7.
        return delta + vega * 100.0d * adjustedFactor;
    }

    public static double calcAdjustedDelta(float marketValue, StockOption option) {
        // Both static helpers below delegate to the reflected calculator and return 0 when it is
        // absent.
        return adjustedGreeksFactorCalculator == null ? 0 : adjustedGreeksFactorCalculator.calcAdjustedDelta(marketValue, option);
    }

    public static double calcAdjustedGamma(float marketValue, StockOption option) {
        return adjustedGreeksFactorCalculator == null ? 0 : adjustedGreeksFactorCalculator.calcAdjustedGamma(marketValue, option);
    }

}
