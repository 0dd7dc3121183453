package com.dorrovan.mmm.model.baseasset;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.enums.BaseAssetType;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.OptionExerciseType;
import com.dalrolio.capital.model.enums.guards.BaseAssetGuardsExt;
import com.dorrovan.mmm.api.bloomberg.feedhandler.BloombergExtension;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.sivron.SivronBaseAssetExt;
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
import com.dorrovan.mmm.model.baseasset.steps.ConstantStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum TABaseAsset implements BaseAsset {
	;
	
	@Display("Name")
	private final transient String hebName;
	private final transient int baseAssetNumber;
	private final transient BaseAssetType baseAssetType;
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
	private transient String underlyingStockId; //NOT final, may be replaced through setUnderlyingStockId

	public transient BaseAssetExt sivronExt = null;
	public transient BaseAssetExt idExt = null;
	public transient BaseAssetExt fnxExt = null;
	public transient BaseAssetExt emdiExt = null;
	public transient BaseAssetExt liffeExt = null;
	public transient BaseAssetExt cmeExt = null;
	public transient BaseAssetExt etsExt = null;
	public transient BaseAssetExt bloombergExt = null;
	public transient BaseAssetExt iceExt = null;
	public transient BaseAssetExt tmxExt = null;
	public transient BaseAssetExt nfxExt = null;
	public transient BaseAssetExt nlxExt = null;
	public transient BaseAssetExt omnetExt = null;
	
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
	private transient List<CorrelatedBaseAsset> correlatedBaseAssets = null;
	private transient OppositeIndexExtension oppositeIndexExtension = null;
	private transient DividendExtension dividendExtension = null;
	private transient CurrencyExtension currencyExtension = null;
	private transient DividendCurrencyExtension dividendCurrencyExtension = null;
	private transient ForexExtension forexExtension = null;
	private transient BTICExtension bticExtension = null;

	private static transient Set<BaseAsset> swapNotesBaseAssets; 
	private static transient Set<BaseAsset> msciBaseAssets;
	private static transient Set<BaseAsset> stirOptionsBaseAssets;
	private static transient Set<BaseAsset> ticBaseAssets;
	
	public static boolean isSwapNote(BaseAsset baseAsset) {
		// Membership is by equality on BaseAsset. These static sets must be populated before any
		// of these checks run.
		return swapNotesBaseAssets.contains(baseAsset);
	}
	
	public static boolean isMSCI(BaseAsset baseAsset) {
		return msciBaseAssets.contains(baseAsset);
	}
	
	public static boolean isSTIR(BaseAsset baseAsset) {
		return stirOptionsBaseAssets.contains(baseAsset);
	}
	
	public static boolean isTIC(BaseAsset baseAsset) {
		return ticBaseAssets.contains(baseAsset);
	}

	public static boolean isBU(BaseAsset baseAsset) {
		// Identity comparison is enough because enum constants are singletons.
		return baseAsset == TABaseAsset.BU2 || baseAsset == TABaseAsset.BU3 || baseAsset == TABaseAsset.BU5;
	}
	
	/*** PRIVATE CONST ***/
	
	private TABaseAsset(String hebName, int id, BaseAssetType baseAssetType, TABaseAsset parentAsset, boolean calcCurrWeights, float indexMultiplier, int baseAssetMultiplier) {
		// Defaults for a TA-listed asset: NIS, European exercise, TA step strategies, money
		// multipliers of 1, empty Bloomberg prefixes and no underlying stock id. The empty
		// nameForBloomberg is non-null, so getNameForBloomberg returns "" rather than the constant
		// name.
		this(hebName, id, baseAssetType, parentAsset, Exchange.TA, calcCurrWeights, indexMultiplier, baseAssetMultiplier, 1F, 1, "", "", (String)null, Currency.NIS, "", OptionExerciseType.European, RangeStepStrategy.TAStepStrategyOptions, ConstantStepStrategy.TAStepStrategyFutures, ConstantStepStrategy.TAStepStrategyFutures, Exchange.TA, "");
	}
	
	private TABaseAsset(String hebName, int id, int underlyingStockId, BaseAssetType baseAssetType, TABaseAsset parentAsset, boolean calcCurrWeights, float indexMultiplier, int baseAssetMultiplier) {
		// Same defaults as the constructor above, except the numeric underlying stock id is stored
		// as its decimal string, e.g. 604611 becomes "604611".
		this(hebName, id, baseAssetType, parentAsset, Exchange.TA, calcCurrWeights, indexMultiplier, baseAssetMultiplier, 1F, 1, "", "", String.valueOf(underlyingStockId), Currency.NIS, "", OptionExerciseType.European, RangeStepStrategy.TAStepStrategyOptions, ConstantStepStrategy.TAStepStrategyFutures, ConstantStepStrategy.TAStepStrategyFutures, Exchange.TA, "");
	}
	
	private TABaseAsset(String hebName, int id, BaseAssetType baseAssetType, TABaseAsset parentAsset, Exchange exchange, float optionsMoneyMultiplier, int futuresMoneyMultiplier, String bloombergOptionPrefix, String bloombergFuturePrefix, Currency currency, String bloombergOptionExchange, OptionExerciseType exerciseType, StepStrategy optionStepStrategy, StepStrategy futureStepStrategy, StepStrategy spreadStepStrategy, Exchange indexExchange, String nameForBloomberg) {
		// Fixes calcCurrWeights to false and both the index and base asset multipliers to 1. It
		// has no underlying stock id. A null nameForBloomberg here makes getNameForBloomberg fall
		// back to name().
		this(hebName, id, baseAssetType, parentAsset, exchange, false, 1F, 1, optionsMoneyMultiplier, futuresMoneyMultiplier, bloombergOptionPrefix, bloombergFuturePrefix, null, currency, bloombergOptionExchange, exerciseType, optionStepStrategy, futureStepStrategy, spreadStepStrategy, indexExchange, nameForBloomberg);
	}
	
	private TABaseAsset(String hebName, int id, BaseAssetType baseAssetType, TABaseAsset parentAsset, Exchange exchange, float optionsMoneyMultiplier, int futuresMoneyMultiplier, String bloombergOptionPrefix, String bloombergFuturePrefix, String underlyingStockId, Currency currency, String bloombergOptionExchange, OptionExerciseType exerciseType, StepStrategy optionStepStrategy, StepStrategy futuresStepStrategy, StepStrategy spreadStepStrategy, Exchange underlyingExchange) {
		// Like the previous constructor, but carries an underlying stock id. It always sets
		// nameForBloomberg to "", which suppresses the fallback to name().
		this(hebName, id, baseAssetType, parentAsset, exchange, false, 1F, 1, optionsMoneyMultiplier, futuresMoneyMultiplier, bloombergOptionPrefix, bloombergFuturePrefix, underlyingStockId, currency, bloombergOptionExchange, exerciseType, optionStepStrategy, futuresStepStrategy, spreadStepStrategy, underlyingExchange, "");
	}

	private TABaseAsset(String hebName, int baseAssetNumber, BaseAssetType baseAssetType, TABaseAsset parentAsset, Exchange exchange, boolean calcCurrWeights, float indexMultiplier, int baseAssetMultiplier, 
			float optionsMoneyMultiplier, int futuresMoneyMultiplier, String bloombergOptPrefix, String bloombergFutPrefix, String underlyingStockId, Currency currency, String bloombergOptExchange, OptionExerciseType exerciseType, 
			StepStrategy optionStepStrategy, StepStrategy futureStepStrategy, StepStrategy spreadStepStrategy, Exchange indexExchange, String nameForBloomberg){
		
		this.hebName = hebName;
		this.baseAssetNumber = baseAssetNumber;
		this.baseAssetType = baseAssetType;
		this.parentAsset = parentAsset;
		this.exchange = exchange;
		this.calcCurrWeights = calcCurrWeights;
		this.indexMultiplier = indexMultiplier;
		this.baseAssetMultiplier = baseAssetMultiplier;
		this.optionsMoneyMultiplier = optionsMoneyMultiplier;		
		this.futuresMoneyMultiplier = futuresMoneyMultiplier;
		this.bloombergOptPrefix = bloombergOptPrefix;
		this.bloombergFutPrefix = bloombergFutPrefix;
		this.underlyingStockId = underlyingStockId;
		this.currency = currency;
		this.bloombergOptExchange = bloombergOptExchange;
		this.exerciseType = exerciseType;
		this.optionStepStrategy = optionStepStrategy;
		this.futureStepStrategy = futureStepStrategy;
		this.spreadStepStrategy = spreadStepStrategy;
		// When no index exchange is given (null), the asset's own trading exchange is used, so
		// getIndexExchange never returns null unless exchange itself is null.
		this.indexExchange = indexExchange!=null ? indexExchange : exchange;
		this.nameForBloomberg = nameForBloomberg;
	}

	/*** INTERFACE FUNC ***/
	
	@Override
	public String getHebName() {
		return hebName;
	}

	@Override
	public int getGuardId() {
		// The guard id defaults to the Pegasus id and is overridden only when a Sivron extension
		// is attached. That extension must be a SivronBaseAssetExt, or the cast throws.
		int guardId = getPegasusId();
		if(sivronExt!=null) {
			guardId = ((SivronBaseAssetExt)sivronExt).guardId;
		}

		return guardId;
	}

	@Override
	public int getPegasusId() {
		return baseAssetNumber;
	}

	@Override
	public String toString() {

		// Returns the display name, not the enum constant name; use getName for the constant name.
		return hebName;
	}

	@Override
	public String getName() {

		return name();
	}

	@Override
	public BaseAssetType getBaseAssetType() {
		return baseAssetType;
	}
	
	@Override
	public float getIndexMultiplier() {
		return indexMultiplier;
	}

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
	
	// Assets with a temporary multiplier use it for expirations before the cutoff date
	@Override
	public int getBaseAssetMultiplier(Date expirationDate) {
		// containsKey is checked first, so assets without a temporary multiplier never touch
		// expirationDate. For mapped assets a null date throws. The cutoff is exclusive: an
		// expiration exactly on maxDateForDifferentMultiplier gets the regular
		// baseAssetMultiplier.
		return (tempSGMultipliers.containsKey(this) && expirationDate.before(maxDateForDifferentMultiplier)) ? tempSGMultipliers.get(this) : baseAssetMultiplier;
	}

	@Override
	public TABaseAsset getParentAsset() {
		return parentAsset;
	}

	@Override
	public boolean shouldCalcCurrWeights() {
		return calcCurrWeights;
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

	@Override
	public BaseAssetExt getBaseAssetExtension(FeedHandlerType feedHandlerType) {
	    // Only the enum implementation of FeedHandlerType is mapped; any other implementation, or
	    // an unlisted constant, yields null. Sivron and SivronTest share one extension, as do MDP3
	    // and CME.
	    if (feedHandlerType instanceof FeedHandlerType.FeedHandlerTypeEnum) {
    		switch ((FeedHandlerType.FeedHandlerTypeEnum)feedHandlerType) {
    		case Sivron:
			case SivronTest:
    			return sivronExt;
    		case InteractiveData:
    			return idExt;
    		case Fixnetix:
    			return fnxExt;
    		case EurexEMDI:
    			return emdiExt;
    		case Liffe:
    			return liffeExt;
    		case MDP3:
			case CME:
    			return cmeExt;
		case Bloomberg:
			return bloombergExt;
		case ICE:
			return iceExt;
		case MXHSV:
			return tmxExt;
		case NFX:
			return nfxExt;
		case Omnet:
			return omnetExt;
		case NLX:
			return nlxExt;
    		default:break;
    		}
        }
        return null;
	}

	@Override
	public BaseAssetExt getBaseAssetExtension(OMSType omsType) {
		// ETS is the only OMS with an extension slot; every other OMS type gets null.
		if(omsType==OMSType.OMSTypeEnum.ETS) {
			return etsExt;
		}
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
	public boolean isStock() {
		return baseAssetType.isStock();
	}

	@Override
	public boolean isIndex(){
		return baseAssetType.isIndex();
	}

	private static final TABaseAsset[] baseAssetMappings;
	
	//Note: Returns null if the number is unmapped or out of range
	@Deprecated
	public static TABaseAsset fromBaseAssetNumber(int baseAssetNumber) {
		// The catch turns a negative or too-large index into null. An in-range number with no
		// asset also yields null from the empty array slot.
		try {
			return TABaseAsset.baseAssetMappings[baseAssetNumber];
		} catch(Exception ex) {
			return null;
		}
	}

	@Override
	public String getUnderlyingStockId() {
		return underlyingStockId;
	}
	
	@Override
	public String getUnderlyingStockId(FeedHandlerType fht) {
		if(fht==FeedHandlerType.FeedHandlerTypeEnum.Bloomberg) {
			// For Bloomberg the id comes from the Bloomberg extension and not from the field
			// above. This requires bloombergExt to be a non-null BloombergExtension, otherwise it
			// throws.
			return ((BloombergExtension) bloombergExt).underlyingStockId;
		}
		return getUnderlyingStockId();
	}

	@Override
	public void setUnderlyingStockId(String underlyingStockId) {
		this.underlyingStockId = underlyingStockId;
	}


	@Override
	public Exchange getExchange() {
		return this.exchange;
	}
	
	@Override
	public Exchange getIndexExchange() {
		return this.indexExchange;
	}
	
	@Override
	public Currency getCurrency() {
		return this.currency;
	}
	
	@Override
	public BaseAssetGuardsExt getGuardsExt() {
		return guardsExt;
	}
	
	@Override
	public void setMultipleGuardsExt(BaseAssetGuardsExt guardsExt) {
		multipleGuardsExt = guardsExt;
	}

	@Override
	public BaseAssetGuardsExt getMultipleGuardsExt() {
		return multipleGuardsExt;
	}

	@Override
	public IndexExtension getIndexExt() { return this.indexExt; }

	@Override
	public MiniExtension getMiniExtension() {
		return miniExtension;
	}

	@Override
	public MainBaseAsset getMainBaseAsset() {
		return mainBaseAsset;
	}
	
	@Override
	public List<CorrelatedBaseAsset> getCorrelatedBaseAssets() {
		return correlatedBaseAssets;
	}
	
	@Override
	public DividendExtension getDividendExtension() {
		return dividendExtension;
	}
	
	@Override
	public CurrencyExtension getCurrencyExtension() {
		return currencyExtension;
	}
	
	@Override
	public OppositeIndexExtension getOppositeIndexExtension() {
		return oppositeIndexExtension;
	}

	@Override
	public DividendCurrencyExtension getDividendCurrencyExtension() {
		return dividendCurrencyExtension;
	}
	
	@Override
	public ForexExtension getForexExtension() {
		return forexExtension;
	}

	@Override
	public BTICExtension getBTICExtension() {
		return bticExtension;
	}

	@Override
	public String getNameForBloomberg() {
		// An explicit null means "use the enum constant name". An empty string is returned as is.
		return (nameForBloomberg!=null) ? nameForBloomberg : getName();
	}

	private static Map<BaseAsset, Integer> tempSGMultipliers;
	private static Date maxDateForDifferentMultiplier;
	
	/**
	 * Checks run in order and the first match wins. The BTS-for-forex property overrides every
	 * asset-specific rule below it.
	 */
	public static int getOptionFractionDigitsByBaseAsset(BaseAsset baseAsset) {
		final Exchange exchange = baseAsset.getExchange();
		
		if (GlobalProperties.getInstance().isBTSForForex()) {
			return 5;
		}
		// Each special case requires both the exchange and the asset to match. The same asset on a
		// different exchange falls through to the exchange default.
		if (exchange == Exchange.Euronext && baseAsset == AEX) {
			return 2;
		} else if (exchange == Exchange.Eurex && (baseAsset == RDX ||
				baseAsset == GAZPROM ||
				baseAsset == LUKOIL ||
				baseAsset == SBER ||
				baseAsset == TATNEFT ||
				baseAsset == SGGD ||
				baseAsset == OAT ||
				baseAsset == K2I_EUREX)) {
			return 2;
		} else if (exchange == Exchange.Eurex && (baseAsset == GBM || baseAsset == GBL)) {
			return 3;
		} else if (exchange == Exchange.SGX && baseAsset == NIKKEI255_SGX) {
			return 0;
		} else if (exchange == Exchange.MEFF && baseAsset.getBaseAssetType().isStock()) {
			return 2;
		} else if (exchange == Exchange.TMX) {
			// On TMX, stock options use 2 digits and all other types use 3.
			return baseAsset.getBaseAssetType().isStock() ? 2 : 3;
		} else {
			// Fallback is the exchange-wide precision for option prices.
			return exchange.optionPricesFractionDigits;
		}

	}

	public static void main(String[] args) {
		// Pegasus ids must be below 10000, or the assignment throws
		// ArrayIndexOutOfBoundsException. If two constants share an id, the later one in values()
		// order overwrites the earlier and only it is printed.
		BaseAsset[] arr = new BaseAsset[10000];
		for (TABaseAsset baseAsset : TABaseAsset.values()) {
			arr[baseAsset.getPegasusId()] = baseAsset;
		}
		// Prints in ascending id order, skipping unused ids.
		for (BaseAsset baseAsset : arr) {
			if (baseAsset != null) {
				System.out.println(baseAsset.getPegasusId() + " = " + baseAsset.getName());
			}
		}
	}
	
}
