/*
 * Loads one flat key/value table at start-up and serves it as a process-wide singleton of typed
 * lookups, each with a default. Keys are lower-cased on load and again on every lookup, so callers
 * may write them in any case. Each getter passes a key and a default to get(String,String), which
 * caches the first result per key. The typed overloads turn that text into a boolean, int, long,
 * float or double. Many getters then split compound values on ';', ',', ':', '::', '->' and
 * parentheses into arrays, lists and maps keyed by base asset, OMS type, feed handler type,
 * exchange or month index. setProperty overrides a value for the life of the instance by writing
 * into the same cache.
 */
package com.dorrovan.mmm.utils;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDExchange;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.modules.api.ApplicationMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import java.util.ArrayList;
import org.jetbrains.annotations.NotNull;
import com.dalrolio.capital.model.enums.TradableType;
import java.net.InetAddress;
import java.net.UnknownHostException;
import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.model.enums.Exchange;
import java.awt.Color;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.entity.CustomSpreadProperties;
import com.dorrovan.mmm.model.baseasset.steps.RangeStepStrategy;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import com.dalrolio.capital.util.Pair;
import java.util.TreeMap;
import org.joda.time.DateTimeZone;

/**
 * Instances come only from getInstance, because the constructor is private; the static inst field
 * holds the instance currently in use.
 */
public class GlobalProperties {
    /**
     * Reports load and parse failures that the getters catch; most composite parsers log here and
     * return what they built instead of throwing.
     */
    Logger log = Logger.getLogger(GlobalProperties.class);
    /**
     * Filled once by getProperties(String) with lower-cased keys. It stays empty if loading fails,
     * and then every getter returns its default. setProperty never writes to this table.
     */
    private Properties properties;
    /**
     * Maps a lower-cased key to its resolved value. It holds values found in the file, defaults
     * used on a miss, and overrides from setProperty. Once a key has a non-null entry here, the
     * loaded table is not consulted again for that key.
     */
    private final Map<String, String> cachedProperties;

    /**
     * Key names for some of the properties. Lookups are case-insensitive, so the mixed case used
     * here does not have to match the case in the file.
     */
    private static final String ETF_REACTOR_SETTINGS_STRING = "ETF_REACTOR_SETTINGS";
    private static final String TIME_ERROR_ENABLED = "timeErrorEnabled";
    private static final String BANK_NAME = "bankName";
    private static final String MAX_FV_RATIO_JUMP_BID = "maxFvRatioJumpBid";
    private static final String MAX_FV_RATIO_JUMP_ASK = "maxFvRatioJumpAsk";
    private static final String DV_FROM_FILE = "dvFromfile";
    private static final String WRITE_DV_FROM_FILE = "write_dv_from_file";
    private static final String DIFF_FROM_MONEY_IN_STRIKES = "diffFromMoneyInStrikes";
    
    private static final String IB_ACCOUNT_NUMBER = "ibAccountNumber";
    private static final String IB_ACCOUNT_MANAGER = "ibAccountManager";
    private static final String IB_IP_ADDRESS = "ibIpAddress";
    private static final String IB_PORT_ADDRESS = "ibPortAddress";
    private static final String IB_CLIENTID = "ibClientId";
    private static final String IB_USERNAME = "ibUserName";
    private static final String IB_PASSWORD = "ibPassword";
    private static final String STEP_IN_CONTRACTS = "stepInContracts";
    private static final String CONTRACTS_STEP_MULT = "contractsStepMult";
    private static final String IGNORE_CONTRACTS_STEP_PRICE = "ignoreContractsStepPrice";
    private static final String IS_EXPERATION_DAY = "isExperationDay";
    private static final String EXPERATION = "experation";
    private static final String NUMBER_OF_OPTIONS_IN_EXPERATION = "numberOfOptionsInExperation";
    /**
     * Resolved relative to the working directory; used when getInstance receives a null path.
     */
    public static final String GLOBAL_PROPERTIES_PATH = "./GlobalProperties.properties";
    /**
     * Only the presence of this file is checked to switch into academy loading. When it exists,
     * its entries override the bundled internal properties and the path argument is not read at
     * all.
     */
    public static final String ACADEMY_PROPERTIES_PATH = "./Academy.properties";
    private static final String SPREAD_TRADER_RELAVENT_LAYERS = "spreadTraderRelaventLayers";
    private static final String SPREAD_TRADER_UI_VISIBLE_LAYERS = "spreadTraderUIVisibleLayers";
    private static final String PLATFORM_IN_SOCIAL_MODE = "platformInSocialMode";
    private static final String NOTIFY_ON_HISTORY_DEALS_WITH_USER_REF_PREFIX = "notifyOnHistoryDealsWithUserRefPrefix";
    public static final String SIVRON_MSG_LISTENER_SHOULD_NOTIFY_ON_DEALS = "sivronMsgListenerShouldNotifyOnDeals";
    private static final String CONTRACT_TRADER_UI_VISIBLE_LAYERS = "contractTraderUIVisibleLayers";
    private static final String CONTRACT_TRADER_MARKET_DELTA_FOR_SYNTHETIC = "contractTraderMarketDeltaForSynthetic";
    private static final String SYNTHETIC_CONTRACTS_MARKET_PROVIDER_CALC_BID_ASK = "syntheticContractsMarketProviderCalcBidAsk";
    private static final String SYNTHETIC_CONTRACTS_MARKET_PROVIDER_DELTA_FOR_BID_ASK = "syntheticContractsMarketProviderDeltaForBidAsk";
    private static final String EXPOSURE_PROVIDERS_UI_VISIBLE_LAYERS = "exposureProvidersUIVisibleLayers";
    private static final String OPTIONS_TRADER_UI_VISIBLE_LAYERS = "optionsTraderUIVisibleLayers";
    public static final String AUTO_LOGIN_TO_AGENT = "autoLoginToAgent";
    public static final String CONTRACT_SPREAD_QUOTER_MIN_OPTION_DELTA = "contractSpreadQuoterMinOptionDelta";
    public static final String CONTRACT_SPREAD_QUOTER_MAX_OPTION_DELTA = "contractSpreadQuoterMaxOptionDelta";
    public static final String CONTRACT_SPREAD_QUOTER_MAX_QUOTING_DELTA_FOR_OPTION = "contractSpreadQuoterMaxQuotingDeltaForOption";
    public static final String CONTRACT_SPREAD_QUOTER_COVER_CONTRACT_MAX_JUMP = "contractSpreadQuoterCoverContractMaxJump";
    public static final String CONTRACT_SPREAD_QUOTER_MAX_JUMP_IGNORE_TIME = "contractSpreadQuoterMaxJumpIgnoreTime";
    public static final String SKEW_MAKER_SIVRON_EXPORT_DV_FILE = "skewMakerSivronExportDvFile";
    public static final String SKEW_MAKER_FMR_EXPORT_DV_FILE = "skewMakerFmrExportDvFile";
    public static final String SKEW_MAKER_TICKER_RELEVANT_TIME_FRAME = "skewMakerTickerRelaventTimeFrame";
    public static final String SKEW_MAKER_TICKER_DELTA_QUOTA = "skewMakerTickerQuotaDelta";
    public static final String SKEW_MAKER_TICKER_CLEANUP_TIMER = "skewMakerTickerCleanupTimer";
    public static final String SKEW_MAKER_ROUND_TO_HALF_PIPS_IN_FILE_EXPORT = "skewMakerRoundToHalfPipsInFileExport";
    public static final String SKEW_VERSION_TO_IMPORT_NEAR = "skewVersionToImportNear";
    public static final String SKEW_VERSION_TO_IMPORT_MID = "skewVersionToImportMid";
    public static final String SKEW_VERSION_TO_IMPORT_FAR = "skewVersionToImportFar";
    public static final String SKEW_IMPORT_MAX_AGE_VALIDATION_ENABLED = "skewImportMaxAgeValidationEnabled";
    public static final String SKEW_IMPORT_MAX_AGE_ALARM_IN_INTERVALS = "skewImportMaxAgeAlarmInIntervals";
    public static final String BUTTERFLIES_QUOTER_MONTH_INDEX = "butterfliesQuoterMonthIndex";
    public static final String USE_COMPLEX_SKEW_FROM_DB = "useComplexSkewFromDB";
    public static final String USE_COMPLEX_SKEW_INDEPENDENT_CALC = "useComplexSkewIndependentCalc";
    public static final String SKEW_UPDATER_TIME_INTERVAL = "skewUpdaterTimeInterval";
    public static final String SKEW_SPREADS_QUOTER_AVERAGE_COVER_MISSES_RATIO = "skewSpreadsQuoterAverageCoverMissesRatio";
    public static final String SKEW_OPTIONS_QUOTER_MAX_STEP_PROFIT_RATIO = "skewOptionsQuoterMaxStepProfitRatio";
    public static final String SKEW_OPTIONS_QUOTER_MONTH_INDICES = "skewOptionsQuoterMonthIndices";
    public static final String SKEW_OPTIONS_QUOTER_MAX_DELTA_TO_JOIN = "skewOptionsQuoterMaxDeltaToJoin";
    public static final String SKEW_OPTIONS_QUOTER_COVER_WITH_LMT_ORDERS = "skewOptionsQuoterCoverWithLMTOrders";
    public static final String SKEW_OPTIONS_QUOTER_COVER_DEAL_ON_MARKET = "skewOptionsQuoterCoverDealOnMarket";
    public static final String SKEW_OPTIONS_QUOTER_QRM_THREAD_POOL_SIZE = "skewOptionsQuoterQRMThreadPoolSize";
    public static final String SKEW_OPTIONS_QUOTER_COVER_HUNT_ON_QUOTE = "skewOptionsQuoterCoverHuntOnQuote";
    public static final String SKEW_TRADER_WORST_DELTA_COST_FOR_STOPLOSS = "skewTraderWorstDeltaCostForStopLoss";
    public static final String SKEW_TRADER_MORNING_MAX_AMOUNT = "skewTraderMorningMaxAmount";
    public static final String SKEW_BE_SHOW_MARKET_STATS = "skewBeShowMarketStats";
    public static final String CALC_FAR_SYNTHETIC_MARKET_WITHOUT_INTERVAL = "calcFarSynthethicMarketWithoutInterval";
    public static final String QUOTING_CONTROLLER_UPDATE_QUOTE_PENDING_TIMEOUT = "quotingControllerUpdateQuotePendingTimeout";
    public static final String IS_MARKET_MAKER = "isMarketMaker";
    public static final String PUNISHMENT_TIME_MILIS = "punishment_time_milis";
    public static final String TIME_SLOT_OF_INTEREST_MILIS = "time_slot_of_interest_milis";
    public static final String TRUNCATE_LIST_TIME_MILIS = "truncate_list_time_milis";
    public static final String DELAY_BETWEEN_REACTIONS = "delay_Between_Reactions";
    public static final String SETTINGS_READER_CYCLE = "settings_Reader_Cycle";
    public static final String SETTINGS_READER_DELAY = "settings_Reader_Delay";
    public static final String SETTINGS_TIMEOUT = "settings_TimeOut";
    public static final String PUNISHMENT_TOLERANCENUMBER = "punishment_ToleranceNumber";
    public static final String USER_REF_APPLICATION_UNIQUE_CHAR = "userRefApplicationUniqueChar";
  private static final String MIN_DAYS_TO_EXPIRATIION = "minDaysToExpiration";
    private static final String SCHEDULE_SKEW_READER = "scheduleSkewReader";
    public static final String ASSET_SPREAD_UI_PRICE_SPINNER_STEP = "assetSpreadUIPriceSpinnerStep";
    public static final String ASSET_SPREAD_OPTIONS_ONLY_FLAG = "assetSpreadOptionsOnlyFlag";
    public static final String ATTRACTIVE_TRADABLE_COUNT = "attractiveTradableCount";
    private static final String SETTINGS_TABLE = "settingsTable";
    private static final String LOAD_INDICES_AND_WEIGHTS_FROM_FILE = "LoadIndicesAndWeightsFromFile";
    private static final String jumpToTabOnDealBts = "jumpToTabOnDeal";
    private static final String BASKET_HEDGE_TYPE = "BasketHedgeType";
    private static final String HUNT_MIN_SELL = "HuntMinSell";
    private static final String HUNT_MIN_BUY = "HuntMinBuy";
    private static final String QUOTE_MIN_SELL = "QuoteMinSell";
    private static final String QUOTE_MIN_BUY = "QuoteMinBuy";
    private static final String MARKET_MAKER_INDEX = "MarketMakerIndex";
    private static final String USE_NEW_GREEKS_MODEL = "useNewGreeksModel";
    private static final String BID_MANAGER_MAX_NUMBER_OF_ORDERS = "BidManagerMaxNumberOfOrders";
    private static final String LOAD_SETTLEMENT_MARKETS_FROM_BASKET = "LoadSettlementMarketsFromBasket";
    private static final String DAYS_FOR_NEAR_EXPIRATION_EMAIL = "daysForNearExpirationEmail";
    private static final String NEAR_EXPIRATION_EMAIL_RECIPIENTS = "derivativesExpirationRecipients";

    /**
     * The one shared instance. getInstance creates it lazily and clean() drops it.
     */
    private static GlobalProperties inst = null;

    /**
     * Same as getInstance(null): it uses the default file path unless an instance already exists.
     */
    public static GlobalProperties getInstance() {
        return getInstance(null);
    }

    /**
     * The path matters only on the first call, or on the first call after clean(). Later calls
     * return the existing instance whatever path they pass, so code that needs a custom file must
     * call this before anything else touches the class.
     */
    public static GlobalProperties getInstance(String path) {
        if (inst == null) {
            inst = new GlobalProperties(path);
        }
        return inst;
    }


    /**
     * Exposes the loaded table with lower-cased keys. Overrides made through setProperty and
     * cached defaults are not in it.
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Errors reported as IOException are logged and swallowed, so the instance is still built and
     * serves defaults for anything that was not loaded.
     */
    private GlobalProperties(String path) {
        cachedProperties = new HashMap<String, String>();
        if (path == null)
            path = GLOBAL_PROPERTIES_PATH;
        try {
            getProperties(path);
        } catch (IOException e) {
            log.error("error in reading the properties file in GlobalProperties",e);
        }
    }

    /**
     * Picks the normal or the academy source, gathers the entries into origProperties, then copies
     * every entry into properties with its key lower-cased. The new empty table is assigned first,
     * so a failure part-way through leaves an empty table rather than a partial one.
     */
    private void getProperties(String path) throws IOException {
        properties = new Properties();
        Properties origProperties = new Properties();
       

        File academyFile = new File(ACADEMY_PROPERTIES_PATH);
	    // Only the file's presence selects the mode here; its contents are read further down, in
	    // the academy branch.
	    if (! academyFile.exists()) {
	        // NORMAL APPLICATION
	        origProperties.load(new FileReader(path));
	    } else { 
	        // APPLICATION ACADEMY!!!
	        Properties globalProperties = new Properties();
	        // The internal base set is read from the classpath root, not from the working
	        // directory.
	        InputStream is = this.getClass().getResourceAsStream("/InternalGlobalProperties.properties");
	        globalProperties.load(is); 
	        
	        Properties academyProperties = new Properties();
	        academyProperties.load(new FileReader(academyFile));
	        // A 'source' entry is replaced by derived keys. Live sets K300FeedSource=Live and
	        // simmode=light. Manager sets K300FeedSource=Manager, fastData=True and simmode=full.
	        // Any other value just removes 'source'. The derived keys overwrite the same keys if
	        // the academy file also sets them.
	        if (academyProperties.containsKey("source")) {
	            String source = (String) academyProperties.get("source"); 
	            academyProperties.remove("source");
	            if (source.equalsIgnoreCase("Live")) {
	                academyProperties.put("K300FeedSource", "Live");
	                academyProperties.put("simmode", "light");
	            } else if (source.equalsIgnoreCase("Manager")) {
	                academyProperties.put("K300FeedSource", "Manager");
	                academyProperties.put("fastData", "True");
	                academyProperties.put("simmode", "full");	                
	            }
	        }
	        // Academy entries are added after the internal ones, so when both define a key the
	        // academy value wins.
	        origProperties.putAll(globalProperties);
	        origProperties.putAll(academyProperties);
	    }
	    
        // Keys that differ only in case collapse into one lower-cased key. Which value survives
        // then depends on the iteration order of the Properties table, which is not defined.
        for (Map.Entry<Object, Object> entry : origProperties.entrySet()) {
            this.properties.put(((String) entry.getKey()).toLowerCase(), entry.getValue());
        }
    }

    /**
     * Resolves in three steps: the cache, then the loaded file, then the caller's default.
     * Whatever is chosen, the default included, is stored in the cache, so the first default used
     * for an unset key sticks. For example, a call with default 3 followed by a call with default
     * 5 both return 3. A null result is stored as null, which the next call treats as a miss and
     * resolves again.
     */
    public String get(String prop, String defaultValue) {
        // Lower-casing here matches the keys written by getProperties, so 'K300Server' and
        // 'k300server' read the same entry.
        prop = prop.toLowerCase();
        String value = cachedProperties.get(prop);
        if (value == null) {
            value = properties.getProperty(prop);
            if (value == null) {
                value = defaultValue;
            }
            cachedProperties.put(prop, value);
        }
        return value;
    }
    
    /**
     * Boolean.valueOf is true only for 'true' in any case. Values such as 'yes', '1' or a
     * misspelling read as false instead of failing.
     */
    public Boolean get(String prop, boolean defaultValue) {
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }
    
    /**
     * The int default is turned into text and goes through the same cache. A stored value that is
     * not a plain integer throws NumberFormatException to the caller. Getters declared long or
     * Integer that pass an int literal end up here, so their value must fit in an int.
     */
    public Integer get(String prop, int defaultValue) {
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }

    /**
     * Chosen only when the default is a long, for example 500L. The text is parsed with
     * Long.valueOf, which throws on a decimal point such as '1.0'.
     */
    public Long get(String prop, long defaultValue) {
        return Long.valueOf(get(prop, Long.toString(defaultValue)));
    }

    /**
     * Float.valueOf also accepts forms such as '1e3' or a trailing 'f'; any other non-numeric text
     * throws NumberFormatException.
     */
    public Float get(String prop, float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }

    /**
     * Used by double or Double defaults such as 6.5; it follows the same parse rules as the float
     * overload.
     */
    public Double get(String prop, double defaultValue) {
        return Double.valueOf(get(prop, Double.toString(defaultValue)));
    }

    /**
     * Writes only to the cache, so the override wins over the file for every later get of this key
     * on this instance. The loaded table, getProperties() and getDelimitedProperty never see it.
     * clean() discards the override together with the instance.
     */
    public void setProperty(String key, String value){
    	cachedProperties.put(key.toLowerCase(), value);
    }
    
    /**
     * Returns an array of the property splitted by the given string delimiter.
     * If no property value found, the default string is used to delimit the "freshly made" array, in which is returned.
     * The string delimiter must be a regular expression
     */
    public String[] getDelimitedProperty(String prop, String defaultValue, String delimited) {
    	// Lower-cases the key like get, but reads the loaded table directly, skipping the cache
    	// and any setProperty override. With no value and an empty default, ''.split returns one
    	// empty element, not an empty array.
    	prop = prop.toLowerCase();
        String propValue = this.properties.getProperty(prop);
        if (propValue != null) {
            return propValue.split(delimited);
        } else {
   		 return defaultValue.split(delimited);
        }
    }
    
    public String getETFReactionSettings() {
        return  get(ETF_REACTOR_SETTINGS_STRING, "");
    }
    public String getETFRationSettingsFileName() {
        return get("etfRationFileName", "");
    }
    
    public String getAgentIniFileName() {
        return get("agentIniFileName", "./AGENT.INI");
    }

    /**
     * Unset reads as false: the boolean overload passes the text 'false' through the cache and
     * then Boolean.valueOf.
     */
    public boolean isUseMaxBeforeApproval() {
        return get("useMaxBeforeApproval", false);
    }

    /**
     * int overload with default 6. A non-numeric value in the file throws NumberFormatException.
     */
    public int getUserReferenceLength() {
	    return get("userReferenceLength", 6);
    }

    /**
     * Returns the Integer from the int overload boxed as it is; unset gives 30.
     */
    public Integer getContractTraderMaxAmount() {
        return get("contractTraderMaxAmount", 30);
    }
    
    public String getBasicSettingsPath() {
        return get("basicSettings", "");
    }
    
    /**
     * Drops the singleton. The next getInstance reloads the file and starts a fresh cache.
     * References already held by callers keep pointing at the old instance and its values.
     */
    public static void clean() {
        inst = null;
    }

public String getSivronApplicationName(){
	return this.get("SivronApplicationName", "GmulBarak");
}

/**
 * Enabled by default: unset reads as true.
 */
public boolean isTimeErrorEnabled() {
    return get(TIME_ERROR_ENABLED, true);
}

public String getDvFileNameTA() {
    return get("dvFileNameTA", "");
}

public String getDvFileNameDOLLAR() {
    return get("dvFileNameDOLLAR", "");
}

public String getIntervalFileNameTA() {
    return get("intervalFileNameTA", "");
}

public String getDeltaFileName() {
    return get("deltaFileName", "g:\\dv.txt");
}


public String getSivronAccountNumber(){
	return this.get("sivronAccountNumber", "");
}

public String getSivronAccountManager(){
	return this.get("sivronAccountManager", "000");
}
public String getSivronBranchNumber(){
	return this.get("sivronBranchNumber", "000");
}

public String getSivronUserName(){
	return this.get("sivronUserName", "");
}

public String getSivronPassword(){
	return this.get("sivronPassword", "");
}

public String getSivronGatewayIP(){
	return this.get("sivronGatewayIP", "10.0.0.110");
}

/**
 * Parses the text itself with Integer.parseInt rather than using the int overload. The result is
 * the same, and non-numeric text throws.
 */
public int getSivronGatewayPort(){
	return Integer.parseInt(this.get("sivronGatewayPort", "51041"));
}

/**
 * Same default as the gateway port, but parsed through the int overload.
 */
public int getSivronLocalPort(){
	return this.get("sivronLocalPort", 51041);
}

public boolean shouldSivronUseSocketOrderExecuter(){
	return this.get("sivronUseSocketOrderExecuter", false);
}

public String getSivronPushPrivateIP(){
	return this.get("sivronPushPrivateIP", "10.0.0.120");
}

public int getSivronPushPrivatePort(){
	return this.get("sivronPushPrivatePort", 52060);
}

public int getSivronPushPrivateLocalPort(){
	return this.get("sivronPushPrivateLocalPort", 52060);
}

public String getSivronAlgoFixSessionID(){
	return this.get("sivronAlgoFixSessionID", "");
}

public String getSivronAlgoFixServerIP(){
	return this.get("sivronAlgoFixServerIP", "");
}

/**
 * Returned as text with default '0'; no number is parsed here.
 */
public String getSivronAlgoFixServerPort(){
	return this.get("sivronAlgoFixServerPort", "0");
}

public boolean isAppGuardianActive(){
	return this.get("appGuardianActive", false);
}

public String getAppGuardianIP(){
	return this.get("appGuardianIP", "");
}

public int getAppGuardianPort(){
	return this.get("appGuardianPort", 41019);
}

/**
 * Several ports come back as one unsplit comma-separated string.
 */
public String getAppGuardianPorts() {
    return this.get("appGuardianPorts", "41019,41010");
}

/**
 * The float literal 5f selects the float overload. The default string is "5.0", and the result
 * is boxed as Float.
 */
public float getAppGuardianKeepAliveInterval(){
	return this.get("appGuardianKeepAliveInterval", 5f);
}

public int getAppGuardianMaxKeepAlivesMissed(){
	return this.get("appGuardianMaxKeepAlivesMissed", 3);
}

public int getAppGuardianNoOfReconnects(){
    return this.get("appGuardianNoOfReconnects", 2000);
}

/**
 * The int literal selects the int overload, and the Integer result widens to long, so the stored
 * value must fit in an int.
 */
public long getAppGuardianDelayBetweenReconnects(){
    return this.get("appGuardianDelayBetweenReconnects", 3000);
}
public String getRunnerName(){
	return this.get("runnerName","");
}

public String getApplicationName(){
	return this.get("applicationName", "");
}

/**
 * The key is read as 'blockCall1AndFreinds' (case aside), so the file must use that spelling.
 * Unset reads as true.
 */
public boolean getBlockCall1AndFriends(){
	return this.get("blockCall1AndFreinds", true);
}

/**
 * 0.0F selects the float overload, so the cached default text is '0.0'.
 */
public float getCommissionPercentFromOptionPremium(){
	return this.get("commissionPercentFromOptionPremium", 0.0F);
}

/**
 * The key is spelled 'contractTraderRelaventLayers'; the file must match that spelling, ignoring
 * case. Default 1.
 */
public int getContractTraderRelevantLayers(){
	return this.get("contractTraderRelaventLayers", 1);
}

public boolean useRecalcTimerForOptionMarket(){
	return this.get("useRecalcTimerForOptionMarket", true);
}

public boolean showOptionsMarket(){
	return this.get("showOptionsMarket", false);
}

/**
 * Reads the text and parses it here, which gives the same result as the boolean overload.
 */
public boolean useJumbo(){
	String s = this.get("useJumbo", "false");
	return Boolean.valueOf(s).booleanValue();
}

/**
 * Parses the default text '0.15' itself; Float.valueOf throws on non-numeric text.
 */
public float getCoverDiff(){
	return Float.valueOf(this.get("coverDiff", "0.15")).floatValue();
}

public boolean useFetchTicker(){
	return this.get("fetchTicker", false);
}

public boolean useEInPutCallParity(){
	return this.get("useEInPutCallParity", true);
}

public boolean isProfitLimit(){
	return this.get("profitLimit", false);
}

public boolean isTimeManagerOnLocalTime(){
	return this.get("timeManagerOnLocalTime", false);
}

public boolean useBasketSelectiveHunt(){
	return this.get("useBasketSelectiveHunt", false);
}

public boolean useBasketLastHunt(){
	return this.get("useBasketLastHunt", false);
}

/**
 * int overload, default 3.
 */
public int getBasketMaxStocksNumInTradeBreak(){
	return this.get("basketMaxStocksNumInTradeBreak", 3);
}

/**
 * float overload, default 100.0.
 */
public float getBasketMaxStocksPercentInTradeBreak(){
	return this.get("basketMaxStocksPercentInTradeBreak", 100.0F);
}

/**
 * Reads the BANK_NAME key; unset gives an empty string.
 */
public String bankName(){
 return get(this.BANK_NAME, "");   
}


/**
 * Parses the text with Float.valueOf; unset gives 0.04. Non-numeric text throws
 * NumberFormatException.
 */
public float getMaxFvRatioJumpAsk(){
   return Float.valueOf(this.get(this.MAX_FV_RATIO_JUMP_ASK,"0.04")).floatValue();     
}

/**
 * Same parsing as the ask side with its own key, also 0.04 by default.
 */
public float getMaxFvRatioJumpBid(){
   return Float.valueOf(this.get(this.MAX_FV_RATIO_JUMP_BID, "0.04")).floatValue();
}

/**
 * The stored text is parsed here. The 'False' default, and any text other than 'true' in any case,
 * reads as false.
 */
public boolean getDvFromfile(){
String s = 	get(this.DV_FROM_FILE , "False");
return Boolean.valueOf(s).booleanValue();
}

/**
 * Key 'write_dv_from_file', parsed like getDvFromfile.
 */
public boolean writeDVFromFile () {
    String s = get(this.WRITE_DV_FROM_FILE, "False");
    return Boolean.valueOf(s).booleanValue();
}

/**
 * Integer.valueOf of the text; unset gives 7.
 */
public int getDiffFromMoneyInStrikes( ) {
    return Integer.valueOf(this.get(DIFF_FROM_MONEY_IN_STRIKES, "7"));
}

public String getIbAccountNumber() {
    return get(IB_ACCOUNT_NUMBER, "");
}

public String getIbAccountManager() {
    return get(IB_ACCOUNT_MANAGER, "");
}
public String getIbIpAddress () {
    return get(IB_IP_ADDRESS, "");
}

/**
 * Precondition: the key must hold an integer. When it is unset, Integer.valueOf receives the empty
 * default and throws NumberFormatException.
 */
public int getIbPortAddress () {
    return Integer.valueOf(get(IB_PORT_ADDRESS, ""));
}

/**
 * Same precondition as the port above: the key must be set to an integer.
 */
public int getIbClientId () {
    return Integer.valueOf(get(IB_CLIENTID, ""));
}

public String getIbUserName () {
    return get(IB_USERNAME, "");
}

public String getIbPassword () {
    return get(IB_PASSWORD, "");
}

/**
 * Only 'true' in any case turns this on; unset reads as false.
 */
public boolean stepInContracts() {
       return Boolean.valueOf(this.get(STEP_IN_CONTRACTS, "false"));
}


/**
 * Integer text, default 1.
 */
public int contractStepMult() {
    return Integer.valueOf(this.get(CONTRACTS_STEP_MULT, "1"));
}

public boolean ignoreContractsStepPrice() {
    return Boolean.valueOf(this.get(IGNORE_CONTRACTS_STEP_PRICE, "false"));
}

public boolean isExperationDay() {
	return Boolean.valueOf(this.get(IS_EXPERATION_DAY, "false"));
}

/**
 * Float.valueOf of the text; default '0' gives 0.0.
 */
public float experation(){
	return Float.valueOf(this.get(EXPERATION, "0"));
}

public int numberOfOptionsInExperation() {
	return Integer.valueOf(this.get(NUMBER_OF_OPTIONS_IN_EXPERATION, "0"));
}

/**
 * Reads the key spelled 'spreadTraderRelaventLayers'; default 5.
 */
public int getSpreadTraderRelevantLayers() {
    return Integer.valueOf(this.get(SPREAD_TRADER_RELAVENT_LAYERS, "5"));
}

public int getSpreadTraderUIVisibleLayers() {
    return Integer.valueOf(this.get(SPREAD_TRADER_UI_VISIBLE_LAYERS, "5"));
}

public int getContractTraderUIVisibleLayers() {
    return Integer.valueOf(this.get(CONTRACT_TRADER_UI_VISIBLE_LAYERS, "3"));
}

public int getContractTraderMarketDeltaForSynthetic() {
    return Integer.valueOf(this.get(CONTRACT_TRADER_MARKET_DELTA_FOR_SYNTHETIC, "10"));
}

/**
 * int overload, default 2.
 */
public int getStockOptionSkewMakerDeltaForSynthetic() {
    return this.get("stockOptionSkewMakerDeltaForSynthetic", 2);
}

public int getDeltaQuoterMaxDiggInPoints() {
    return this.get("deltaQuoterMaxDiggInPoints", 2);
}

public int getDeltaQuoterMaxDeltaAtMarket() {
    return this.get("deltaQuoterMaxDeltaAtMarket", 100);
}

/**
 * The stored text is parsed here. The setter below can override it for the rest of the run.
 */
public boolean shouldSyntheticContractsMarketProviderCalcBidAsk() {
    return Boolean.valueOf(this.get(SYNTHETIC_CONTRACTS_MARKET_PROVIDER_CALC_BID_ASK, "False"));
}

