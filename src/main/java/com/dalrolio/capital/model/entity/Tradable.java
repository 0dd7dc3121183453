/*
 * Holds a tradable instrument's market state: regular and implied order books (each with a bid and
 * an ask side), last deal and daily figures, trading phase and status, and tick-size rules.
 * Subclasses supply the step size, the step strategy, the position and a fresh instance for
 * copying. The rounding and stepping helpers here work through those hooks. Reads and writes of
 * book levels go to Quotes. The combined best bid or ask merges the regular and implied books
 * unless isImpliedPartOfBook is true. getNewCopy and set move market data between instances by
 * copying each NativeQuote of the regular books.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.entity.tradabledescription.TradableDescription;
import com.dalrolio.capital.model.enums.BidAsk;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.valuetypes.PriceAndAmount;
import com.dalrolio.capital.ui.IDisplayable;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.tc.TCBidAskAndTime;

import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;

/**
 * JPA entity identified by the discriminator value Tradable; concrete subclasses must implement
 * getStep, getStepStrategy, getPosition and getNewCopyImpl.
 */
@Entity
@DiscriminatorValue("Tradable")
@Display("\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd\u05df\u00bf\u00bd")
public abstract class Tradable extends Instrument implements IDisplayable {
    protected static final Logger log = Logger.getLogger(Tradable.class);
    /**
     * Read once when the class loads and true when either of the two united-book properties is
     * set; being public and non-final, a write to it changes how isBidAskCrossing treats every
     * tradable.
     */
    public static boolean unitedBookActive = GlobalProperties.getInstance().batsChiXUnitedBook() || GlobalProperties.getInstance().interactiveDataUnitedBook();
    /**
     * Number of steps by which a united book with external quote data at its best level may be
     * crossed before isBidAskCrossing reports a crossing; read once at class load.
     */
    private static final int crossingAllowedStepsForUnitedBook = GlobalProperties.getInstance().getCrossingAllowedStepsForUnitedBook();

    /**
     * Starts before pre-trade; isValidForTrading becomes true only once this is set to Normal.
     */
    private TradingPhase tradingPhase = TradingPhase.BeforePreTrade;
    private TradingStatus tradingStatus = TradingStatus.Traded;

    /**
     * Null until setOmsAccount is called; getNewCopy and set do not carry it over.
     */
    private OMSAccount omsAccount = null;

    @Deprecated
    public static final int MARKET_DEPTH = 3;
    /**
     * All four books are created once in the constructor and never replaced; getNewCopy and set
     * swap the NativeQuote entries inside the regular books instead.
     */
    private final Quotes bids;
    private final Quotes impliedBids;
    private final Quotes asks;
    private final Quotes impliedAsks;

    /**
     * Depths reported by the feed, null until set, and kept apart from the depths the books were
     * built with.
     */
    private Integer feedDepth = null;
    private Integer feedImpliedDepth = null;


    private float lastDealPrice;
    private int lastDealVolume;
    private Ticker lastTicker;
    private long volume;
    private long changedTimeStamp;
    private float basePrice;
    private int minimumAmount;
    /**
     * Last deal price seen while the phase was normal; only the two-argument setLastDealPrice and
     * the explicit setter write it.
     */
    private float lastDealPriceBeforeClosing;
    private String multiplier;
    private String localSymbol;
    private String primaryExch;
    private double minTick;
    /**
     * getBaseAssetByTradable reads this only when it is an IDStockExt on a stock.
     */
    public TradableExt ext = null;

    // Transient objects
    public transient TradableSimExt simExt = null;

    public transient TradableETSExt etsExt = null;
    private String bloombergSymbol;

    public TradableQuoteExt quoteExt = null;

    private float moneyMultiplier = 1;

    /**
     * One TCBidAskAndTime per module id, created on demand by getTCBidAskAndTime.
     */
    private Map<Integer, TCBidAskAndTime> tcMapPerModule = new HashMap<Integer, TCBidAskAndTime>();

    /**
     * Daily high, low and last settlement start at 0 and are carried over by getNewCopy and set.
     */
    private float highDailyPrice = 0;
    private float lowDailyPrice = 0;
    private float lastSettlement = 0;
    /**
     * Taken from the market time when the object is built, truncated to midnight by DateMidnight.
     */
    private DateMidnight lastSettlementDate = new DateMidnight(MarketTimeManager.instance.getMarketTime());

    /**
     * Null when no manual base price is set; getLastPrice does not look at it.
     */
    private Float manualBasePrice;

    protected Tradable() {
        // Builds the books with no identifier, so getExchange is null and the implied books get
        // depth 0.
        this(null);
    }


    protected Tradable(InstrumentIdentifier tradableIdentifier) {
        super();
        // The identifier must be set before the depths are read, because getImpliedMarketDepth
        // takes the implied layer count from the identifier's exchange.
        setInstrumentIdentifier(tradableIdentifier);
        // Both depth getters can be overridden and run during construction, before a subclass's
        // own fields are initialised, so overrides must not depend on those fields.
        int marketDepth = getMarketDepth();
        int impliedMarketDepth = getImpliedMarketDepth();
        bids = new Quotes(marketDepth, BuySell.buy, false, this);
        asks = new Quotes(marketDepth, BuySell.sell, false, this);
        impliedBids = new Quotes(impliedMarketDepth,BuySell.buy,true,this);
        impliedAsks = new Quotes(impliedMarketDepth,BuySell.sell,true,this);
    }


    /**
     * Fixed depth for both regular books; a subclass can override it to size them differently.
     */
    public int getMarketDepth() {
        return MARKET_DEPTH;
    }

