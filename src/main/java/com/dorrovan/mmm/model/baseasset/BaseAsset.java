/*
 * Declares what the rest of the code reads about an underlying asset. It gives the asset's
 * identity under several keys (name, Hebrew name, guard id, pegasus id, underlying stock id), its
 * exchange and currency, and its index, options and futures multipliers. It also gives step
 * strategies for options, futures and spreads, guard extensions, and extensions per feed handler
 * or OMS plus mini, dividend, currency, forex and BTIC data. Only two setters are declared, for
 * the underlying stock id and the multiple guards extension.
 */
package com.dorrovan.mmm.model.baseasset;

import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dalrolio.capital.model.enums.guards.BaseAssetGuardsExt;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMSType;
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

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public interface BaseAsset extends Serializable {

    String getHebName();

    /**
     * BaseAssetUtils indexes assets by this value, and BaseAssetProperties upper-cases names
     * before looking them up there, so an asset whose name has lower-case letters is not found
     * from the properties strings.
     */
    String getName();

    /**
     * Key of the guard id map in BaseAssetUtils.
     */
    int getGuardId();

    float getIndexMultiplier();

    float getOptionsMoneyMultiplier();

    int getFuturesMoneyMultiplier();

    int getBaseAssetMultiplier();
    
    /**
     * returns the multiplier that corresponds to the given date.
     */
    int getBaseAssetMultiplier(Date date);

    BaseAssetType getBaseAssetType();

    /**
     * Key of the main map in BaseAssetUtils, and the number BaseAssetProperties writes into its
     * comma-separated baseAssets list.
     */
    int getPegasusId();

    /**
     * BaseAssetUtils indexes this value only for assets whose isStock() is true.
     */
    String getUnderlyingStockId();

    String getUnderlyingStockId(FeedHandlerType fh);

    /**
     * Changing the id after the asset is registered does not re-key the underlying map in
     * BaseAssetUtils, which keeps the id seen at registration.
     */
    void setUnderlyingStockId(String underlyingStockId);

    boolean isStock();

    boolean isIndex();

    /**
     * BaseAssetUtils groups assets into per-exchange sets by this value.
     */
    Exchange getExchange();

    Exchange getIndexExchange();

    Currency getCurrency();

    BaseAsset getParentAsset();

    boolean shouldCalcCurrWeights();

    String getBloombergOptPrefix();

    String getBloombergFutPrefix();

    String getBloombergOptExchange();

    OptionExerciseType getExerciseType();

    BaseAssetExt getBaseAssetExtension(FeedHandlerType fh);

    BaseAssetExt getBaseAssetExtension(OMSType oms);

    StepStrategy getOptionsStepStrategy();

    StepStrategy getFuturesStepStrategy();

    StepStrategy getSpreadsStepStrategy();

    BaseAssetGuardsExt getGuardsExt();

    BaseAssetGuardsExt getMultipleGuardsExt();

    void setMultipleGuardsExt(BaseAssetGuardsExt multipleGuardsExt);

    IndexExtension getIndexExt();

    String getNameForBloomberg();

    MiniExtension getMiniExtension();

    MainBaseAsset getMainBaseAsset();

    List<CorrelatedBaseAsset> getCorrelatedBaseAssets();

    OppositeIndexExtension getOppositeIndexExtension();

    DividendExtension getDividendExtension();

    CurrencyExtension getCurrencyExtension();
    
    DividendCurrencyExtension getDividendCurrencyExtension();
    
    ForexExtension getForexExtension();
    
    BTICExtension getBTICExtension();
    
}