    /**
     * Stores a cache override. The key text equals
     * SYNTHETIC_CONTRACTS_MARKET_PROVIDER_CALC_BID_ASK, so the getter above returns this value
     * from now on.
     */
    public void setShouldSyntheticContractsMarketProviderCalcBidAsk(boolean shouldSyntheticContractsMarketProviderCalcBidAsk) {
        setProperty("syntheticContractsMarketProviderCalcBidAsk", String.valueOf(shouldSyntheticContractsMarketProviderCalcBidAsk));
    }

    /**
     * Integer text, default 5. The literal key equals the constant with the same name.
     */
    public int getSyntheticContractsMarketProviderDeltaForBidAsk() {
        return Integer.valueOf(get("syntheticContractsMarketProviderDeltaForBidAsk", "5"));
    }

    public int getExposureProvidersUIVisibleLayers() {
        return Integer.valueOf(get("exposureProvidersUIVisibleLayers", "10"));
    }

    public int getOptionsPositionTraderUIVisibleLayers() {
        return Integer.valueOf(get("optionsTraderUIVisibleLayers", "5"));
    }
    /**
     * Trims before parsing, so spaces around the number in the file are accepted.
     */
    public int getBaseAssetForAll() {
        return Integer.valueOf(get("baseAssetForAll", "1").trim());
    }

    public boolean enableBasketStockOptionStockExt() {
        return get("enableBasketStockOptionStockExt", false);
    }