    public int getImpliedMarketDepth(){
        // Takes the exchange's impliedLayers, or 0 when there is no identifier or its exchange is
        // null.
        return  getExchange() == null  ? 0 : getExchange().impliedLayers;
    }

    public void setFeedDepth(Integer feedDepth) {
        this.feedDepth = feedDepth;
        // The log line dereferences getExchange(), so this needs an identifier that has an
        // exchange.
        log.info("Feed Depth for " + getExchange().getDisplayName() + " " + getNameForDisplay() + " set to " + feedDepth);
    }

    public void setFeedImpliedDepth(Integer feedImpliedDepth){
        this.feedImpliedDepth = feedImpliedDepth;
    }

    public Integer getFeedDepth() {
        return feedDepth;
    }

    public Integer getFeedImpliedDepth(){
        return feedImpliedDepth;
    }

    @Transient
    public abstract com.dalrolio.capital.model.entity.refactor.TradablePosition getPosition();

    @Transient
    public TradableIdentifier getTradableIdentifier() {
        return getInstrumentIdentifier();
    }

    public void setTradableIdentifier(InstrumentIdentifier tradableIdentifier) {
        setInstrumentIdentifier(tradableIdentifier);
    }

    @Override
    @Transient
    public TradableIdentifier getInstrumentIdentifier() {
        // Casts the stored identifier; reading it after an identifier that is not a
        // TradableIdentifier was set throws ClassCastException.
        return (TradableIdentifier) super.getInstrumentIdentifier();
    }

    /**
     * Resets the bid and ask books, including the implied ones
     */
    @Transient
    public void initBidAsk() {
        getBids().reset();
        getAsks().reset();
        getImpliedBids().reset();
        getImpliedAsks().reset();
    }

    /**
     * Applies setDummies to all four books, regular and implied alike.
     */
    public void setDummies(){
        getBids().setDummies();
        getAsks().setDummies();
        getImpliedAsks().setDummies();
        getImpliedBids().setDummies();
    }

    @Transient
    public Quotes getBids() {
        return bids;
    }

    @Transient
    public Quotes getAsks() {
        return asks;
    }

    @Transient
    public Quotes getImpliedBids() {
        return impliedBids;
    }

    @Transient
    public Quotes getImpliedAsks() {
        return impliedAsks;
    }

    /**
     * Primitive getters read level 0 directly; the Nullable variants return a Float that callers
     * can test for null, which the mid and implied-merge helpers rely on.
     */
    public float getAsk() {
        return asks.getPrice();
    }

    public Float getNullableAsk() {
        return asks.getNullablePrice();
    }

    public float getBid() {
        return bids.getPrice();
    }

    public Float getNullableBid() {
        return bids.getNullablePrice();
    }

    public int getAskAmount() {
        return asks.getAmount();
    }

    public int getBidAmount() {
        return bids.getAmount();
    }

    /**
     * Best price for the side over the regular and implied books, which can be null when neither
     * book has one.
     */
    public Float getBestPrice(BidAsk action) {
        return action.isBid() ? getBidWithImplied() : getAskWithImplied();
    }

    @Transient
    public float getPriceByAction(BuySell action) {
        // The side is chosen by action.tw through getOppositeQuotes, not by getQuotes(action),
        // which getAmountUntilPrice uses.
        return getOppositeQuotes(action).getPrice();
    }

    @Transient
    public int getAmountByAction(BuySell action) {
        return getOppositeQuotes(action).getAmount();
    }

    @Transient
    public int getAmountUntilPrice(BuySell action, float limit) {
        // Uses the action's own side (buy reads bids) and leaves the limit calculation to Quotes.
        return getQuotes(action).getAmountUntilPrice(limit);
    }

    @Transient
    public int getImpliedAmountUntilPrice(BuySell action, float limit) {
        // The implied book is asked through getQuotesAmountUntilPrice, a different Quotes method
        // from the one the regular book uses.
        return getImpliedQuotes(action).getQuotesAmountUntilPrice(limit);
    }

    /**
     * A null limit, as when no combined best price exists, yields 0 rather than failing on
     * unboxing.
     */
    public int getAmountWithImpliedUntilPrice(BuySell action, Float limit) {
        if (limit == null) {
            return 0;
        }

        int amountUntilPrice = getAmountUntilPrice(action, limit);
        // When isImpliedPartOfBook is true only the regular book counts; otherwise the implied
        // amount up to the same limit is added, so 300 regular and 100 implied give 400.
        if (isImpliedPartOfBook()) {
            return amountUntilPrice;
        }

        return amountUntilPrice + getImpliedAmountUntilPrice(action, limit);
    }

    public int getAmountWithImpliedUntilPrice(BidAsk bidAsk, Float limit) {
        return getAmountWithImpliedUntilPrice(bidAsk.getAction(), limit);
    }

    /**
     * The short setters address level 0 and return whatever Quotes.setPrice or setAmount reports.
     */
    public boolean setAsk(float newValue) {
        return setPrice(asks, 0, newValue);
    }

    public boolean setBid(float newValue) {
        return setPrice(bids, 0, newValue);
    }

    public boolean setAskAmount(int value) {
        return setAmount(asks, 0, value);
    }

    public boolean setBidAmount(int value) {
        return setAmount(bids, 0, value);
    }

    @Override
    @Transient
    public String getStringID() {
        // Requires a non-null identifier.
        return getInstrumentIdentifier().getStringId();
    }

