/*
 * Holds one base asset whose attributes come from constructor arguments and setters, and
 * implements BaseAsset by returning those stored values. DynamicBaseAssetDBUtils builds instances
 * from table rows and writes them back through the getters. Most extension lookups return null.
 * Several getters ignore their argument or return a constant, so callers get the same answer for
 * every feed handler, OMS type or expiration date. Identity rests on the id alone: equals,
 * hashCode, getGuardId and getPegasusId all use it.
 */
package com.dorrovan.mmm.model.baseasset.dynamic;

import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dalrolio.capital.model.enums.guards.BaseAssetGuardsExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BTICExtension;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.baseasset.extensions.CorrelatedBaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.CurrencyExtension;
import com.dorrovan.mmm.model.baseasset.extensions.DividendCurrencyExtension;
import com.dorrovan.mmm.model.baseasset.extensions.DividendExtension;
import com.dorrovan.mmm.model.baseasset.extensions.ForexExtension;
import com.dorrovan.mmm.model.baseasset.extensions.IndexExtension;
import com.dorrovan.mmm.model.baseasset.extensions.MainBaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.MiniExtension;
import com.dorrovan.mmm.model.baseasset.extensions.OppositeIndexExtension;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;

import java.util.Date;
import java.util.List;

public class DynamicBaseAsset implements BaseAsset {
    /**
     * The single identifier behind getGuardId, getPegasusId, equals and hashCode. Changing it
     * through setId while the object sits in a hash-based collection leaves it filed under the old
     * hash, so lookups there stop finding it.
     */
    private int id;
    private String name;
    private String hebName;
    private BaseAssetType baseAssetType;
    private Exchange exchange;
    private Currency currency;
    private int baseAssetMultiplier;
    /**
     * Stored as int but exposed by getOptionsMoneyMultiplier as a float, which the save path
     * rounds back to int.
     */
    private int optionsMoneyMultiplier;
    private int futuresMoneyMultiplier;
    private String bloombergOptPrefix;
    private String bloombergFutPrefix;
    private String bloombergOptExchange;
    private String underlyingStockId;
    private OptionExerciseType exerciseType;
    /**
     * May be null. saveBaseAsset then writes SQL NULL for the parent column, and the load path
     * turns that back into a null parent.
     */
    private BaseAsset parentAsset;
    /**
     * saveBaseAsset dereferences the three step strategies without null checks, so an asset that
     * will be persisted needs all of them set.
     */
    private StepStrategy optionStepStrategy;
    private StepStrategy futureStepStrategy;
    private StepStrategy spreadStepStrategy;
    /**
     * Created once per instance and never replaced, so getGuardsExt always hands out this same
     * object. Being transient, it is skipped by Java serialization.
     */
    public final transient BaseAssetGuardsExt guardsExt = new BaseAssetGuardsExt();

    /**
     * The argument order differs from the field order: name comes before hebName, parentAsset is
     * fifth, and underlyingStockId precedes bloombergOptExchange. Positional callers must match
     * this signature exactly. No argument is validated.
     */
    public DynamicBaseAsset(int id, String name, String hebName, BaseAssetType baseAssetType, BaseAsset parentAsset,
                            Exchange exchange, Currency currency, int baseAssetMultiplier, int optionsMoneyMultiplier, int futuresMoneyMultiplier,
                            String bloombergOptPrefix, String bloombergFutPrefix, String underlyingStockId, String bloombergOptExchange,
                            OptionExerciseType exerciseType, StepStrategy optionStepStrategy, StepStrategy futureStepStrategy, StepStrategy spreadStepStrategy) {
        this.name = name;
        this.hebName = hebName;
        this.id = id;
        this.baseAssetType = baseAssetType;
        this.parentAsset = parentAsset;
        this.exchange = exchange;
        this.currency = currency;
        this.baseAssetMultiplier = baseAssetMultiplier;
        this.optionsMoneyMultiplier = optionsMoneyMultiplier;
        this.futuresMoneyMultiplier = futuresMoneyMultiplier;
        this.bloombergOptPrefix = bloombergOptPrefix;
        this.bloombergFutPrefix = bloombergFutPrefix;
        this.underlyingStockId = underlyingStockId;
        this.bloombergOptExchange = bloombergOptExchange;
        this.exerciseType = exerciseType;
        this.optionStepStrategy = optionStepStrategy;
        this.futureStepStrategy = futureStepStrategy;
        this.spreadStepStrategy = spreadStepStrategy;
    }