    /**
     * A blank or unset list falls back to a shared list: BaseAssetProperties when
     * useBaseAssetProperties() is true, otherwise the 'baseAssets' key. Only a non-blank value is
     * parsed here.
     */
    public int[] getGammaScalperBaseAssets() {
        String baseAssetsStr = get("gammaScalperBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Comma-separated integer ids with default '1', which gives [1]; parsed by
     * getNumbersFromString.
     */
    public int[] getBaseAssets() {
        String baseAssetsStr = get("baseAssets", "1").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Same parsing as getBaseAssets on key SQBaseAssets; default '1' gives [1].
     */
    public int[] getSQBaseAssets() {
        String baseAssetsStr = get("SQBaseAssets", "1").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Tokenizes like getNumbersFromString, but maps each id through
     * BaseAssetUtils.getBaseAssetByPegasusId. The array is sized by countTokens, which skips empty
     * tokens, so '1,,32' gives two entries. A non-numeric id throws from Integer.valueOf.
     */
    public BaseAsset[] getBaseAssetObjects() {
        String baseAssetsStr = get("baseAssets", "1").trim();
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        int size = st.countTokens();
        BaseAsset[] baseAssets = new BaseAsset[size];
        int index = 0;
        while (st.hasMoreTokens()) {
            String baseAssetStr = st.nextToken().trim();
            baseAssets[index] = BaseAssetUtils.getBaseAssetByPegasusId(Integer.valueOf(baseAssetStr));
            index++;
        }
        return baseAssets;
    }


    /**
     * Collects into a set, so a repeated id appears once. A bad id stops parsing; the ids read
     * before it are kept and the error is logged.
     */
    public Set<BaseAsset> getBaseAssetForQuarterly() {
        String baseAssetsStr = get("baseAssetsForQuarterly", "65").trim();
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        Set<BaseAsset> baseAssets = new HashSet<BaseAsset>();
        try {
            while (st.hasMoreTokens()) {
                String baseAssetStr = st.nextToken().trim();
                baseAssets.add(BaseAssetUtils.getBaseAssetByPegasusId(Integer.valueOf(baseAssetStr)));
            }
        } catch (Exception e) {
            log.error("Could not parse baseAssetForQuarterly from GP", e);
        }
        return baseAssets;
    }


    /**
     * Same blank-value fallback as getGammaScalperBaseAssets.
     */
    public int[] getTMMBaseAssets() {
        String baseAssetsStr = get("TMMBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Parsed by buildBaseAssetsMap. For example, 'ABC(0-2)' maps ABC to [0, 1, 2]; unset gives an
     * empty map.
     */
    public Map<BaseAsset, List<Integer>> getTMMFutureMonths() {
        String monthsStr = get("TMMFutureMonths", "");
        return buildBaseAssetsMap(monthsStr);
    }

    /**
     * Default '31,32' gives [31, 32].
     */
    public int[] getRTQuotingBaseAssets() {
        String baseAssetsStr = get("RTQuotingBaseAssets", "31,32").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * The empty default gives an empty array, because StringTokenizer yields no tokens.
     */
    public int[] getSimpleHunterBaseAssets() {
        String baseAssetsStr = get("SimpleHunterBaseAssets", "").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    public boolean createRTJavaLog() {
        return get("createRTJavaLog", false);
    }

    public boolean useNamedPipesRT() {
        return get("useNamedPipesRT", true);
    }

    /**
     * int overload; unset gives 0.
     */
    public int getRTSocketPort() {
        return get("socketPortRT", 0);
    }

    public String getRTSocketIP() {
        return get("socketIPRT", "localhost");
    }

    public String getRTAlgorithmType() {
        return get("RTAlgorithmType", "EUROZONE");
    }

    public int getRTTickersTimeFrameMicros() {
        return get("RTTickersTimeFrameMicros", 500);
    }

    /**
     * int overload; the default 1000000 fits in an int.
     */
    public int getRTSidesAmountRelation() {
        return get("RTSidesAmountRelation", 1000000);
    }

    /**
     * Parses 'key:value;key:value' with getIntToFloatMap; unset gives an empty map.
     */
    public Map<Integer, Float> getRTCumulativeDeltaMultipliers() {
        return getIntToFloatMap(get("RTCumulativeDeltaMultipliers", ""));
    }

    /**
     * Same blank-value fallback as getGammaScalperBaseAssets, on key baseAssetsToAnalyze.
     */
    public int[] getMarketAnalyzerBaseAssets() {
        String baseAssetsStr = get("baseAssetsToAnalyze", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();

        }
        return getNumbersFromString(baseAssetsStr);
    }

    public boolean separateAnalyzersByAsset() {
        return get("separateAnalyzersByAsset", true);
    }

    /**
     * Same blank-value fallback to the shared base-asset list.
     */
    public int[] getFutureSpreadsBaseAssets() {
        String baseAssetsStr = get("FutureSpreadsBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Same blank-value fallback to the shared base-asset list.
     */
    public int[] getSOMMBaseAssets() {
        String baseAssetsStr = get("SOMMBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Same blank-value fallback to the shared base-asset list.
     */
    public int[] getSkewMakerBaseAssets() {
        String baseAssetsStr = get("SkewMakerBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Same blank-value fallback to the shared base-asset list.
     */
    public int[] getSkewMarketMakerBaseAssets() {
        String baseAssetsStr = get("skewMarketMakerBaseAssets", "").trim();
        if (baseAssetsStr.equals("")) {
            return useBaseAssetProperties() ? BaseAssetProperties.getInstance().getBaseAssets() : getBaseAssets();
        }
        return getNumbersFromString(baseAssetsStr);
    }

    /**
     * Unset reads as true, unlike the sibling show flags below, which default to false.
     */
    public boolean skewMarketMakerShowHunter() {
        return get("skewMarketMakerShowHunter", true);
    }

    public boolean skewMarketMakerShowQuoter() {
        return get("skewMarketMakerShowQuoter", false);
    }

    public boolean skewMarketMakerShowStatisticHunter() {
        return get("skewMarketMakerShowStatisticHunter", false);
    }

    public boolean skewMarketMakerShowProfitQuoter() {
        return get("skewMarketMakerShowProfitQuoter", false);
    }

    public boolean skewMarketMakerCoverForTradeProfit() {
        return get("skewMarketMakerCoverForTradeProfit", false);
    }

    /**
     * Returns the comma-separated items as text; default '32' gives ['32']. Items are neither
     * trimmed nor parsed.
     */
    public String[] getBaseAssetsPlusTypeForMarketMonitor() {
        String baseAssetsStr = get("baseAssetsForMarketMonitor", "32").trim();
        return processBaseAssetPlusTypeUtil(baseAssetsStr);
    }

    /**
     * A plain comma split: '' gives one empty string, and spaces are kept.
     */
    private String[] processBaseAssetPlusTypeUtil(String baseAssetsStr) {
        return baseAssetsStr.split(",");
    }

    /**
     * Format 'id-opt1,opt2;id2-opt3'. Each ';' entry is split on '-'; the left part is parsed as
     * an id and the right part is split on ','. For example, '5-a,b' maps the asset for id 5 to
     * [a, b]. Nothing here catches exceptions, so an entry without '-' or with a non-numeric id
     * throws out of this method. Each list is fixed-size.
     */
    public Map<BaseAsset, List<String>> getOptionsForIndices() {
        Map<BaseAsset, List<String>> indexToListOfOptionsMap = new HashMap<BaseAsset, List<String>>();
        String baseAssetsOptions = get("OptionsForIndex", "").trim();
        if (baseAssetsOptions.equals("")) {
            return indexToListOfOptionsMap;
        }
        String[] baseAssets = baseAssetsOptions.split(";");
        for(String s : baseAssets){
            String[] split = s.trim().split("-");
            String baseAsset = split[0];
            String[] optionsArray = split[1].split(",");
            indexToListOfOptionsMap.put(BaseAssetUtils.getBaseAssetByPegasusId(Integer.valueOf(baseAsset)), Arrays.asList(optionsArray));
        }
        return indexToListOfOptionsMap;
    }

    /**
     * Static, so it can be used without an instance. Tokens are trimmed and empty ones skipped: '
     * 1, 32 ' gives [1, 32] and '' gives []. A token that is not an integer throws
     * NumberFormatException.
     */
    public static int[] getNumbersFromString(String baseAssetsStr) {
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        int size = st.countTokens();
        int[] baseAssets = new int[size];
        int index = 0;
        while (st.hasMoreTokens()) {
            String baseAssetStr = st.nextToken().trim();
            baseAssets[index] = Integer.valueOf(baseAssetStr);
            index++;
        }
        return baseAssets;
    }

    /**
     * Tokenizes like getNumbersFromString but keeps the trimmed text; unset gives an empty array.
     */
    public String[] getTickerSpreadAnalyzerStocks() {
        String baseAssetsStr = get("tickerSpreadAnalyzerStocks", "").trim();
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        int size = st.countTokens();
        String[] stockIds = new String[size];
        int index = 0;
        while (st.hasMoreTokens()) {
            stockIds[index] = st.nextToken().trim();
            index++;
        }
        return stockIds;
    }

    /**
     * The enum lookup is exact. A value that does not match an ApplicationMode constant name
     * throws IllegalArgumentException; unset gives Combined.
     */
    public ApplicationMode getAppMode() {
        return ApplicationMode.valueOf(get("appMode", ApplicationMode.Combined.name()));
    }

    /**
     * Lower-cased after the cache lookup, so the cache keeps the file's case while callers always
     * see lower case.
     */
    public String getScalperType() {
        return get("scalperType", "scalper1").toLowerCase();
    }

    public String getScalperAssetType() {
        return get("scalperAssetType", "Equity");
    }

    public String getScalperEquitySymbol() {
        return get("scalperEquitySymbol", "");
    }

    /**
     * An unset or unknown name makes IDExchange.valueOf throw, and the exception is turned into
     * null, so callers must handle null.
     */
    public IDExchange getScalperEquityIDL1Source() {
        try {
            return IDExchange.valueOf(get("scalperEquityIDL1Source", ""));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same null-on-failure rule as the L1 source.
     */
    public IDExchange getScalperEquityIDL2Source() {
        try {
            return IDExchange.valueOf(get("scalperEquityIDL2Source", ""));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Looks the asset up by name; the default is the name of a TABaseAsset constant.
     */
    public BaseAsset getScalperFutureBaseAsset() {
        return BaseAssetUtils.getBaseAssetByName(get("scalperFutureBaseAsset", TABaseAsset.DAX.name()));
    }

    public int getScalperFutureMonthIndex() {
        return get("scalperFutureMonthIndex", 0);
    }

    /**
     * Reads through getDelimitedProperty, so setProperty overrides are not seen. An unset key
     * yields one empty name. A lookup that throws leaves null in that slot, so the array can hold
     * nulls. The runtime array type is TABaseAsset[], so a result of another BaseAsset type raises
     * ArrayStoreException inside the try and also becomes null.
     */
    public BaseAsset[] getDealsAnalyzerFutureBaseAssets() {
        String[] baseAssetNames = getDelimitedProperty("dealsAnalyzerFutureBaseAssets", "", ",");
        BaseAsset[] baseAssets = new TABaseAsset[baseAssetNames.length];
        int baseAssetNamesLength = baseAssetNames.length;
        for (int i = 0; i < baseAssetNamesLength; i++) {
            String baseAssetName = baseAssetNames[i];
            try {
                baseAssets[i] = BaseAssetUtils.getBaseAssetByName(baseAssetName);
            } catch (Exception ex)  {
                baseAssets[i] = null;
            }
        }
        return baseAssets;
    }

    /**
     * Items that do not parse become 0, and that includes the single empty item produced when the
     * key is unset. An unset key therefore yields [0], not an empty array.
     */
    public int[] getDealsAnalyzerFutureMonths() {
        String[] monthIndicesStr = getDelimitedProperty("dealsAnalyzerFutureMonths", "", ",");
        int[] monthIndices = new int[monthIndicesStr.length];
        int monthIndicesLength = monthIndicesStr.length;
        for (int i = 0; i < monthIndicesLength; i++) {
            String monthIndexStr = monthIndicesStr[i];
            try {
                monthIndices[i] = Integer.parseInt(monthIndexStr);
            } catch (Exception ex)  {
                monthIndices[i] = 0;
            }
        }
        return monthIndices;
    }

    public boolean isPTAnalyzerVerbose() {
        return get("ptAnalyzerVerbose", false);
    }

    public boolean shouldTrackLatency() {
        return get("shouldTrackLatency", false);
    }

    public boolean shouldTrackOrdersInMarket() {
        return get("shouldTrackOrdersInMarket", false);
    }

    /**
     * Unset reads as true, unlike the other tracking flags next to it.
     */
    public boolean shouldTrackOrderApproves() {
        return get("shouldTrackOrderApproves", true);
    }

    public boolean shouldTrackPreApproved() {
        return get("shouldTrackPreApproved", false);
    }


    public boolean shouldCreateWarmupManager() {
        return get("shouldCreateWarmupManager", false);
    }

    /**
     * Read through getDelimitedProperty, with no cache and no overrides. Unset gives an array
     * holding one empty string.
     */
    public String[] getIDRecorderSymbols() {
        return getDelimitedProperty("idRecorderSymbols", "", ",");
    }

    public String[] getIDRecorderL1Sources() {
        return getDelimitedProperty("idRecorderL1Sources", "", ",");
    }

    public String[] getIDRecorderL2Sources() {
        return getDelimitedProperty("idRecorderL2Sources", "", ",");
    }

    public String[] getIDFeedTypes() {
        return getDelimitedProperty("idFeedTypes", "", ",");
    }

    /**
     * Same behaviour as getIDRecorderSymbols on its own key.
     */
    public String[] getFNXRecorderSymbols() {
        return getDelimitedProperty("fnxRecorderSymbols", "", ",");
    }

    public String[] getFNXRecorderL1Sources() {
        return getDelimitedProperty("fnxRecorderL1Sources", "", ",");
    }

    public String[] getFNXRecorderL2Sources() {
        return getDelimitedProperty("fnxRecorderL2Sources", "", ",");
    }

    /**
     * double overload; 6.5 becomes the cached text '6.5'.
     */
    public double getVTRTradingSessionLength() {
        return get("vtrTradingSessionLength", 6.5);
    }

    /**
     * The int literal selects the int overload, and intValue then widens to long.
     */
    public long getDVOMinVolumeForEvaluation() {
        return get("dvoMinVolumeForEvaluation", 1).intValue();
    }

    /**
     * Turns the time text into a Date relative to now through DateUtils.timeStrToTargetDate. Any
     * exception, including a malformed time, gives null.
     */
    public Date getTimeToShutdown() {
        try {
            String timeToShutdownStr = get("timeToShutdown", "1:30:00");
            return DateUtils.timeStrToTargetDate(timeToShutdownStr, new Date());
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean shutdownApp() {
        return get("shutdownApp", false);
    }

    /**
     * 500L selects the long overload.
     */
    public long getIDServerSlowClientTimeout() {
        return get("IDServerSlowClientTimeout", 500L);
    }

    /**
     * The text is parsed here; only 'true' in any case enables it.
     */
    public boolean isPlatformInSocialMode(){
        return Boolean.valueOf(get("platformInSocialMode", "false"));
    }

    public boolean shouldNotifyOnHistoryDealsWithUserRefPrefix(){
        return Boolean.valueOf(get("notifyOnHistoryDealsWithUserRefPrefix", "false"));
    }

    /**
     * Defaults to true when unset.
     */
    public boolean isAutoLoginToAgent(){
        return Boolean.valueOf(get("autoLoginToAgent", "true"));
    }

    /**
     * Float text, default 0.5.
     */
    public float getContractSpreadQuoterMinOptionDelta(){
        return Float.valueOf(get("contractSpreadQuoterMinOptionDelta", "0.5"));
    }

    /**
     * Float text, default 0.9.
     */
    public float getContractSpreadQuoterMaxOptionDelta(){
        return Float.valueOf(get("contractSpreadQuoterMaxOptionDelta", "0.9"));
    }

    public int getContractSpreadQuoterMaxQuotingDeltaForOption(){
        return Integer.valueOf(get("contractSpreadQuoterMaxQuotingDeltaForOption", "1"));
    }

    /**
     * The default text '0.5f' is accepted by Float.valueOf, which allows a trailing f, and gives
     * 0.5.
     */
    public float getContractSpreadQuoterCoverContractMaxJump() {
        return Float.valueOf(get("contractSpreadQuoterCoverContractMaxJump", "0.5f"));
    }

    public float getContractSpreadQuoterMaxJumpIgnoreTime(){
        return Float.valueOf(get("contractSpreadQuoterMaxJumpIgnoreTime", "0.5"));
    }

    /**
     * Boolean.parseBoolean gives the same result as Boolean.valueOf; default 'False'.
     */
    public boolean sivronMsgListenerShouldNotifyOnDeals(){
        return Boolean.parseBoolean(get("sivronMsgListenerShouldNotifyOnDeals", "False"));
    }

    public String getSkewMakerSivronExportDVFilename() {
        return get("skewMakerSivronExportDvFile","");
    }

    public String getSkewMakerFmrExportDVFilename() {
        return get("skewMakerFmrExportDvFile","");
    }

    /**
     * Float text, default 120.
     */
    public float getSkewMakerTickerRelaventTimeFrame() {
        return Float.valueOf(get("skewMakerTickerRelaventTimeFrame", "120"));
    }

    public boolean shouldSkewMakerRoundToHalfPipsInFileExport() {
        return Boolean.valueOf(get("skewMakerRoundToHalfPipsInFileExport", "False"));
    }

    public boolean shouldLoadIndicesAndWeightsFromFile(){
        return Boolean.valueOf(get("LoadIndicesAndWeightsFromFile", "false"));
    }

    /**
     * Integer text read from key 'skewMakerTickerQuotaDelta', default 50.
     */
    public int getSkewMakerTickerDeltaQuota() {
        return Integer.valueOf(get("skewMakerTickerQuotaDelta","50"));
    }

    public float getSkewMakerTickerCleanupTimer(){
        return Float.valueOf(get("skewMakerTickerCleanupTimer", "300"));
    }

    public int getCsvLayers() {
        return get("csvLayers",1);
    }

    public boolean shouldCSVSaveTradableChange() {
        return get("csvSaveTradableChange",true);
    }

    public String getSkewImporterExportDirectory() {
        return get("skewImporterExportDirectory", ".\\");
    }

    public boolean isSkewImporterWithTA25History() {
        return get("skewImporterWithTA25History", false);
    }

    /**
     * Float text; default '3' gives 3.0. The near, mid and far keys are read independently.
     */
    public float getSkewVersionToImportNear() {
        return Float.valueOf(get("skewVersionToImportNear", "3"));
    }

    public float getSkewVersionToImportMid() {
        return Float.valueOf(get("skewVersionToImportMid", "3"));
    }

    public float getSkewVersionToImportFar() {
        return Float.valueOf(get("skewVersionToImportFar", "3"));
    }

    public int getMaxSolveTime() {
        return get("MaxSolveTime", 20);
    }

    /**
     * Reads key skewImportMaxAgeValidationEnabled; unset gives false.
     */
    public boolean isSkewTimeValidationEnabled() {
        return get("skewImportMaxAgeValidationEnabled", false);
    }

    public int getSkewImportMaxAgeAlarmInIntervals() {
        return Integer.valueOf(get("skewImportMaxAgeAlarmInIntervals", "10"));
    }

    /**
     * Unset reads as true.
     */
    public boolean isUseComplexskewFromDB() {
        return Boolean.valueOf(get("useComplexSkewFromDB", "true"));
    }

    public boolean isUseComplexSkewIndependentCalc() {
        return Boolean.valueOf(get("useComplexSkewIndependentCalc", "False"));
    }

    /**
     * int overload; unset gives -1.
     */
    public int getDaysForNearExpirationEmail() {
        return get("daysForNearExpirationEmail", -1);
    }

    /**
     * Semicolon-separated. An unset key gives an empty array instead of one empty entry.
     */
    public String[] getDerivativesExpirationRecipients() {
        String recipients = get("derivativesExpirationRecipients", "");
        return "".equals(recipients) ? new String[0] : recipients.split(";");
    }

    /**
     * Defaults to true.
     */
    public boolean isIgnoreCoordinatedStrikesForRegulation(){
        return Boolean.valueOf(get("ignoreCoordinatedStrikesForRegulation", "True"));
    }

    public boolean isGuardsEditable() {
        return Boolean.valueOf(get("isGuardsEditable", "True"));
    }

    /**
     * Format 'OMS:bool;OMS:bool'. Each name goes through OMS.getOMSType and each flag through
     * Boolean.parseBoolean. Any exception stops the loop and is logged; entries read before it
     * stay in the map. The built-in default lists several OMS names, so the map is not empty even
     * when the key is unset.
     */
    public Map<OMSType, Boolean> getSelfManagedPosition() {
        String selfManagedPositionStr = get("selfManagedPositionByOMS", "Sivron:false;SimLight:true;fixETI:true;XETS:true;Ukraine:true;Omnet:true;FMR:true");
        Map<OMSType, Boolean> selfManagedPositionMap = new HashMap<OMSType, Boolean>();
        try{
            String[] oms = selfManagedPositionStr.split(";");
            for(String omsStr : oms){
                String[] types = omsStr.split(":");
                OMSType omsType = OMS.getOMSType(types[0].trim());
                selfManagedPositionMap.put(omsType,Boolean.parseBoolean(types[1]));
            }
        }catch (Exception e){
            log.error("error in reading getSelfManagedPosition from GlobalProperties",e);
        }
        return selfManagedPositionMap;
    }

    public boolean isMarketMaker(){
        return Boolean.valueOf(get("isMarketMaker", "False"));
    }

    /**
     * Integer text, default 2.
     */
    public int getQuotingControllerUpdateQuotePendingTimeout(){
        return Integer.valueOf(get("quotingControllerUpdateQuotePendingTimeout", "2"));
    }

    /**
     * Keeps only the first character, so 'PX' gives 'P'. An empty value makes substring throw.
     */
    public String getUserRefApplicationUniqueChar(){
        return get("userRefApplicationUniqueChar", "P").substring(0, 1);
    }

    /**
     * Long.valueOf of the text, default 30000.
     */
    public long getPunishment_Time_Milis(){
        return Long.valueOf(get("punishment_time_milis", "30000"));
    }

    public long getTimeSlotOfInterestMilis(){
        return Long.valueOf(get("time_slot_of_interest_milis", "2000"));

    }

    /**
     * Long.valueOf of the text, default 300000.
     */
    public long getTruncateListTimeMilis(){
        return Long.valueOf(get("truncate_list_time_milis", "300000"));
    }

    public long getDelayBetweenReactions(){
        return Long.valueOf(get("delay_Between_Reactions", "1000"));
    }

    /**
     * Multiplies the argument by 1000 and stores the text of that float product as a cache
     * override.
     */
    public void setDelayBetweenReactions(float delayBetweenReactions){
        setProperty("delay_Between_Reactions", String.valueOf(1000*delayBetweenReactions));
    }

    public long getSettingsReaderDelay(){
        return Long.valueOf(get("settings_Reader_Delay", "1000"));
    }

    public long getSettingsReaderCycle(){
        return Long.valueOf(get("settings_Reader_Cycle", "1000"));
    }

    public int getSettingsTimeOut(){
        return Integer.valueOf(get("settings_TimeOut", "20"));
    }

    public int getPunishmentToleranceNumber(){
        return Integer.valueOf(get("punishment_ToleranceNumber", "2"));
    }

    public int getButterfliesQuoterMonthIndex(){
        return Integer.valueOf(get("butterfliesQuoterMonthIndex", "0"));
    }


    /**
     * The default depends on the feed source: it is true unless getK300FeedSource() is Manager.
     * The value computed on the first call is cached, so a later change of K300FeedSource through
     * setProperty does not change this result.
     */
    public boolean isSimLightSingleIndependentThreadPFD() {
        return get("simLightSingleIndependentThreadPFD", getK300FeedSource() != K300FeedSource.Manager);
    }

    /**
     * The int literal selects the int overload, and intValue widens the result to long.
     */
    public long getPFDLatencyMicros() {
        return get("PFDLatencyMicros", 5000).intValue();
    }

    /**
     * The text is parsed here. Academy loading sets this key to 'True' when its source is Manager.
     */
    public boolean isFastData() {
        return Boolean.valueOf(get("fastData", "False"));
    }

    /**
     * Lower-cased after lookup, so callers always get lower case.
     */
    public String getK300Server() {
        return get("K300Server", "k300host.example").toLowerCase();
    }

    public String getK300User() { return get("K300User", "k300user"); }

    public String getK300Password() {return get("K300Password","CHANGE_ME"); }

	/**
	 * Looks first for a per-type key 'K300FeedSource_<type name>'. An empty value falls back to
	 * getK300FeedSource(). A value that is not a K300FeedSource constant name maps to Live instead
	 * of failing. For example, K300FeedSource_X=Manager with a general value of Live gives Manager
	 * for type X and Live for other types.
	 */
	public K300FeedSource getK300FeedSource(FeedHandlerType type) {
		String feedSourceStr = this.get("K300FeedSource_" + type.name(), "");
		if (feedSourceStr.equals("")) {
			return this.getK300FeedSource();
		}

		K300FeedSource feedSource;
		try {
			feedSource = K300FeedSource.valueOf(feedSourceStr);
		} catch (Exception ex) {
			feedSource = K300FeedSource.Live;
		}

		return feedSource;
	}

	/**
	 * An unknown name falls back to Live, the same result as when the key is unset.
	 */
	public K300FeedSource getK300FeedSource() {
		String feedSourceStr = this.get("K300FeedSource",
				K300FeedSource.Live.name());
		K300FeedSource feedSource;
		try {
			feedSource = K300FeedSource.valueOf(feedSourceStr);
		} catch (Exception ex) {
			feedSource = K300FeedSource.Live;
		}

		return feedSource;
	}

	public int getK300NoOfReconnects() {
		return this.get("K300NoOfReconnects", 2000);
	}

	/**
	 * The int literal picks the int overload, and the result widens to long.
	 */
	public long getK300DelayBetweenReconnects() {
		return this.get("K300DelayBetweenReconnects", 1000);
	}

	public String getK300RecordingFile() {
		return this.get("K300RecordingFile", "./test/recording.dump");
	}

	/**
	 * 1f selects the float overload, default 1.0.
	 */
	public float getK300FastForwardFactor() {
		return this.get("K300FastForwardFactor", 1f);
	}

	public float getK300LifeSpeedFFFactor() {
		return this.get("K300LifeSpeedFFFactor", 1f);
	}

	/**
	 * 5L selects the long overload.
	 */
	public long getK300ListenDelayInSec() {
		return this.get("K300ListenDelayInSec", 5L);
	}

	// Either a single directory, or "feedType@directory" entries separated by ';'
	public String getK300RecordingsDirectory(FeedHandlerType type) {
		String k300RecordingsDirectory = "";
		String[] firstSplit = this.get("K300RecordingsDirectory", "./").split(
				";");
		// With one entry and no '@', the whole value is the directory for every type. Otherwise
		// each 'name@dir' entry is resolved with FeedHandler.getFeedHandlerType and the first
		// entry whose type matches wins; if none matches, the result is ''. For example,
		// 'A@/x;B@/y' with type B gives '/y'.
		if (firstSplit.length == 1 && firstSplit[0].split("@").length == 1) {
			k300RecordingsDirectory = firstSplit[0];
		} else {
			for (String feedRecordingFolder : firstSplit) {
				String[] split = feedRecordingFolder.split("@");
				FeedHandlerType feedHandlerType = FeedHandler
						.getFeedHandlerType(split[0]);
				if (feedHandlerType.equals(type)) {
					k300RecordingsDirectory = split[1];
					break;
				}
			}
		}

		return k300RecordingsDirectory;
	}

	public boolean isK300DataDistributor() {
		return this.get("K300DataDistributor", false);
	}

	/**
	 * Stores a cache override, so isK300DataDistributor() returns this value afterwards.
	 */
	public void setK300DataDistributor(boolean dd) {
		this.setProperty("K300DataDistributor", String.valueOf(dd));
	}

	public int getK300DataDistributorPort() {
		return this.get("K300DataDistributorPort", 8765);
	}

	/**
	 * Returned as text, unlike the int port getter above.
	 */
	public String getK300DataDistributorListenToPort() {
		return this.get("K300DataDistributorListenToPort", "8765");
	}

	public String getK300DataDistributorIP() {
		return this.get("K300DataDistributorIP", "127.0.0.1");
	}

	public String getK300DataDistributorMulticastIP() {
		return this.get("K300DataDistributorMulticastIP", "224.0.30.219");
	}

	public int getK300DataDistributorMulticastPort() {
		return this.get("K300DataDistributorMulticastPort", 50666);
	}

	public String getK300DataDistributorNetworkInterfaceIP() {
		return this.get("K300DataDistributorNetworkInterfaceIP",
				"172.25.120.202");
	}

	public boolean overrideIndexCalculatedValueFromK300() {
		return this.get("overrideIndexCalculatedValueFromK300", false);
	}

	/**
	 * Same conversion as getTimeToShutdown: the time text becomes a Date relative to now, and any
	 * failure gives null.
	 */
	public Date getK300DistributorSaveTime() {
		try {
			String timeStr = this.get("K300DistributorSaveTime", "08:30:00");
			return DateUtils.timeStrToTargetDate(timeStr, new Date());
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Integer text, default 1.
	 */
	public int getMinDaysToExpiration() {
		return Integer.valueOf(this.get("minDaysToExpiration", "1"));
	}

	/**
	 * Unset returns null. Because a null result is not kept as a hit, each call looks the key up
	 * again.
	 */
	public String getStockSpreadStock1() {
		return this.get("StockSpreadStock1", null);
	}

	public String getStockSpreadStock2() {
		return this.get("StockSpreadStock2", null);
	}

	/**
	 * Defaults to true.
	 */
	public boolean isScheduleSkewReader() {
		return Boolean.valueOf(this.get("scheduleSkewReader", "True"));
	}

	/**
	 * Double text, default 1.0.
	 */
	public double getSkewUpdaterTimeInterval() {
		return Double.valueOf(this.get("skewUpdaterTimeInterval", "1"));
	}

	public float getSkewSpreadsQuoterAverageCoverMissesRatio() {
		return Float.valueOf(this.get("skewSpreadsQuoterAverageCoverMissesRatio", "0.3"));
	}

	public float getSkewOptionsQuoterMaxStepProfitRatio() {
		return Float.valueOf(this.get("skewOptionsQuoterMaxStepProfitRatio", "1"));
	}

	/**
	 * Reads key skewOptionsQuoterMonthIndices; default '0' gives [0].
	 */
	public int[] getApplicationMonthIndices() {
		String monthIndicesStr = this.get("skewOptionsQuoterMonthIndices", "0").trim();
		return getNumbersFromString(monthIndicesStr);
	}

	public float getSkewOptionsQuoterMaxDeltaToJoin() {
		return Float.valueOf(this.get("skewOptionsQuoterMaxDeltaToJoin", "0"));
	}

	public boolean shouldSkewOptionsQuoterCoverWithLMTOrders() {
		return Boolean.valueOf(this.get("skewOptionsQuoterCoverWithLMTOrders", "False"));
	}

	public boolean shouldSkewOptionsQuoterCoverDealOnMarket() {
		return Boolean.valueOf(this.get("skewOptionsQuoterCoverDealOnMarket", "True"));
	}

	/**
	 * Integer text, default 4.
	 */
	public int getSkewOptionsQuoterQRMThreadPoolSize() {
		return Integer.valueOf(this.get("skewOptionsQuoterQRMThreadPoolSize", "4"));
	}

	public boolean shouldSkewOptionsQuoterCoverHuntOnQuote() {
		return Boolean.valueOf(this.get("skewOptionsQuoterCoverHuntOnQuote", "False"));
	}

	public float getSkewTraderWorstDeltaCostForStopLoss() {
		return Float.valueOf(this.get("skewTraderWorstDeltaCostForStopLoss", "100"));
	}

	public boolean isSkewSpreadsQuoterTrendy() {
		return Boolean.valueOf(this.get("skewSpreadsQuoterIsTrendy", "False"));
	}

	/**
	 * Integer text, default 20.
	 */
	public int getSkewTraderMorningMaxAmount() {
		return Integer.valueOf(this.get("skewTraderMorningMaxAmount", "20"));
	}

	public boolean shouldSkewBeShowMarketStats() {
		return Boolean.valueOf(this.get("skewBeShowMarketStats", "true"));
	}

	public boolean shouldCalcFarSynthethicMarketWithoutInterval() {
		return Boolean.valueOf(this.get("calcFarSynthethicMarketWithoutInterval", "false"));
	}

	/**
	 * Double text, default 0.05.
	 */
	public double getAssetSpreadUIPriceSpinnerStep() {
		return Double.valueOf(this.get("assetSpreadUIPriceSpinnerStep", "0.05"));
	}

	public boolean getAssetSpreadOptionsOnly() {
		return Boolean.valueOf(this.get("assetSpreadOptionsOnlyFlag", "true"));
	}

	public int getAttractiveTradableCount() {
		return Integer.valueOf(this.get("attractiveTradableCount", "2"));
	}

	public boolean loadSettlementMarketsFromBasket() {
		return Boolean.valueOf(this.get("LoadSettlementMarketsFromBasket", "False"));
	}

	public String getSql_Db_Url() {
		return this.get("sql_db_url", "jdbc:mysql://10.11.44.251:1433/schemaName?useUnicode=true&characterEncoding=UTF-8");

	}

	/**
	 * Returns the Integer from the int overload; unset gives -1.
	 */
	public Integer getMinDaysToExpirationForMonth() {
		return this.get("minDaysToExpirationForMonth", -1);
	}

	public boolean fixStockPosition() {
		return this.get("fixStockPosition", false);
	}

	/**
	 * Default '0' gives ['0']. Tokens are trimmed and empty ones skipped.
	 */
	public String[] getFixStockPositionIds() {
		String fixStockIdsStr = this.get("fixStockId", "0").trim();
		StringTokenizer st = new StringTokenizer(fixStockIdsStr, ",");
		int size = st.countTokens();
		String[] stockIds = new String[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			stockIds[index] = st.nextToken().trim();
			index = index + 1;
		}

		return stockIds;
	}

	/**
	 * Unset gives an empty array. Integer.parseInt throws on an amount that is not an integer.
	 */
	public int[] getFixStockPositionAmounts() {
		String fixStockAmountsStr = this.get("fixStockAmount", "").trim();
		StringTokenizer st = new StringTokenizer(fixStockAmountsStr, ",");
		int size = st.countTokens();
		int[] stockAmounts = new int[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			stockAmounts[index] = Integer.parseInt(st.nextToken().trim());
			index = index + 1;
		}

		return stockAmounts;
	}

	public boolean isFOKCOntractsCover() {
		return this.get("FOKContractsCover", false);
	}

	public boolean isReadSettingsFromFile() {
		return this.get("readSettingsFromFile", true);
	}

	public String getSettingsTable() {
		return this.get("settingsTable", "");
	}

	/**
	 * Default '1,50,100,200' gives [1.0, 50.0, 100.0, 200.0]. Nothing is caught, so a bad item
	 * throws.
	 */
	public float[] getBTSMinProfitForHighlight() {
		String profitStr = this.get("btsMinProfitForHightlight",
				"1,50,100,200").trim();
		StringTokenizer st = new StringTokenizer(profitStr, ",");
		int size = st.countTokens();
		float[] profitArr = new float[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			profitArr[index] = Float.parseFloat(st.nextToken().trim());
			index++;
		}
		return profitArr;
	}

	/**
	 * A per-asset entry wins; an asset missing from the map falls back to the global list. The map
	 * is parsed again on every call.
	 */
	public float[] getBTSMinProfitForHighlightByBaseAsset(BaseAsset baseAsset) {
		Map<BaseAsset, float[]> map = getBTSMinProfitForHighlightByBaseAsset();
		return (map.containsKey(baseAsset)) ? map.get(baseAsset) : getBTSMinProfitForHighlight();
	}

	/**
	 * Format 'NAME(v1,v2);NAME2(...)'. The name before '(' is trimmed and upper-cased before
	 * lookup, and the text between the first '(' and the first ')' is tokenized on ','. Entries
	 * without '(' are skipped. An exception ends parsing and is logged, and the entries already
	 * added are returned.
	 */
	private Map<BaseAsset, float[]> getBTSMinProfitForHighlightByBaseAsset() {
		String profitStr = this.get("btsMinProfitForHightlightByBaseAsset", "").trim();
		Map<BaseAsset, float[]> baseAssets = new HashMap<>();
		try {
			String[] baseAssetsStr = profitStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					StringTokenizer st = new StringTokenizer(s.substring(i1 + 1, i2), ",");
					int size = st.countTokens();
					float[] profitArr = new float[size];
					int index = 0;
					while (st.hasMoreTokens()) {
						profitArr[index] = Float.parseFloat(st.nextToken().trim());
						index++;
					}
					baseAssets.put(baseAsset, profitArr);
				}
			}
		} catch (Exception e) {
			log.error("error in reading btsMinProfitForHighlightByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	/**
	 * int overload; unset gives 0.
	 */
	public int numberOfDigistsAfterDescimalPoint() {
		return this.get("numberOfDigistsAfterDescimalPoint", 0);
	}

	/**
	 * double overload, default 0.1.
	 */
	public double getSpinnerStep() {
		return this.get("spinnerStep", 0.1);
	}

	public boolean getDriverMode() {
		return this.get("driverMode", false);
	}

	public int getBasketTraderCalcAmountThreadPoolSize() {
		return this.get("basketTraderCalcAmountThreadPoolSize", 2);
	}
	public int getSpreadTraderOrdersThreadPoolSize() {
		return this.get("spreadTraderOrdersThreadPoolSize", 4);
	}
	public int getBasketsContractsMonthIndex() {
		return this.get("basketsContractsMonthIndex", 0);
	}

	public boolean enableRhythmGuards() {
		return this.get("enableRhythmGuards", false);
	}

	public boolean clearTCStateEveryTC() {
		return this.get("clearTCStateEveryTC", false);
	}

	public String getSql_Db_UserName() {
		return this.get("sql_db_User_name", "root");
	}

	public String getSql_Db_Password() {
		return this.get("sql_db_password", "CHANGE_ME");
	}

	public String getTalMorningStock() {
		return this.get("talMorningStock", "");
	}

	public String getTalMorningMachineId() {
		return this.get("talMorningMachineId", "");
	}

	public String getSCDealsAnalyzerMachineId() {
		return this.get("scDealsAnalyzerMachineId", "");
	}

	public String getRTMessageServerHost() {
		return this.get("rt_msg_server_host", "10.11.44.251");
	}

	public Integer getRTMessageServerPort() {
		return this.get("rt_msg_server_port", 1435);
	}

	/**
	 * 25L selects the long overload.
	 */
	public long getPublishTimeFix() {
		return this.get("message_time_fix", 25L);
	}

	public String getMockServerHost() {
		return this.get("mockOrdersServer", "10.78.94.123");
	}

	public boolean isUseMockOrderServer() {
		return this.get("useMockOrderServer", false);
	}
	public String getTalMorningManagerMachineId() {
		return this.get("talMorningManagerMachineId", "mgr");
	}

	public int getRabbitPort() {
		return this.get("rabbitPort", 1434);
	}

	public String getRabbitIp() {
		return this.get("rabbitIp", "10.11.44.251");
	}

	public int getRabbitHeartbeat() {
		return this.get("rabbitHeartbeat", 0);
	}

	public String getRabbitUserName() {
		return this.get("rabbitUserName", "guest");
	}

	public String getRabbitPassword() {
		return this.get("rabbitPassword", "guest");
	}

	public long getRabbitEarlyAlertTime() {
		return this.get("earlyAlertTime", 10L * 60L * 1000L); // 10 minutes
	}

	public String getGliderStockId() {
		return this.get("gliderStockId", "691212");
	}

	public boolean bypassStopAllFromManager() {
		return this.get("bypassStopAllFromManager", false);
	}

	public boolean shouldSendBufferedOrders() {
		return this.get("shouldSendBufferedOrders", false);
	}

	public boolean usingInteractiveBrokers() {
		return this.get("useIB", false);
	}

    public boolean shouldCreateValueGuards() {
        return this.get("createValueGuards", false);
    }

    public int getBtsMaxRespondOrderAmount() {
        return this.get("btsMaxRespondOrderAmount", 10);
    }

	public int getBtsMaxOptionAmountPerOrder() {
		return this.get("btsMaxOptionAmountPerOrder", 50);
	}

	public int getBtsMaxFutureAmountPerOrder() {
		return this.get("btsMaxFutureAmountPerOrder", 20);
	}

    public boolean enableOtcSupport() {
        return this.get("otcSupport", false);
    }

	/**
	 * Returned as raw text in the 'NAME(a,b,c);' form; nothing is parsed here.
	 */
	public String getSkewVersions() {
		return this.get("skewVersions", "TA25(8,8,8);");
	}

	/**
	 * Raw text in the same form, not parsed.
	 */
	public String getWorkingSkewVersions() {
		return this.get("workingSkewVersions", "TA25(1,3.5,3.5);");
	}

	public String getIntervals() {
		return this.get("intervals", "TA25(0,-0.5,-1);");
	}

	public boolean btsShowGuardAndMessagesTabs() {
		return this.get("btsShowGuardAndMessagesTabs", true);
	}

	public boolean isShowCheckList() {
		return this.get("showCheckList", true);
	}

	public boolean isSpecialAccountModeForRisk() {
		return this.get("specialAccountModeForRisk", false);
	}

	public String getMessagingType() {
		return this.get("messagingType", "rabbit");
	}

	/**
	 * Same 'NAME(a,b,c);' format as the other asset maps. The text inside the parentheses is split
	 * on ',' and kept as strings, so 'ABC(9:30,16:30,9:45)' gives ['9:30', '16:30', '9:45'].
	 */
	public Map<BaseAsset, String[]> getTradeHours() {
		String tradeHours = this.get("tradeHours", "TA25(9:30,16:30,9:45);");
		Map<BaseAsset, String[]> baseAssets = new HashMap<>();
		try {
			String[] baseAssetsStr = tradeHours.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					String[] hours = s.substring(i1 + 1, i2).split(",");
					baseAssets.put(baseAsset, hours);
				}
			}
		} catch (Exception e) {
			log.error("error in reading trade hours from GlobalProperties", e);
		}
		return baseAssets;
	}

	/**
	 * 365d selects the double overload.
	 */
	public double getNumberOfDaysPerYear() {
		return this.get("numberOfDaysPerYear", 365d);
	}

	public String saveSkewSettingsTo() {
		return this.get("saveSkewSettingsTo", "file");
	}

	public boolean deleteAllOpenOrdersOnRecover() {
		return this.get("deleteAllOpenOrdersOnRecover", true);
	}

	public boolean shouldBTSListenToTTTime() {
		return this.get("btsListenToTTTime", false);
	}

	public boolean shouldBTSListenToCinemaTime() {
		return this.get("btsListenToCinemaTime", false);
	}

	public String getBTSListenToCinemaTimeMachineId() {
		return this.get("btsListenToCinemaTimeMachineId", "");
	}

	public boolean addSL() {
		return this.get("addSL", false);
	}

	public String getStockIDs() {
		return this.get("stockIDs", "");
	}

	public String getDualStockIDs() {
		return this.get("dualStockIDs", "");
	}

	/**
	 * Format 'NAME::id1,id2;NAME2::id3'. Names are passed as written, neither trimmed nor
	 * upper-cased. On failure only the raw value is logged, without the exception, and the map
	 * built so far is returned.
	 */
	public Map<BaseAsset, String[]> getEtfIDs() {
		String etfStr = this.get("etfIDs", "");
		Map<BaseAsset, String[]> etfMap = new HashMap<>();
		try {
			if (!etfStr.equals("")) {
				String[] baseAssetsSplit = etfStr.split(";");
				for (String baseAssetStr : baseAssetsSplit) {
					String[] split = baseAssetStr.split("::");
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0]);
					String[] etfArr = split[1].split(",");
					etfMap.put(baseAsset, etfArr);
				}
			}
		} catch (Exception e) {
			log.error("Can't parse etf IDs - value is " + etfStr);
		}
		return etfMap;
	}

	public int getWipingThreadPoolSize() {
		return this.get("wipingThreadPoolSize", 1);
	}

	public int getMaxSecondsWhereSkewWasNotUpdated() {
		return this.get("maxSecondsWhereSkewWasNotUpdated", 30);
	}

	public boolean useSolverServer() {
		return this.get("useSolverServer", false);
	}

	public String getFeedHandler() {
		return this.get("feedHandler", "Sivron");
	}

	public String getOMS() {
		return this.get("oms", "Sivron");
	}

	/**
	 * Parsed by buildBaseAssetsMap; unset gives an empty map.
	 */
	public Map<BaseAsset, List<Integer>> getOptionMonths() {
		String monthsStr = this.get("optionMonths", "");
		return buildBaseAssetsMap(monthsStr);
	}

	public Map<BaseAsset, List<Integer>> getFutureMonths() {
		String monthsStr = this.get("futureMonths", "");
		return buildBaseAssetsMap(monthsStr);
	}

	// Parses entries of the form "ASSET(m1,m2-m4);..." into a map of month lists
	private Map<BaseAsset, List<Integer>> buildBaseAssetsMap(String monthsStr) {
		Map<BaseAsset, List<Integer>> baseAssets = new HashMap<>();
		try {
			String[] baseAssetsStr = monthsStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				// Entries without '(' are skipped, and the first ')' closes the month list. Any
				// failure ends the loop, is logged, and what was parsed so far is returned.
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					String baseAssetsMonthsStr = s.substring(i1 + 1, i2);
					// For example, 'ABC(0,2-4)' gives ABC → [0, 2, 3, 4].
					List<Integer> months = getMonthsList(baseAssetsMonthsStr);
					baseAssets.put(baseAsset, months);
				}
			}
		} catch (Exception e) {
			log.error("error in reading months from GlobalProperties", e);
		}
		return baseAssets;
	}

	/**
	 * Each comma item is either one index or an inclusive 'from-to' range, expanded in order:
	 * '1-4' gives [1, 2, 3, 4]. A reversed range such as '4-1' adds nothing, and duplicates are
	 * kept. Nothing is caught here, so callers see parse errors.
	 */
	@NotNull
	private List<Integer> getMonthsList(String baseAssetsStr) {
		List<Integer> months = new ArrayList<>();
		for (String f : baseAssetsStr.split(",")) {
			int sepInd = f.indexOf("-");
			if (sepInd > -1) {
				int from = Integer.parseInt(f.substring(0, sepInd));
				int to = Integer.parseInt(f.substring(sepInd + 1));
				for (int i = from; i <= to; i++) {
					months.add(i);
				}
			} else {
				months.add(Integer.valueOf(f));
			}
		}
		return months;
	}

	/**
	 * An OMS type missing from the map defaults to true. The map is parsed again on each call.
	 */
	public boolean fixOMSUseFileStoreFactory(OMSType omsType) {
		Map<OMSType, Boolean> map = fixUseFileStoreFactoryByOMS();
		return map.containsKey(omsType) ? map.get(omsType) : true;
	}

	/**
	 * Same 'NAME:bool;' format as getSelfManagedPosition, using Boolean.valueOf. The built-in
	 * default lists several OMS names.
	 */
	private Map<OMSType, Boolean> fixUseFileStoreFactoryByOMS() {
		String str = this.get("fixUseFileStoreFactoryByOMS", "fixTT:true;fixNLX:true;fixMEFF:false;fixBME:false;" +
				"fixStocks:true;fixDeriv:true;fixCME:true");
		Map<OMSType, Boolean> useFileStoreFactoryMap = new HashMap<>();
		try {
			String[] oms = str.split(";");
			for (String omsStr : oms) {
				String[] types = omsStr.split(":");
				OMSType omsType = OMS.getOMSType(types[0].trim());
				useFileStoreFactoryMap.put(omsType, Boolean.valueOf(types[1]));
			}
		} catch (Exception e) {
			log.error("error in reading fixUseFileStoreFactoryByOMS from GlobalProperties", e);
		}
		return useFileStoreFactoryMap;
	}

	/**
	 * A feed type missing from the map defaults to true.
	 */
	public boolean fixFeedUseFileStoreFactory(FeedHandlerType feedHandlerType) {
		Map<FeedHandlerType, Boolean> map = fixUseFileStoreFactoryByFeed();
		return map.containsKey(feedHandlerType) ? map.get(feedHandlerType) : true;
	}

	/**
	 * Same 'NAME:bool;' format, resolved with FeedHandler.getFeedHandlerType.
	 */
	private Map<FeedHandlerType, Boolean> fixUseFileStoreFactoryByFeed() {
		String str = this.get("fixUseFileStoreFactoryByFeed", "fixTT:true;fixNLX:true;fixMEFF:false;fixBME:false;");
		Map<FeedHandlerType, Boolean> useFileStoreFactoryMap = new HashMap<>();
		try {
			String[] oms = str.split(";");
			for (String omsStr : oms) {
				String[] types = omsStr.split(":");
				FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(types[0].trim());
				useFileStoreFactoryMap.put(feedHandlerType, Boolean.valueOf(types[1]));
			}
		} catch (Exception e) {
			log.error("error in reading fixUseFileStoreFactoryByFeed from GlobalProperties", e);
		}
		return useFileStoreFactoryMap;
	}

	public boolean jpOMSFixIsVerbose() {
		return this.get("jpOMSFixIsVerbose", false);
	}

	/**
	 * Skips empty items, so a trailing ';' or an unset key gives an empty map without logging.
	 */
	public Map<OMSType, Boolean> jpOMSFixVerboseByOMSType() {
		String str = get("jpOMSFixVerboseByOMSType", "");
		Map<OMSType, Boolean> verboseByOMSType = new HashMap<OMSType, Boolean>();
		try {
			String[] oms = str.split(";");
			for (String omsStr : oms) {
				if (!omsStr.isEmpty()) {
					String[] types = omsStr.split(":");
					OMSType omsType = OMS.getOMSType(types[0].trim());
					verboseByOMSType.put(omsType, Boolean.valueOf(types[1]));
				}

			}
		} catch (Exception e) {
			log.error("error in reading jpOMSFixVerboseByOMSType from GlobalProperties", e);
		}
		return verboseByOMSType;
	}
	public boolean fixFeedHandlerIsVerbose() {
		return get("fixFeedHandlerIsVerbose", false);
	}
	
	public boolean jpmOMSFixIsVerbose() {
		return get("jpmOMSFixIsVerbose", false);
	}
	
	public boolean closeOnException() {
		return get("closeOnException", true);
	}
	
	public boolean ignoreEventDispatcherThreadExceptions() {
		return get("ignoreEventDispatcherThreadExceptions",true);
	}

	/**
	 * 'NAME(i,j)' gives a list of ints. Items are not trimmed, so ' 1' throws
	 * NumberFormatException and ends parsing.
	 */
	public Map<BaseAsset, List<Integer>> getFutureForMarket() {
		String futureForMarketStr = get("futureForMarket", "");
		Map<BaseAsset, List<Integer>> baseAssets = new HashMap<BaseAsset, List<Integer>>();
		try {
			String[] baseAssetsStr = futureForMarketStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					String[] futuresForMarket = s.substring(i1 + 1, i2).split(",");
					List<Integer> futuresForMarketList = new ArrayList<Integer>();
					for (String f : futuresForMarket) {
						futuresForMarketList.add(Integer.parseInt(f));
					}
					baseAssets.put(baseAsset, futuresForMarketList);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getFutureForMarket from GlobalProperties", e);
		}
		return baseAssets;
	}

	/**
	 * 'NAME(n)' gives one int per asset.
	 */
	public Map<BaseAsset, Integer> getOptionSyntheticForMarket() {
		String opSynForMarketStr = get("optionSyntheticForMarket", "");
		Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
		try {
			String[] baseAssetsStr = opSynForMarketStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					baseAssets.put(baseAsset, Integer.parseInt(s.substring(i1 + 1, i2)));
				}
			}
		} catch (Exception e) {
			log.error("error in reading optionSyntheticForMarket from GlobalProperties", e);
		}
		return baseAssets;
	}

	public boolean throwExceptionOnSkewNotUpdated() {
		return get("throwExceptionOnSkewNotUpdated", false);
	}

	public int daysToSubtractInOptionsExpiration() {
		return get("daysToSubtractInOptionsExpiration", 1);
	}
	/**
	 * A per-asset entry wins; otherwise the global daysToSubtractInOptionsExpiration value is
	 * used.
	 */
	public int daysToSubtractInExpirationByBaseAsset(BaseAsset baseAsset) {
		Map<BaseAsset, Integer> map = getDaysToSubtractInExpirationByBaseAssetMap();
		return map.containsKey(baseAsset) ? map.get(baseAsset) : daysToSubtractInOptionsExpiration();
	}
	
	/**
	 * Parsed by getBaseAssetIntegerMap; unset gives an empty map.
	 */
	private Map<BaseAsset, Integer> getDaysToSubtractInExpirationByBaseAssetMap() {
		return getBaseAssetIntegerMap(get("daysToSubtractInExpirationByBaseAsset", ""));
	}

	public boolean excelSupport() {
		return get("excelSupport", false);
	}

	public int excelSupportPort() {
		return get("excelSupportPort", 5454);
	}
	public boolean excelSupportVerbose() {
		return get("excelSupportVerbose", false);
	}
	/**
	 * Format 'OMS:className;'. The class names are kept as text; each OMS name is resolved with
	 * OMS.getOMSType.
	 */
	public Map<OMSType, String> getUserRefGeneratorClassByOMS() {
		String userRefGeneratorStr = get("userRefGeneratorClassByOMS", "Sivron:com.dorrovan.mmm.utils.userref.StandardUserRefGenerator;"
				+ "ETS:com.dorrovan.mmm.utils.userref.ETSUserRefGenerator;"
				+ "XETS:com.dorrovan.mmm.utils.userref.XETSUserRefGenerator;"
				+ "Ukraine:com.dorrovan.mmm.utils.userref.NumericUserRefGenerator;"
				+ "KRX:com.dorrovan.mmm.utils.userref.KoreaUserRefGenerator;"
				+ "fixGMEX:com.dorrovan.mmm.utils.userref.JPUserRefGenerator;"
				+ "fixSOLA:com.dorrovan.mmm.utils.userref.JPUserRefGenerator;"
				+ "fixSOLATEST:com.dorrovan.mmm.utils.userref.JPUserRefGenerator;"
				+ "FMR:com.dorrovan.mmm.utils.userref.NumericUserRefGenerator;"
				+ "Client:client.orders.ClientUserRefGenerator;");
		Map<OMSType, String> getUserRefGeneratorMap = new HashMap<OMSType, String>();
		try {
			String[] oms = userRefGeneratorStr.split(";");
			for (String omsStr : oms) {
				String[] types = omsStr.split(":");
				OMSType omsType = OMS.getOMSType(types[0].trim());
				getUserRefGeneratorMap.put(omsType,types[1]);
			}
		} catch (Exception e) {
			log.error("error in reading getUserRefGeneratorClassByOMS from GlobalProperties", e);
		}

		return getUserRefGeneratorMap;
	}
	
	public String getEladProxyProxyAddress() {
		return get("eladProxy_proxyAddress", "10.128.81.35");
	}
	public int getEladProxyProxyPort() {
		return get("eladProxy_proxyPort", 51015);
	}
	
	public String getEladProxyServerAddress() {
		return get("eladProxy_serverAddress", "203.0.113.7");
	}
	
	public int getEladProxyServerPort() {
		return get("eladProxy_serverPort", 10145);
	}

	public boolean btsAddSparklineGraph() {
		return get("btsAddSparklineGraph", false);
	}

	/**
	 * The int literal picks the int overload, and the value widens to long.
	 */
	public long skewMakerUpdateUITime() {
		return get("skewMakerUpdateUITime", 1000);
	}

	public long optionBSTimeInterval() {
		return get("optionBSTimeInterval", 500);
	}

	public boolean showOptionsUI() {
		return get("showOptionsUI", true);
	}

	public boolean calcFarSyntheticWithIntervalLimits() {
		return get("calcFarSyntheticWithIntervalLimits", false);
	}

	@Deprecated
	public boolean useFutureAsSyntetic() {
		return get("useFutureAsSyntetic", false);
	}

	@Deprecated
	public boolean useBasketAsSynthetic() {
		return get("useBasketAsSynthetic", false);
	}

	/**
	 * 'NAME(bool)' per asset, with Boolean.valueOf; unset gives an empty map.
	 */
	public Map<BaseAsset, Boolean> useFutureAsSyntheticByBaseAsset() {
		String gpStr = get("useFutureAsSyntheticByBaseAsset", "");
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useFuture = Boolean.valueOf(s.substring(i1 + 1, i2));
					baseAssets.put(baseAsset, useFuture);
				}
			}
		} catch (Exception e) {
			log.error("error in reading useFutureAsSyntheticByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	public Map<BaseAsset, Boolean> useBasketAsSyntheticByBaseAsset() {
		// Same format, but the default already holds one 'true' entry, so the map is not empty
		// when the key is unset.
		String gpStr = get("useBasketAsSyntheticByBaseAsset", "BANKS(true);");
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useFuture = Boolean.valueOf(s.substring(i1 + 1, i2));
					baseAssets.put(baseAsset, useFuture);
				}
			}
		} catch (Exception e) {
			log.error("error in reading useBasketAsSyntheticByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	/**
	 * Same 'NAME(bool)' format, read from its own key.
	 */
	public Map<BaseAsset, Boolean> useForexAsSyntheticByBaseAsset() {
		String gpStr = get("useForexAsSyntheticByBaseAsset", "");
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useForex = Boolean.valueOf(s.substring(i1 + 1, i2));
					baseAssets.put(baseAsset, useForex);
				}
			}
		} catch (Exception e) {
			log.error("error in reading useForexAsSyntheticByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	public boolean importFiveParametersSkew() {
		return get("importFiveParametersSkew", false);
	}

	public boolean areThereSlaveModules() {
		return get("slaveModules", false);
	}

	public boolean shouldAvoidSelfDeals() {
		return get("AvoidSelfDeals", true);
	}

	public boolean roundMinimumAmount() {
		return get("RoundMinimumAmount", true);
	}

	public boolean calcBSBySensitivity() {
		return get("calcBSBySensitivity", false);
	}

	public float calcBSSensitivityValue() {
		return get("calcBSSensitivityValue", 1.0f);
	}

	public float getVolSpreadSleepForHuntInMillis() {
		return get("volSpreadSleepForHuntInMillis", 10f);
	}

	public float getMarketSensitivityForRecalcAll() {
		return get("marketSensitivityForRecalcAll", 0.5f);
	}
	
	/**
	 * Default 'TA25(0-2);' gives that asset → [0, 1, 2] through buildBaseAssetsMap.
	 */
	public Map<BaseAsset, List<Integer>> getMarketSensitivityForRecalcAllMonths() {
		String monthsStr = get("marketSensitivityForRecalcAllMonths", "TA25(0-2);");
		return buildBaseAssetsMap(monthsStr);
	}
	
	public float getOrderCountRythemDiffInOneSecond() {
		return get("orderCountRythemDiffInOneSecond", 100f);
	}

	/**
	 * The local host address is resolved on every call, even once a cached value makes the default
	 * unused. If resolution fails, the text 'host' becomes the default.
	 */
	public String getNameForRabbit() {
		String hostAddress = "host";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			log.error("Could not load host address, using default", e);
		}
		return get("nameForRabbit", hostAddress);
	}

	
	public boolean getContinuesTimeAggressiveMode() {
		return get("continuesTimeAggressiveMode", true);
	}

	public boolean useNewGreeksModel() {
		return get("useNewGreeksModel", false);
	}

	public long optionTickerTimeForHighlight() {
		return get("optionTickerTimeForHighlight", 5000);
	}

	public float getDaysToBurnInContinuesTime() {
		return get("daysToBurnInContinuesTime", 1f);
	}
	
	/**
	 * A null argument leaves the current value untouched.
	 */
	public void setDaysToBurnInContinuesTime(Float daysToBurnInContinuesTime) {
		if(daysToBurnInContinuesTime != null) { 
			setProperty("daysToBurnInContinuesTime", daysToBurnInContinuesTime.toString());
		}
	}

	public boolean applyContinuesTimeToAllAssets() {
		return get("applyContinuesTimeToAllAssets", false);
	}

	public String getWorkingCallSkewVersions() {
		return get("workingCallSkewVersions", "TA25(7,7,7);");
	}

	/**
	 * Always false regardless of configuration; no key is read.
	 */
	public boolean useSeparateCallSkew() {
		return false;
	}

	public float overrideBaseMarket() {
		return get("overrideBaseMarket", 0f);
	}

	public String getSlaveClassNames() {
		return get("slaveClassName", "com.dorrovan.mmm.modules.volspread.VolSpreadRunner");
	}

	public String getExchangeName() {
		return get("exchangeName", "BloombergFH");
	}
	
	public String getRoutingKey() {
		return get("routingKey", "BloombergRK");
	}

	public String getPortfolio() {
		return get("portfolio", "");
	}

	/**
	 * Stored only as a cache override. getInitialPortfoliosSubscription may already have cached
	 * the earlier value as its default.
	 */
	public void setPortfolio(String portfolio) {
		setProperty("portfolio", portfolio);
	}

	/**
	 * Comma list. Each trimmed item goes through TradableType.fromString, and null results are
	 * dropped, so names it cannot resolve are ignored without logging.
	 */
	public List<TradableType> getAdditionalBasketHedgeTypes() {
		List<TradableType> hedgeTypesList= new ArrayList<TradableType>();
		String hedgeTypeStr = get("AdditionalBasketHedgeTypes", "");
		String[] hedgeTypes = hedgeTypeStr.split(",");
		for (String hedgeType : hedgeTypes) {
			TradableType tradableType = TradableType.fromString(hedgeType.trim());
			if (tradableType != null) {
				hedgeTypesList.add(tradableType);
			}
		}
		return hedgeTypesList;
	}
	
	/**
	 * Case-insensitive: 'future', 'etf' and 'otc' map to their types, and anything else, including
	 * unset, maps to option.
	 */
	public TradableType getBasketHedgeType() {
		String hedgeType = get("BasketHedgeType", "option");
		if (hedgeType.equalsIgnoreCase("Future")) {
			return TradableType.future;
		} else if (hedgeType.equalsIgnoreCase("ETF")) {  
			return TradableType.etf;
		} else if (hedgeType.equalsIgnoreCase("OTC")) {
			return TradableType.otc;
		} 

		
		return TradableType.option;
	}

	public boolean positionServerAttach() {
		return get("positionServerAttach", false);
	}

	public boolean shouldListenToPositionsServer() {
		return get("listenToPositionsServer", false);
	}

	public boolean shouldReportOnConnect() {
		return get("reportOnConnect", false);
	}

	public boolean shouldReportOnPositionLoad() {
		return get("reportOnPositionLoad", false);
	}

	public boolean positionServerUseGson() {
		return get("positionServerUseGson", false);
	}

	public boolean positionServerResendMessage() {
		return get("positionServerResendMessage", false);
	}
	

	public String[] getPositionServerErrorMailRecipients() {
		return get("positionServerErrorMailRecipients", "alerts1@company.example,alerts2@company.example,alerts3@company.example").split(",");
	}

	public float getCommission() {
		return get("commission", 0.5f);
	}

	public int getVVDetLimit() {
		return get("VVDetLimit", 10000);
	}

	/**
	 * Defaults to the current portfolio and is then comma-split. When the key is unset, the
	 * portfolio value at the first call is cached, so a later setPortfolio does not change this
	 * result.
	 */
	public String[] getInitialPortfoliosSubscription() {
		return get("InitialPortfoliosSubscription", getPortfolio()).split(",");
	}

	public void setInitialPortfoliosSubscription(String portfolio) {
		setProperty("InitialPortfoliosSubscription", portfolio);
	}


	public boolean isJumpToTabOnDeal() {
		return get("jumpToTabOnDeal", false);
	}

	public int getSecondsToHighlightTabOnDeal() {
		return get("secondsToHighlightTabOnDeal", 10);
	}

	public boolean isVolSpreadSleepAll() {
		return get("volSpreadSleepAll",false);
	}


	public float getVolSpreadMinPriceDiffForUpdate() {
		return get("volSpreadMinPriceDiffForUpdate",0.01f);
	}


	public boolean shouldResetOpenOrdersOnReconnect() {
		return get("shouldResetOpenOrdersOnReconnect",false);
	}

	public boolean overrideZeroVol() {
		return get("overrideZeroVol",true);
	}

	public boolean allowReloadPosition() {
		return get("allowReloadPosition",false);
	}
	public boolean useRealCallPutAmounts() {
		return get("useRealCallPutAmounts",false);
	}

	public String getBaseCurrency() {
		return get("baseCurrency","USD");
	}
	public String getMainCurrency() {
		return get("mainCurrency","EUR");
	}

	// Format: "feedHandler::tradable1,tradable2;..."
	public Map<FeedHandlerType, String[]> getPersonalListTradables() {
		String personalListTradables = get("personalListTradables","");
		Map<FeedHandlerType, String[]> map = new HashMap<FeedHandlerType, String[]>();
		// An unset key returns an empty map without parsing. Each entry's feed name goes through
		// FeedHandler.getFeedHandlerType, and the right side is comma-split. Throwable is caught,
		// so any failure keeps the entries read so far; the log line carries no stack trace.
		if (!personalListTradables.equals("")) {
			try {
				String[] baseAssetsStr = personalListTradables.split(";");
				for (String baseAssetStr : baseAssetsStr) {
					String[] split = baseAssetStr.split("::");
					map.put(FeedHandler.getFeedHandlerType(split[0]), split[1].split(","));
				}
			} catch (Throwable e) {
				log.error("error in reading getPersonalListTradables from GlobalProperties");
			}
		}
		return map;
	}
	
	public boolean addExchangeToPersonalList() {
		return get("addExchangeToPersonalList",false);
	}
	
	public boolean personalListForETF() {
		return get("personalListForETF",false);
	}
	
	/**
	 * Unset gives an empty array.
	 */
	public int[] getTMMETFBaseAssets() {
		String baseAssetsStr = get("TMMETFBaseAssets","").trim();
		return getNumbersFromString(baseAssetsStr);
	}
	
	/**
	 * Format 'NAME:feed;'. Items that do not split into exactly two parts are skipped instead of
	 * failing.
	 */
	public Map<BaseAsset,FeedHandlerType> getFeedHandlerTypes() {
		String feedHandlerTypes = get("feedHandlerTypes","");
		Map<BaseAsset, FeedHandlerType> baseAssets = new HashMap<BaseAsset, FeedHandlerType>();
		try {
			String[] baseAssetsStr = feedHandlerTypes.split(";");
			for (String s : baseAssetsStr) {
				String[] split = s.split(":"); 
				if (split.length == 2) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0].trim().toUpperCase());
					FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(split[1]);
					baseAssets.put(baseAsset, feedHandlerType);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getFeedHandlerTypes from GlobalProperties", e);
		}
		return baseAssets;
	}
	/**
	 * Format 'feed:OMS;'. Items without exactly two parts are skipped, and names are not trimmed
	 * here.
	 */
	public Map<FeedHandlerType,OMSType> getFeedHandlerToOMS() {
		String feedHandlerTypes = get("feedHandlerToOMS","");
		Map<FeedHandlerType, OMSType> map = new HashMap<FeedHandlerType, OMSType>();
		try {
			String[] str = feedHandlerTypes.split(";");
			for (String s : str) {
				String[] split = s.split(":"); 
				if (split.length == 2) {
					FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(split[0]);
					OMSType omsType = OMS.getOMSType(split[1]);
					map.put(feedHandlerType, omsType);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getFeedHandlerToOMS from GlobalProperties", e);
		}
		return map;
	}
	
	/**
	 * Format 'NAME:OMS;'. Asset names are trimmed and upper-cased; two-part items only.
	 */
	public Map<BaseAsset,OMSType> getOMSByBaseAsset() {
		String omsTypes = get("OMSByBaseAsset","");
		Map<BaseAsset, OMSType> map = new HashMap<BaseAsset, OMSType>();
		try {
			String[] str = omsTypes.split(";");
			for (String s : str) {
				String[] split = s.split(":"); 
				if (split.length == 2) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0].trim().toUpperCase());
					OMSType omsType = OMS.getOMSType(split[1]);
					map.put(baseAsset, omsType);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getFeedHandlerToOMS from GlobalProperties", e);
		}
		return map;
	}
	
	/**
	 * Format 'OMS:account;'. The account text is kept as written.
	 */
	public Map<OMSType, String> getOMSAccounts() {
		String feedHandlerTypes = get("OMSAccounts","");
		Map<OMSType, String> accounts = new HashMap<OMSType, String>();
		try {
			String[] omsStr = feedHandlerTypes.split(";");
			for (String s : omsStr) {
				String[] split = s.split(":"); 
				if (split.length == 2) {
					OMSType omsType = OMS.getOMSType(split[0].trim());
					accounts.put(omsType, split[1]);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getOMSAccounts from GlobalProperties", e);
		}
		return accounts;
	}
	
	/**
	 * An empty value skips parsing. Asset names are trimmed but not upper-cased.
	 */
	public Map<BaseAsset, String> getOMSAccountsByBaseAsset() {
		String feedHandlerTypes = get("OMSAccountsByBaseAsset","");
		Map<BaseAsset, String> accounts = new HashMap<BaseAsset, String>();
		if (!feedHandlerTypes.isEmpty()) {
			try {
				String[] omsStr = feedHandlerTypes.split(";");
				for (String s : omsStr) {
					String[] split = s.split(":"); 
					if (split.length == 2) {
						BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0].trim());
						accounts.put(baseAsset, split[1]);
					}
				}
			} catch (Exception e) {
				log.error("error in reading OMSAccountsByBaseAsset from GlobalProperties", e);
			}
		}
		return accounts;
	}
	
	public boolean isAcademy() {
		return get("isAcademy", false);
	}
	
	public boolean academySaveOptionValues() {
		return get("academySaveOptionValues",false);
	}
	
	public boolean dumpOrderRegistryToFile() {
		return get("dumpOrderRegistryToFile",false);
	}
	
	public boolean shouldETFUseCurrency() {
		return get("shouldETFUseCurrency",false);
	}

	public int getSleepSecondsForFix() {
		return get("sleepSecondsForFix",30);
	}

	public int getSleepSecondsForRecalcMorningPnl() {
		return get("sleepSecondsForRecalcMorningPnl",30);
	}

	public boolean separateAccountsByTradableType() {
		return get("separateAccountsByTradableType",false);
	}

	// Format: "oms::tradableType:account,tradableType:account;..."
	public Map<OMSType, Map<TradableType, String>> getAccountByTradableType() {
		String accountsByTradableTypes = get("accountByTradableType", "");
		Map<OMSType, Map<TradableType, String>> accounts = new HashMap<OMSType, Map<TradableType, String>>();
		try {
			String[] oms = accountsByTradableTypes.split(";");
			for (String omsStr : oms) {
				String[] types = omsStr.split("::");
				// Items with an empty OMS part, such as the one produced by an unset key, are
				// skipped. The inner map is registered before it is filled, so an error part-way
				// leaves that OMS with a partly filled map. TradableType.valueOf needs the exact
				// constant name.
				if (!types[0].isEmpty()) {
					OMSType omsType = OMS.getOMSType(types[0].trim());
					Map<TradableType, String> omsMap = new HashMap<TradableType, String>();
					accounts.put(omsType, omsMap);
					String[] strings = types[1].split(",");
					for (String s : strings) {
						String[] split = s.split(":");
						if (split.length == 2) {
							TradableType tradableType = TradableType.valueOf(split[0].trim());
							omsMap.put(tradableType, split[1]);
						}
					}
				}

			}
		} catch (Exception e) {
			log.error("error in reading separateAccountsByTradableType from GlobalProperties", e);
		}
		return accounts;
	}
	
	public boolean separateAccountsByBaseAsset(){
		return get("separateAccountsByBaseAsset", false);
	}
	
	/**
	 * Unlike most asset maps here, entries are separated by ',' and each one is 'NAME:account'.
	 * Items that do not split into two parts are skipped.
	 */
	public Map<BaseAsset, String> getAccountByBaseAsset(){
		String accountsByTradableTypes= get("accountByBaseAsset", "");
        Map<BaseAsset, String> accounts = new HashMap<BaseAsset, String>();
        try{
	        String[] baseAssets = accountsByTradableTypes.split(",");
	        for(String baseAssetAndAccount : baseAssets){
	        	String[] baseAssetAndAccountArr = baseAssetAndAccount.split(":");
	        	if(baseAssetAndAccountArr.length == 2){
		        	BaseAsset baseAsset=BaseAssetUtils.getBaseAssetByName(baseAssetAndAccountArr[0].trim());
		        	accounts.put(baseAsset, baseAssetAndAccountArr[1]);
	        	}
	        }
        }catch(Exception e){
        	log.error("error in reading separateAccountsByBaseAsset from GlobalProperties", e);
        }
        return accounts;
	}

	
	public boolean separateFeedAndOMSByTradableType(){
		return get("separateFeedAndOMSByTradableType", false);
	}
	
	/**
	 * Format 'type:feed;'. Type names must match TradableType constants exactly after trimming,
	 * and a mismatch ends parsing.
	 */
	public Map<TradableType, FeedHandlerType> getFeedByTradableType(){
		String feedByTradableTypes= get("feedByTradableType", "");
        Map<TradableType, FeedHandlerType> feedsMap = new HashMap<TradableType, FeedHandlerType>();
        try{
	        String[] typesArr = feedByTradableTypes.split(";");
	        for(String typeStr : typesArr){
	        	String[] types = typeStr.split(":");
	        	TradableType tradableType = TradableType.valueOf(types[0].trim());
	        	FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(types[1].trim());
	        	feedsMap.put(tradableType, feedHandlerType);
	        }
        }catch(Exception e){
        	log.error("error in reading feedByTradableType from GlobalProperties", e);
        }
        return feedsMap;
	
	}

	/**
	 * A blank value short-circuits to an empty map; otherwise the format is 'type:OMS;'.
	 */
	public Map<TradableType, OMSType> getOMSByTradableType(){
		String omsByTradableTypes=get("omsByTradableType", "");
        Map<TradableType, OMSType> omsMap = new HashMap<TradableType, OMSType>();
        if(!omsByTradableTypes.trim().isEmpty()){
	        try{
	        	String[] typesArr = omsByTradableTypes.split(";");
	            for(String typeStr : typesArr){
	            	String[] types = typeStr.split(":");
	            	TradableType tradableType = TradableType.valueOf(types[0].trim());
	            	OMSType omsType = OMS.getOMSType(types[1].trim());
	            	omsMap.put(tradableType, omsType);
	            }
	        }catch(Exception e){
	        	log.error("error in reading omsByTradableType from GlobalProperties", e);
	        }
        }
        return omsMap;
	}
	
	public boolean separateFeedAndOMSByExchange(){
		return get("separateFeedAndOMSByExchange", false);
	}
	
	/**
	 * Format 'exchange:feed;'. Exchange.valueOf needs exact constant names after trimming.
	 */
	public Map<Exchange, FeedHandlerType> getFeedByExchange(){
		String feedByExchangeStr=get("feedByExchange", "");
        Map<Exchange, FeedHandlerType> feedsMap = new HashMap<Exchange, FeedHandlerType>();
        try{
	        String[] typesArr = feedByExchangeStr.split(";");
	        for(String typeStr : typesArr){
	        	String[] split = typeStr.split(":");
	        	Exchange exchange = Exchange.valueOf(split[0].trim());
	        	FeedHandlerType feedHandlerType = FeedHandler.getFeedHandlerType(split[1].trim());
	        	feedsMap.put(exchange, feedHandlerType);
	        }
        }catch(Exception e){
        	log.error("error in reading feedByExchange from GlobalProperties", e);
        }
        return feedsMap;
	
	}

	/**
	 * A blank value gives an empty map; otherwise 'exchange:OMS;' with exact Exchange names.
	 */
	public Map<Exchange, OMSType> getOMSByExchange(){
		String omsByExchangeStr=get("omsByExchange", "");
        Map<Exchange, OMSType> omsMap = new HashMap<Exchange, OMSType>();
        if(!omsByExchangeStr.trim().isEmpty()){
	        try{
	        	String[] typesArr = omsByExchangeStr.split(";");
	            for(String exchangeStr : typesArr){
	            	String[] split = exchangeStr.split(":");
	            	Exchange exchange = Exchange.valueOf(split[0].trim());
	            	OMSType omsType = OMS.getOMSType(split[1].trim());
	            	omsMap.put(exchange, omsType);
	            }
	        }catch(Exception e){
	        	log.error("error in reading omsByExchange from GlobalProperties", e);
	        }
        }
        return omsMap;
	}
	
	
	public boolean useMultipleAccountsSingleOMS(){
		return get("useMultipleAccountsSingleOMS",false);
	}

	/**
	 * An empty value gives an empty array instead of one empty entry.
	 */
	public String[] getMultipleAccountsSingleOMS(){
		String str = get("multipleAccountsSingleOMS", "");
		return str.isEmpty()?new String[]{}:str.split(",");
	}


	public boolean useSwapAccount(){
		return get("useSwapAccount",false);
	}
	
	/**
	 * Format 'account:swap;', with both sides trimmed. A blank value skips parsing.
	 */
	public Map<String, String> getSwapAccountForBAML(){
		String swapAccounts = get("swapAccountForBAML", "");
		Map<String, String> accountToSwap = new HashMap<String, String>();
		if(!swapAccounts.trim().isEmpty()){
			try{
				String[] accounts = swapAccounts.split(";");
				for(String account : accounts){
					String[] split = account.split(":");
					accountToSwap.put(split[0].trim(),split[1].trim());
				}
			}catch(Exception e){
				log.error("error in reading getSwapAccountForBAML from GlobalProperties", e);
			}
		}
		return accountToSwap;
	}
	
	/**
	 * The default holds two assets. A parse failure keeps the entries read before it and logs the
	 * error.
	 */
	public Map<BaseAsset, Integer> getTradableChangedAliveMaxDiffInSeconds(){

		// entries look like NAME(seconds);NAME(seconds);
		String str= get("tradableChangedAliveMaxDiffInSeconds", "TA25(15);MINISP(20);");
		
		Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
		
		try{

			String[] baseAssetsStr = str.split(";");
			for(String s:baseAssetsStr){
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if(i1>-1){
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					int seconds = Integer.parseInt(s.substring(i1+1,i2));
					baseAssets.put(baseAsset,seconds);
				}
			}
		}
		catch(Exception e){
			log.error("error in reading getTradableChangedAliveMaxDiffInSeconds from GlobalProperties", e);
		}
		return baseAssets;
	}

	/**
	 * Same 'NAME(seconds);' parsing as the method above, with its own key and a default of two
	 * assets.
	 */
	public Map<BaseAsset, Integer> getMarketChangeMaxDiffInSeconds(){
		
		String str= get("marketChangeMaxDiffInSeconds", "TA25(40);MINISP(40);");
		Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
		
		try{
			String[] baseAssetsStr = str.split(";");
			for(String s:baseAssetsStr){
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if(i1>-1){
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					int seconds = Integer.parseInt(s.substring(i1+1,i2));
					baseAssets.put(baseAsset,seconds);
				}
			}
		}
		catch(Exception e){
			log.error("error in reading marketChangeMaxDiffInSeconds from GlobalProperties", e);
		}
		return baseAssets;
	}
	
	
	public boolean alertOnMarketFeedErrors(){
		return get("alertOnMarketFeedErrors", false);
	}
	
	public boolean shouldSaveOrderDataOnUpdate(){
		return get("shouldSaveOrderDataOnUpdate", false);
	}
	
	/**
	 * The name is resolved through OMS.getOMSType on every call.
	 */
	public OMSType getETFOMSType(){
		return OMS.getOMSType(get("ETFOMSType", "Sivron"));
	}
	
	public FeedHandlerType getETFFeedHandlerType(){
		return FeedHandler.getFeedHandlerType(get("ETFFeedHandlerType", "Sivron"));
	}
	
	/**
	 * Double text, default -0.5.
	 */
	public double getHuntMinSell(){
		return Double.valueOf(get("HuntMinSell", "-0.5"));
	}
	
	public double getHuntMinBuy(){
		return Double.valueOf(get("HuntMinBuy", "-1"));
	}
	
	public double getQuoteMinSell(){
		return Double.valueOf(get("QuoteMinSell", "-2"));
	}
	
	public double getQuoteMinBuy(){
		return Double.valueOf(get("QuoteMinBuy", "-2"));
	}
	
	public int getMaxTickers(){
		return get("maxTickers", 200);
	}
	
	
	public int getVolSpreadThreadPoolSize(){
		return get("volSpreadThreadPoolSize", 1);
	}

	public boolean isBTSColorDealByTime(){
		return get("BTSColorDealByTime", false);
	}
	
	public int getMarketMakerIndex(){
		return get("MarketMakerIndex", 0);
	}
	
	public boolean ignoreOptionsDepth(){
		return get("ignoreOptionsDepth", false);
	}
	
	/**
	 * The default is true unless the feed source is Manager, and the first computed value is
	 * cached, as in isSimLightSingleIndependentThreadPFD.
	 */
	public boolean moduleManagerTradableChangedInSeparateThread(){
		return get("moduleManagerTradableChangedInSeparateThread", getK300FeedSource() != K300FeedSource.Manager);
	}

	public boolean useThreadedModuleManager(){
		return get("useThreadedModuleManager",false);
	}
	
	public boolean moduleManagerOMSInSeparateThread(){
		return get("moduleManagerOMSInSeparateThread", false);
	}
	
	public boolean moduleManagerFeedInSeparateThread(){
		return get("moduleManagerFeedInSeparateThread", false);
	}
	
	public boolean createEOD(){
		return get("createEOD",true);
	}
	
	
	/**
	 * Split on ':'; the default gives ['23', '59', '00'].
	 */
	public String[] getEODTime(){
		return get("EODTime","23:59:00").split(":");
	}

	public boolean isInstructor(){
		return get("instructor",false);
	}

	
	
	public boolean handleEmptyUserRef(){
		return get("handleEmptyUserRef",true);
	}
	
	public boolean isDispersionSkew(){
		return get("isDispersionSkew",false);
	}
	
	public int getTTLayersCount(){
		return get("TTLayersCount",3);
	}
	
	public boolean isFixFeedHandlerSeparateFuturesAndOptions(){
		return get("FixFeedHandlerSeparateFuturesAndOptions",false);
	}

	/**
	 * Starts from 230,230,230 and replaces each component as it parses, so '200,x,10' gives
	 * (200,230,230): r is set before g fails. Values outside 0–255 are not caught, because the
	 * Color constructor runs after the try and throws IllegalArgumentException.
	 */
	public Color getBTSDefaultBackgroundColor(){
		int r=230;
		int g=230;
		int b=230;
		try{
			String colorStr=get("BTSDefaultBackgroundColor","230,230,230");
			String[] arr=colorStr.split(",");
			r=Integer.parseInt(arr[0]);
			g=Integer.parseInt(arr[1]);
			b=Integer.parseInt(arr[2]);
		}catch(Exception e){
			log.error("Can't load BTSDefaultBackgroundColor", e);
		}
		return new Color(r,g,b);
	}
	
	/**
	 * Same component-by-component parsing as the background colour above, starting from 189 for
	 * each channel.
	 */
	public Color getSkewSolverDefaultBackgroundColor(){
		int r=189;
		int g=189;
		int b=189;
		
		try{
			String colorStr=get("SkewSolverDefaultBackgroundColor","189,189,189");
			String[] arr=colorStr.split(",");
			r=Integer.parseInt(arr[0]);
			g=Integer.parseInt(arr[1]);
			b=Integer.parseInt(arr[2]);
		}catch(Exception e){
			log.error("Can't load SkewSolverDefaultBackgroundColor", e);
		}
		
		return new Color(r,g,b);
	}

	
	public boolean isLightSkew(){
		return get("isLightSkew",false);
	}

	public int getMaxTimeForBasketUntilAllApproved(){
		return get("MaxTimeForBasketUntilAllApproved",1);
	}

	
	/**
	 * Creates the folder if it is missing, using mkdir, so only the last level is created and its
	 * parent must already exist. The check runs on every call. Returns './name/', so the default
	 * gives './SavedData/'.
	 */
	public String getSavedDataFolder(){
		String defaultFolder="SavedData";
		String savedDataFolder=get("savedDataFolder",defaultFolder);
		File file=new File(savedDataFolder);
		if(!file.exists()){
			file.mkdir();
		}
		return "./"+savedDataFolder+"/";
	}
	
	public int getMaxNumberOfBasketsASecond(){
		return get("MaxNumberOfBasketsASecond",30);
	}
	
	/**
	 * (float)1.5 selects the float overload.
	 */
	public float geBasketBidTop(){
		return get("BasketBidTop",(float)1.5);
	}

	public float geBasketAskTop(){
		return get("BasketAskTop",(float)1.5);
	}

	public int getSuspendHuntNoBasket(){
		return get("SuspendHuntNoBasket",20);
	}

	/**
	 * Unset gives EUR by default. A name that is not a Currency constant is logged and also gives
	 * EUR.
	 */
	public Currency getGammaScalperDisplayCurrency(){
		String curStr=get("GammaScalperDisplayCurrency",Currency.EUR.name());
		Currency currency=Currency.EUR;
		try{
			currency=Currency.valueOf(curStr);
		}catch(Exception e){
			log.error("Can't load GammaScalperDisplayCurrency, value is "+curStr+", using default: "+currency);
		}
		return currency;
	}

	public int getBaseAssetForV7(){
		return get("baseAssetForV7",0);
	}

	public int getVersionForV7(){
		return get("versionForV7",8);
	}
	
	public boolean allowToConnectReconnectToOMS(){
		return get("allowToConnectReconnectToOMS",false);
	}
	
	public int getCycleInSecondsForImportParams(){
		return get("cycleInSecondsForImportParams",5);
	}
	
	public boolean isCSVRealTimeMode(){
		return get("CSVRealTimeMode",false);
	}

	public boolean subscribeToMonthDefinitionChanges(){
		return get("subscribeToMonthDefinitionChanges",true);
	}
	
	/**
	 * Stores a cache override read by subscribeToMonthDefinitionChanges().
	 */
	public void setSubscribeToMonthDefinitionChanges(boolean subscribe){
		setProperty("subscribeToMonthDefinitionChanges",String.valueOf(subscribe));
	}
	
	public boolean subscribeToIndexWeightsChanges(){
		return get("subscribeToIndexWeightsChanges",false);
	}

	public boolean showAcademyLoginScreen(){
		return get("showAcademyLoginScreen",true);
	}
	
	public boolean disableHibernateSchemaUpdate(){
		return get("disableHibernateSchemaUpdate",false);
	}
	
	public boolean btsHighlightTradableChangedForStocks(){
		return get("btsHighlightTradableChangedForStocks",true);
	}
	
	public boolean pnlAddDebugPrints(){
		return get("pnlAddDebugPrints",false);
	}
	
	/**
	 * (float)50 selects the float overload.
	 */
	public float getBasketHuntMaxProfit(){
		return get("basketHuntMaxProfit",(float)50);
	}

	public boolean shouldSavePNLToDB(){
		return get("shouldSavePNLToDB",false);	
	}
	
	public boolean shouldSaveAllAssetsToDB(){
		return get("shouldSaveAllAssetsToDB",false);	
	}
	
	public int getBidManagerMaxNumberOfOrders(){
		return get("BidManagerMaxNumberOfOrders",100);
	}
	
	public String getOptionRoute(){
		return get("optionRoute","ITS");
	}
	
	/**
	 * Stores a cache override read by getOptionRoute().
	 */
	public void setOptionRoute(String route){
		setProperty("optionRoute", route);
	}

	public String getEquityRouteForPrePostTrade(){
		return get("equityRouteForPrePostTrade","ARCA");
	}
	
	public void setEquityRouteForPrePostTrade(String route){
		setProperty("equityRouteForPrePostTrade", route);
	}
	
	public String getEquityRouteForNormalTrade(){
		return get("equityRouteForNormalTrade","NYSE");
	}

	public void setEquityRouteForNormalTrade(String route){
		setProperty("equityRouteForNormalTrade", route);
	}

	public String getPensonExDestination(){
		return get("pensonExDestination","OPTX");
	}
	
	public boolean getBTSChooseExecutionType(){
		return get("BTSChooseExecutionType", false);
	}

	public boolean createCSVLogs(){
		return get("createCSVLogs", false);
	}
	
	public boolean useAmericanBSCalculator(){
		return get("useAmericanBSCalculator", false);
	}
	
	public int getPeriodsForBinomialTreeCalculator(){
		return get("PeriodsForBinomialTreeCalculator", 100);
	}
	
	/**
	 * Same 'NAME(bool)' per-asset parsing as useFutureAsSyntheticByBaseAsset; unset gives an empty
	 * map.
	 */
	public Map<BaseAsset, Boolean> useWeeklyOptions(){

		// entries look like NAME(true|false);
		String gpStr= get("useWeeklyOptions", "");
		
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		
		try{

			String[] baseAssetsStr = gpStr.split(";");
			for(String s:baseAssetsStr){
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if(i1>-1){
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useWeekly = Boolean.valueOf(s.substring(i1+1,i2));
					baseAssets.put(baseAsset,useWeekly);
				}
			}
		}
		catch(Exception e){
			log.error("error in reading useWeeklyOptions from GlobalProperties", e);
		}
		return baseAssets;
		
	}

	public int getMaxDaysToExpirationWeeklyOptions(){
		return get("maxDaysToExpirationWeeklyOptions", 40);
	}
	
	public String getPortfolioPrefix(){
		return get("portfolioPrefix","");
	}

	////////////////////
	// Newedge        //
	////////////////////
	public String getNewedgeFTPDomain(){
		return get("NewedgeFTPDomain","ftp.newedgegroup.com");
	}

	public String getNewedgeFTPUser(){
		return get("NewedgeFTPUser","ftp_user");
	}

	public String getNewedgeFTPPassword(){
		return get("NewedgeFTPPassword","CHANGE_ME");
	}

	public String getNewedgeFTPDirectory(){
		return get("NewedgeFTPDirectory","OPDIR");
	}

	public String[] getNewedgeAccount(){
		return get("NewedgeAccount","BCF73").split(",");
	}

	public String getNewedgeStocksFTPDirectory(){
		return get("NewedgeStocksFTPDirectory","");
	}

	public String getNewedgeStocksAccount(){
		return get("NewedgeStocksAccount","BC073");
	}

	public boolean showNewedgePos(){
		return get("showNewedgePos", false);
	}
	
	public boolean showNewedgeStocksPos(){
		return get("showNewedgeStocksPos", false);
	}
	
	public String getNewedgeTrueNetAccount(){
		return get("NewedgeTrueNetAccount","BCF010");
	}

	public String[] getNewedgeTrueNetAccountMailRecipients(){
		return get("NewedgeTrueNetAccountMailRecipients","recipient1@mail.example,recipient2@mail.example,recipient3@mail.example").split(",");
	}
	
	public String getBarakFTPDomain(){
		return get("BarakFTPDomain","10.11.44.246");
	}

	public String getBarakFTPUser(){
		return get("BarakFTPUser","ftp_user");
	}

	public String getBarakFTPPassword(){
		return get("BarakFTPPassword","CHANGE_ME");
	}
	
	//////////////////////
	// MSCI             //
	//////////////////////
	public String getMSCIFTPDomain(){
		return get("MSCIFTPDomain","ftp.msci.com");
	}
	
	public String getMSCIFTPUser(){
		return get("MSCIFTPUser","ftp_user");
	}

	public String getMSCIFTPPassword(){
		return get("MSCIFTPPassword","CHANGE_ME");
	}

	/////////////////////////////////
	// Portfolios                  //
	/////////////////////////////////
	public String getAdditionalPortfoliosForCheckPosition(){
		return get("additionalPortfoliosForCheckPosition","");
	}

	/////////////////////////////////
	// BOA                         //
	/////////////////////////////////
	public String getBOAFTPHost(){
		return get("BOAFTPHost","sftp.capitalaccess.be");
	}
	
	public String getBOAFTPUser(){
		return get("BOAFTPUser","ftp_user");
	}
	
	public String getBOAFTPPassword(){
		return get("BOAFTPPassword","CHANGE_ME");
	}
		
	public int getBOAFTPPort(){
		return get("BOAFTPPort",22);
	}
	
	public String getBOAAccount(){
		return get("BOAAccount","3A810050");
	}
	
	/////////////////////////////////
	// BofaMl                      //
	/////////////////////////////////
	public String getBAMLFTPHost(){
		return get("BAMLFTPHost","203.0.113.10");
	}
	
	public String getBAMLFTPUser(){
		return get("BAMLFTPUser","ftp_user");
	}
	
	public String getBAMLFTPPassword(){
		return get("BAMLFTPPassword","CHANGE_ME");
	}
		
	public int getBAMLFTPPort(){
		return get("BAMLFTPPort",22);
	}
	
	public String getBAMLFTPDirectory(){
		return get("BAMLFTPDirectory","outgoing");
	}
	
	public String getBAMLStocksAccount(){
		return get("BAMLAccount","ACCOUNT1");
	}
	
	public String getBAMLDerivativesAccount(){
		return get("BAMLDerivAccount","03973");
	}
	
	public boolean showBAMLPos(){
		return get("showBAMLStocksPos", false);
	}
	
	/////////////////////////////////
	// GHF                         //
	/////////////////////////////////
	public String getGHFFTPHost(){
		return get("GHFFTPHost","ftp.ghfinancials.com");
	}
	
	public String getGHFFTPUser(){
		return get("GHFFTPUser","ftp_user");
	}
	
	public String getGHFFTPPassword(){
		return get("GHFFTPPassword","CHANGE_ME");
	}
		
	public int getGHFFTPPort(){
		return get("GHFFTPPort",2222);
	}
	
	public String getGHFFTPDirectory(){
		return get("GHFFTPDirectory","Reports");
	}
	
	public String getGHFAccount(){
		return get("GHFAccount","LACCOUNT");
	}

	public boolean showGHFPos(){
		return get("showGHFPos", false);
	}
	
	
	public boolean showMEFFWeights(){
		return get("showMEFFWeights", false);
	}
	
	public String getMEFFFTPHost(){
		return get("MEFFFTPHost","203.0.113.11");
	}

	public String getMEFFFTPUser(){
		return get("MEFFFTPUser","ftp_user@mail.example");
	}

	public String getMEFFFTPPassword(){
		return get("MEFFFTPPassword","CHANGE_ME");
	}

	public boolean showOBXWeights(){
		return get("showOBXWeights", false);
	}

	public String getOBXFTPHost(){
		return get("OBXFTPHost","203.0.113.12");
	}
	
	public String getOBXFTPUser(){
		return get("OBXFTPUser","ftp_user");
	}
	
	public String getOBXFTPPassword(){
		return get("OBXFTPPassword","CHANGE_ME");
	}
		
	public int getOBXFTPPort(){
		return get("OBXFTPPort",22);
	}

	/////////////////////////////////
	//    Trades Checker           //
	/////////////////////////////////
	public boolean checkICETrades(){
		return get("checkICETrades", false);
	}
	
	public String getICETradesUsers(){
		return get("ICETradesUsers", "");
	}
	
	public boolean checkMEFFTrades(){
		return get("checkMEFFTrades", false);
	}
	
	public String getMEFFAccounts(){
		return get("MEFFAccounts", "");
	}
	
	public String getCMEAccounts(){
		return get("CMEAccounts", "");
	}

	/**
	 * Plain split: unset gives one empty string.
	 */
	public String[] getCMEDropCopySessions(){
		return get("CMEDropCopySessions", "").split(",");
	}
	
	public boolean checkNLXTrades(){
		return get("checkNLXTrades", false);
	}
	
	public String getNLXUsers(){
		return get("NLXUsers", "");
	}

	public String getOmnetAccounts(){
		return get("OmnetAccounts", "");
	}
	
	
	
	/////////////////////////////////
	// Use Base Asset Properties   //
	/////////////////////////////////

	public boolean useBaseAssetProperties(){
		return get("useBaseAssetProperties",false);
	}
	
	public String getBaseAssetPropertiesFilePath(){
		return get("baseAssetPropertiesFilePath", "./BaseAssetProperties.properties");
	}
	
	public boolean isVolArb(){
		return get("volArb",false);
	}

	public int getDaysBackToLoadRealizedVol(){
		return get("daysBackToLoadRealizedVol",5);
	}
	
	public String getCSVModuleName(){
		return get("CSVModuleName","tradables");
	}

    public int getTSRVRealizedVolReadMarketSampleCycleInMillis() {
        return get("realizedTSRVVolReadMarketSampleCycleInMillis", 1000);
    }

    public int getRSRealizedVolReadMarketSampleCycleInMillis() {
        return get("realizedVolRSReadMarketSampleCycleInMillis", 1000);
    }

    public int getYZRealizedVolReadMarketSampleCycleInMillis() {
        return get("realizedVolYZReadMarketSampleCycleInMillis", 1000);
    }

    public float getOtcSkewVersion() {
        return get("otcSkewVersion", 18f);
    }

    /**
     * Maps each id to a BaseAsset in the order written; the default '32' gives one element.
     */
    public ArrayList<BaseAsset> getMonitoredBaseAssets() {
        ArrayList<BaseAsset> baList = new ArrayList<BaseAsset>();
        String baseAssets = get("monitoredBaseAssets", "32").trim();
        int[] numbersFromString = getNumbersFromString(baseAssets);
        for (int i : numbersFromString) {
            baList.add(BaseAssetUtils.getBaseAssetByPegasusId(i));
        }
        return baList;
    }

    public boolean useV8NineParams() {
        return get("useV8NineParams", false);
    }

    public boolean isMaxDiffFromBsActive() {
        return get("MaxDiffFromBsActive", true);
    }

    public boolean showDeltaInMoney() {
        return get("showDeltaInMoney", false);
    }

    public boolean useCurrentTimeForExpirationAtEndOfDay() {
        return get("useCurrentTimeForExpirationAtEndOfDay", false);
    }

    public int getDaysToSubtractExpirationAtEndOfDay() {
        return get("daysToSubtractExpirationAtEndOfDay", 0);
    }

    public boolean isQuoteBasket() {
        return get("QuoteBasket", false);
    }

    public boolean isQuoteSimpleBasket() {
        return get("QuoteSimpleBasket", false);
    }

    /**
     * Format 'NAME(a,b);'. An unset key skips parsing. Each list is put in the map before it is
     * filled, and exceptions are swallowed without logging, so a bad value leaves that asset with
     * the values read before it.
     */
    public Map<BaseAsset, List<Integer>> getGammaScalperManualButtonsAmounts() {
        String gammaScalperManualButtonsAmountsString = (get("GammaScalperManualAmounts", ""));
        Map<BaseAsset, List<Integer>> mapBaseAssetToManualGammaScalperButtonsValues = new HashMap<BaseAsset, List<Integer>>();
        if (!gammaScalperManualButtonsAmountsString.equals("")) {
            try {
                String[] split = gammaScalperManualButtonsAmountsString.split(";");
                for (String s : split
                ) {
                    int i1 = s.indexOf("(");
                    int i2 = s.indexOf(")");
                    if (i1 > -1) {
                        BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
                        List<Integer> valuesList = new ArrayList<Integer>();
                        mapBaseAssetToManualGammaScalperButtonsValues.put(baseAsset, valuesList);
                        String[] values = s.substring(i1 + 1, i2).split(",");
                        for (String value : values
                        ) {
                            valuesList.add(Integer.parseInt(value));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return mapBaseAssetToManualGammaScalperButtonsValues;
    }

    public boolean isSeparateOtcFromMonth() {
        return get("SeparateOtcFromMonth", false);
    }

    /**
     * Same 'OMS:bool;' format; the default 'Sivron:false;' gives one entry. Items without two
     * parts are skipped.
     */
    public Map<OMSType, Boolean> useSelfDealsPrevention() {
        String useSelfDealsPreventionStr = get("useSelfDealsPrevention", "Sivron:false;");
        Map<OMSType, Boolean> map = new HashMap<OMSType, Boolean>();
        try {
            String[] omsStr = useSelfDealsPreventionStr.split(";");
            for (String s : omsStr) {
                String[] split = s.split(":");
                if (split.length == 2) {
                    OMSType omsType = OMS.getOMSType(split[0].trim());
                    map.put(omsType, Boolean.valueOf(split[1]));
                }
            }
        } catch (Exception exception) {
            log.error("error in reading getOMSAccounts from GlobalProperties", exception);
        }
        return map;
    }

    public boolean shouldMarketMonitorSendEventsOnRabbit() {
        return get("MarketMonitorOnRabbit", false);
    }

    public float getCSVBasketPercent() {
        return get("BasketPercent", .7f);
    }

    public boolean showMyStocksActivity() {
        return get("showMyStocksActivity", false);
    }

    /**
     * Returns an array of asset pairs.<br/>
     * The Format of each pair is "<BaseAssetA>-<BaseAssetB>" (i.e : "1-32")
     *
     * @return a String array whose length is the amount of correlated asset pairs to be monitored.
     */
    public String[] getAssetCorrelation() {
        String assetCorrelation = get("AssetCorrelation", "101-0,1001-0");
        return assetCorrelation.split(",");
    }

    public boolean scalperCalcRealizedVol() {
        return get("scalperCalcRealizedVol", false);
    }

    public String getRealizedVolCalculatorType() {
        return get("RealizedVolCalculatorType", "YZ");
    }

    /**
     * The int literal picks the int overload, and the result widens to long.
     */
    public long getRewindInterval() {
        return get("RewindInterval", 60000);
    }

    /**
     * this returns the setting for the stop hunt algo
     */
    public String stopHunt() {
        return get("stopHunt", "");
    }

    /**
     * Same 'OMS:bool;' format as useSelfDealsPrevention; unset gives an empty map.
     */
    public Map<OMSType, Boolean> splitIndexDeltaToSingleStocks() {
        String splitIndexDeltaToSingleStocksStr = get("splitIndexDeltaToSingleStocks", "");
        Map<OMSType, Boolean> map = new HashMap<OMSType, Boolean>();
        try {
            String[] omsStr = splitIndexDeltaToSingleStocksStr.split(";");
            for (String s : omsStr) {
                String[] split = s.split(":");
                if (split.length == 2) {
                    OMSType omsType = OMS.getOMSType(split[0].trim());
                    map.put(omsType, Boolean.valueOf(split[1]));
                }
            }
        } catch (Exception exception) {
            log.error("error in reading splitIndexDeltaToSingleStocks from GlobalProperties", exception);
        }
        return map;
    }

    /**
     * Unset returns null.
     */
    public String getSplitIndexDeltaToSingleStocksPortfolio() {
        return get("splitIndexDeltaToSingleStocksPortfolio", null);
    }

    /**
     * The default is the pegasus id of the RDX constant.
     */
    public int getBaseAssetForCombinedGamma() {
        return get("baseAssetForCombinedGamma", TABaseAsset.RDX.getPegasusId());
    }

    public boolean shouldSplitPortfoliosForMailReport() {
        return get("shouldSplitPortfoliosForReport", false);
    }

    public String scheduleMailReportTime() {
        return get("scheduleMailReportTime", "00:00");
    }

    public int getPositionsServerDelayTime() {
        return get("PositionsServerDelayTime", 10);
    }

    public boolean shouldSaveAmountFilesByDate() {
        return get("saveAmountFilesByDate", false);
    }

    public boolean useBusinessDays() {
        return get("useBusinessDays", false);
    }

    public boolean shouldNotifyDisconnect() {
        return get("shouldNotifyDisconnect", true);
    }

    public boolean shouldCloseTraderOnFeedDisconnect() {
        return get("shouldCloseTraderOnFeedDisconnect", false);
    }

    /**
     * Gets should we notify before loading skew solve parameters, for each base asset (according to the configured cycles to notify)
     *
     * @return should we notify before loading skew solve parameters
     */
    public Map<BaseAsset, Map<Integer, Boolean>> shouldNotifyBeforeLoadSkewSolveParams() {
        // Format 'NAME(1,3);'. Every listed number maps to true, so a cycle that is not listed is
        // simply absent from the inner map.
        String str = get("NotifyBeforeLoadSkewSolveParams", "");
        Map<BaseAsset, Map<Integer, Boolean>> map = new HashMap<>();
        try {
            for (String baseAssetStr : str.split(";")) {
                int i1 = baseAssetStr.indexOf("(");
                int i2 = baseAssetStr.indexOf(")");
                if (i1 > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
                    Map<Integer, Boolean> baseAssetMap = new HashMap<>();
                    map.put(baseAsset, baseAssetMap);
                    String[] values = baseAssetStr.substring(i1 + 1, i2).split(",");
                    for (String value : values) {
                        baseAssetMap.put(Integer.parseInt(value), true);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Could not load property NotifyBeforeLoadSkewSolveParams, value=" + str, e);
        }
        return map;
    }

    /**
     * Static shortcut through the singleton, so it creates the instance with the default path if
     * none exists yet.
     */
    public static String getReplicationSourcePath() {
        return getInstance().get("replicationSourcePath", "");
    }

    /**
     * @return the SCD interest
     */
    public Float getSCDInterest() {
        // (float)0 selects the float overload, and the result is boxed as Float.
        return get("SCDInterest", (float) 0);
    }

    public long getSCDTimeFrame() {
        return get("SCDTimeFrame", 10000);
    }

    public boolean graphMonitorAutoMarkInBars() {
        return get("graphMonitorAutoMarkInBars", true);
    }

    public boolean useStockLastPriceAsMarket() {
        return get("useStockLastPriceAsMarket", false);
    }

    public boolean deltaSeekerExternalModules() {
        return get("DeltaSeekerExternalModules", false);
    }

    public boolean scGetDataFromNetwork() {
        return get("scGetDataFromNetwork", false);
    }

    public boolean registerSafetyAssets() {
        return get("registerSafetyAssets", false);
    }

    public boolean checkLastInBounds() {
        return get("checkLastInBounds", false);
    }

    public Map<BaseAsset, Map<Month, String>> getFuturesExpirationDays() {
        return getExpirationDate("futuresExpirationDays");
    }

    public Map<BaseAsset, Map<Month, String>> getOptionsExpirationDays() {
        return getExpirationDate("optionsExpirationDays");
    }

    /**
     * Builds the expiration date map, that map has base asset mapped to map From Month to EXP Date(day)
     */
    private Map<BaseAsset, Map<Month, String>> getExpirationDate(String typeAsset) {
        // Format 'NAME:MON(day),MON(day);NAME2:...'. The asset name is used as written. Nothing
        // here catches exceptions, so a malformed entry fails the whole call.
        Map<BaseAsset, Map<Month, String>> monthToEXPDate = new HashMap<>();
        String[] baseAssetsMonthExpirationDaysSTR = get(typeAsset, "").split(";");
        for (String baseAssetMonthExpirationDaysSTR : baseAssetsMonthExpirationDaysSTR) {
            if (!baseAssetMonthExpirationDaysSTR.equals("")) {
                Map<Month, String> mapMonthToDay = new HashMap<>();
                String[] split = baseAssetMonthExpirationDaysSTR.split(":");
                String baseAsset = split[0];
                String[] dates = split[1].split(",");
                for (String s : dates) {
                    int i1 = s.indexOf("(");
                    if (i1 > -1) {
                        String monthName = s.substring(0, i1).trim().toUpperCase();
                        // Removes the month text and the parentheses, so 'JAN(15)' gives '15'.
                        String date = s.replace(s.substring(0, i1).trim(), "").replace("(", "").replace(")", "").trim();
                        Month month = Month.fromString(monthName.toUpperCase());
                        mapMonthToDay.put(month, date);
                    }
                }
                // Assets with no parsed month are left out of the result.
                if (mapMonthToDay.size() != 0) {
                    monthToEXPDate.put(BaseAssetUtils.getBaseAssetByName(baseAsset), mapMonthToDay);
                }
            }
        }
        return monthToEXPDate;
    }

    /**
     * gets the ratio of orders vs deals
     */
    public float getOrderDealsRatio() {
        return get("orderDealsRatio", 5f);
    }

    /**
     * checks if need to export ratio on load
     */
    public boolean shouldExportOrderDealsRatioOnLoad() {
        return get("shouldExportOrderDealsRatioOnLoad", false);
    }

    /**
     * interval of ratio export
     */
    public float getExportOrderDealsRatioInterval() {
        return get("exportOrderDealsRatioInterval", 10f);
    }

    /**
     * whether sound exists; true unless set otherwise in the properties file
     */
    public boolean doesSoundExist() {
        return get("soundExists", true);
    }

    public boolean RealizedVolExtraLogs() {
        return get("RealizedVolExtraLogs", false);
    }

    public int[] getBaseAssetsListenMarketMonitor() {
        String baseAssetsStr = (get("baseAssetsListenMarketMonitor", "1")).trim();
        return getNumbersFromString(baseAssetsStr);
    }

    public boolean shouldK300DistributorLoadAndSaveFixData() {
        return get("K300DistributorLoadAndSaveFixData", true);
    }

    public boolean alertsOnRabbit() {
        return get("alertsOnRabbit", false);
    }

    public boolean closeModulesOnAlert() {
        return get("closeModulesOnAlert", false);
    }

    public int minutesDelayAfterAlert() {
        return get("minutesDelayAfterAlert", -1);
    }

    public int getDeltaSeekerMainAsset() {
        return get("DeltaSeekerMainAsset", 1);
    }

    public int[] getDeltaSeekerExternalAssets() {
        // Default '32,101' gives [32, 101]. The raw value is not trimmed, but each token is.
        String deltaSeekerExternalAssets = (get("DeltaSeekerExternalAssets", "32,101"));
        return getNumbersFromString(deltaSeekerExternalAssets);
    }

    public boolean isSimulationServerMode() {
        return get("simulationServerMode", false);
    }

    public boolean isCalcRealizedVol() {
        return get("CalcRealizedVol", false);
    }

    public float getScalperContractsStep() {
        return get("scalperContractsStep", 0.05f);
    }

    public boolean shouldLoadGraphTradableMarketMaking() {
        return get("LoadGraphFutureMarketMaking", false);
    }

    public float getMonitorFactor() {
        return get("MonitorFactor", (float) 2);
    }

    public int getMonitorFactorTime() {
        return get("MonitorFactorTime", 10);
    }

    public String[] marketMonitorAlertsCurrencies() {
        return get("marketMonitorAlertsCurrencies", "USD,EUR,GBP,CHF").split(",");
    }

    public boolean sendTimeFramesOnRabbit() {
        return get("sendTimeFramesOnRabbit", false);
    }

    public boolean isExtraOrderRegistryLogs() {
        return get("ExtraOrderRegistryLogs", false);
    }

    public String getCinemaTimeRabbitExchange() {
        return get("CinemaTimeRabbitExchange", "CinemaTimeRabbitExchange");
    }

    public String getCinemaTimeRabbitRouting() {
        return get("CinemaTimeRabbitRouting", "CinemaTimeRabbitRouting");
    }

    public String getCinemaTimeRabbitQueueName() {
        return get("CinemaTimeRabbitQueueName", "CinemaTimeRabbitQueueName");
    }

    public boolean autoPublishCinemaTime() {
        return get("autoPublishCinemaTime", false);
    }

    /**
     * The int literal picks the int overload; 100000000 is within int range.
     */
    public long getMinK300RecordingFile() {
        return get("minK300RecordingFile", 100000000);
    }

    /**
     * gets the interval limits (min, max) for each BaseAsset
     */
    public Map<BaseAsset, Float[]> getSOMarketMakerIntervalLimits() {
        // 'NAME(min,max)' gives a two-element Float array, and only the first two numbers are
        // read. A failure keeps earlier assets and logs the error.
        String tradeHours = get("SOMarketMakerIntervalLimits", "LEUMI(-0.05,0.05);POALIM(-0.05,0.05);TEVA(-1,0.2);CHIL(-0.1,0.1);");
        Map<BaseAsset, Float[]> baseAssets = new HashMap<>();
        try {
            String[] baseAssetsStr = tradeHours.split(";");
            for (String s : baseAssetsStr) {
                int i1 = s.indexOf("(");
                int i2 = s.indexOf(")");
                if (i1 > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
                    String[] rangeStrArr = s.substring(i1 + 1, i2).split(",");
                    Float[] rangeArr = new Float[2];
                    rangeArr[0] = Float.parseFloat(rangeStrArr[0]);
                    rangeArr[1] = Float.parseFloat(rangeStrArr[1]);
                    baseAssets.put(baseAsset, rangeArr);
                }
            }
        } catch (Exception exception) {
            log.error("error in reading SOMarketMakerIntervalLimits from GlobalProperties", exception);
        }
        return baseAssets;
    }

    /**
     * Case-insensitive: 'future' and 'forex' map to their types, and anything else maps to option.
     */
    public TradableType getMarketMakerHedgeType() {
        String hedgeType = get("marketMakerHedgeType", "option");
        if (hedgeType.equalsIgnoreCase("Future")) {
            return TradableType.future;
        } else if (hedgeType.equalsIgnoreCase("Forex")) {
            return TradableType.forex;
        }
        return TradableType.option;
    }

    /**
     * Uses the same mapping per asset: 'Future' or 'Forex' in any case, otherwise option.
     */
    public Map<BaseAsset, TradableType> getMarketMakerHedgeTypeByBaseAsset() {
        String gpStr = get("marketMakerHedgeTypeByBaseAsset", "");
        Map<BaseAsset, TradableType> baseAssets = new HashMap<>();
        try {
            String[] baseAssetsStr = gpStr.split(";");
            for (String s : baseAssetsStr) {
                int i1 = s.indexOf("(");
                int i2 = s.indexOf(")");
                if (i1 > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
                    String hedgeType = s.substring(i1 + 1, i2);
                    TradableType tradableType = hedgeType.equalsIgnoreCase("Future") ? TradableType.future : hedgeType.equalsIgnoreCase("Forex") ? TradableType.forex : TradableType.option;
                    baseAssets.put(baseAsset, tradableType);
                }
            }
        } catch (Exception exception) {
            log.error("error in reading marketMakerHedgeTypeByBaseAsset from GlobalProperties", exception);
        }
        return baseAssets;
    }

    public boolean getMarketMakerSeparateCoverByMonth() {
        return get("marketMakerSeparateCoverByMonth", false);
    }

    public int getMarketMakerMaxQuoteStepDiff() {
        return get("marketMakerMaxQuoteStepDiff", 5);
    }

    public int getMarketMakerMaxStepDiff() {
        return get("marketMakerMaxStepDiff", 8);
    }

    public int getMarketMakerMaxQuotePosSteps() {
        return get("marketMakerMaxQuotePosSteps", 3);
    }

    public int getFVtoWeightedMidStepDiff() {
        return get("FVtoWeightedMidStepDiff", 1);
    }

    public boolean isMarketMakerForMaof() {
        return get("isMarketMakerForMaof", false);
    }

    public float getMarketMakerDeltaForLayers() {
        return get("marketMakerDeltaForLayers", .45f);
    }

    public float getContractsPercentForInOut() {
        return get("contractsPercentForInOut", .8f);
    }

    public boolean isMarketMakerCoverWithOpposite() {
        return get("marketMakerCoverWithOpposite", false);
    }

    /**
     * gets turn off times for BaseAsset
     */
    public Map<BaseAsset, String[]> getMarketMakerTurnOffTime() {
        // 'NAME(a,b,...)' gives the comma-split strings per asset; unset gives an empty map.
        String str = get("marketMakerTurnOffTime", "");
        Map<BaseAsset, String[]> baseAssets = new HashMap<>();
        try {
            String[] baseAssetsStr = str.split(";");
            for (String s : baseAssetsStr) {
                int i1 = s.indexOf("(");
                int i2 = s.indexOf(")");
                if (i1 > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
                    baseAssets.put(baseAsset, s.substring(i1 + 1, i2).split(","));
                }
            }
        } catch (Exception exception) {
            log.error("error in reading SOMarketMakerIntervalLimits from GlobalProperties", exception);
        }
        return baseAssets;
    }

    public float getMinNegativeSpread() {
        return get("minNegativeSpread", -.5f);
    }

    /**
     * The int literal 350000 selects the int overload, and the result widens to long.
     */
    public long getMaxOrdersRatio() {
        return get("maxOrdersRatio", 350000);
    }

    public boolean ukraineAddStocks() {
        return get("ukraineAddStocks", true);
    }

    public int getLadderRowsNum() {
        return get("ladderRowsNum", 45);
    }

    public boolean useLastForLadderCenter() {
        return get("useLastForLadderCenter", false);
    }

    public float getAdjustedGreeksFactor() {
        return get("adjustedGreeksFactor", 0.001f);
    }

    public String[] getMailRecipients() {
        String mailRecipients = get("mailRecipients", "reports@company.example");
        return mailRecipients.split(",");
    }

    public boolean getSendMailReport() {
        return get("sendMailReport", true);
    }

    public boolean getSendDealsReport() {
        return get("sendDealsReport", false);
    }

    public boolean getSendRegulationReport() {
        return get("sendRegulationReport", false);
    }

    public int getAllowedUnknownTradablesInPersonalList() {
        return get("allowedUnknownTradablesInPersonalList", 4);
    }

    /**
     * a parameter for number of steps in bypass alg
     **/
    public int getBypassSteps() {
        return get("bypassSteps", 5);
    }

    /**
     * a parameter for length of update timer in bypass alg
     **/
    public float getBypassSleepSeconds() {
        return get("bypassSleepSeconds", .5f);
    }

    /**
     * sleep minutes of quote last update times on the map
     */
    public int getQuoteLastUpdateSleepMinutes() {
        return get("quoteLastUpdateSleepMinutes", 5);
    }

    /**
     * number of times the quote should be updated per minute
     */
    public int getQuoteLastUpdateTimesPerMinute() {
        return get("quoteLastUpdateTimesPerMinute", 100);
    }

    public boolean shouldMonitorByApplicationRiskGuards() {
        return get("shouldMonitorByApplicationRiskGuards", false);
    }

    /**
     * Get should we audit trail by OMS
     *
     * @return should we audit trail by OMS
     */
    public Map<OMSType, Boolean> shouldAuditTrailByOMS() {
        // Format 'OMS:bool;'. Items without two parts are skipped, and parseBoolean treats
        // anything but 'true' as false.
        String auditTrailStr = get("shouldAuditTrailByOMS", "");
        Map<OMSType, Boolean> auditTrailMap = new HashMap<>();
        try {
            String[] oms = auditTrailStr.split(";");
            for (String omsStr : oms) {
                String[] types = omsStr.split(":");
                if (types.length == 2) {
                    OMSType omsType = OMS.getOMSType(types[0].trim());
                    auditTrailMap.put(omsType, Boolean.parseBoolean(types[1]));
                }
            }
        } catch (Exception exception) {
            log.error("error in reading shouldAuditTrailByOMS from GlobalProperties", exception);
        }
        return auditTrailMap;
    }

    public String getAuditTrailPath() {
        return get("auditTrailPath", "D:/data/AuditTrail/");
    }

    /**
     * The default is computed first, so getSavedDataFolder() creates its folder even when
     * auditTrailTransactionPath is set.
     */
    public String getAuditTrailTransactionFilePath() {
        return get("auditTrailTransactionPath", getSavedDataFolder());
    }

    public boolean shouldCalcAverageSkew() {
        return get("CalcAverageSkew", false);
    }

    /**
     * @return moving average skew slope parameter
     */
    public boolean getHasMovingAverageSkewRisky() {
        return get("hasMovingAverageSkewRisky", false);
    }

    /**
     * @return max size of skew slope samples
     */
    public int getMaxSizeOfSkewSlopeSamples() {
        return get("maxSizeOfSkewSlopeSamples", 1000);
    }

    /**
     * @return max skew samples to hold of daily skew creation
     */
    public Integer maxSkewSamplesToHold() {
        return get("maxSkewSamplesToHold", 900);
    }

    /**
     * @return get audit trail class
     */
    public String getAuditTrailClass() {
        return get("auditTrailClass", "com.dorrovan.mmm.api.newedge.NewedgeSGXAuditTrail");
    }

    /**
     * Get audit trail classes by OMS type
     *
     * @return audit trail classes by OMS type
     */
    public Map<OMSType, String> getAuditTrailClassByOMS() {
        // Format 'OMS:className;'. Class names are kept as text, and items without two parts are
        // skipped.
        String auditTrailStr = get("auditTrailClassByOMS", "");
        Map<OMSType, String> auditTrailMap = new HashMap<>();
        try {
            String[] oms = auditTrailStr.split(";");
            for (String omsStr : oms) {
                String[] types = omsStr.split(":");
                if (types.length == 2) {
                    OMSType omsType = OMS.getOMSType(types[0].trim());
                    auditTrailMap.put(omsType, types[1]);
                }
            }
        } catch (Exception exception) {
            log.error("error in reading auditTrailClassByOMS from GlobalProperties", exception);
        }
        return auditTrailMap;
    }

    /**
     * Gets if should add mini or mini staggered to sending state
     *
     * @return if should add mini or mini staggered to sending state
     */
    public boolean addMiniBaseAsset() {
        return get("addMiniBaseAsset", false);
    }

    /**
     * Gets basket max percent diff between estimated value from basket quote and instant basket last price
     *
     * @return basket max percent diff between estimated value from basket quote and instant basket last price
     */
    public float basketMaxPercentDiffFromLast() {
        return get("basketMaxPercentDiffFromLast", 3f);
    }

    /**
     * Gets the time frames of the baskets last price checks (for the maximum percent diff from last price).
     */
    public int basketLastPriceTimeFrameSeconds() {
        return get("basketLastPriceTimeFrameSeconds", 3);
    }

    /**
     * Gets should create consolidated greeks panel with all bottoms in one place - new business table.
     *
     * @return should create consolidated greeks panel with all bottoms in one place - new business table
     */
    public boolean bigGreeksTable() {
        return get("bigGreeksTable", false);
    }

    public boolean sivronSweepCancel() {
        return get("sivronSweepCancel", false);
    }

    public int sivronSocketVer() {
        return get("sivronSocketVer", 3);
    }

    public int getContractsAmountForBuySellProfit() {
        return get("contractsAmountForBuySellProfit", 100);
    }

	public boolean miniBTS() {
		return get("miniBTS", false);
	}

	public int getTradableMMMidAmount() {
		return get("futureMMMidAmount", 10);
	}

	public float getTradableMMMidFactor() {
		return get("futureMMMidFactor", 0.5f);
	}

	public int getTradableMMMaxTrackerTicks() {
		return get("futureMMMaxTrackerTicks", 15);
	}

	public int getTradableMMTrackerResetTimeInSeconds() {
		return get("futureMMTrackerResetTimeInSeconds", 20);
	}

	public boolean getTradableMMWriteCsv() {
		return get("tradableMMWriteCsv", false);
	}

	public boolean isTMMNotBasketRef() {
		return get("FutureQuoterNoStocks", false);
	}

	public boolean isTMMQuoteMidTrades() {
		return get("TMMQuoteMidTrades", false);
	}

	public boolean isTMMIndexCorrelation() {
		return get("TMMIndexCorrelation", false);
	}

	public boolean isTMMIndexCorrelationMA() {
		return get("TMMIndexCorrelationMA", false);
	}

	public int getTradableMMMaxCoverLossInSteps() {
		return get("tradableMMMaxCoverLossInSteps", 3);
	}

	public int getTradableMMSleepTimeForNLX() {
		return get("tradableMMSleepTimeForNLX", 30);
	}

	public float getTradableMMStepsBeforeFirst() {
		return get("tradableMMStepsBeforeFirst", 1f);
	}

	public float getTradableMMMaxSpreadForNLXFutures() {
		return get("tradableMMMaxSpreadForNLXFutures", 0.005f);
	}

	public float getTradableMMMaxSpreadForNLXSpreads() {
		return get("tradableMMMaxSpreadForNLXSpreads", 0.0025f);
	}

	public boolean getTradableMMCoverByPosition() {
		return get("tradableMMCoverByPosition", false);
	}

	public int getTradableMMSecondsToNotStandingInRegSound() {
		return get("tradableMMSecondsToNotStandingInRegSound", 120);
	}

	public float getMarketMonitorGraphRangeInMinutes() {
		return get("marketMonitorGraphRangeInMinutes", 10f);
	}

	public int getMarketMonitorGraphBarInMillis() {
		return get("marketMonitorGraphBarInMillis", 10000);
	}

	public String getTradableMMMidType() {
		return get("tradableMMMidType", "Gilt");
	}

	public int getMaxJumpSecondsDelayAfterAlert() {
		return get("maxJumpSecondsDelayAfterAlert", -1);
	}

	public boolean returnQuoteAfterBookCross() {
		return get("returnQuoteAfterBookCross", false);
	}

	public int getMaxMarketDepth() {
		return get("maxMarketDepth", -1);
	}

	public Map<BaseAsset, Integer> getMaxMarketDepthByAsset() {
		// Parsed by getBaseAssetIntegerMap; unset gives an empty map.
		return getBaseAssetIntegerMap(get("maxMarketDepthByAsset", ""));
	}

	/**
	 * The default depends on sivronUseFiveLayersOptions: 5 if it is true, otherwise 3. The first
	 * resolved value is cached.
	 */
	public int getOptionsMarketDepth() {
		return get("optionsMarketDepth", sivronUseFiveLayersOptions() ? 5 : 3);
	}

	public int getStockMarketDepth() {
		return get("stockMarketDepth", 10);
	}

	public boolean isFeedServerLoggingEnabled() {
		return get("feedServerLoggingEnabled", false);
	}

	public boolean getUseLogicToFilterTickersAndQuotes() {
		return get("useLogicToFilterTickersAndQuotes", false);
	}

	/**
	 * The int literal picks the int overload, and the result widens to long.
	 */
	public long getTimeoutMilliAfterTickerWipedTopOfBook() {
		return get("timeoutMilliAfterTickerWipedTopOfBook", 500);
	}

	public int getInternalHeartBeatRateMilli() {
		return get("internalHeartBeatRateMilli", 500);
	}

	public boolean hasInternalHeartBeat() {
		return get("hasInternalHeartBeat", false);
	}

	/**
	 * double overload, default 1.05.
	 */
	public double getInternalHeartBeatAlertThr() {
		return get("internalHeartBeatAlertThr", 1.05);
	}

	public boolean getUseExtraLoggingInfo() {
		return get("useExtraLoggingInfo", false);
	}

	public boolean getETIUseExternalThreadForSendingMessage() {
		return get("ETIUseExternalThreadForSendingMessage", true);
	}

	public boolean getAutoCloseOpenPosition() {
		return get("autoCloseOpenPosition", false);
	}

	public boolean isBTSForInterest() {
		return get("BTSForInterest", false);
	}

	public boolean isBTSForIBEX() {
		return get("BTSForIBEX", false);
	}

	public boolean isBTSForForex() {
		return get("BTSForForex", false);
	}

	public boolean isBTSForOil() {
		return get("BTSForOil", false);
	}

	public boolean addCurrencyToForex() {
		return get("addCurrencyToForex", false);
	}

	public boolean listenToForexSubscriber() {
		return get("listenToForexSubscriber", false);
	}

	public boolean quoteForexSpreads() {
		return get("quoteForexSpreads", false);
	}

	public boolean loadBasePricesFromExcel() {
		return get("loadBasePricesFromExcel", true);
	}

	public int getBTSAmountToExecuteForInterest() {
		return get("BTSAmountToExecuteForInterest", 1);
	}

	public String getMarketEventsDetectorClassName() {
		return get("marketEventsDetectorClassName", null);
	}

	public int getMarketEventsDetectorDelayInMillis() {
		return get("marketEventsDetectorDelayInMillis", 5);
	}

	public int getMarketEventsDetectorSleepTime() {
		return get("marketEventsDetectorSleepTime", 5);
	}

	public float getMarketEventsDetectorSpreadRiskFactor() {
		return get("marketEventsDetectorSpreadRiskFactor", 0f);
	}

	public int getMarketEventsDetectorTickerSize() {
		return get("marketEventsDetectorTickerSize", 200);
	}

	public int getMarketEventsDetectorTickerAndTCAmount() {
		return get("marketEventsDetectorTickerAndTCAmount", 100);
	}

	public int getMarketEventsDetectorMovingAverageSamples() {
		return get("marketEventsDetectorMovingAverageSamples", 60);
	}

	public boolean marketEventsDetectorShowLadder() {
		return get("marketEventsDetectorShowLadder", true);
	}

	/**
	 * 'NAME(m=n,m=n)' maps month index to int, so 'ABC(0=2,1=3)' gives {0:2, 1:3}. The month map
	 * is registered before it is filled.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> getSpreadInSteps() {
		String str = get("spreadInSteps", "");

		Map<BaseAsset, Map<Integer, Integer>> baseAssets = new HashMap<BaseAsset, Map<Integer, Integer>>();
		try {
			String[] baseAssetsStr = str.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());

					Map<Integer, Integer> monthsMap = new HashMap<Integer, Integer>();
					baseAssets.put(baseAsset, monthsMap);
					String monthArr[] = s.substring(i1 + 1, i2).split(",");
					for (String monthStr : monthArr) {
						String split[] = monthStr.split("=");

						monthsMap.put(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
					}
				}
			}
		} catch (Exception e) {
			log.error("error in reading spreadInTicks from GlobalProperties", e);
		}
		return baseAssets;
	}

	public boolean activateMarketEventsPlayer() {
		return get("activateMarketEventsPlayer", false);
	}

	public int getMarketEventsPlayerMillisBack() {
		return get("marketEventsPlayerMillisBack", 500);
	}

	public int getMarketEventsPlayerMaxTCLayer() {
		return get("marketEventsPlayerMaxTCLayer", 1);
	}

	public int getMarketEventsPlayerMinTCAmount() {
		return get("marketEventsPlayerMinTCAmount", 10);
	}

	public int getMarketEventsPlayerMinTickerAmount() {
		return get("marketEventsPlayerMinTickerAmount", 5);
	}

	private boolean useTwoSidedQuotingController() {
		return get("useTwoSidedQuotingController", false);
	}

	/**
	 * A per-asset entry wins; otherwise the private global flag decides. The map is parsed again
	 * on each call.
	 */
	public boolean useTwoSidedQuotingControllerByAsset(BaseAsset baseAsset) {
		String str = get("useTwoSidedQuotingControllerByAsset", "");
		Map<BaseAsset, Boolean> map = getBaseAssetBooleanMap(str);
		if (map.containsKey(baseAsset))
			return map.get(baseAsset);
		else
			return useTwoSidedQuotingController();
	}

	public boolean useMassQuote() {
		return get("useMassQuote", false);
	}

	public boolean futureMarketMakingRenewAmountAfterDeal() {
		return get("futureMarketMakingRenewAmountAfterDeal", true);
	}

	public int getAlertsHoursToAdd() {
		return get("alertsHoursToAdd", 2);
	}

	/**
	 * The result is a fixed-size list from Arrays.asList, so adding or removing items throws.
	 */
	public List<String> getWantedSpreadSpans() {
		String wantedSpreads = get("wantedSpreadsForNLX", "3,6,9,12");
		return Arrays.asList(wantedSpreads.split(","));
	}

	/**
	 * Both parentheses are required. Any failure returns null instead of a partial map, so callers
	 * must check for null.
	 */
	public Map<BaseAsset, List<String>> getWantedSpreadsByBaseAsset() {
		String wantedSpreadsByBaseAsset = get("wantedSpreadsByBaseAsset", "");
		try {
			Map<BaseAsset, List<String>> wantedSpreads = new HashMap<BaseAsset, List<String>>();
			String[] baseAssetsStr = wantedSpreadsByBaseAsset.split(";");
			for (String baseAssetStr : baseAssetsStr) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");
				if (i1 > -1 && i2 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					String[] spreads = baseAssetStr.substring(i1 + 1, i2).split(",");
					wantedSpreads.put(baseAsset, Arrays.asList(spreads));
				}
			}

			return wantedSpreads;
		} catch (Exception e) {
			log.error("error in reading wantedSpreadsByBaseAsset from GlobalProperties", e);
			return null;
		}
	}

	/**
	 * An empty value gives a mutable ArrayList, while a non-empty one gives a fixed-size
	 * Arrays.asList view.
	 */
	public List<String> getTMMStocks() {
		String stocksForTMM = get("TMMStocks", "");

		return !stocksForTMM.equals("") ? Arrays.asList(stocksForTMM.split(",")) : new ArrayList<String>();
	}

	/**
	 * Entries are separated by ';' and each one is 'NAME,stock' split on ','. Only two-part
	 * entries are used.
	 */
	public Map<BaseAsset, String> getTMMStocksByBaseAsset() {
		String stocksByBaseAsset = get("TMMStocksByBaseAsset", "");
		Map<BaseAsset, String> stocks = new HashMap<BaseAsset, String>();
		try {
			String[] baseAssets = stocksByBaseAsset.split(";");

			for (String baseAssetAndAccount : baseAssets) {
				String[] baseAssetAndAccountArr = baseAssetAndAccount.split(",");
				if (baseAssetAndAccountArr.length == 2) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetAndAccountArr[0].trim());
					stocks.put(baseAsset, baseAssetAndAccountArr[1]);
				}
			}
		} catch (Exception e) {
			log.error("error in reading TMMStocksByBaseAsset from GlobalProperties", e);
		}

		return stocks;
	}

	public List<String> getWantedButterflySpans() {
		String wantedSpreads = get("wantedButterfliesForNLX", "3,12");
		return Arrays.asList(wantedSpreads.split(","));
	}

	/**
	 * Parsed by parseIntegerArray; the default '1' gives [1].
	 */
	public int[] getSpreadsForNLXQuoteFutureSpan() {
		String wantedSpreads = get("spreadsForNLXQuoteFutureSpan", "1");
		return parseIntegerArray(wantedSpreads);
	}

	/**
	 * The default gives [1, 2, 3, 4, 5, 6].
	 */
	public int[] getSpreadsForNLXQuoteStartFuture() {
		String wantedSpreads = get("spreadsForNLXQuoteStartFuture", "1,2,3,4,5,6");
		return parseIntegerArray(wantedSpreads);
	}

	/**
	 * The array is sized from the raw split, and an item that fails to parse stays 0: '1,x,3'
	 * gives [1, 0, 3].
	 */
	private int[] parseIntegerArray(String intergerStr) {
		String[] stringArr = intergerStr.split(",");
		int res[] = new int[stringArr.length];
		for (int i = 0; i < stringArr.length; i++) {
			try {
				res[i] = Integer.parseInt(stringArr[i]);
			} catch (NumberFormatException e) {
			}
		}
		return res;
	}

	public int getPacksCountForQuote() {
		return get("packsCountForQuote", 5);
	}

	/**
	 * The default gives [8, 12, 16, 20].
	 */
	public int[] getBundlesMonthCountForQuote() {
		String str = get("bundlesMonthCountForQuote", "8,12,16,20");
		return parseIntegerArray(str);
	}

	public boolean getClearSlaveMessages() {
		return get("clearSlaveMessages", true);
	}

	public int[] getBaseAssetsForLadder() {
		String baseAssetsStr = get("baseAssetsForLadder", "1").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public boolean isShowDealsOnLadder() {
		return get("showDealsOnLadder", false);
	}

	public int[] getBaseAssetsForTrendChange() {
		String baseAssetsStr = get("baseAssetsForTrendChange", "1").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	/**
	 * A blank value falls back to getBaseAssets().
	 */
	public int[] getBaseAssetsForSpreadHunter() {
		String baseAssetsStr = get("baseAssetsForHunter", "").trim();
		return baseAssetsStr.isEmpty() ? getBaseAssets() : getNumbersFromString(baseAssetsStr);
	}

	public boolean fixWaitForFeedToConnect() {
		return get("fixWaitForFeedToConnect", false);
	}

	public boolean useWorsePriceOnOpeningClosing() {
		return get("useWorsePriceOnOpeningClosing", false);
	}

	/**
	 * A non-blank customSpreadPropertiesNew wins and is parsed with the flag true; otherwise
	 * customSpreadProperties is parsed with false.
	 */
	public List<CustomSpreadProperties> getCustomSpreadProperties() {
		String newStr = get("customSpreadPropertiesNew", "");
		if (!newStr.trim().isEmpty()) {
			return CustomSpreadProperties.parse(newStr, true);
		}

		return CustomSpreadProperties.parse(get("customSpreadProperties", ""), false);
	}

	/**
	 * A blank value returns an explicit empty array without tokenizing.
	 */
	public int[] getBaseAssetsForSpreadCustomSpread() {
		String baseAssetsStr = get("baseAssetsForSpreadCustomSpread", "").trim();
		return baseAssetsStr.isEmpty() ? new int[0] : getNumbersFromString(baseAssetsStr);
	}

	public boolean calcKoreaComplexMid() {
		return get("calcKoreaComplexMid", false);
	}

	public boolean addIndexStocksIfExist() {
		return get("addIndexStocksIfExist", true);
	}

	public int getHighlightRowForDealHappenedTime() {
		return get("highlightRowForDealHappenedTime", 30);
	}

	public boolean TMMCheckRegulation() {
		return get("TMMCheckRegulation", false);
	}

	public String getFuturesRegulationsForNLX() {
		String propertyName = "futureRegulationForNlx";
		return get(propertyName, "");

	}

	/**
	 * The key gets the duration appended: duration 3 reads 'spreadRegulationForNlx3'.
	 */
	public String getSpreadsRegulationsForNLX(int duration) {
		String propertyName = "spreadRegulationForNlx" + duration;
		return get(propertyName, "");

	}

	public String getFuturesRegulationsInPercent() {
		String propertyName = "futureRegulationPercent";
		return get(propertyName, "");
	}

	/**
	 * Parsed by the private overload below.
	 */
	public Map<BaseAsset, Integer> getRegulationHours() {
		return getRegulationHours(get("regulationHours", ""));
	}

	/**
	 * 'NAME(h:m:s)' gives seconds after midnight, so '(1:30:05)' gives 3600+1800+5 = 5405. Both
	 * parentheses are required. Any failure returns null, not a partial map.
	 */
	private Map<BaseAsset, Integer> getRegulationHours(String allStr) {
		try {
			Map<BaseAsset, Integer> regulations = new HashMap<BaseAsset, Integer>();
			String[] baseAssetsStr = allStr.split(";");
			for (String baseAssetStr : baseAssetsStr) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");
				if (i1 > -1 && i2 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					String[] hoursStanding = baseAssetStr.substring(i1 + 1, i2).split(":");
					int seconds = Integer.parseInt(hoursStanding[0]) * 3600 + Integer.parseInt(hoursStanding[1]) * 60 + Integer.parseInt(hoursStanding[2]);
					regulations.put(baseAsset, seconds);
				}
			}

			return regulations;
		} catch (Exception e) {
			log.error("error in reading regulation hours from GlobalProperties", e);
			return null;
		}
	}

	/**
	 * 'NAME(h:m)' gives epoch millis for that time today. The time is built from midnight in the
	 * default zone with hour and minute set, so seconds stay at zero: '(9:45)' gives today
	 * 09:45:00.000. Any failure returns null.
	 */
	public Map<BaseAsset, Long> getRegulationStartTime() {
		try {
			String regulationStartTime = get("regulationStartTime", "");
			Map<BaseAsset, Long> regulations = new HashMap<BaseAsset, Long>();
			String[] baseAssetsStr = regulationStartTime.split(";");
			for (String baseAssetStr : baseAssetsStr) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");
				if (i1 > -1 && i2 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					String startTime = baseAssetStr.substring(i1 + 1, i2);
					String split[] = startTime.split(":");
					DateMidnight dateMidnight = new DateMidnight();
					DateTime dateTime = new DateTime(dateMidnight.getMillis()).withHourOfDay(Integer.parseInt(split[0])).withMinuteOfHour(Integer.parseInt(split[1]));
					regulations.put(baseAsset, dateTime.getMillis());
				}
			}
			return regulations;
		} catch (Exception e) {
			log.error("error in reading regulation start time from GlobalProperties", e);
			return null;
		}
	}

	public boolean checkRegulationAmounts() {
		return get("checkRegulationAmounts", false);
	}

	public boolean requestForQuoteSupport() {
		return get("requestForQuoteSupport", false);
	}

	public int getRFQTimeToQuote() {
		return get("RFQTimeToQuote", 30);
	}

	public int getRFQMinFV() {
		return get("RFQMinFV", 2);
	}

	/**
	 * Format 'from-to:spread,...', where each item becomes PriceRange(from, to, spread):
	 * '0-10:0.5' gives (0, 10, 0.5). A failure ends parsing and keeps the ranges read before it.
	 */
	public List<RangeStepStrategy.PriceRange> getRFQSpreads() {
		String spreadsStr = get("RFQSpreads", "");
		List<RangeStepStrategy.PriceRange> rangeList = new ArrayList<RangeStepStrategy.PriceRange>();
		try {
			String[] split = spreadsStr.split(",");
			for (String rangeStr : split) {
				String[] rangeSpreadSplit = rangeStr.split(":");
				String[] rangeSplit = rangeSpreadSplit[0].split("-");
				rangeList.add(new RangeStepStrategy.PriceRange(Float.parseFloat(rangeSplit[0]), Float.parseFloat(rangeSplit[1]), Float.parseFloat(rangeSpreadSplit[1])));
			}
		} catch (Exception e) {
			log.error("error in reading RFQSpreads from GlobalProperties", e);
		}

		return rangeList;
	}

	/**
	 * Format 'a::b,c::d', giving text-to-text pairs. A blank value skips parsing.
	 */
	public Map<String, String> getETFtoIndex() {
		String str = get("ETFtoIndex", "");
		Map<String, String> map = new HashMap<String, String>();
		if (str.trim().length() > 0) {
			try {
				String[] split = str.split(",");
				for (String pairStr : split) {
					String[] pairSplit = pairStr.split("::");
					map.put(pairSplit[0], pairSplit[1]);
				}
			} catch (Exception e) {
				log.error("error in reading ETFtoIndex from GlobalProperties", e);
			}
		}
		return map;
	}

	/**
	 * Format 'NAME::value;'. The name is used as written; on failure only the raw value is logged.
	 */
	public Map<BaseAsset, String> getETFtoBaseAsset() {
		String etfStr = get("ETFtoBaseAsset", "");
		Map<BaseAsset, String> etfMap = new HashMap<BaseAsset, String>();
		try {
			if (!etfStr.equals("")) {
				String[] baseAssetsSplit = etfStr.split(";");
				for (String baseAssetStr : baseAssetsSplit) {
					String split[] = baseAssetStr.split("::");
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(split[0]);
					etfMap.put(baseAsset, split[1]);
				}
			}
		} catch (Exception e) {
			log.error("Can't parse etf IDs - value is " + etfStr);
		}

		return etfMap;
	}

	public int getNLXMaxAllowedSpreadInSteps() {
		return get("tradableMMNLXMaxAllowedSpreadInSteps", 2);
	}

	/**
	 * 'NAME(n)' gives the max spread per asset; a failure keeps earlier entries.
	 */
	public Map<BaseAsset, Integer> getMaxAllowedSpreadInStepsByBaseAsset() {
		String gpStr = get("maxAllowedSpreadInStepsByBaseAsset", "");
		Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Integer maxSpread = Integer.parseInt(s.substring(i1 + 1, i2));

					baseAssets.put(baseAsset, maxSpread);
				}
			}
		} catch (Exception e) {
			log.error("error in reading maxAllowedSpreadInStepsByBaseAsset from GlobalProperties", e);
		}
		return baseAssets;
	}

	/**
	 * 'NAME(0-3:2,5:4)' gives month → max spread, with inclusive ranges: {0:2, 1:2, 2:2, 3:2,
	 * 5:4}.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> getMaxAllowedSpreadInStepsByBaseAssetAndMonth() {
		String gpStr = get("maxAllowedSpreadInStepsByBaseAssetAndMonth", "");
		Map<BaseAsset, Map<Integer, Integer>> baseAssets = new HashMap<BaseAsset, Map<Integer, Integer>>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Map<Integer, Integer> monthToSpreadMap = new HashMap<Integer, Integer>();
					String monthsStr = s.substring(i1 + 1, i2);
					for (String spreadStr : monthsStr.split(",")) {
						String[] split = spreadStr.split(":");
						Integer maxSpread = Integer.parseInt(split[1]);
						if (split[0].contains("-")) {
							int firstMonth = Integer.parseInt(split[0].substring(0, split[0].indexOf("-")));
							int lastMonth = Integer.parseInt(split[0].substring(split[0].indexOf("-") + 1));
							for (int i = firstMonth; i <= lastMonth; i++) {
								monthToSpreadMap.put(i, maxSpread);
							}
						} else {
							int monthIndex = Integer.parseInt(split[0]);
							monthToSpreadMap.put(monthIndex, maxSpread);
						}

					}
					baseAssets.put(baseAsset, monthToSpreadMap);
				}
			}
		} catch (Exception e) {
			log.error("error in reading maxAllowedSpreadInStepsByBaseAssetAndMonth from GlobalProperties", e);
		}
		return baseAssets;
	}

	public boolean checkNLXBTF() {
		return get("checkNLXBTF", true);
	}

	public String getFixVersionName() {
		return get("fixVersionName", "TT");
	}

	public boolean highlightNotTradedOptions() {
		return get("highlightNotTradedOptions", false);
	}

	public boolean getReportToManagement() {
		return get("reportToManagement", false);
	}

	public boolean getCanChangeManagementStationConfig() {
		return get("canChangeManagementStationConfig", false);
	}

	public boolean isManagement() {
		return get("isManagement", false);
	}

	public int getBTSHighlightDealMaxAgeInMillis() {
		return get("BTSHighlightDealMaxAgeInMillis", 500);
	}

	public boolean getTradableMMMaxOppositeAmountEnabledAlways() {
		return get("tradableMMMaxOppositeAmountEnabledAlways", true);
	}

	/**
	 * All the TMM amount getters share parseTMMMinReferenceAmountProperty; where an int is passed,
	 * it is appended to the key.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMaxOppositeAmountForQuotingAloneFuture() {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMaxOppositeAmountForQuotingAloneFutures", ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMaxOppositeAmountForQuotingAloneSpread() {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMaxOppositeAmountForQuotingAloneSpreads", ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinReferenceAmountForFuture() {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMinReferenceAmountForQuotingFutures", ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinReferenceAmountForSpread(int duration) {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMinReferenceAmountForQuotingSpreads" + duration, ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinAmountForQuotingSpreadsAccordingToLegs(int duration) {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMinAmountForQuotingSpreadsAccordingToLegs" + duration, ""));
	}

	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinAmountForSpreadLegs(int duration) {
		return parseTMMMinReferenceAmountProperty(get("tradableMMMinAmountForSpreadLegs" + duration, ""));
	}

	/**
	 * Uses the Far key when it is set. An empty value falls back to the plain key for the same
	 * duration, so duration 6 reads ...SpreadsFar6 and then ...Spreads6.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinReferenceAmountForSpreadFar(int duration) {
		String str = get("tradableMMMinReferenceAmountForQuotingSpreadsFar" + duration, "");
		if (str == null || str.isEmpty()) {
			return parseTMMMinReferenceAmountForSpread(duration);
		} else {
			return parseTMMMinReferenceAmountProperty(str);
		}
	}

	/**
	 * Same Far-then-plain fallback as parseTMMMinReferenceAmountForSpreadFar.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> parseTMMMinAmountForQuotingSpreadsAccordingToLegsFar(int duration) {
		String str = get("tradableMMMinAmountForQuotingSpreadsAccordingToLegsFar" + duration, "");
		if (str == null || str.isEmpty()) {
			return parseTMMMinAmountForQuotingSpreadsAccordingToLegs(duration);
		} else {
			return parseTMMMinReferenceAmountProperty(str);
		}
	}

	/**
	 * Same Far-then-plain fallback.
	 */
	public Map<BaseAsset, Map<Integer, Integer>>  parseTMMMinAmountForSpreadLegsFar(int duration) {
		String str = get("tradableMMMinAmountForSpreadLegsFar" + duration, "");
		if (str == null || str.isEmpty()) {
			return parseTMMMinAmountForSpreadLegs(duration);
		} else {
			return parseTMMMinReferenceAmountProperty(str);
		}
	}

	/**
	 * Format 'NAME(months->amount;months->amount);;NAME2(...)'. ';;' separates assets, ';'
	 * separates rules inside the parentheses, and months use the single-or-range syntax of
	 * getMonthsList. For example, 'ABC(0-2->50;5->20)' gives {0:50, 1:50, 2:50, 5:20}. A later
	 * rule overwrites an earlier one for the same month. Any exception is logged and the method
	 * returns null, discarding what was parsed.
	 */
	private Map<BaseAsset, Map<Integer, Integer>> parseTMMMinReferenceAmountProperty(String str) {
		try {
			Map<BaseAsset, Map<Integer, Integer>> referenceAmounts = new HashMap<BaseAsset, Map<Integer, Integer>>();

			String[] baseAssetsStr = str.split(";;");
			for (String baseAssetStr : baseAssetsStr) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");

				// Entries lacking either parenthesis are skipped, which covers the single empty
				// entry produced by an unset key.
				if (i1 <= -1 || i2 <= -1) {
					continue;
				}

				BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
				String[] baseAssetConfigsStr = baseAssetStr.substring(i1 + 1, i2).split(";");

				for (String baseAssetConfigStr : baseAssetConfigsStr) {
					String[] baseAssetConfigPartsStr = baseAssetConfigStr.split("->");

					List<Integer> months = new ArrayList<Integer>();
					for (String f : baseAssetConfigPartsStr[0].split(",")) {
						int sepInd = f.indexOf("-");

						if (sepInd > -1) {
							int from = Integer.parseInt(f.substring(0, sepInd));
							int to = Integer.parseInt(f.substring(sepInd + 1));

							for (int i=from; i <= to; i++) {
								months.add(i);
							}
						} else {
							months.add(Integer.valueOf(f));
						}
					}
					if (0 < months.size()) {
						Map<Integer, Integer> monthMap = referenceAmounts.get(baseAsset);
						if (null == monthMap) {
							monthMap = new HashMap<Integer, Integer>();
							referenceAmounts.put(baseAsset, monthMap);
						}
						for (Integer month : months) {
							monthMap.put(month, Integer.parseInt(baseAssetConfigPartsStr[1]));
						}
					}
				}
			}

			return referenceAmounts;
		} catch (Exception e) {
			log.error("error in reading NLX min reference amounts from GlobalProperties", e);
		}

		return null;
	}

	/**
	 * Each comma item goes through Exchange.getExchange. A blank value gives an empty list, and a
	 * failure keeps earlier items.
	 */
	public List<Exchange> getListedStocksExchanges() {
		String str = get("listedStocksExchanges", "");
		List<Exchange> exchanges = new ArrayList<Exchange>();
		if (str.trim().length() > 0) {
			try {
				String split[] = str.split(",");
				for (String exchangeStr : split) {
					exchanges.add(Exchange.getExchange(exchangeStr));
				}
			} catch (Exception e) {
				log.error("error in reading listedStocksExchanges from GlobalProperties", e);
			}
		}
		return exchanges;
	}

	public boolean useCurrencyForListedStocks() {
		return get("useCurrencyForListedStocks", false);
	}

	/**
	 * Format 'NAME(m:a,b;m2:c);;NAME2(...)', so 'ABC(0:1,2;3:4)' gives {0:[1,2], 3:[4]}. A blank
	 * value skips parsing. The asset map is registered before its months are read, so a failure
	 * leaves it partly filled.
	 */
	public Map<BaseAsset, Map<Integer, List<Integer>>> getTMMSwapNotesRefMonth() {
		String str = get("TMMSwapNotesRefMonth", "");
		Map<BaseAsset, Map<Integer, List<Integer>>> map = new HashMap<BaseAsset, Map<Integer, List<Integer>>>();
		if (str.trim().length() > 0) {
			try {
				String baseAssetSplit[] = str.split(";;");
				for (String baseAssetStr : baseAssetSplit) {
					int i1 = baseAssetStr.indexOf("(");
					int i2 = baseAssetStr.indexOf(")");
					if (i1 <= -1) {
						continue;
					}
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					Map<Integer, List<Integer>> baseAssetMap = new HashMap<Integer, List<Integer>>();
					map.put(baseAsset, baseAssetMap);
					String monthsSplit[] = (baseAssetStr.substring(i1 + 1, i2)).split(";");
					for (String monthStr : monthsSplit) {
						String pairSplit[] = monthStr.split(":");
						int monthIndex = Integer.parseInt(pairSplit[0]);
						String monthsSplit2[] = pairSplit[1].split(",");
						List<Integer> list = new ArrayList<Integer>();
						for (String month : monthsSplit2) {
							list.add(Integer.valueOf(month));
						}
						baseAssetMap.put(monthIndex, list);
					}

				}
			} catch (Exception e) {
				log.error("error in reading TMMStocks from GlobalProperties", e);
			}
		}
		return map;
	}

	/**
	 * Format 'NAME(m::REF:k,REF2:j;...);;...', giving month → list of (asset, month) pairs, so
	 * 'ABC(0::DEF:1)' gives {0:[(DEF,1)]}. Reference names are upper-cased but not trimmed.
	 */
	public Map<BaseAsset, Map<Integer, List<Pair<BaseAsset, Integer>>>> getTMMSwapNotesRefAssetAndMonth() {
		String str = get("TMMSwapNotesRefAssetAndMonth", "");
		Map<BaseAsset, Map<Integer, List<Pair<BaseAsset, Integer>>>> map = new HashMap<BaseAsset, Map<Integer, List<Pair<BaseAsset, Integer>>>>();
		if (str.trim().length() > 0) {
			try {
				String baseAssetSplit[] = str.split(";;");
				for (String baseAssetStr : baseAssetSplit) {
					int i1 = baseAssetStr.indexOf("(");
					int i2 = baseAssetStr.indexOf(")");
					if (i1 <= -1) {
						continue;
					}
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					Map<Integer, List<Pair<BaseAsset, Integer>>> baseAssetMap = new HashMap<Integer, List<Pair<BaseAsset, Integer>>>();
					map.put(baseAsset, baseAssetMap);
					String monthsSplit[] = (baseAssetStr.substring(i1 + 1, i2)).split(";");
					for (String monthStr : monthsSplit) {
						String pairSplit[] = monthStr.split("::");
						int monthIndex = Integer.parseInt(pairSplit[0]);
						String monthsSplit2[] = pairSplit[1].split(",");
						List<Pair<BaseAsset, Integer>> list = new ArrayList<Pair<BaseAsset, Integer>>();
						for (String assetAndMonth : monthsSplit2) {
							String split[] = assetAndMonth.split(":");
							BaseAsset refBaseAsset = BaseAssetUtils.getBaseAssetByName(split[0].toUpperCase());
							list.add(Pair.pairOf(refBaseAsset, Integer.valueOf(split[1])));
						}
						baseAssetMap.put(monthIndex, list);
					}

				}
			} catch (Exception e) {
				log.error("error in reading TMMStocks from GlobalProperties", e);
			}
		}
		return map;
	}

	/**
	 * Format 'NAME(m:mult::REF:k:w,...;...);;...', giving month → Pair(REF → Pair(k, w), mult).
	 * For example, 'ABC(0:1.5::DEF:2:0.3)' gives {0: ({DEF:(2, 0.3)}, 1.5)}. A repeated REF within
	 * one month keeps the last value.
	 */
	public Map<BaseAsset, Map<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>>> getTMMSwapNotesAdditionalRef() {
		String str = get("TMMSwapNotesAdditionalRef", "");
		Map<BaseAsset, Map<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>>> map = new HashMap<BaseAsset, Map<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>>>();
		if (str.trim().length() > 0) {
			try {
				String baseAssetSplit[] = str.split(";;");
				for (String baseAssetStr : baseAssetSplit) {
					int i1 = baseAssetStr.indexOf("(");
					int i2 = baseAssetStr.indexOf(")");
					if (i1 <= -1) {
						continue;
					}
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					Map<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>> baseAssetMap = new HashMap<Integer, Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float>>();
					map.put(baseAsset, baseAssetMap);
					String monthsSplit[] = (baseAssetStr.substring(i1 + 1, i2)).split(";");
					for (String monthStr : monthsSplit) {
						String pairSplit[] = monthStr.split("::");
						String monthAndMult[] = pairSplit[0].split(":");
						int monthIndex = Integer.parseInt(monthAndMult[0]);
						float mult = Float.parseFloat(monthAndMult[1]);
						String monthsSplit2[] = pairSplit[1].split(",");
						HashMap<BaseAsset, Pair<Integer, Float>> refAssetsMap = new HashMap<BaseAsset, Pair<Integer, Float>>();
						for (String assetAndMonth : monthsSplit2) {
							String split[] = assetAndMonth.split(":");
							BaseAsset refBaseAsset = BaseAssetUtils.getBaseAssetByName(split[0].toUpperCase());
							refAssetsMap.put(refBaseAsset, Pair.pairOf(Integer.valueOf(split[1]), Float.parseFloat(split[2])));
						}
						Pair<HashMap<BaseAsset, Pair<Integer, Float>>, Float> pair = Pair.pairOf(refAssetsMap, mult);
						baseAssetMap.put(monthIndex, pair);
					}

				}
			} catch (Exception e) {
				log.error("error in reading TMMStocks from GlobalProperties", e);
			}
		}
		return map;
	}

	public int getTMMSwapNotesFirstMonthForNonSpecial() {
		return get("TMMSwapNotesFirstMonthForNonSpecial", 2);
	}

	public int getTMMCanadaFirstMonthForNonSpecial() {
		return get("TMMCanadaFirstMonthForNonSpecial", 8);
	}

	public int getOLTsWindowDurationInMillis() {
		return get("OLTsWindowDurationInMillis", 50);
	}

	public boolean useVwap() {
		return get("vwap", false);
	}

	/**
	 * The default comes from getRabbitPort(), and whatever is resolved first is cached.
	 */
	public int getGMRabbitPort() {
		return get("GMRabbitPort", getRabbitPort());
	}

	/**
	 * The default comes from getRabbitIp().
	 */
	public String getGMRabbitIp() {
		return get("GMRabbitIp", getRabbitIp());
	}
	
	public boolean isSimLiquidMarket() {
		return get("simLiquidMarket", false);
	}
	
	public boolean isSimFillOnOpenSpread() {
		return get("simFillOnOpenSpread", false);
	}
	
	public boolean isSimOnReappearanceAssumeLast() {
		return get("simOnReappearanceAssumeLast", false);
	}

	public int getCSRWeeklyIndex() {
		return get("CSRWeeklyIndex", 0);
	}

	public int getCSRMonthIndex() {
		return get("CSRMonthIndex", 0);
	}

	public boolean addChiX() {
		return get("addChiX", false);
	}
	
	public boolean batsChiXUnitedBook() {
		return get("batsChiXUnitedBook", false);
	}
	
	public int getCrossingAllowedStepsForUnitedBook() {
		return get("crossingAllowedStepsForUnitedBook", 3);
	}
	
	public boolean interactiveDataUnitedBook() {
		return get("interactiveDataUnitedBook", false);
	}
	
	/**
	 * Format 'src:src1,src2;'. Each trimmed source id is looked up in IDExchange.exchangesBySrcId.
	 * An empty value skips parsing.
	 */
	public Map<IDExchange, List<IDExchange>> getCorrelatingExchangesForUnitedBook() {
		String correlatingExchangesForUnitedBook = get("correlatingExchangesForUnitedBook", "");
		Map<IDExchange, List<IDExchange>> exchangeMap = new HashMap<IDExchange, List<IDExchange>>();
		try {
			if (!correlatingExchangesForUnitedBook.isEmpty()) {
				String[] typesArr = correlatingExchangesForUnitedBook.split(";");
				for (String typeStr : typesArr) {
					String[] split = typeStr.split(":");
					IDExchange exchange = IDExchange.exchangesBySrcId.get(split[0].trim());
					String[] exchanges = split[1].split(",");
					List<IDExchange> exchangeList = new ArrayList<IDExchange>();
					for (String exchangeStr : exchanges) {
						IDExchange correlatingExchange = IDExchange.exchangesBySrcId.get(exchangeStr.trim());
						exchangeList.add(correlatingExchange);
					}
					exchangeMap.put(exchange, exchangeList);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getCorrelatingExchangesForUnitedBook from GlobalProperties", e);
		}
		return exchangeMap;
	}

	public boolean supportCallOrPutMissing() {
		return get("supportCallOrPutMissing", false);
	}

	public boolean futuresSpreadImproveQuotes() {
		return get("futuresSpreadImproveQuotes", true);
	}

	public boolean enableFeedMonitor() {
		return get("enableFeedMonitor", true);
	}

	public boolean limitUpdatesSameOrder() {
		return get("limitUpdatesSameOrder", false);
	}

	public int getSameOrderUpdateLimit() {
		return get("sameOrderUpdateLimit", 750);
	}

	public boolean allowBasketAuctionAutoCover() {
		return get("allowBasketAuctionAutoCover", true);
	}

	public int getSecondsToAlertBeforeEndOfAuction() {
		return get("secondsToAlertBeforeEndOfAuction", 10);
	}

	public int getMilliSecondsToSleepBetweenUpdates() {
		return get("milliSecondsToSleepBetweenUpdates", 0);
	}

	public boolean tryToHuntWhenClosed() {
		return get("tryToHuntWhenClosed", false);
	}

	public int getHoursToAddToUTC() {
		return get("hoursToAddToUTC", 0);
	}

	public String getMomentumTradablesType() {
		return get("momentumTradablesType", "stock");
	}

	/**
	 * Returns null, not an empty array, when the key is unset or blank.
	 */
	public String[] getMomentumStocks() {
		String str = get("MomentumStocks", "");
		String[] stocks = null;
		if (str.trim().length() > 0) {
			stocks = str.split(",");
		}
		return stocks;
	}

	/**
	 * Format 'id:m1,m2;id2:m3', giving an integer asset id → list of month ints. A blank value
	 * skips parsing.
	 */
	public Map<Integer, List<Integer>> getMomentumFutures() {
		String str = get("MomentumFutures", "");
		Map<Integer, List<Integer>> futures = new HashMap<Integer, List<Integer>>();
		if (str.trim().length() > 0) {
			try {
				String split[] = str.split(";");
				for (String futureStr : split) {
					String pairSplit[] = futureStr.split(":");
					int baseAsset = Integer.parseInt(pairSplit[0]);
					String monthsSplit[] = pairSplit[1].split(",");
					List<Integer> list = new ArrayList<Integer>();
					for (String month : monthsSplit) {
						list.add(Integer.valueOf(month));
					}
					futures.put(baseAsset, list);
				}
			} catch (Exception e) {
				log.error("error in reading MomentumFutures from GlobalProperties", e);
			}
		}
		return futures;
	}

	public boolean getStocksExchangeFromBaseAssetExtension() {
		return get("stocksExchangeFromBaseAssetExtension", false);
	}

	public int getMaxQuotesInMassQuote() {
		return get("maxQuotesInMassQuote", 10);
	}

	public boolean getSavePositionForExpirationDay() {
		return get("savePositionForExpirationDay", false);
	}

	public String getAutoSavePositionHour() {
		return get("autoSavePositionHour", "00:00");
	}

	public boolean getSaveExcelPosition() {
		return get("saveExcelPosition", false);
	}

	public int getMaxOrdersPerSecond() {
		return get("maxOrdersPerSecond", 150);
	}

	/**
	 * Built by getBaseAssetsSet from comma-separated ids.
	 */
	public Set<BaseAsset> getBaseAssetsForCrossNotify() {
		return getBaseAssetsSet("baseAssetSForCrossNotify", "4640,4650,4641");
	}

	public boolean playSoundOnCross() {
		return get("playSoundOnCross", true);
	}

	public Set<BaseAsset> getBaseAssetsForPlaceHolder() {
		return getBaseAssetsSet("BaseAssetsForPlaceHolder", "");
	}

	public Set<BaseAsset> getOptionBaseAssetsForPlaceHolder() {
		return getBaseAssetsSet("OptionBaseAssetsForPlaceHolder", "");
	}

	public Set<BaseAsset> getBaseAssetsForFVQuoter() {
		return getBaseAssetsSet("BaseAssetsForFVQuoter", "");
	}

	/**
	 * Tokenizes ids like getNumbersFromString and maps them to assets in a set, so duplicates
	 * collapse. A bad id ends parsing; the assets before it are kept and the error is logged with
	 * the key name.
	 */
	@NotNull
	protected Set<BaseAsset> getBaseAssetsSet(String paramName, String defaultValue) {
	    final String baseAssetsStr = get(paramName, defaultValue).trim();
	    final StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
	    final Set<BaseAsset> baseAssets = new HashSet<BaseAsset>();
	    try {
	        while (st.hasMoreTokens()) {
	            final String baseAssetStr = st.nextToken().trim();
	            baseAssets.add(BaseAssetUtils.getBaseAssetByPegasusId(Integer.valueOf(baseAssetStr)));
	        }
	    } catch (Exception e) {
	        log.error("Could not parse " + paramName + " from GP", e);
	    }
	    if (baseAssets == null) {
	    	//noinspection ConstantConditions
	    	throw new IllegalStateException(String.format(
	    			"@NotNull method %s.%s must not return null",
	    			"com/programa17/mmm/utils/GlobalProperties",
	    			"getBaseAssetsSet"
	    	));
	    }
	    return baseAssets;
	}

	public int getTMMMinDistance() {
		return get("TMMMinDistance", -2);
	}

	public int getWipeIdentifierTimeFrameMillis() {
		return get("wipeIdentifierTimeFrameMillis", 1000);
	}

	public int getWipeIdentifierTickersCount() {
		return get("wipeIdentifierTickersCount", 3);
	}

	public int getIcebergIdentifierTimeFrameMillis() {
		return get("icebergIdentifierTimeFrameMillis", 3000);
	}

	public int getIcebergIdentifierTickersCount() {
		return get("icebergIdentifierTickersCount", 15);
	}

	public int getIcebergIdentifierTickerMaxSize() {
		return get("icebergIdentifierTickerMaxSize", 20);
	}

	public int getIcebergIdentifierIcebergSideMaxSize() {
		return get("icebergIdentifierIcebergSideMaxSize", 100);
	}

	public int getIcebergIdentifierVolume() {
		return get("icebergIdentifierVolume", 100);
	}

	public float getSensitivityForAutoAuction() {
		return get("sensitivityForAutoAuction", 0.15f);
	}

	public boolean sendAllBasketsInAuction() {
		return get("sendAllBasketsInAuction", false);
	}

	public boolean showSivronAmounts() {
		return get("showSivronAmounts", true);
	}

	public int getEMDILayersForTradableChanged() {
		return get("EMDILayersForTradableChanged", 1);
	}

	public int getLiffeLayersForTradableChanged() {
		return get("LiffeLayersForTradableChanged", 3);
	}

	public int getCMELayersForTradableChanged() {
		return get("CMELayersForTradableChanged", 1);
	}

	public int getICELayersForTradableChanged() {
		return get("ICELayersForTradableChanged", 1);
	}

	public int getMXLayersForTradableChanged() {
		return get("MXLayersForTradableChanged", 1);
	}

	public int getNFXLayersForTradableChanged() {
		return get("NFXLayersForTradableChanged", 1);
	}

	public int getMEFFLayersForTradableChanged() {
		return get("MEFFLayersForTradableChanged", 1);
	}

	public int getBMELayersForTradableChanged() {
		return get("BMELayersForTradableChanged", 1);
	}

	public int getIDLayersForTradableChanged() {
		return get("IDLayersForTradableChanged", 1);
	}

	public int getNLXLayersForTradableChanged() {
		return get("NLXLayersForTradableChanged", 1);
	}

	public int getClientLayersForTradableChanged() {
		return get("ClientLayersForTradableChanged", 1);
	}

	public int getLiffeLayersForImpliedChanged() {
		return get("LiffeLayersForImpliedChanged", 1);
	}

	public int getNFXLayersForImpliedChanged() {
		return get("NFXLayersForImpliedChanged", 1);
	}

	public int getICELayersForImpliedChanged() {
		return get("ICELayersForImpliedChanged", 1);
	}

	public int getEMDILayersForImpliedChanged() {
		return get("EMDILayersForImpliedChanged", 1);
	}

	public int getCMELayersForImpliedChanged() {
		return get("CMELayersForImpliedChanged", 1);
	}

	public int getMXLayersForImpliedChanged() {
		return get("MXLayersForImpliedChanged", 1);
	}

	public int getNLXLayersForImpliedChanged() {
		return get("NLXLayersForImpliedChanged", 1);
	}

    public int getMEFFLayersForImpliedChanged() {
        return get("MEFFLayersForImpliedChanged", 1);
    }

    public int getClientLayersForImpliedChanged() {
        return get("ClientLayersForImpliedChanged", 1);
    }

    /**
     * Unlike other callers of getNumbersFromString, a bad value is caught here and gives an empty
     * array.
     */
    public int[] getMsciIndices() {
        String indices = get("msciIndices", "33,35,31,101,61,1142");
        try {
            return getNumbersFromString(indices);
        } catch (Exception e) {
            log.error("Could not parse property msciBaseAssetsToIndices", e);
            return new int[0];
        }
    }

    /**
     * An empty value falls back to the index list of the method above. A bad value gives an empty
     * array.
     */
    public int[] getCorrelationIndices() {
        String indices = get("CorrelationIndices", "");
        if (indices.isEmpty()) {
            return getMsciIndices();
        }
        try {
            return getNumbersFromString(indices);
        } catch (Exception e) {
            log.error("Could not parse property msciBaseAssetsToIndices", e);
            return new int[0];
        }
    }

    /**
     * Format 'a:b,c:d', giving {a:b, c:d}. Empty items are skipped, so an unset key gives an empty
     * map without logging.
     */
    public Map<Integer, Integer> getMsciCorrelativeIndicesForMA() {
        String pairs = get("msciCorrelativeIndicesForMA", "");
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        try {
            for (String pairStr : pairs.split(",")) {
                if (!pairStr.isEmpty()) {
                    String[] correlatedArr = pairStr.split(":");
                    map.put(Integer.parseInt(correlatedArr[0]), Integer.parseInt(correlatedArr[1]));
                }
            }
        } catch (Exception e) {
            log.error("Could not parse property msciCorrelativeIndicesForMA", e);
        }
        return map;
    }

    public int getMsciCorrelativeSamplesNum() {
        return get("msciCorrelativeSamplesNum", 100);
    }

    public boolean getVolGenCoverInRefMarket() {
        return get("volGenCoverInRefMarket", true);
    }

    public boolean showSave5Params() {
        return get("showSave5Params", true);
    }

    public float MSCIMinAmountPercent() {
        return get("MSCIMinAmountPercent", 20F);
    }

    public float MSCIDiffFromCalcPercent() {
        return get("MSCIDiffFromCalcPercent", 0.25f);
    }

    public float MSCIDiffForCenterPercent() {
        return get("MSCIDiffForCenterPercent", 0.075f);
    }

    /**
     * Blank text returns an empty map without parsing. Otherwise it follows the same
     * 'NAME(value);' rules as getBaseAssetFloatMap, using Float.valueOf.
     */
    private Map<BaseAsset, Float> buildBaseAssetFloatMap(String text) {
        Map<BaseAsset, Float> baseAssets = new HashMap<BaseAsset, Float>();
        if (text.trim().length() > 0) {
            try {
                String[] baseAssetsStr = text.split(";");
                for (String entry : baseAssetsStr) {
                    int openIndex = entry.indexOf("(");
                    int closeIndex = entry.indexOf(")");
                    if (openIndex > -1) {
                        BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                        Float f = Float.valueOf(entry.substring(openIndex + 1, closeIndex));
                        baseAssets.put(baseAsset, f);
                    }
                }

            } catch (Exception e) {
                log.error("error in buildBaseAssetFloatMap from GlobalProperties", e);
            }
        }
        return baseAssets;
    }

    /**
     * The default gives two assets, each at index 12, parsed by getBaseAssetIntegerMap.
     */
    public Map<BaseAsset, Integer> getFutureIndexForMidFV() {
        String futureForMarketStr = get("futureIndexForMidFV", "EURIBOR(12);STERLING(12);");
        return getBaseAssetIntegerMap(futureForMarketStr);
    }

    /**
     * Shared parser for 'NAME(n);NAME2(m)'. Names are trimmed and upper-cased, entries without '('
     * are skipped, and the first failure ends parsing with the error and the text logged; earlier
     * entries are returned. For example, 'ABC(12);DEF(3)' gives {ABC:12, DEF:3}.
     */
    private Map<BaseAsset, Integer> getBaseAssetIntegerMap(String text) {
        Map<BaseAsset, Integer> baseAssets = new HashMap<BaseAsset, Integer>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Integer index = Integer.valueOf(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, index);
                }
            }
        } catch (Exception e) {
            log.error("error reading from GlobalProperties: " + text, e);
        }

        return baseAssets;
    }

    /**
     * Same rules as getBaseAssetIntegerMap, with Float.parseFloat values.
     */
    private Map<BaseAsset, Float> getBaseAssetFloatMap(String text) {
        Map<BaseAsset, Float> baseAssets = new HashMap<BaseAsset, Float>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Float index = Float.parseFloat(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, index);
                }
            }

        } catch (Exception e) {
            log.error("error in reading getFutureForMarket from GlobalProperties", e);
        }

        return baseAssets;
    }
    /**
     * Same rules as getBaseAssetIntegerMap, with Boolean.parseBoolean values, so anything but
     * 'true' is false.
     */
    private Map<BaseAsset, Boolean> getBaseAssetBooleanMap(String text) {
        Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Boolean val = Boolean.parseBoolean(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, val);
                }
            }

        } catch (Exception e) {
            log.error("error in reading getBaseAssetBooleanMap from GlobalProperties", e);
        }

        return baseAssets;
    }

    /**
     * Same rules as getBaseAssetIntegerMap; the text inside the parentheses is kept as is.
     */
    private Map<BaseAsset, String> getBaseAssetStringMap(String text) {
        Map<BaseAsset, String> baseAssets = new HashMap<BaseAsset, String>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    String value = entry.substring(openIndex + 1, closeIndex);
                    baseAssets.put(baseAsset, value);
                }
            }

        } catch (Exception e) {
            log.error("Error reading baseAsset string map from GlobalProperties", e);
        }

        return baseAssets;
    }

    /**
     * Same rules as getBaseAssetIntegerMap, with Double.parseDouble values.
     */
    private Map<BaseAsset, Double> getBaseAssetDoubleMap(String text) {
        Map<BaseAsset, Double> baseAssets = new HashMap<BaseAsset, Double>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Double index = Double.parseDouble(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, index);
                }
            }

        } catch (Exception e) {
            log.error("Error reading baseAsset double map from GlobalProperties", e);
        }

        return baseAssets;
    }