    @Transient
    public Exchange getExchange() {
        // With no identifier this yields null rather than throwing.
        return getInstrumentIdentifier() != null ? getInstrumentIdentifier().getExchange() : null;
    }

    @Override
    public Currency getCurrencyEnum() {
        // Requires an exchange; there is no fallback currency.
        return getExchange().mainCurrency;
    }

    /**
     * Indexed accessors address one book level, where 0 is the level the unindexed versions read.
     */
    public float getBid(int i) {
        return bids.getPrice(i);
    }

    public Float getNullableBid(int i) {
        return bids.getNullablePrice(i);
    }

    public float getAsk(int i) {
        return asks.getPrice(i);
    }

    public Float getNullableAsk(int i) {
        return asks.getNullablePrice(i);
    }

    public boolean setBid(int i, float newValue) {
        return setPrice(bids, i, newValue);
    }

    public boolean setAsk(int i, float newValue) {
        return setPrice(asks, i, newValue);
    }

    private boolean setPrice(Quotes quotes, int i, float newValue) {
        return quotes.setPrice(i, newValue);
    }

    public boolean setBidAmount(int index, int value) {
        return setAmount(bids, index, value);
    }

    public boolean setAskAmount(int index, int value) {
        return setAmount(asks, index, value);
    }

    private boolean setAmount(Quotes quotes, int index, int value) {
        return quotes.setAmount(index, value);
    }

    public int getBidAmount(int index) {
        return bids.getAmount(index);
    }

    public int getAskAmount(int index) {
        return asks.getAmount(index);
    }

    public int getBidOrderNum(int index) {
        return bids.getOrdersNum(index);
    }

    public int getAskOrdersNum(int index) {
        return asks.getOrdersNum(index);
    }

    @Transient
    public float getClosestPrice(float price) {
        // When a step strategy exists it does all the rounding; otherwise the price goes to
        // Stuff.round with the step at that price.
        if (getStepStrategy() != null) {
            return getStepStrategy().getClosestPrice(price, this);

        }
        double step = getStep(price);
        return Stuff.round(price, step);
    }

    public float getClosestPrice(float price, BuySell action) {
        // The action supplies the rounding direction; the mode-based overload throws for any mode
        // other than UP or DOWN once the price is outside its snap range.
        return getClosestPrice(price, action.getRoundingMode());
    }

    public float getClosestPriceNew(float price, BuySell action) {
        return getClosestPriceNew(price, action.getRoundingMode());
    }

    /**
     * Rounds to a step multiple in the requested direction; a price already within one percent of
     * a step from a multiple snaps to it under any mode, which absorbs float error.
     */
    public float getClosestPrice(float price, RoundingMode mode) {
        if (getStepStrategy() != null) {
            return getStepStrategy().getClosestPrice(price, mode, this);
        }

        double step = getStep(price);
        long roundedPriceInSteps = Math.round(price / step);

        float fPrice;
        // With step 0.05, a price of 10.03 is 200.6 steps, 0.4 away from a multiple, so DOWN gives
        // 10.00 and UP gives 10.05. A price of 10.0501 is 201.002 steps, within 0.01, so both
        // modes give 10.05.
        if (Math.abs(roundedPriceInSteps - price / step) < 0.01) {
            fPrice = (float) (roundedPriceInSteps * step);
        } else if (mode == RoundingMode.DOWN) {
            fPrice = (float) (Math.floor(price / step) * step);
        } else if (mode == RoundingMode.UP) {
            fPrice = (float) (Math.ceil(price / step) * step);
        } else {
            // Any other mode throws here, including the half modes that getClosestPriceNew
            // accepts.
            throw new UnsupportedOperationException("Rounding mode : " + mode + " is not supported");
        }

        return fPrice;
    }

    /**
     * Works with a float step, snaps within half a percent of a step, accepts HALF_UP and
     * HALF_DOWN as well, and cleans the float result before returning it.
     */
    public float getClosestPriceNew(float price, RoundingMode mode) {
        if (getStepStrategy() != null) {
            return getStepStrategy().getClosestPriceNew(price, mode, this);
        }

        float step = (float) getStep(price);
        long roundedPriceInSteps = Math.round(price / step);
        float fPrice;
        if (Math.abs(roundedPriceInSteps - price / step) < 0.005) {
            fPrice = roundedPriceInSteps * step;
        } else if (mode == RoundingMode.DOWN) {
            fPrice = (float) (Math.floor(price / step) * step);
        } else if (mode == RoundingMode.UP) {
            fPrice = (float) (Math.ceil(price / step) * step);
        } else if (mode == RoundingMode.HALF_DOWN || mode == RoundingMode.HALF_UP) {
            // Both half modes reuse the nearest step count Math.round already produced.
            fPrice = roundedPriceInSteps * step;
        } else {
            throw new UnsupportedOperationException("Rounding mode : " + mode + " is not supported");
        }

        // Ukraine prices are rounded to four decimals; every other exchange goes through
        // Stuff.removeFloatBullshit with the step.
        if (getExchange() == Exchange.Ukraine) {
            fPrice = removeUkraineFloatBullshit(fPrice);
        } else {
            fPrice = Stuff.removeFloatBullshit(fPrice, step);
        }

        return fPrice;
    }

    public static float removeUkraineFloatBullshit(float value) {
        // Rounds to four decimal places: 12.34567 becomes 123456.7, rounds to 123457 and returns
        // 12.3457.
        return Math.round(value * 10000) / 10000f;
    }


    /**
     * Step at the last price, which falls back to the base price when no valid deal price exists.
     */
    public float getStep() {
        return (float) getStep(getLastPrice());
    }

