package com.dorrovan.mmm.model.baseasset;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dalrolio.capital.model.enums.guards.BaseAssetGuardsExt;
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
import java.util.Map;
import java.util.Set;

public enum TABaseAsset implements BaseAsset {
    /**
     * The lone semicolon ends an empty constant list, so this enum has no instances: values()
     * returns an empty array, and nothing in the shown code ever sets the instance fields.
     */
    ;

    /**
     * Java serializes enum constants by name only, so marking the fields below transient does not
     * change what gets written.
     */
    @Display(value = "Name")
    private final transient String hebName;
    private final transient int baseAssetNumber;
    private final transient BaseAssetType baseAssetType;
    /**
     * This field has the enum's own type, so an asset can refer to another asset of this enum as
     * its parent.
     */
    private final transient TABaseAsset parentAsset;
    public final transient Exchange exchange;
    public final transient Exchange indexExchange;
    private final transient boolean calcCurrWeights;
    private final transient float indexMultiplier;
    private final transient int baseAssetMultiplier;
    public final transient float optionsMoneyMultiplier;
    public final transient int futuresMoneyMultiplier;
    public final transient String bloombergOptPrefix;
    public final transient String bloombergFutPrefix;
    public final transient String bloombergOptExchange;
    public final transient OptionExerciseType exerciseType;
    private transient String underlyingStockId;

    /**
     * These per-source extension slots are public, non-final and start as null, so callers must
     * check for null before using one.
     */
    public transient BaseAssetExt sivronExt = null;
    public transient BaseAssetExt idExt = null;
    public transient BaseAssetExt fnxExt = null;
    public transient BaseAssetExt enbsExt = null;
    public transient BaseAssetExt emdiExt = null;
    public transient BaseAssetExt liffeExt = null;
    public transient BaseAssetExt cmeExt = null;
    public transient BaseAssetExt cqgExt = null;
    public transient BaseAssetExt etsExt = null;
    public transient BaseAssetExt newedgeExt = null;
    public transient BaseAssetExt jpExt = null;
    public transient BaseAssetExt bloombergExt = null;
    public transient BaseAssetExt iceExt = null;
    public transient BaseAssetExt tmxExt = null;
    public transient BaseAssetExt nfxExt = null;
    public transient BaseAssetExt nlxExt = null;
    public transient BaseAssetExt omnetExt = null;
    /**
     * This is the only extension that is final and created with each constant; the multiple-guards
     * slot below it starts as null.
     */
    public final transient BaseAssetGuardsExt guardsExt = new BaseAssetGuardsExt();
    public transient BaseAssetGuardsExt multipleGuardsExt = null;
    public final transient Currency currency;

    private final transient StepStrategy optionStepStrategy;
    private final transient StepStrategy futureStepStrategy;
    private final transient StepStrategy spreadStepStrategy;

    private transient IndexExtension indexExt = null;

    private transient String nameForBloomberg = null;

    private transient MiniExtension miniExtension = null;

    private transient MainBaseAsset mainBaseAsset = null;

    /**
     * This starts as null rather than as an empty list, so readers must handle both cases.
     */
    private transient List<CorrelatedBaseAsset> correlatedBaseAssets = null;

    private transient OppositeIndexExtension oppositeIndexExtension = null;

    private transient DividendExtension dividendExtension = null;

    private transient CurrencyExtension currencyExtension = null;

    private transient DividendCurrencyExtension dividendCurrencyExtension = null;

    private transient ForexExtension forexExtension = null;

    private transient BTICExtension bticExtension = null;

    /**
     * These static sets are shared by every constant and start as null until some code assigns
     * them.
     */
    private static transient Set<BaseAsset> swapNotesBaseAssets;

    private static transient Set<BaseAsset> msciBaseAssets;

    private static transient Set<BaseAsset> stirOptionsBaseAssets;

    private static transient Set<BaseAsset> ticBaseAssets;


    /**
     * Because this array is static final, it must be assigned exactly once in a static
     * initializer.
     */
    private static final TABaseAsset[] baseAssetMappings;

    private static Map<BaseAsset, Integer> tempSGMultipliers;

    private static Date maxDateForDifferentMultiplier;
}
