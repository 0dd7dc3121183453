/*
 * Models one forex pair between a leading and a base currency on an exchange, as a persisted
 * Tradable. It also holds quote data that callers set: bid and ask spot rates, forward points,
 * minimum amounts and a settlement date. The constructor builds the identifier from generateName
 * and fixes a constant price step, which getStep and the step strategy both report whatever the
 * price. A position bound to this instance and an optional price guard sit in transient fields. A
 * static table, read once from global properties, says for each base asset whether forex is used
 * as synthetic.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.entity.refactor.FxPosition;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.guard.ValueGuard;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Rows of the shared Tradable table that carry the discriminator "FxPair" load as this subtype.
 */
@Entity
@DiscriminatorValue("FxPair")
public class FxPair extends Tradable {
    private Currency leadCurrency;
    private Currency baseCurrency;
    private int minBidAmount = 0;
    private int minAskAmount = 0;
    private float bidFwdPoints = 0f;
    private float askFwdPoints = 0f;
    private float bidSpotRate = 0f;
    private float askSpotRate = 0f;
    private String futureSettlementDate;

    public String lastQuoteId = null;

    /**
     * The field is public and transient, so it can be set directly or through setPriceValueGuard,
     * and it is left out of serialization.
     */
    public transient ValueGuard priceValueGuard;
    /**
     * This position is created together with the pair and has the pair as its owner; being final
     * and transient, it is never replaced and is not persisted.
     */
    private final transient FxPosition tradablePosition = new FxPosition(this);
    private double step;
    private ConstantStepStrategy constantStepStrategy;

    /**
     * JPA needs a no-argument constructor to load entities; here the currencies, step and step
     * strategy keep their defaults (null, 0, null).
     */
    public FxPair() {
    }

    public FxPair(String stringId, Currency leadCurrency, Currency baseCurrency, Exchange exchange) {
        // The trailing empty braces make the identifier an anonymous subclass of
        // TradableIdentifier, typed as forex and named by generateName.
        super(new TradableIdentifier(stringId, generateName(leadCurrency, baseCurrency, exchange),
                TradableType.forex, exchange) {
        });
        this.baseCurrency = baseCurrency;
        this.leadCurrency = leadCurrency;
        // The step strategy is built from this same value, so getStep and getStepStrategy agree;
        // to change the step, change it here.
        step = 0.00001;
        constantStepStrategy = new ConstantStepStrategy("FxPair", step);
    }

    /**
     * Joins the two currency names from getBloombergName, a slash and the exchange constant's
     * name, so EUR, USD and an exchange constant XYZ give "EURUSD/XYZ".
     */
    public static String generateName(Currency firstCurrency, Currency secondCurrency, Exchange exchange) {
        return firstCurrency.getBloombergName() + secondCurrency.getBloombergName() + "/" + exchange.name();
    }

    @Override
    public int getMarketDepth() {
        // Every pair reports a fixed depth of 10, whatever its exchange.
        return 10;
    }

    @Override
    @Transient
    public FxPosition getPosition() {
        return tradablePosition;
    }

    @Override
    public double getStep(float price) {
        return step;
    }

    @Override
    public StepStrategy getStepStrategy() {
        return constantStepStrategy;
    }

    @Override
    @Transient
    public boolean isOption() {
        return false;
    }

    @Override
    @Transient
    public boolean isStock() {
        return false;
    }

    @Transient
    public ValueGuard getPriceValueGuard() {
        return priceValueGuard;
    }

    public void setPriceValueGuard(ValueGuard priceValueGuard) {
        this.priceValueGuard = priceValueGuard;
    }

    @Override
    public double getMinTick() {
        // This is a fixed constant for all pairs, kept separate from the step field.
        return 0.0001;
    }

    @Override
    protected Tradable getNewCopyImpl() {
        return null;
    }

    public Currency getLeadCurrency() {
        return leadCurrency;
    }

    public Currency getBaseCurrency() {
        return baseCurrency;
    }

    public int getMinBidAmount() {
        return minBidAmount;
    }

    public void setMinBidAmount(int minBidAmount) {
        this.minBidAmount = minBidAmount;
    }

    public int getMinAskAmount() {
        return minAskAmount;
    }

    public void setMinAskAmount(int minAskAmount) {
        this.minAskAmount = minAskAmount;
    }

    public float getBidFwdPoints() {
        return bidFwdPoints;
    }

    public void setBidFwdPoints(float bidFwdPoints) {
        this.bidFwdPoints = bidFwdPoints;
    }

    public float getAskFwdPoints() {
        return askFwdPoints;
    }

    public void setAskFwdPoints(float askFwdPoints) {
        this.askFwdPoints = askFwdPoints;
    }

    public float getBidSpotRate() {
        return bidSpotRate;
    }

    public void setBidSpotRate(float bidSpotRate) {
        this.bidSpotRate = bidSpotRate;
    }

    public float getAskSpotRate() {
        return askSpotRate;
    }

    public void setAskSpotRate(float askSpotRate) {
        this.askSpotRate = askSpotRate;
    }

    public String getFutureSettlementDate() {
        return futureSettlementDate;
    }

    public void setFutureSettlementDate(String futureSettlementDate) {
        this.futureSettlementDate = futureSettlementDate;
    }

    /**
     * Loaded once when the class initializes, so this reference does not change for the life of
     * the class.
     */
    private static final Map<BaseAsset, Boolean> useForexAsSyntheticByBaseAsset = GlobalProperties.getInstance().useForexAsSyntheticByBaseAsset();

    /**
     * A base asset missing from the table gives false; a present key returns its stored Boolean,
     * which is unboxed, so keys are expected to map to non-null values.
     */
    public static boolean useForexAsSynthetic(BaseAsset baseAsset) {
        return (useForexAsSyntheticByBaseAsset.containsKey(baseAsset) ?
                useForexAsSyntheticByBaseAsset.get(baseAsset) : false);
    }
}