    public double getStepDouble() {
        return getStep(getLastPrice());
    }

    public abstract double getStep(float price);

    public abstract StepStrategy getStepStrategy();

    /**
     * A strategy may give a different step above a price than below it; without one, both
     * directions use getStep.
     */
    public double getStepUp(float price) {
        StepStrategy stepStrategy = getStepStrategy();
        if (stepStrategy != null) {
            return stepStrategy.getStepUp(price, this);
        }
        return getStep(price);
    }

    public double getStepDown(float price) {
        StepStrategy stepStrategy = getStepStrategy();
        if (stepStrategy != null) {
            return stepStrategy.getStepDown(price, this);
        }
        return getStep(price);
    }

    /**
     * Only a non-null phase whose isNormal is true also records the price as the last
     * normal-session deal; the one-argument setter leaves that field alone.
     */
    public void setLastDealPrice(TradingPhase realTradingPhase, float lastDealPrice) {
        this.lastDealPrice = lastDealPrice;
        if (realTradingPhase != null && realTradingPhase.isNormal()) {
            lastDealPriceBeforeClosing = lastDealPrice;
        }
    }

    public void setLastTicker(Ticker ticker) {
        this.lastTicker = ticker;
    }

    public Ticker getLastTicker() {
        return lastTicker;
    }