    @Override
    public String getHebName() {
        return hebName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getGuardId() {
        return id;
    }

    /**
     * Fixed at 1 for every instance. No field backs it, so no setter can change it.
     */
    @Override
    public float getIndexMultiplier() {
        return 1;
    }

    /**
     * Widens the int field to float; for example, a stored 100 comes back as 100.0f.
     */
    @Override
    public float getOptionsMoneyMultiplier() {
        return optionsMoneyMultiplier;
    }

    @Override
    public int getFuturesMoneyMultiplier() {
        return futuresMoneyMultiplier;
    }

    @Override
    public int getBaseAssetMultiplier() {
        return baseAssetMultiplier;
    }

    /**
     * Ignores expirationDate and returns the same value as the no-argument overload.
     */
    @Override
    public int getBaseAssetMultiplier(Date expirationDate) {
        return baseAssetMultiplier;
    }

    @Override
    public BaseAssetType getBaseAssetType() {
        return baseAssetType;
    }

    /**
     * Returns the same id as getGuardId. The save and load paths use this value as the row id and
     * as the parent reference.
     */
    @Override
    public int getPegasusId() {
        return id;
    }

    @Override
    public String getUnderlyingStockId() {
        return underlyingStockId;
    }

    /**
     * The feed handler type is ignored, so every handler sees the single stored id.
     */
    @Override
    public String getUnderlyingStockId(FeedHandlerType fht) {
        return getUnderlyingStockId();
    }

    /**
     * Delegates to the asset type, so a null baseAssetType makes this, and isIndex, throw
     * NullPointerException.
     */
    @Override
    public boolean isStock() {
        return baseAssetType.isStock();
    }

    @Override
    public boolean isIndex() {
        return baseAssetType.isIndex();
    }

    @Override
    public Exchange getExchange() {
        return exchange;
    }

    /**
     * Returns the same exchange as getExchange, because no separate index exchange is kept.
     */
    @Override
    public Exchange getIndexExchange() {
        return exchange;
    }

    @Override
    public Currency getCurrency() {
        return currency;
    }

    @Override
    public BaseAsset getParentAsset() {
        return parentAsset;
    }

    @Override
    public boolean shouldCalcCurrWeights() {
        return false;
    }

    @Override
    public String getBloombergOptPrefix() {
        return bloombergOptPrefix;
    }

    @Override
    public String getBloombergFutPrefix() {
        return bloombergFutPrefix;
    }

    @Override
    public String getBloombergOptExchange() {
        return bloombergOptExchange;
    }

    @Override
    public OptionExerciseType getExerciseType() {
        return exerciseType;
    }

    /**
     * No per-feed-handler or per-OMS extension is held, so both overloads return null and callers
     * must handle that.
     */
    @Override
    public BaseAssetExt getBaseAssetExtension(FeedHandlerType feedHandlerType) {
        return null;
    }

    @Override
    public BaseAssetExt getBaseAssetExtension(OMSType omsType) {
        return null;
    }

    @Override
    public StepStrategy getOptionsStepStrategy() {
        return optionStepStrategy;
    }

    @Override
    public StepStrategy getFuturesStepStrategy() {
        return futureStepStrategy;
    }

    @Override
    public StepStrategy getSpreadsStepStrategy() {
        return spreadStepStrategy;
    }

    @Override
    public BaseAssetGuardsExt getGuardsExt() {
        return guardsExt;
    }

    /**
     * The multiple-guards extension is not held: this getter returns null, and the setter below
     * discards its argument.
     */
    @Override
    public BaseAssetGuardsExt getMultipleGuardsExt() {
        return null;
    }

    @Override
    public void setMultipleGuardsExt(BaseAssetGuardsExt guardsExt) {

    }

    /**
     * Every extension getter from here to the setters returns null. Code that needs index, mini,
     * main, correlated, dividend, currency, forex or BTIC data gets nothing from a dynamic asset.
     */
    @Override
    public IndexExtension getIndexExt() {
        return null;
    }

    /**
     * Reuses the plain name, so it changes whenever setName does.
     */
    @Override
    public String getNameForBloomberg() {
        return getName();
    }

    @Override
    public MiniExtension getMiniExtension() {
        return null;
    }

    @Override
    public MainBaseAsset getMainBaseAsset() {
        return null;
    }

    @Override
    public List<CorrelatedBaseAsset> getCorrelatedBaseAssets() {
        return null;
    }

    @Override
    public OppositeIndexExtension getOppositeIndexExtension() {
        return null;
    }

    @Override
    public DividendExtension getDividendExtension() {
        return null;
    }

    @Override
    public CurrencyExtension getCurrencyExtension() {
        return null;
    }

    @Override
    public DividendCurrencyExtension getDividendCurrencyExtension() {
        return null;
    }

    @Override
    public ForexExtension getForexExtension() {
        return null;
    }

    @Override
    public BTICExtension getBTICExtension() {
        return null;
    }

    //setters

    public void setId(int id) {
        // Setters change fields in place with no checks. Nothing is written to the database until
        // saveBaseAsset is called with this object.
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHebName(String hebName) {
        this.hebName = hebName;
    }

    public void setBaseAssetType(BaseAssetType baseAssetType) {
        this.baseAssetType = baseAssetType;
    }

    public void setExchange(Exchange exchange) {
        this.exchange = exchange;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public void setBaseAssetMultiplier(int baseAssetMultiplier) {
        this.baseAssetMultiplier = baseAssetMultiplier;
    }

    public void setOptionsMoneyMultiplier(int optionsMoneyMultiplier) {
        this.optionsMoneyMultiplier = optionsMoneyMultiplier;
    }

    public void setFuturesMoneyMultiplier(int futuresMoneyMultiplier) {
        this.futuresMoneyMultiplier = futuresMoneyMultiplier;
    }

    public void setBloombergOptPrefix(String bloombergOptPrefix) {
        this.bloombergOptPrefix = bloombergOptPrefix;
    }

    public void setBloombergFutPrefix(String bloombergFutPrefix) {
        this.bloombergFutPrefix = bloombergFutPrefix;
    }

    public void setBloombergOptExchange(String bloombergOptExchange) {
        this.bloombergOptExchange = bloombergOptExchange;
    }

    @Override
    public void setUnderlyingStockId(String underlyingStockId) {
        this.underlyingStockId = underlyingStockId;
    }

    public void setExerciseType(OptionExerciseType exerciseType) {
        this.exerciseType = exerciseType;
    }

    public void setParentAsset(BaseAsset parentAsset) {
        this.parentAsset = parentAsset;
    }

    public void setOptionStepStrategy(StepStrategy optionStepStrategy) {
        this.optionStepStrategy = optionStepStrategy;
    }

    public void setFutureStepStrategy(StepStrategy futureStepStrategy) {
        this.futureStepStrategy = futureStepStrategy;
    }

    public void setSpreadStepStrategy(StepStrategy spreadStepStrategy) {
        this.spreadStepStrategy = spreadStepStrategy;
    }

    /**
     * Equality looks only at id and requires the exact same runtime class. A subclass instance or
     * another BaseAsset implementation with the same id is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DynamicBaseAsset that = (DynamicBaseAsset) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Returns the name, so this returns null when no name is set.
     */
    @Override
    public String toString() {
        return getName();
    }
}