    /**
     * The text inside the parentheses is parsed with the given pattern through
     * DateUtils.stringToDate and wrapped in a DateTime. Otherwise the same rules apply as for the
     * other asset maps.
     */
    private Map<BaseAsset, DateTime> getBaseAssetDateTimeMap(String text, String datePattern) {
        Map<BaseAsset, DateTime> baseAssets = new HashMap<BaseAsset, DateTime>();
        try {
            String[] baseAssetsStr = text.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    DateTime date = new DateTime(DateUtils.stringToDate(datePattern, entry.substring(openIndex + 1, closeIndex)));
                    baseAssets.put(baseAsset, date);
                }
            }

        } catch (Exception e) {
            log.error("Error reading baseAsset dateTIme map from GlobalProperties", e);
        }

        return baseAssets;
    }

    /**
     * Format 'k:v;k:v' with int keys and float values. Empty items are skipped, so an unset key
     * gives an empty map.
     */
    private Map<Integer, Float> getIntToFloatMap(String text) {

        Map<Integer, Float> map = new HashMap<Integer, Float>();
        try {
            String[] pairsStr = text.split(";");
            for (String entry : pairsStr) {
                if (!entry.isEmpty()) {
                    String[] split = entry.split(":");
                    Integer key = Integer.parseInt(split[0]);
                    Float value = Float.parseFloat(split[1]);
                    map.put(key, value);
                }
            }

        } catch (Exception e) {
            log.error("error in reading getIntToFloatMap from GlobalProperties", e);
        }

        return map;
    }

    public String getBloombergServerIp() {
        return get("bloombergServerIp", "localhost");

    }

    public int getBloombergServerPort() {
        return get("bloombergServerPort", 8194);

    }

    /**
     * Pattern for the coupon and delivery date maps below: day, month, four-digit year, separated
     * by '-'.
     */
    private String bloombergDateFormat = "dd-MM-yyyy";

    /**
     * Parsed by getBaseAssetStringMap; the default gives one entry.
     */
    public Map<BaseAsset, String> bloombergTicker() {
        String bloombergTicker = get("bloombergTicker", "GILTG(EI4503385);");
        return getBaseAssetStringMap(bloombergTicker);

    }

    public Map<BaseAsset, Float> bloombergActualCoupon() {
        String bloombergActualCoupon = get("bloombergActualCoupon", "GILTG(0);");
        return getBaseAssetFloatMap(bloombergActualCoupon);

    }

    /**
     * Dates use the pattern field above; unset gives an empty map.
     */
    public Map<BaseAsset, DateTime> bloombergFirstCoupon() {
        String bloombergFirstCoupon = get("bloombergFirstCoupon", "");
        return getBaseAssetDateTimeMap(bloombergFirstCoupon, bloombergDateFormat);
    }

    public Map<BaseAsset, DateTime> bloombergSecondCoupon() {
        String bloombergSecondCoupon = get("bloombergSecondCoupon", "");
        return getBaseAssetDateTimeMap(bloombergSecondCoupon, bloombergDateFormat);
    }

    public Map<BaseAsset, DateTime> bloombergLastCoupon() {
        String bloombergLastCoupon = get("bloombergLastCoupon", "");
        return getBaseAssetDateTimeMap(bloombergLastCoupon, bloombergDateFormat);
    }

    public Map<BaseAsset, DateTime> bloombergFutureDeliveryDate() {
        String bloombergFutureDeliveryDate = get("bloombergFutureDeliveryDate", "");
        return getBaseAssetDateTimeMap(bloombergFutureDeliveryDate, bloombergDateFormat);
    }

    public Map<BaseAsset, Double> bloombergCf() {
        String bloombergCf = get("bloombergCf", "GILTG(1);");
        return getBaseAssetDoubleMap(bloombergCf);
    }

    public Map<BaseAsset, Double> bloombergR() {
        String bloombergR = get("bloombergR", "GILTG(0);");
        return getBaseAssetDoubleMap(bloombergR);
    }

    public Map<BaseAsset, Integer> bloombergDayBase() {
        String bloombergDayBase = get("bloombergDayBase", "GILTG(365);");
        return getBaseAssetIntegerMap(bloombergDayBase);
    }

    /**
     * 0.0 selects the double overload, and the result is boxed as Double.
     */
    public Double bloombergActualRepo() {
        return get("bloombergActualRepo", 0.0);
    }

    public Double bloombergCouponRate() {
        return get("bloombergCouponRate", 0.0);
    }

    public Double bloombergReceivingCoupon() {
        return get("bloombergReceivingCoupon", 0.0);
    }

    public int GILTStepsFromCalc() {
        return get("GILTStepsFromCalc", 3);
    }

    public int GILTStepsFromBloomberg() {
        return get("GILTStepsFromBloomberg", 3);
    }

    public float GILTStepsForCenter() {
        return get("GILTStepsForCenter", 0.075f);
    }

    public boolean usePartialGuards() {
        return get("usePartialGuards", false);
    }

    public boolean workOffline() {
        return get("workOffline", false);
    }

    public float getTMMMaxDistanceFromQuotes() {
        return get("TMMMaxDistanceFromQuotes", 20f);
    }

    public Map<BaseAsset, Integer> getFutureSpecialAmounts() {
        return getBaseAssetIntegerMap(get("futureSpecialAmounts", ""));
    }

    /**
     * The key is suffixed with the duration: 3 reads 'multiLegSpecialAmounts3'.
     */
    public Map<BaseAsset, Integer> getMultiLegSpecialAmounts(int duration) {
        return getBaseAssetIntegerMap(get("multiLegSpecialAmounts" + duration, ""));
    }

    /**
     * An empty Far value falls back to the plain key for the same duration.
     */
    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsFar(int duration) {
        String amounts = get("multiLegSpecialAmountsFar" + duration, "");
        if (amounts == null || amounts.isEmpty()) {
            return getMultiLegSpecialAmounts(duration);
        }
        return getBaseAssetIntegerMap(amounts);
    }

    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsSmall(int duration) {
        return getBaseAssetIntegerMap(get("multiLegSpecialAmountsSmall" + duration, ""));
    }

    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsSmallFar(int duration) {
        String amounts = get("multiLegSpecialAmountsSmallFar" + duration, "");
        if (amounts == null || amounts.isEmpty()) {
            return getMultiLegSpecialAmountsSmall(duration);
        }
        return getBaseAssetIntegerMap(amounts);
    }

    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsLeg(int duration) {
        return getBaseAssetIntegerMap(get("multiLegSpecialAmountsLeg" + duration, ""));
    }

    public Map<BaseAsset, Integer> getMultiLegSpecialAmountsLegFar(int duration) {
        String amounts = get("multiLegSpecialAmountsLegFar" + duration, "");
        if (amounts == null || amounts.isEmpty()) {
            return getMultiLegSpecialAmountsLeg(duration);
        }
        return getBaseAssetIntegerMap(amounts);
    }

    public boolean useRefFutureAsMarketProvider() {
        return get("refFutureAsMarketProvider", false);
    }

    public boolean disableQuotesWhenSpreadOpens() {
        return get("disableQuotesWhenSpreadOpens", false);
    }

    public Map<BaseAsset, Integer> getTMMAutoCoverMaxMonth() {
        return getBaseAssetIntegerMap(get("TMMAutoCoverMaxMonth", ""));
    }

    public Map<BaseAsset, Integer> getTMMAutoCoverMaxAmount() {
        return getBaseAssetIntegerMap(get("TMMAutoCoverMaxAmount", ""));
    }

    public Map<BaseAsset, Integer> getTCNumForThrottle() {
        return getBaseAssetIntegerMap(get("TCNumForThrottle", ""));
    }

    public Map<BaseAsset, Float> getTCTimeForThrottle() {
        return getBaseAssetFloatMap(get("TCTimeForThrottle", ""));
    }

    public Map<BaseAsset, Float> getDiffFromMidSmall() {
        return getBaseAssetFloatMap(get("diffFromMidSmall", ""));
    }

    public Map<BaseAsset, Integer> getSeparateQuoteAloneFutureIndex() {
        return getBaseAssetIntegerMap(get("separateQuoteAloneFutureIndex", "EURIBOR_NLX(16);EURIBOR_EUREX(16);STERLING_NLX(16);"));
    }

    public int getTMMSecondsForSuspension() {
        return get("TMMSecondsForSuspension", 3);
    }

    public int getTMMTickerAmountForSuspension() {
        return get("TickerAmountForSuspension", 10000);
    }

    /**
     * Comma list of six-letter items. Letters 0–2 and 3–5 become the two currencies through
     * Currency's name lookup. An item shorter than six characters throws and ends parsing, keeping
     * the earlier pairs.
     */
    public List<Pair<Currency, Currency>> getCurrencyPairs() {
        String pairs = get("currencyPairs", "");
        List<Pair<Currency, Currency>> list = new ArrayList<Pair<Currency, Currency>>();
        try {
            if (!pairs.isEmpty()) {
                for (String pairStr : pairs.split(",")) {
                    Currency firstCurrency = Currency.fromBloombergName(pairStr.substring(0, 3));
                    Currency secondCurrency = Currency.fromBloombergName(pairStr.substring(3, 6));
                    list.add(Pair.pairOf(firstCurrency, secondCurrency));
                }
            }
        } catch (Exception e) {
            log.error("Could not parse property currencyPairs", e);
        }
        return list;
    }

    public String getMailPassword() {
        return get("mailPassword", "<mail-password>");
    }

    public String getMailHost() {
        return get("mailHost", "localhost");
    }

    public int getMailPort() {
        return get("mailPort", 25);
    }

    /** The sender address of the platform's mails, also the mail server user. */
    public String getMailUser() {
        return get("mailUser", "");
    }

    public String[] getSelfDealMailRecipients() {
        return get("selfDealMail", "recipient1@mail.example,recipient2@mail.example").split(",");
    }

    public boolean sendMailOnGuardsOff() {
        return get("sendMailOnGuardsOff", true);
    }

    public boolean isFeedForOMSServer() {
        return get("feedForOMSServer", false);
    }

    public boolean isClientForOMSServer() {
        return get("clientForOMSServer", false);
    }

    public int getFeedServerMaxMessagesInQueue() {
        return get("feedServerMaxMessagesInQueue", 300);
    }

    public int getMillisecondsForSelfDealAlert() {
        return get("millisecondsForSelfDealAlert", 50);
    }

    public int getExtraStepsOnAuction() {
        return get("extraStepsOnAuction", 5);
    }

    public Map<BaseAsset, Integer> getExtraStepsOnAuctionByAsset() {
        return getBaseAssetIntegerMap(get("extraStepsOnAuctionByAsset", ""));
    }

    public float getStepsFromFairValue() {
        return get("stepsFromFairValue", 0.5f);
    }

    public String[] getMAStartTime() {
        return get("MAStartTime", "07:05").split(",");

    }

    public String[] getMAEndTime() {
        return get("MAEndTime", "20:55").split(",");
    }

    public float getMASampleInMinutes() {
        return get("MASampleInMinutes", 0f);
    }

    public int getMAMaxDaysToSave() {
        return get("MAMaxDaysToSave", 5);
    }

    public int getMADaysToDisplay() {
        return get("MADaysToDisplay", 3);
    }

    public float getMADiff() {
        return get("MADiff", 0f);
    }

    public int getInterestMaxDaysToDisplay() {
        return get("interestMaxDaysToDisplay", 3);
    }

    public int getSkewMASamples() {
        return get("MASamples", 210);
    }

    public boolean isBloombergSkew() {
        return get("BloombergSkew", true);
    }

    public int getMaxDeltaForSleep() {
        return get("MaxDeltaForSleep", 5);
    }


    public String getICESenderCompID() {
        return get("ICESenderCompID", "");
    }

    public int getPriceDiffTCs() {
        return get("priceDiffTCs", 2000);
    }

    public int getAveragingSamples() {
        return get("averagingSamples", 200);
    }

    /**
     * The default gives [1, 0.5, 0.25, 0.125, 0.0625]. Any item that does not parse throws
     * NumberFormatException to the caller.
     */
    public float[] getLayerCoefficients() {
        String[] coefficientsStr = get("layerCoefficients", "1,0.5,0.25,0.125,0.0625").split(",");
        float[] coefficients = new float[coefficientsStr.length];
        for (int i = 0; i < coefficientsStr.length; i++) {
            coefficients[i] = Float.parseFloat(coefficientsStr[i]);
        }
        return coefficients;
    }

    public int getSendAwayAmountDivisor() {
        return get("sendAwayAmountDivisor", 4);
    }

    public boolean sivronUseFiveLayersStocks() {
        return get("sivronUseFiveLayersStocks", true);
    }

    public boolean sivronUseFiveLayersOptions() {
        return get("sivronUseFiveLayersOptions", true);
    }

    public boolean checkOMSResponseForOrders() {
        return get("checkOMSResponseForOrders", true);
    }

    /**
     * True if either autoPlayCSV or autoPlay is set. When autoPlayCSV is true, the autoPlay key is
     * not read.
     */
    public boolean autoPlay() {
        return autoPlayCSV() || get("autoPlay", false);
    }

    public boolean autoPlayCSV() {
        return get("autoPlayCSV", false);
    }

    public boolean autoPlayWithUI() {
        return get("autoPlayWithUI", true);
    }

    public boolean isCheckAlive() {
        return get("checkAlive", false);
    }

    public String getProcessToExecute() {
        return get("processToExecute", "");
    }

    public int getMinRunTime() {
        return get("minRunTime", 18);
    }

    public String getStartFastPlayTime() {
        return get("startFastPlayTime", "");
    }

    public String getMarketOpeningTime() {
        return get("marketOpeningTime", "");
    }

    public String getActivateSettingsTime() {
        return get("activateSettingsTime", "");
    }

    public boolean isDeactivateGuards() {
        return get("deactivateGuards", false);
    }

    /**
     * True only when the feed source is Manager and fastMarketTimeSupport is set; for other
     * sources the flag key is never read.
     */
    public boolean fastMarketTimeSupport() {
        return K300FeedSource.Manager.equals(getInstance().getK300FeedSource()) && get("fastMarketTimeSupport", false);
    }

    public boolean isGenerateDealsLog() {
        return get("generateDealsLog", false);
    }

    /**
     * An unset or empty value gives an empty TreeMap. Otherwise it delegates to the two-argument
     * form, whose '' default goes unused because the value is already cached.
     */
    public TreeMap<Integer, Float> getTreeMapProperty(String propertyName) {
        if (!"".equals(get(propertyName, ""))) {
            return getTreeMapProperty(propertyName, "");
        } else {
            return new TreeMap<Integer, Float>();
        }
    }

    /**
     * Format 'k:v,k:v', giving a TreeMap ordered by key: '3:0.5,1:2' gives {1:2.0, 3:0.5}. Nothing
     * is caught, so a malformed pair throws.
     */
    public TreeMap<Integer, Float> getTreeMapProperty(String propertyName, String defaultValue) {
        TreeMap<Integer, Float> propertyMap = new TreeMap<Integer, Float>();
        String[] keyValuePairs = get(propertyName, defaultValue).split(",");
        for (String entry : keyValuePairs) {
            String[] pair = entry.split(":");
            propertyMap.put(Integer.valueOf(pair[0]), Float.valueOf(pair[1]));
        }
        return propertyMap;
    }

    public boolean shouldFollowOrderPositionInBook() {
        return get("shouldFollowOrderPositionInBook", false);
    }

    public int getSpecialOrderPosInBook() {
        return get("specialOrderPosInBook", -1);
    }

    public String getGroupQuoterGroupsStr() {
        return get("groupQuoterGroups", "");
    }

    public float getVolatilityReactivationFactor() {
        return get("volatilityReactivationFactor", 0.9f);
    }

    /**
     * 5*60*1000L is the long 300000, so the long overload is used.
     */
    public long getAfterAlertReactivationDelay() {
        return get("afterAlertReactivationDelay", 5 * 60 * 1000L);
    }

    public int getF1UMaxAmountForCoverSingle() {
        return get("F1UMaxAmountForCoverSingle", 100);
    }

    /**
     * 'NAME(bool)' per asset with Boolean.valueOf; unset gives an empty map.
     */
    public Map<BaseAsset, Boolean> allowSpecialOrdersByBaseAsset() {
        String gpStr = get("allowSpecialOrdersByBaseAsset", "");
        Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
        try {
            String[] baseAssetsStr = gpStr.split(";");
            for (String entry : baseAssetsStr) {
                int openIndex = entry.indexOf("(");
                int closeIndex = entry.indexOf(")");
                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(entry.substring(0, openIndex).trim().toUpperCase());
                    Boolean allowSpecial = Boolean.valueOf(entry.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, allowSpecial);
                }
            }

        } catch (Exception e) {
            log.error("error in reading allowSpecialOrdersByBaseAsset from GlobalProperties", e);
        }

        return baseAssets;
    }

    public boolean useInterestCurveSolver() {
        return get("useICSolver", false);
    }

	/**
	 * 'NAME(type)', where TradableType.valueOf needs the exact constant name. The default maps
	 * four names to multiLeg.
	 */
	public Map<BaseAsset, TradableType> getInterestCurveSolverTypeByAsset() {
		String str = get("interestCurveSolverType", "CRUDE_OIL_WTI(multiLeg);CRUDE_OIL_BRENT_ICE(multiLeg);GASOIL_ICE(multiLeg);BAX(multiLeg);");
		Map<BaseAsset, TradableType> map = new HashMap<BaseAsset, TradableType>();
		try {
			String[] baseAssetsStr = str.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					TradableType type = TradableType.valueOf(s.substring(i1 + 1, i2));
					map.put(baseAsset, type);
				}
			}
		} catch (Exception e) {
			log.error("error in interestCurveSolverType from GlobalProperties", e);
		}
		return map;
	}
	public int getInterestCurveSolverStartIndex() {
		return get("ICSolverStartIndex",7);
	}

	public int getInterestCurveSolverEndIndex() {
		return get("ICSolverEndIndex",19);
	}

	/**
	 * The anchor defaults derive from the configured start and end. With the defaults 7 and 19,
	 * the start anchor is 8 and the end anchor is 18.
	 */
	public int getInterestCurveSolverStartAnchorIndex() {
		return get("ICSolverStartAnchorIndex",getInterestCurveSolverStartIndex()+1);
	}

	/**
	 * Integer division: with start 7 and end 19 the middle anchor is (7+19)/2 = 13; with start 7
	 * and end 20 it is also 13.
	 */
	public int getInterestCurveSolverMiddleAnchorIndex() {
		return get("ICSolverMiddleAnchorIndex",(getInterestCurveSolverStartIndex() + getInterestCurveSolverEndIndex()) / 2);
	}

	public int getInterestCurveSolverEndAnchorIndex() {
		return get("ICSolverEndAnchorIndex",getInterestCurveSolverEndIndex()-1);
	}
	
	public float getInterestCurveDeltaA() {
		return get("ICDeltaA",  1f);
	}
	
	public float getInterestCurveDeltaB() {
		return get("ICDeltaB",  1f);
	}
	
	public boolean useComplexMid() {
		return get("useComplexMid",  false);
	}

	public boolean useMidPriceForBasketProvider() {
		return get("useMidPriceForBasketProvider",  false);
	}

	/**
	 * 'default' uses the JVM zone. Anything else goes to DateTimeZone.forID, which throws
	 * IllegalArgumentException for an unknown id.
	 */
	public DateTimeZone getTimeZone() {
		String timeZoneStr = get("timeZone", "default");
		return timeZoneStr.equals("default") ? DateTimeZone.getDefault() : DateTimeZone.forID(timeZoneStr);
	}

	public boolean useSpecialEuriborHunter() {
		return get("useSpecialEuriborHunter",  false);
	}

	public long getPositionCheckTime() {
		return get("positionCheckTime",  0L);
	}
	
	public int[] getFIMMBaseAssets() {
		String baseAssetsStr = get("FIMMBaseAssets","465").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int[] getFlyHunterBaseAssets() {
		String baseAssetsStr = get("FlyHunterBaseAssets","301").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int[] getFlyHunterCorrelatedBaseAssets() {
		String baseAssetsStr = get("FlyHunterCorrelatedBaseAssets","304").trim();
		return getNumbersFromString(baseAssetsStr);
	}
	
	/**
	 * Uses the getMonthsList syntax; the default '1-4' gives [1, 2, 3, 4].
	 */
	public List<Integer> getFlyHunterIndicatorBTFs() {
		String baseAssetsStr = get("FlyHunterIndicatorBTFs","1-4").trim();
		return getMonthsList(baseAssetsStr);
	}

	public boolean zzzOnTrade() {
		return get("zzzOnTrade", false);
	}

	public int[] getFlyMakerBaseAssets() {
		String baseAssetsStr = get("FlyMakerBaseAssets","465").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int[] getFlyMakerBTFIndex() {
		String str = get("FlyMakerBTFIndex","2").trim();
		return getNumbersFromString(str);
	}

	public int[] getBoxMakerBaseAssets() {
		String baseAssetsStr = get("BoxMakerBaseAssets","").trim();
		return getNumbersFromString(baseAssetsStr);
	}
	
	public int[] getSpreadMakerBaseAssets() {
		String baseAssetsStr = get("SpreadMakerBaseAssets","465").trim();
		return getNumbersFromString(baseAssetsStr);
	}
	
	public int[] getSpreadPriceHunterBaseAssets() {
		String baseAssetsStr = get("SpreadPriceHunterBaseAssets","301").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int[] getLargeTickerHunterBaseAssets() {
		String baseAssetsStr = get("LargeTickerHunterBaseAssets","").trim();
		return getNumbersFromString(baseAssetsStr);
	}

	public int getLargeTickerAmountForHunt() {
		return get("LargeTickerAmountForHunt", 10000);
	}

	public float getStepForPairHunter() {
		return get("stepForPairHunter", 0.0005f);
	}
	
	/**
	 * 0f selects the float overload, and the result is boxed as Float.
	 */
	public Float getBufferedStepForPairHunter() {
		return get("bufferedStepForPairHunter", 0f);
	}
	
	public int getMaxAmountForCoverWithProfit() {
		return get("maxAmountForCoverWithProfit", 10000);
	}
	
	public Map<BaseAsset, Integer> getMaxAmountForCoverWithProfitByAsset() {
		return getBaseAssetIntegerMap(get("maxAmountForCoverWithProfitByAsset", ""));
	}
	
	public boolean setTcpNoDelay() {
		return get("setTcpNoDelay", true);
	}
	
	public boolean useProRataSim() {
		return get("useProRataSim", false);
	}
	
	public boolean useOsakaL2() {
		return get("useOsakaL2", true);
	}
	
	public float getImpliedSkewValidityThreshold() {
		return get("impliedSkewValidityThreshold", 1.00f);
	}
	
	/**
	 * The default is built as '0:<threshold>' from the single threshold, so a threshold of 1.0
	 * gives {0: 1.0}.
	 */
	public Map<Integer, Float> getImpliedSkewValidityThresholdByMonth() {
		return getTreeMapProperty("impliedSkewValidityThresholdByMonth", "0:"+getImpliedSkewValidityThreshold());
	}
	
	/**
	 * 'NAME(m:t,m:t)' gives month index → float threshold. A failure keeps earlier assets.
	 */
	public Map<BaseAsset, Map<Integer, Float>> getImpliedSkewValidityThresholds() {
		String futureForMarketStr = get("impliedSkewValidityThresholds","");
		Map<BaseAsset, Map<Integer, Float>> baseAssets = new HashMap<BaseAsset, Map<Integer, Float>>();
		try {
			String[] baseAssetsStr = futureForMarketStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					String[] thresholdsByMonthIndex = s.substring(i1 + 1, i2).split(",");
					Map<Integer,Float> thresholdsByMonthIndexMap = new HashMap<Integer,Float>();
					for (String thresholdByMonthIndex : thresholdsByMonthIndex) {
						 String[] split = thresholdByMonthIndex.split(":");
						 thresholdsByMonthIndexMap.put(Integer.parseInt(split[0]), Float.parseFloat(split[1]));
					}
					baseAssets.put(baseAsset, thresholdsByMonthIndexMap);
				}
			}
		} catch (Exception e) {
			log.error("error in reading getImpliedSkewValidityThresholds from GlobalProperties", e);
		}
		return baseAssets;		
	}
	
	public String scheduleTruNettingMailTime() {
		return get("scheduleTrueNettingMailTime", "00:00");
	}

	public boolean closeModulesOnInvalidSkew() {
		return get("closeModulesOnInvalidSkew", false);
	}

	public String getWorkingDirPath() {
		return get("workingDirPath", "C:\\workspace\\platform\\runenv\\DemoApps\\Active\\DemoTest\\");
	}

	public boolean useServerTimeForRecordings() {
		return get("useServerTimeForRecordings", true);
	}

	public boolean readServerTimeFromRecordings() {
		return get("readServerTimeFromRecordings", true);
	}

	/**
	 * Format 'FEED:date;', with dates parsed in the pattern of DateUtils.dateFormat. A failure
	 * keeps the earlier feeds and logs the error.
	 */
	public Map<String, Date> getServerTimeNanoByDate() {
		String serverTimeNanoStr = get("serverTimeNanoByDate","EMDI:2015-10-14;ICE:2015-10-14;LIFFE:2015-10-14;MXHSV:2015-10-16;MDP3:2015-10-14;Client:2015-01-01");
		Map<String, Date> serverTimeNanoMap = new HashMap<String, Date>();
		try {
			String[] feeds = serverTimeNanoStr.split(";");
			for (String feed : feeds) {
				String[] feedAndDate = feed.split(":");
				serverTimeNanoMap.put(feedAndDate[0].trim(), DateUtils.stringToDate(DateUtils.dateFormat.toPattern(), feedAndDate[1])); 
			}
		} catch (Exception e) {
			log.error("error in reading useServerTimeNano from GlobalProperties", e);
		}
		return serverTimeNanoMap;		
	}

	public boolean useServerTimeNano() {
		return get("serverTimeNano", true);
	}

	public boolean useNonBlockingSocket() {
		return get("useNonBlockingSocket", false);
	}

	public boolean getUseLatencyStat() {
		return get("useLatencyStat",  false);
	}
	
	public boolean getUseAssyncLogging() {
		return get("useAssyncLogging",  false);
	}
	

	public boolean getSingleThreadMultipleChannels() {
		return get("singleThreadMultipleChannels",  false);
	}

	public boolean shouldIgnoreIntervalForGreeks() {
		return get("ignoreIntervalForGreeks",  false);
	}

	public boolean useLiffeEquityChannel() {
		return get("useLiffeEquityChannel",  false);
	}

	/**
	 * The default is 30f*10 = 300.0.
	 */
	public float getMinFVForOptionQuote() {
		return get("minFVForOptionQuote",  30f*10);
	}

	public float getSentimentThreshold() {
		return get("sentimentThreshold",  0.6f);
	}

	public int getMaxRejectionsPerSecond() {
		return get("maxRejectionsPerSecond",  10);
	}

	public int getMaxNewOrUpdateAttemptsAfterReject() {
		return get("maxNewOrUpdateAttemptsAfterReject",  5);
	}

	public int getNLXSendAwaySpread() {
		return get("NLXSendAwaySpread",  10);
	}

	public int getBasePlaceHolderOrders() {
		return get("basePlaceHolderOrders",  0);
	}

	public boolean isGreedySensitivity() {
		return get("isGreedySensitivity",  false);
	}

	public String getFastMarketMailRecipients() {
		return get("fastMarketMailRecipients", "");
	}

	public boolean isWriteToMarketDatabase() {
		return get("writeToMarketDatabase",  false);
	}

	public int getForceCoverDelay() {
		return get("ForceCoverDelay",  20);
	}

	public int getProfitSteps() {
		return get("ProfitSteps",  3);
	}

	public int getMinSignalAmount() {
		return get("MinSignalAmount",  5);
	}

	/**
	 * Format 'OMS:n;'. The default gives two entries, and items without two parts are skipped.
	 */
	public Map<OMSType,Integer> getMessagesPerSecondByOMS() {
		String useSelfDealsPreventionStr = get("messagesPerSecondByOMS","fixETI:130;SimLight:130;");
		Map<OMSType, Integer> map = new HashMap<OMSType, Integer>();
		try {
			String[] omsStr = useSelfDealsPreventionStr.split(";");
			for (String s : omsStr) {
				String[] split = s.split(":");
				if (split.length == 2) {
					OMSType omsType = OMS.getOMSType(split[0].trim());
					map.put(omsType, Integer.valueOf(split[1]));
				} 
			}
		} catch (Exception e) {
			log.error("error in reading getOMSAccounts from GlobalProperties", e);
		}
		return map;		
	}

	public boolean useSeparateReferences() {
		return get("SeparateReferences", false);
	}

	public boolean isHuntOnly() {
		return get("HuntOnly", true);
	}

	/**
	 * The default is 400*1024 = 409600.
	 */
	public int getFileBufferSize() {
		return get("BufferSize", 400*1024);
	}

	public boolean swapSpreadThroughImpliedLegs() {
		return get("swapSpreadThroughImpliedLegs", false);
	}
	
	public boolean allowExecutionThroughLegs() {
		return get("allowExecutionThroughLegs", false);
	}
	
	/**
	 * Parsed by buildBaseAssetsMap.
	 */
	public Map<BaseAsset, List<Integer>> getRandomForests() {
		String monthsStr = get("RandomForest","");
		return buildBaseAssetsMap(monthsStr);
	}

	public boolean isSampleAttributesForML() {
		return get("sampleAttributesForML", false);
	}
	
	public boolean loadLimitFileFromSSH() {
		return get("loadLimitFileFromSSH", false);
	}	

	/**
	 * Comma list of floats collected into a set. Unset gives an empty set, and a bad item throws.
	 */
	public Set<Float> getSkewVersionsForDisplay() {
		String skewVersionsStr = get("skewVersionsForDisplay","");
		Set<Float> skewVersions = new HashSet<Float>();
		if (!skewVersionsStr.isEmpty()) {
			for (String skewVersionStr : skewVersionsStr.split(",")) {
				skewVersions.add(Float.parseFloat(skewVersionStr));
			}
		}
		return skewVersions;
		
	}

	/**
	 * The default '3' gives {3.0}.
	 */
	public Set<Float> getSkewVersionsForRiskyDisplay() {
		String skewVersionsStr = get("skewVersionsForRiskyDisplay","3");
		Set<Float> skewVersions = new HashSet<Float>();
		if (!skewVersionsStr.isEmpty()) {
			for (String skewVersionStr : skewVersionsStr.split(",")) {
				skewVersions.add(Float.parseFloat(skewVersionStr));
			}
		}
		return skewVersions;
		
	}

	public boolean isRTUseMediator() {
		return get("RTUseMediator", false);
	}
	
	public String getMediatorExchangeName() {
		return get("MediatorExchangeName", "MediatorExchange");
	}
	
	/**
	 * Returns the boxed Boolean from the boolean overload; unset gives true.
	 */
	public Boolean isSubscribeForSkewPublish() {
		return get("SubscribeForSkewPublish", true);
	}
	
	public String getNameForSkewPublish() {
		return get("exchangeNameForSkewPublish", "PublishSkew");
	}
	
	public boolean showGUI() {
		return get("showGUI", true);
	}

	/**
	 * Parsed by parseBaseAssetIntIntMap.
	 */
	public Map<BaseAsset, Map<Integer, Integer>> getQuoteAloneMinAmount() {
		String minAmountStr = get("quoteAloneMinAmount", "");
		return parseBaseAssetIntIntMap(minAmountStr);
	}

	public Map<BaseAsset, Map<Integer, Integer>> getQuoteAloneReduceAmount() {
		String minAmountStr = get("quoteAloneReduceAmount", "");
		return parseBaseAssetIntIntMap(minAmountStr);
	}

	/**
	 * ';;' separates assets and ';' separates rules; each rule is 'm->amount' or
	 * 'from-to->amount'. For example, 'ABC(0-2->10;4->5)' gives {0:10, 1:10, 2:10, 4:5}. A failure
	 * keeps the entries read so far, whereas parseTMMMinReferenceAmountProperty returns null in
	 * that case.
	 */
	private Map<BaseAsset, Map<Integer, Integer>> parseBaseAssetIntIntMap(String minAmountStr) {
		Map<BaseAsset, Map<Integer, Integer>> map = new HashMap<BaseAsset, Map<Integer, Integer>>();
		try {
			String[] split = minAmountStr.split(";;");
			for (String baseAssetStr : split) {
				int i1 = baseAssetStr.indexOf("(");
				int i2 = baseAssetStr.indexOf(")");
				if (i1 > -1) {
					BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(baseAssetStr.substring(0, i1).trim().toUpperCase());
					HashMap<Integer, Integer> amountsMap = new HashMap<Integer, Integer>();
					map.put(baseAsset, amountsMap);
					String[] amountsStrArr = baseAssetStr.substring(i1 + 1, i2).split(";");
					for (String amountStr : amountsStrArr) {
						String[] split2 = amountStr.split("->");
						int minAmount = Integer.parseInt(split2[1]);
						String[] split1 = split2[0].split("-");
						if (split1.length == 1){
							amountsMap.put(Integer.valueOf(split1[0]), minAmount);
						} else {
							int start = Integer.valueOf(split1[0]);
							int end = Integer.valueOf(split1[1]);
							for (int i = start; i <= end; i++) {
								amountsMap.put(i, minAmount);								
							}						
						}						
					}
				}
			}
		} catch (Exception e) {
			log.error("Error parsing quoteAloneMinAmount property", e);
		}
		return map;
	}
	
	public int getPlaceHolderSuspendAfterDealMillis() {
		return get("PlaceHolderSuspendAfterDealMillis",  1000);
	}

	public boolean isPlaceHolderUseGTC() {
		return get("isPlaceHolderUseGTC",  true);
	}

	public float getDSF5YearsInterest() {
		return get("DSF5YearsInterest",  2.0f);
	}
	
	public float getConvTAdjA() {
		return get("convTAdjA",  0.03f);
	}

	public float getConvTAdjSigma() {
		return get("convTAdjSigma",  0.00886f);
	}

	public boolean isWeightByDelta() {
		return get("isWeightByDelta",  false);
	}

	public boolean isStructureModel() {
		return get("StructureModel",  false);
	}	
	
	public int getTMMDealsNumberForDealSleep() {
		return get("TMMDealsNumberForDealSleep",  0);
	}	

	public int getTMMMillisForDealSleep() {
		return get("TMMMillisForDealSleep",  3000);
	}	
	
	public int getControllerNumOfUpdatesThrottle() {
		return get("controllerNumOfUpdatesThrottle",  100);
	}	

	public int getControllerMillisForUpdateThrottle() {
		return get("controllerMillisForUpdateThrottle",  1000);
	}	

	public int getControllerMillisForSleepAfterThrottle() {
		return get("controllerMillisForSleepAfterThrottle",  5000);
	}

	public boolean shouldPublishRTHaltAllQuotes() {
		return get("shouldPublishRTHaltAllQuotes",  false);
	}	

	public String getPublishRTHaltAllQuotesIP() {
		return get("PublishRTHaltAllQuotesIP",  "");
	}	
	
	public int getPublishRTHaltAllQuotesPort() {
		return get("PublishRTHaltAllQuotesPort",  1437);
	}	
	
	/**
	 * An empty value gives an empty array; otherwise the entries are split on ';'.
	 */
	public String[] getRTHaltAllQuotesListenToIPAndPort() {		
		String rtHaltAllQuotesListenTo = get("RTHaltAllQuotesListenTo",  "");
		return rtHaltAllQuotesListenTo.isEmpty() ? new String[0] : rtHaltAllQuotesListenTo.split(";");
	}	

	public boolean addFeedLatencyDetector() {
		return get("addFeedLatencyDetector", false);
	}

	/**
	 * The int literal picks the int overload, and the result widens to long.
	 */
	public long getShortTermSeconds() {
		return get("ShortTermSeconds", 1);
	}

	public long getShortTermDiffLimitMillis() {
		return get("ShortTermDiffLimitMillis", 2);
	}

	public long getLongTermMillisSampleCycle() {
		return get("longTermMillisSampleCycle",  1000);
	}

	public int getLongTermSamplesRequiredSize() {
		return get("longTermSamplesRequiredSize",  120);
	}

	public long getLongTermDiffLimitMillis() {
		return get("longTermDiffLimitMillis", 2);
	}

	public boolean getIgnoreOffScreenTrades(){
		return get("IgnoreOffScreenTrades", false);
	}

	/**
	 * Parses the whole map on each call and returns this asset's flag, or false when the asset is
	 * absent.
	 */
	public boolean quoteByETFOnlyByBaseAsset(BaseAsset baseAsset) {
		String gpStr = get("quoteByETFOnlyByBaseAsset","");
		Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();
		try {
			String[] baseAssetsStr = gpStr.split(";");
			for (String s : baseAssetsStr) {
				int i1 = s.indexOf("(");
				int i2 = s.indexOf(")");
				if (i1 > -1) {
					BaseAsset asset = BaseAssetUtils.getBaseAssetByName(s.substring(0, i1).trim().toUpperCase());
					Boolean useFuture = Boolean.valueOf(s.substring(i1 + 1, i2));
					baseAssets.put(asset, useFuture);
				}
			}
		} catch (Exception e) {
			log.error("error in reading quoteByETFOnlyByBaseAsset from GlobalProperties", e);
		}
		return baseAssets.containsKey(baseAsset) ? baseAssets.get(baseAsset) : false;
	}

	/**
	 * Empty items are skipped, so an unset key gives an empty map. Flags use parseBoolean.
	 */
	public Map<OMSType, Boolean> getConnectToFixLaterByOMS() {
		String connectToFixLaterByOMS = get("connectToFixLaterByOMS","");
		Map<OMSType, Boolean> connectLaterMap = new HashMap<OMSType, Boolean>();
		try {
			String[] oms = connectToFixLaterByOMS.split(";");
			for (String omsStr : oms) {
				if (!omsStr.isEmpty()) {
					String[] types = omsStr.split(":");
					OMSType omsType = OMS.getOMSType(types[0].trim());
					connectLaterMap.put(omsType, Boolean.parseBoolean(types[1]));
				}				
			}
		} catch (Exception e) {
			log.error("error in reading getConnectToFixLaterByOMS from GlobalProperties", e);
		}
		return connectLaterMap;		
	}

	public String scheduleFixConnectTime() {
		return get("scheduleFixConnectTime", "00:00");
	}
	
	public String scheduleFixConnectEndTime() {
		return get("scheduleFixConnectEndTime", "00:00");
	}

	public boolean applyAmountsOnFMM() {
		return get("applyAmountsOnFMM",  false);
	}

	public boolean activateMMProtection() {
		return get("activateMMProtection",  false);
	}
	
	/**
	 * Parsed by getBaseAssetIntegerMap.
	 */
	public Map<BaseAsset,Integer> getMMProtectionDeltaByAsset() {
		return getBaseAssetIntegerMap(get("MMProtectionDeltaByAsset", ""));
	}
	
	public Map<BaseAsset,Integer> getMMProtectionTimeWindowByAsset() {
		return getBaseAssetIntegerMap(get("MMProtectionTimeWindowByAsset", ""));
	}

	public boolean useThread() {
		return get("useThread",  true);
	}

	public boolean checkLatencyTCThread() {
		return get("checkLatencyTCThread",  false);
	}

	public boolean sampleETFMA() {
		return get("sampleETFMA",  false);
	}

	public String getETFMASampleHours() {
		return get("ETFMASampleHours",  "9:00-15:00");
	}

	/**
	 * The default is true only when the feed source is Manager, and the first result is cached.
	 */
	public boolean tolerantParsing() {
		return get("tolerantParsing",  K300FeedSource.Manager.equals(getInstance().getK300FeedSource()));
	}


}