    public void setLastDealVolume(int lastDealVolume) {
        this.lastDealVolume = lastDealVolume;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public void setBasePrice(float basePrice) {
        this.basePrice = basePrice;
    }

    public float getLastDealPrice() {
        return lastDealPrice;
    }

    public float getLastPrice() {
        // A deal price of 0 or less counts as missing, so last deal 0 with base 25.4 returns 25.4.
        return isPriceValid(getLastDealPrice()) ? getLastDealPrice() : getBasePrice();
    }

    public float getLastPriceByPhase() {
        return getLastPrice();
    }

    public float getLastDealPriceBeforeClosing() {
        return lastDealPriceBeforeClosing;
    }

    public int getLastDealVolume() {
        return lastDealVolume;
    }

    public PriceAndAmount getAveragePrice(int amount, BuySell action) {
        return getOppositeQuotes(action).getAveragePrice(amount);
    }

    private Quotes getOppositeQuotes(BuySell action) {
        return action.tw.getOppositeActionQuotes(this);
    }

    @Transient
    public int getNumberOfLayers() {
        // Reports the bid book's count only.
        return bids.getCount();
    }

    public void setChangedTimeStamp(long changedTimeStamp) {
        this.changedTimeStamp = changedTimeStamp;
    }

    public long getChangedTimeStamp() {
        return changedTimeStamp;
    }

    public TradingPhase getTradingPhase() {
        return tradingPhase;
    }

    public void setTradingPhase(TradingPhase tradingPhase) {
        this.tradingPhase = tradingPhase;
    }

    public TradingStatus getTradingStatus() {
        return tradingStatus;
    }

    public void setTradingStatus(TradingStatus tradingStatus) {
        this.tradingStatus = tradingStatus;
    }

    public float getBasePrice() {
        return basePrice;
    }

    public void setMinimumAmount(int minAmount) {
        this.minimumAmount = minAmount;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    /**
     * Tradables of any subclass are equal when their identifiers are equal; one without an
     * identifier equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Tradable)) {
            return false;
        }

        Tradable tradable = (Tradable) o;

        return getInstrumentIdentifier() != null && getInstrumentIdentifier().equals(tradable.getInstrumentIdentifier());

    }

    @Override
    public int hashCode() {
        // Unlike equals, this needs a non-null identifier.
        return getInstrumentIdentifier().hashCode();
    }

    @Transient
    public float getMid() {
        // Averages the level-0 prices without checking that either side exists; getNullableMid
        // returns null instead when a side is missing.
        return (getBid() + getAsk()) / 2;
    }

    public Float getNullableMid() {
        Float bid = getNullableBid();
        Float ask = getNullableAsk();

        return bid != null && ask != null ? (bid + ask) / 2 : null;
    }

    public void setLastDealPrice(float lastDealPrice) {
        this.lastDealPrice = lastDealPrice;
    }

    public void setLastDealPriceBeforeClosing(float lastDealPriceBeforeClosing) {
        this.lastDealPriceBeforeClosing = lastDealPriceBeforeClosing;
    }

    public String shortToString() {
        return "ask0=" + asks.getPrice() + ", bid0=" + bids.getPrice() + ", askA0=" + asks.getAmount() + ", bidA0=" + bids.getAmount() +
                ", Id=" + getInstrumentIdentifier().getId();
    }

    @Override
    public String toString() {
        return "Tradable{" +
                "name=" + getInstrumentIdentifier().getName() +
                ", TPhase=" + tradingPhase +
                ", TStatus=" + tradingStatus +
                ", ask0=" + asks.getPrice() +
                ", bid0=" + bids.getPrice() +
                ", askA0=" + asks.getAmount() +
                ", bidA0=" + bids.getAmount() +
                ", lastDealP=" + lastDealPrice +
                ", lastDealV=" + lastDealVolume +
                ", changedTimeStamp=" + changedTimeStamp +
                ", basePrice=" + basePrice +
                ", minA=" + minimumAmount +
                ", lastDealPriceBeforeClosing=" + lastDealPriceBeforeClosing +
                ", multiplier='" + multiplier + '\'' +
                ", localSymbol='" + localSymbol + '\'' +
                ", primaryExch='" + primaryExch + '\'' +
                '}';
    }

    public String getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(String multiplier) {
        this.multiplier = multiplier;
    }

    public String getLocalSymbol() {
        return localSymbol;
    }

    public void setLocalSymbol(String localSymbol) {
        this.localSymbol = localSymbol;
    }

    public String getPrimaryExch() {
        return primaryExch;
    }

    public void setPrimaryExch(String primaryExch) {
        this.primaryExch = primaryExch;
    }

    public double getMinTick() {
        return minTick;
    }

    public void setMinTick(double minTick) {
        this.minTick = minTick;
    }

    /**
     * True only when both sides have a positive price and a positive amount at level 0.
     */
    public boolean isSpreadValid() {
        return hasAsk() && hasBid();
    }

    @Transient
    public float getSpread() {
        // Does no check of its own; test isSpreadValid first.
        return getAsk() - getBid();
    }

    @Transient
    public int getSpreadInSteps() {
        // Spread divided by the step at the bid, then rounded: ask 10.10, bid 10.00 and step 0.05
        // give 2, and a crossed book gives a negative count.
        return (int) Math.round(getSpread() / getStep(getBid()));
    }

    @Transient
    public String getIdKeyByAction(BuySell action) {
        if (action.isBuy()) {
            return getInstrumentIdentifier().getIdAndBuyKey();
        } else {
            return getInstrumentIdentifier().getIdAndSellKey();
        }
    }


    @Transient
    @Deprecated
    public boolean isSafeToHunt(BuySell action) {
        // The deprecated hunting, quoting and reservation helpers all work on the QuotesExt of the
        // books picked by action.tw.
        return action.tw.getOppositeActionQuotes(this).getQuotesExt().isSafeToHunt();
    }

    @Transient
    @Deprecated
    public boolean isSafeToQuote(BuySell action, int amount, float price) {
        Quotes oppositeActionQuotes = action.tw.getOppositeActionQuotes(this);
        QuotesExt quotesExt = oppositeActionQuotes.getQuotesExt();

        // Needs the extension's price check and then either a price short of the opposite best
        // (buy below it, sell above it) or an amount within the opposite net amount; a buy at
        // 10.05 against an ask of 10.05 passes only if amount is at most the net amount.
        return quotesExt.isSafeToQuote(price) &&
                ((action.isBuy() ? price < oppositeActionQuotes.getPrice() : price > oppositeActionQuotes.getPrice()) ||
                        amount <= quotesExt.getNetAmount());
    }

    @Transient
    @Deprecated
    public void reserveQuote(BuySell action, int amount, float price) {
        Quotes sameActionQuotes = action.tw.getSameActionQuotes(this);
        final Quotes oppositeActionQuotes = action.tw.getOppositeActionQuotes(this);

        // The own-side best self quote is updated first, whether or not the order crosses.
        sameActionQuotes.getQuotesExt().updateBestSelfQuote(price);

        // Only an order that reaches the opposite best price (a buy at or above it, a sell at or
        // below it) uses up opposite-side amount.
        if (action.isBuy() ? price >= oppositeActionQuotes.getPrice() : price <= oppositeActionQuotes.getPrice()) {
            oppositeActionQuotes.getQuotesExt().addUsedAmount(amount);
        }
    }

    @Deprecated
    public void reserveQuoteExclusively(BuySell action, int amount, float price) {
        // After the normal reservation, the opposite side's best self quote is set to this side's
        // current best price.
        reserveQuote(action, amount, price);
        Quotes sameActionQuotes = action.tw.getSameActionQuotes(this);
        Quotes oppositeActionQuotes = action.tw.getOppositeActionQuotes(this);
        oppositeActionQuotes.getQuotesExt().updateBestSelfQuote(sameActionQuotes.getPrice());
    }

    @Transient
    @Deprecated
    public int getNetAmountByAction(BuySell action) {
        return getOppositeQuotes(action).getQuotesExt().getNetAmount();
    }

    @Transient
    public boolean hasBid() {
        // A side counts only when it has both a positive price and a positive amount at that
        // level.
        return isPriceValid(getBid()) && getBidAmount() > 0;
    }

    public boolean hasBid(int layer) {
        return isPriceValid(getBid(layer)) && getBidAmount(layer) > 0;
    }

    @Transient
    public boolean hasAsk() {
        return isPriceValid(getAsk()) && getAskAmount() > 0;
    }

    public boolean hasAsk(int layer) {
        return isPriceValid(getAsk(layer)) && getAskAmount(layer) > 0;
    }

    public String getBloombergSymbol() {
        return bloombergSymbol;
    }

    public void setBloombergSymbol(String bloombergSymbol) {
        this.bloombergSymbol = bloombergSymbol;
    }

    public float getMoneyMultiplier() {
        return moneyMultiplier;
    }

    public void setMoneyMultiplier(float moneyMultiplier) {
        this.moneyMultiplier = moneyMultiplier;
    }

    /**
     * Base value is always 0, and the matching setter discards its argument.
     */
    @Transient
    public float getTheoreticalValue() {
        return 0;
    }

    @Transient
    public void setTheoreticalValue(float fv) {
    }

    @Override
    @Transient
    public String getDisplayString() {
        // Trims the name, so getName must not be null.
        return getName().trim();
    }


    /**
     * Creates the entry on first use, so later calls with the same module id return the same
     * instance.
     */
    public TCBidAskAndTime getTCBidAskAndTime(int moduleId) {
        if (!tcMapPerModule.containsKey(moduleId)) {
            tcMapPerModule.put(moduleId, new TCBidAskAndTime());
        }
        return tcMapPerModule.get(moduleId);
    }

    @Transient
    public boolean isValidForTrading() {
        // Only the Normal phase counts; trading status is not consulted.
        return getTradingPhase() == TradingPhase.Normal;
    }

    public float getHighDailyPrice() {
        return highDailyPrice;
    }

    public void setHighDailyPrice(float highDailyPrice) {
        this.highDailyPrice = highDailyPrice;
    }

    public float getLowDailyPrice() {
        return lowDailyPrice;
    }

    public void setLowDailyPrice(float lowDailyPrice) {
        this.lowDailyPrice = lowDailyPrice;
    }

    public float getLastSettlement() {
        return lastSettlement;
    }

    public void setLastSettlement(float lastSettlement) {
        this.lastSettlement = lastSettlement;
    }

    public DateMidnight getLastSettlementDate() {
        return lastSettlementDate;
    }

    public void setLastSettlementDate(DateMidnight lastSettlementDate) {
        this.lastSettlementDate = lastSettlementDate;
    }

    /**
     * Zero and negative prices mean no price throughout this class.
     */
    public boolean isPriceValid(float price) {
        return price > 0;
    }

    public Quotes getQuotes(BuySell action) {
        // Buy and bid map to the bid book, and sell and ask map to the ask book; the implied
        // getters below follow the same mapping.
        return action.isBuy() ? bids : asks;
    }

    public Quotes getQuotes(BidAsk side) {
        return side.isBid() ? bids : asks;
    }

    public Quotes getImpliedQuotes(BuySell action){
        return action.isBuy() ? impliedBids : impliedAsks;
    }

    public Quotes getImpliedQuotes(BidAsk side) {
        return side.isBid() ? impliedBids : impliedAsks;
    }

    public String getNameForDisplay() {
        return getName();
    }

    protected abstract Tradable getNewCopyImpl();

    /**
     * The subclass builds a fresh instance, and each regular-book NativeQuote is then copied
     * through its copy constructor, so the two books share no quote objects. The copy's book
     * arrays must be at least as long as this one's.
     */
    public Tradable getNewCopy() {
        Tradable newCopyImpl = getNewCopyImpl();
        for (int i = 0; i < bids.nQuotes.length; i++) {
            NativeQuote newQuote = new NativeQuote(bids.nQuotes[i]);
            newCopyImpl.getBids().nQuotes[i] = newQuote;
        }

        for (int i = 0; i < asks.nQuotes.length; i++) {
            NativeQuote newQuote = new NativeQuote(asks.nQuotes[i]);
            newCopyImpl.getAsks().nQuotes[i] = newQuote;
        }

        // Scalar market fields, phase, status, daily range and settlement follow; implied books,
        // ext objects, the manual base price, the OMS account and feed depths are not copied.
        newCopyImpl.setLastDealPrice(lastDealPrice);
        newCopyImpl.setLastDealVolume(lastDealVolume);
        newCopyImpl.setVolume(volume);
        newCopyImpl.setChangedTimeStamp(changedTimeStamp);
        newCopyImpl.setBasePrice(basePrice);
        newCopyImpl.setMinimumAmount(minimumAmount);
        newCopyImpl.setLastDealPriceBeforeClosing(lastDealPriceBeforeClosing);
        newCopyImpl.setMultiplier(multiplier);
        newCopyImpl.setLocalSymbol(localSymbol);
        newCopyImpl.setPrimaryExch(primaryExch);
        newCopyImpl.setMinTick(minTick);
        newCopyImpl.setTradingPhase(tradingPhase);
        newCopyImpl.setTradingStatus(tradingStatus);
        newCopyImpl.setHighDailyPrice(getHighDailyPrice());
        newCopyImpl.setLowDailyPrice(getLowDailyPrice());
        newCopyImpl.setLastSettlement(getLastSettlement());
        // The DateMidnight reference is shared; Joda's DateMidnight is immutable.
        newCopyImpl.setLastSettlementDate(getLastSettlementDate());

        return newCopyImpl;
    }

    /**
     * Reverse of getNewCopy, filling this instance from the other one; this book's arrays must be
     * at least as long as the other's.
     */
    public void set(Tradable otherTradable) {
        for (int i = 0; i < otherTradable.getBids().nQuotes.length; i++) {
            NativeQuote newQuote = new NativeQuote(otherTradable.getBids().nQuotes[i]);
            bids.nQuotes[i] = newQuote;
        }

        for (int i = 0; i < otherTradable.getAsks().nQuotes.length; i++) {
            NativeQuote newQuote = new NativeQuote(otherTradable.getAsks().nQuotes[i]);
            asks.nQuotes[i] = newQuote;
        }

        setLastDealPrice(otherTradable.lastDealPrice);
        setLastDealVolume(otherTradable.lastDealVolume);
        setVolume(otherTradable.volume);
        setChangedTimeStamp(otherTradable.changedTimeStamp);
        setBasePrice(otherTradable.basePrice);
        setMinimumAmount(otherTradable.minimumAmount);
        setLastDealPriceBeforeClosing(otherTradable.lastDealPriceBeforeClosing);
        setMultiplier(otherTradable.multiplier);
        setLocalSymbol(otherTradable.localSymbol);
        setPrimaryExch(otherTradable.primaryExch);
        setMinTick(otherTradable.minTick);
        setTradingPhase(otherTradable.tradingPhase);
        setTradingStatus(otherTradable.tradingStatus);
        setHighDailyPrice(otherTradable.getHighDailyPrice());
        setLowDailyPrice(otherTradable.getLowDailyPrice());
        setLastSettlement(otherTradable.getLastSettlement());
        setLastSettlementDate(otherTradable.getLastSettlementDate());
    }


    /**
     * Counts steps between two prices by walking down from the larger one until within 0.0001, so
     * a gap that is not a whole number of steps rounds up: with step 0.05, 10.12 and 10.00 pass
     * 10.07, 10.02 and 9.97 and return 3.
     */
    public int getAbsSpreadInSteps(float price1, float price2) {
        int steps = 0;
        float bigPrice = Math.max(price1, price2);
        float smallPrice = Math.min(price1, price2);
        while (bigPrice - smallPrice > 0.0001) {
            // Taking the step just below bigPrice means that a price sitting exactly on a band
            // boundary uses the lower band's step.
            double s = getStep(bigPrice - 0.0001f);
            bigPrice -= s;
            ++steps;
        }

        return steps;
    }


    /**
     * Base returns null; subclasses that have a description override it.
     */
    public TradableDescription createDescription() {
        return null;
    }


    public Float getManualBasePrice() {
        return manualBasePrice;
    }

    public void setManualBasePrice(Float manualBasePrice) {
        this.manualBasePrice = manualBasePrice;
    }


    /**
     * An ask below the bid is a crossing. With the united book active and external data on either
     * best quote, a cross of up to the configured steps is tolerated: allowed 2, bid 10.10, ask
     * 10.00 and step 0.05 give -2 steps, which is not reported.
     */
    public boolean isBidAskCrossing() {
        if (hasAsk() && getAsk() < getBid()) {
            if (unitedBookActive) {
                NativeQuote.ExternalQuotesData askExt = getAsks().nQuotes[0].externalQuotesData;
                NativeQuote.ExternalQuotesData bidExt = getBids().nQuotes[0].externalQuotesData;
                if (askExt != null || bidExt != null) {
                    // a united book with external quotes may cross by a configured number of steps
                    int spreadInSteps = getSpreadInSteps();
                    if (spreadInSteps >= -crossingAllowedStepsForUnitedBook) {
                        return false;
                    }
                }


            }

            return true;
        }

        return false;
    }


    /**
     * Checks future, option, multi-leg, then stock with an IDStockExt, in that order; anything
     * else, including a stock with another ext, gives null.
     */
    public static BaseAsset getBaseAssetByTradable(Tradable tradable) {
        if (tradable.isFuture()) {
            return ((Future) tradable).getBaseAsset();
        } else if (tradable.isOption()) {
            return ((StockOption) tradable).getBaseAsset();
        } else if(tradable.isMultiLeg()) {
            return ((MultiLeg) tradable).getBaseAsset();
        } else if (tradable.isStock() && tradable.ext instanceof IDStockExt) {
            return ((IDStockExt) tradable.ext).baseAsset;
        } else {
            return null;
        }
    }


    /**
     * The base class never treats another tradable as parallel.
     */
    public boolean isParallel(Tradable other) {
        // super impl
        return false;
    }

    public boolean isBase32() {
        // False when there is no step strategy.
        return getStepStrategy() != null && getStepStrategy().isBase32();
    }

    public float decreasePriceByStep(float price) {
        return decreasePrice(price, 1);
    }

    /**
     * Steps one at a time so that each step is taken at the current price, then snaps DOWN; with
     * step 0.05, 10.00 and 2 steps give 9.95 and then 9.90. Zero steps only snaps the input.
     */
    public float decreasePrice(float price, int steps) {
        for (int i = 0; i < steps; i++) {
            price -= getStepDown(price);
        }

        return getClosestPriceNew(price, RoundingMode.DOWN);
    }

    public float increasePriceByStep(float price) {
        return increasePrice(price, 1);
    }

    /**
     * Mirror of decreasePrice, using getStepUp and a final UP snap.
     */
    public float increasePrice(float price, int steps) {
        for (int i = 0; i < steps; i++) {
            price += getStepUp(price);
        }

        return getClosestPriceNew(price, RoundingMode.UP);
    }

    public OMSAccount getOmsAccount() {
        return omsAccount;
    }

    public void setOmsAccount(OMSAccount omsAccount) {
        this.omsAccount = omsAccount;
    }

    /**
     * False here, so the combined prices and amounts merge the separate implied book.
     */
    public boolean isImpliedPartOfBook(){
        return false;
    }

    public boolean isImpliedSentFromFeed(){
        return true;
    }

    public Float getImpliedBid() {
        return impliedBids.getNullablePrice();
    }

    public int getImpliedBidAmount() {
        // Implied amount and order getters read level 0 of the implied books through Quotes.
        return impliedBids.getAmount();
    }

    public int getImpliedBidOrders() {
        return impliedBids.getOrders();
    }

    public Float getImpliedAsk() {
        return impliedAsks.getNullablePrice();
    }

    public int getImpliedAskAmount() {
        return impliedAsks.getAmount();
    }

    public int getImpliedAskOrders() {
        return impliedAsks.getOrders();
    }


    /**
     * Higher of the bid and the implied bid, ignoring a null one, with a tie going to the implied
     * value; bid 10.00 and implied 10.05 give 10.05.
     */
    public Float getBidWithImplied(){
        if (isImpliedPartOfBook()) {
            return getNullableBid();
        }

        Float impliedBid = getImpliedBid();
        Float bid = getNullableBid();
        return (impliedBid == null || (bid != null && bid > impliedBid)) ? bid  : impliedBid;
    }

    /**
     * Lower of the ask and the implied ask, ignoring a null one, with a tie going to the implied
     * value; null when both are missing.
     */
    public Float getAskWithImplied(){
        if (isImpliedPartOfBook()) {
            return getNullableAsk();
        }

        Float impliedAsk = getImpliedAsk();
        Float ask = getNullableAsk();
        return (impliedAsk == null || (ask != null && ask < impliedAsk)) ? ask  : impliedAsk;
    }

    public int getBidAmountWithImplied() {
        // Amount up to the combined best bid, or 0 when there is none; the ask version below works
        // the same way.
        return getAmountWithImpliedUntilPrice(BidAsk.bid, getBidWithImplied());
    }

    public int getAskAmountWithImplied() {
        return getAmountWithImpliedUntilPrice(BidAsk.ask, getAskWithImplied());

    }


    public Float getNullableMidWithImplied(){
        Float bid = getBidWithImplied();
        Float ask = getAskWithImplied();

        return bid != null && ask != null ? (bid + ask) / 2 : null;
    }

    public Float getImpliedSpread(){
        // Unboxes both combined prices, so both must be present or this throws
        // NullPointerException.
        return getAskWithImplied() - getBidWithImplied();
    }

    public Integer getImpliedSpreadInSteps() {
        // The step is taken at the plain bid, not at the combined bid.
        return (int) Math.round(getImpliedSpread() / getStep(getBid()));
    }

    /**
     * Prints level 0 of all four books on two tab-separated lines, regular first, then implied.
     */
    public String getImpliedsToString(){
        NativeQuote bid = getBids().nQuotes[0];
        NativeQuote ask = getAsks().nQuotes[0];
        NativeQuote bidImpl = getImpliedBids().nQuotes[0];
        NativeQuote askImpl = getImpliedAsks().nQuotes[0];
        return  "Bid: \t\t\t" + bid + "\t\t" + ask + " \t\t :Ask\n" +
                "BidImpl: \t " + bidImpl + "\t\t" + askImpl + " \t\t :AskImpl\n";
    }

    public String getDirtyImpliedsToString() {
        // Same layout, built from each book's dirty best quote.
        NativeQuote bid = getBids().getDirtyBestQuote();
        NativeQuote ask = getAsks().getDirtyBestQuote();
        NativeQuote bidImpl = getImpliedBids().getDirtyBestQuote();
        NativeQuote askImpl = getImpliedAsks().getDirtyBestQuote();
        return "Bid: \t\t\t" + bid + "\t\t" + ask + " \t\t :Ask\n" +
                "BidImpl: \t " + bidImpl + "\t\t" + askImpl + " \t\t :AskImpl\n";

    }

    /**
     * The implied setters write level 0 directly, bypassing Quotes, and report whether the stored
     * value changed by exact comparison.
     */
    public boolean setImpliedBidAmount(int amount){
        boolean change = impliedBids.nQuotes[0].amount != amount;
        impliedBids.nQuotes[0].amount = amount;
        return change;
    }

    public boolean setImpliedBid(float impliedBid) {
        boolean change = impliedBids.nQuotes[0].price != impliedBid;
        impliedBids.nQuotes[0].price = impliedBid;
        return change;
    }

    public boolean setImpliedAskAmount(int amount){
        boolean change = impliedAsks.nQuotes[0].amount != amount;
        impliedAsks.nQuotes[0].amount = amount;
        return change;
    }

    public boolean setImpliedAsk(float impliedAsk) {
        boolean change = impliedAsks.nQuotes[0].price != impliedAsk;
        impliedAsks.nQuotes[0].price = impliedAsk;
        return change;
    }


    /**
     * Best dirty price on the given side, taken over both the book and the implied book
     * @param bidAsk the side of the book
     * @return the better of the two prices, or the side's worst price when neither has one
     */
    public float getDirtyBestPriceWithImplied(BidAsk bidAsk) {
        // With regular and implied bids of 10.00 and 10.05 the result is 10.05; with asks of 10.10
        // and 10.15 it is 10.10.
        Float bestPrice = getQuotes(bidAsk).getDirtyPrice();
        Float bestPriceImpl = getImpliedQuotes(bidAsk).getDirtyPrice();

        return bidAsk.isBid()
                ? Math.max (bestPrice == null ? bidAsk.getWorst() : bestPrice,
                            bestPriceImpl == null ? bidAsk.getWorst() : bestPriceImpl)
                : Math.min (bestPrice == null ? bidAsk.getWorst() : bestPrice ,
                            bestPriceImpl == null ? bidAsk.getWorst() : bestPriceImpl);
    }


    public float getDirtyBestPrice(BidAsk bidAsk){
        // Treats the value of the full book iterator's first entry as the best quote; a null value
        // gives the side's worst price.
        NativeQuote bestQuote = (NativeQuote) getQuotes(bidAsk).getFullBook().next().value;
        return  bestQuote == null ? bidAsk.getWorst() : bestQuote.price;
    }

    public Float getDirtyBestImpliedPrice(BidAsk bidAsk){
        // Same for the implied book, with the float result boxed into the Float return.
        NativeQuote bestQuote = (NativeQuote) getImpliedQuotes(bidAsk).getFullBook().next().value;
        return bestQuote == null ? bidAsk.getWorst() : bestQuote.price;
    }

    public BidAskChange getChange(){
        // Merges the change recorded on each regular side into one BidAskChange; getImpliedChange
        // does the same for the implied books.
        return BidAskChange.fromQuoteChanges(bids.getQuoteChange(), asks.getQuoteChange());
    }

    public BidAskChange getImpliedChange() {
        return BidAskChange.fromQuoteChanges(impliedBids.getQuoteChange(), impliedAsks.getQuoteChange());
    }
}
