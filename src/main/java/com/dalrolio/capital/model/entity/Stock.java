/*
 * Holds a persisted stock's market data (opening and closing prices and volumes, break code,
 * identifiers, gaps and manual values) and works out three per-exchange values from it. These are
 * the order-book depth, the price tick step, and the last price that fits the current trading
 * phase. Depth is computed lazily from the exchange and then cached. The step comes from an
 * optional custom strategy, or else from exchange-specific price bands. The phase-based price
 * falls back through the last-deal, opening, base, closing and last prices, depending on the phase
 * and on whether a trading break is in force.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.entity.refactor.TradablePosition;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.PriceType;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.model.guard.ValueGuard;
import com.dalrolio.capital.util.header.Header;
import com.dorrovan.mmm.api.ukraine.feed.UkraineTradableExt;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

import org.apache.log4j.Logger;

@Entity
@DiscriminatorValue("Stock")
public class Stock extends Tradable {

    private static final Logger log = Logger.getLogger(Stock.class);
    private String name;
    private float closingPrice;
    private int closingVolume;
    private int openingVolume;
    private float openingPrice;
    public transient ValueGuard priceValueGuard;

    /**
     * Zero means no trading break. isActive, isValidForTrading and the phase-based price selection
     * all branch on this value.
     */
    private int breakCode;
    private long volumeValue;
    private float manualPrice = 0f;

    private StockPriceAndPositionCalculator priceAndPositionCalculator;
    private String isin = "";
    private String reutersSymbol = "";
    private String sedol = ""; // stock exchange daily official list
    private String mic = ""; // market identifier code
    private Currency currency = null; // currency. ie: USD
    private StepStrategy stepStrategy = null; // special step strategy
    private String bloombergPrimarySymbol = null;
    private String exMarkerCode = null;
    private String exMarkerStartDate = null;
    private String exMarkerEndDate = null;
    private float vwap = 0.0F;
    private boolean calcStockByExtension = false;
    private float lastGap = 0.0F;
    private float manualGap = 0.0F;
    private float staticRangePercent = 0.0F;
    private double staticPrice = 0.0D;
    private long tradingBreakStartTime = 0L;

    /**
     * Transient, so this field can be null after the object is restored (for example after Java
     * deserialization). getPosition rebuilds it on demand in that case.
     */
    private transient TradablePosition tradablePosition = new TradablePosition(this);

    public Header<Stock> listedStocks = new Header<Stock>();
    public Stock originalListing = null; // in case I am listed too, point at the original listing stock

    public Stock() {
    }

    /**
     * Zero marks the depth as not yet computed. If initMarketDepth itself returns 0, the value is
     * recomputed on every call.
     */
    @Override
    public int getMarketDepth() {
        if (marketDepth == 0)
            marketDepth = initMarketDepth();
        return marketDepth;
    }

    /**
     * The name field is copied here but getName reads the identifier. The field only feeds the log
     * and error messages in this class. Currency starts as the exchange's main currency until
     * setCurrency overrides it.
     */
    public Stock(final StockTradableIdentifier tradableIdentifier) {
        super(tradableIdentifier);
        name = tradableIdentifier.getName();
        currency = tradableIdentifier.getExchange().mainCurrency;
    }

    /**
     * Read once, when the class is initialised, so later changes to the global property do not
     * affect it.
     */
    static final int defaultDepth =
            GlobalProperties.getInstance().getStockMarketDepth();

    private int marketDepth;

    /**
     * A null or TA exchange gives 5 or 3 layers, depending on a global flag. NYSE and NASDAQ give
     * 2. Every other exchange gets the class-wide default.
     */
    private int initMarketDepth() {
        Exchange ex = getExchange();
        if (ex == null || ex == Exchange.TA) {
            return GlobalProperties.getInstance().sivronUseFiveLayersStocks() ?
                    5 : 3;
        }

        if (ex == Exchange.NYSE || ex == Exchange.NASDAQ) {
            return 2;
        }

        return defaultDepth;
    }

    @Override
    @Transient
    public StockTradableIdentifier getTradableIdentifier() {
        // The cast holds when the superclass identifier is a StockTradableIdentifier, as the
        // parameterised constructor ensures.
        return (StockTradableIdentifier) super.getTradableIdentifier();

    }

    @Override
    @Transient
    public TradablePosition getPosition() {
        if (tradablePosition == null)
            tradablePosition = new TradablePosition(this);
        return tradablePosition;
    }

    @Override
    public String getName() {
        return getTradableIdentifier().getName();
    }

    /**
     * A custom step strategy, when set, overrides every exchange rule. Otherwise the step comes
     * from the price band of the listing exchange. For example, a TA price of 15000 gives 10, a
     * Xetra price of 75 gives 0.01, and a SIX price of 250 gives 0.1.
     */
    @Override
    public double getStep(final float price) {
        if (stepStrategy != null)
            return stepStrategy.getStep(price, null, this);
        Exchange ex = this.getExchange();
        if (ex == Exchange.TA) {
            if (price >= 100000.0F) {
                return 100.0D;
            } else if (price >= 10000.0F) {
                return 10.0D;
            } else if (price >= 1000.0F) {
                return 1.0D;
            } else if (price < 1000.0F) {
                return 0.1D;
            } else {
                return -1000000.0D;
            }
        } else if (ex == Exchange.FrankfurtXetra) {
            if (price >= 100.0F) {
                return 0.05D;
            } else if (price >= 50.0F) {
                return 0.01D;
            } else if (price >= 10.0F) {
                return 0.005D;
            } else {
                return 0.001D;
            }
        } else if (ex == Exchange.SGXQ) {
            return 0.5D;
        } else if (ex == Exchange.NASDAQ || ex == Exchange.NYSE ||
                ex == Exchange.AMEX || ex == Exchange.BATS) {
            return 0.01D;
        } else if (ex == Exchange.SIX) {
            if (price >= 1000.0F) {
                return 1.0D;
            } else if (price >= 500.0F) {
                return 0.5D;
            } else if (price >= 100.0F) {
                return 0.1D;
            } else if (price >= 50.0F) {
                return 0.05D;
            } else {
                return 0.01D;
            }

        } else if (ex == Exchange.EuronextAmsterdam) {
            return RangeStepStrategy.AEXStocksStepStrategy.getStep(price, null,
                    this);
        } else if (ex == Exchange.LSE_UK) {
            return 0.0025D;
        } else if (ex == Exchange.Safex) {
            return 1.0D;
        } else if (ex == Exchange.WarsawSE) {
            return price >= 100.0F? 0.1D: price >= 50.0F? 0.05D: 0.01D;
        } else if (ex == Exchange.Ukraine) {
            // Relies on the ext field holding a UkraineTradableExt; any other type throws
            // ClassCastException here.
            return ((UkraineTradableExt) ext).stepForStock;
        } else if (ex == Exchange.OsloStocks) {
            return RangeStepStrategy.OsloStocksStepStrategy.getStep(price, null,
                this);
        } else if ((ex == Exchange.NasdaqOMXStockholm) || (ex == Exchange.NasdaqOMXHelsinki) || (ex == Exchange.NasdaqOMXCopenhagen)) {
            return RangeStepStrategy.NasdaqOMXStocksStepStrategy.getStep(price, null, this);
        } else if (ex == Exchange.BME ) {
            return RangeStepStrategy.BMEStocksStepStrategy.getStep(price, null, this);
        } else {
            // Logs on every call for an unmapped exchange, so frequent step lookups repeat this
            // message.
            log.error("No step for stock " + name + ", using default 0.01");
            return 0.01D;
        }
    }

    /**
     * Ukrainian stocks trade in multiples of their minimum amount; every other exchange uses
     * single units.
     */
    public int getAmountStep() {
        if (getExchange() == Exchange.Ukraine) {
            return getMinimumAmount();
        } else {
            return 1;
        }
    }

    public float getClosingPrice() {
        return closingPrice;
    }

    public void setClosingPrice(float closingPrice) {
        this.closingPrice = closingPrice;
    }

    public int getClosingVolume() {
        return closingVolume;
    }

    public void setClosingVolume(int closingVolume) {
        this.closingVolume = closingVolume;
    }

    public void setOpeningVolume(int openingVolume) {
        this.openingVolume = openingVolume;
    }

    public int getOpeningVolume() {
        return openingVolume;
    }

    public void setOpeningPrice(float openingPrice) {
        this.openingPrice = openingPrice;
    }

    public float getOpeningPrice() {
        return openingPrice;
    }

    public void setBreakCode(int tradeBreak) {
        this.breakCode = tradeBreak;
    }

    public int getBreakCode() {
        return breakCode;
    }

    @Transient
    public boolean isActive() {
        return breakCode == 0;
    }


    @Override
    public float getLastPriceByPhase() {
        return getStockLastPriceByPhase();
    }

    @Transient
    public float getStockLastPriceByPhase() {
        return getStockLastPriceByPhase(getTradingPhase());
    }

    /**
     * A null phase is reported to the UI and yields 0, so callers get 0 rather than an exception.
     */
    public float getStockLastPriceByPhase(TradingPhase tradingPhase) {
        if (tradingPhase == null) {
            PlatformUIUtils.reportErrorMsg("Attention! No Trading phase for stock " +
                            name + ". Last price is 0!");
            return 0f;
        }
        // During Normal trading with no break, the live last price is used. During a break, the
        // last deal price is used if it is positive and the status is not the pre-trade break.
        // Otherwise the opening price is used, and the base price when the opening price is not
        // positive.
        if (tradingPhase == TradingPhase.Normal) {
            if (breakCode != 0) {
                float price;
                if (this.getTradingStatus() != TradingStatus.TradingBreakPreTrade
                        && (!((getLastDealPrice() <= 0.0F)))) {
                    price = getLastDealPrice();
                }
                else {
                    price = getOpeningPrice();
                    if (price <= 0f)
                        price = getBasePrice();
                }

                return price;
            }
            else
                return getLastPrice();
        } else if (tradingPhase == TradingPhase.Closed
                || tradingPhase == TradingPhase.EndOfPostClose
                || tradingPhase == TradingPhase.ClosingPriceCrossing
                || tradingPhase == TradingPhase.ClosingPricePublication) {
            // These explicit closing phases are checked before the generic isForClosing test. Both
            // use the closing price when it is positive and otherwise fall back to the last price.
            float closingPrice = getClosingPrice();
            return closingPrice > 0.0F ? closingPrice :
                    getLastPrice();
        } else if (tradingPhase.isForClosing()) {
            return getClosingPrice() > 0.0F ? getClosingPrice() :
                getLastPrice();
        } else if (tradingPhase.isForOpening()) {
            // A positive opening price wins. Without one, a stock in a break shows its last price,
            // and any other stock shows its base price.
            float openPrice = getOpeningPrice();
            if (openPrice > 0f)
                return openPrice;
            else {
                return breakCode != 0 ?
                        getLastPrice() : getBasePrice();
            }
        } else if (tradingPhase.isForBeforeOpening()) {
            return getBasePrice();
        } else if (tradingPhase == TradingPhase.TradingBreak) {
            return getLastPrice();
        } else {
            // Any phase not matched above reports a warning and still returns the last price.
            PlatformUIUtils.reportErrorMsg("Attention! Last price for stock " +
                    name + " may be inaccurate. ");
            return getLastPrice();

        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Percentage calculations in opening phases always measure from the base price, even when an
     * opening price exists. All other phases, including null, defer to the normal phase-based
     * lookup.
     */
    public float getStockLastPriceByPhaseForPercent(TradingPhase tradingPhase) {
        if (tradingPhase != null && tradingPhase.isForOpening()) {
            return getBasePrice();
        } else
            return getStockLastPriceByPhase(tradingPhase);
    }

    @Transient
    public long getVolumeValue() {
        return volumeValue;
    }

    public void setVolumeValue(long volumeValue) {
        this.volumeValue = volumeValue;
    }

    @Override
    @Transient
    public boolean isOption() {
        return false;
    }

    @Override
    @Transient
    public boolean isStock() {
        return true;
    }

    @Transient
    public ValueGuard getPriceValueGuard() {
        return priceValueGuard;
    }

    public void setPriceValueGuard(ValueGuard priceValueGuard) {
        this.priceValueGuard = priceValueGuard;
    }

    @Transient
    public StockPriceAndPositionCalculator getPriceAndPositionCalculator() {
        return priceAndPositionCalculator;
    }

    /**
     * Despite its name, this is the setter for the calculator that getPriceAndPositionCalculator
     * returns.
     */
    @Transient
    public void setAveragePriceAdapter(
            StockPriceAndPositionCalculator priceAndPositionCalculator) {
        this.priceAndPositionCalculator = priceAndPositionCalculator;
    }

    @Override
    @Transient
    public boolean isValidForTrading() {
        // Requires both the Normal phase and no break code; either one alone is not enough.
        return getTradingPhase() == TradingPhase.Normal
                && getBreakCode() == 0;
    }

    @Override
    protected Tradable getNewCopyImpl() {
        // The copy is built only from the identifier. Prices, volumes, step strategy, identifiers
        // and any overridden currency are not carried over, and the currency resets to the
        // exchange's main currency.
        return new Stock(getTradableIdentifier());
    }

    public float getManualPrice() {
        return manualPrice;
    }

    public void setManualPrice(float manualPrice) {
        this.manualPrice = manualPrice;
    }

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    @Override
    public StepStrategy getStepStrategy() {
        return stepStrategy;
    }

    public void setStepStrategy(StepStrategy stepStrategy) {
        this.stepStrategy = stepStrategy;
    }

    public String getBloombergPrimarySymbol() {
        return bloombergPrimarySymbol;
    }

    public void setBloombergPrimarySymbol(String bloombergPrimarySymbol) {
        this.bloombergPrimarySymbol = bloombergPrimarySymbol;
    }

    public String getReutersSymbol() {
        return reutersSymbol;
    }

    public void setReutersSymbol(String reutersSymbol) {
        this.reutersSymbol = reutersSymbol;
    }

    public String getSedol() {
        return sedol;
    }

    public void setSedol(String sedol) {
        this.sedol = sedol;
    }

    /**
     * Price types not handled by the switch return 0. A null priceType throws
     * NullPointerException, because the switch is on an enum.
     */
    public float getPrice(PriceType priceType) {
        float price = 0;
        switch (priceType) {
            case base:
                price = getBasePrice();
                break;
            case close:
                price = getClosingPrice();
                break;
            case open:
                price = getOpeningPrice();
                break;
            case last:
                price = getLastPrice();
        }
        return price;
    }

    public String getExMarkerCode() {
        return exMarkerCode;
    }

    public void setExMarkerCode(String exMarkerCode) {
        this.exMarkerCode = exMarkerCode;
    }

    public String getExMarkerStartDate() {
        return exMarkerStartDate;
    }

    public void setExMarkerStartDate(String exMarkerStartDate) {
        this.exMarkerStartDate = exMarkerStartDate;
    }

    public String getExMarkerEndDate() {
        return exMarkerEndDate;
    }

    public void setExMarkerEndDate(String exMarkerEndDate) {
        this.exMarkerEndDate = exMarkerEndDate;
    }

    public float getVwap() {
        return vwap;
    }

    public void setVwap(float vwap) {
        this.vwap = vwap;
    }

    public boolean getCalcStockByExtension() {
        return calcStockByExtension;
    }

    public void setCalcStockByExtension(boolean calcStockByExtension) {
        this.calcStockByExtension = calcStockByExtension;
    }

    public float getLastGap() {
        return lastGap;
    }

    public void setLastGap(float lastGap) {
        this.lastGap = lastGap;
    }

    public float getManualGap() {
        return manualGap;
    }

    public void setManualGap(float gap) {
        this.manualGap = gap;
    }

    public float getStaticRangePercent() {
        return staticRangePercent;
    }

    public void setStaticRangePercent(float staticRangePercent) {
        this.staticRangePercent = staticRangePercent;
    }

    public double getStaticPrice() {
        return staticPrice;
    }

    public void setStaticPrice(double staticPrice) {
        this.staticPrice = staticPrice;
    }

	public long getTradingBreakStartTime() {
		return tradingBreakStartTime;
	}

	public void setTradingBreakStartTime(long tradingBreakStartTime) {
		this.tradingBreakStartTime = tradingBreakStartTime;
	}

    /**
     * Shows the identifier's name, so a value passed to setName does not appear here.
     */
    @Override
    public String toString() {
        return getName();
    }
}
