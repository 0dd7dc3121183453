package com.dorrovan.mmm.utils;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class GlobalProperties {
    /**
     * An instance field, not a static one, so each instance created after clean() gets its own
     * logger lookup.
     */
    Logger log = Logger.getLogger(GlobalProperties.class);
    private Properties properties;
    /**
     * Holds every value returned by get() and setProperty(), keyed by lowercase name. It is never
     * cleared, so entries live for the lifetime of the instance.
     */
    private final Map<String, String> cachedProperties;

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
    public static final String GLOBAL_PROPERTIES_PATH = "./GlobalProperties.properties";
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

    private static GlobalProperties inst = null;

    public static GlobalProperties getInstance() {
        return getInstance(null);
    }

    /**
     * The path is used only on the first call that creates the instance; later calls return the
     * existing instance and ignore their argument. There is no synchronization, so concurrent
     * first calls can create more than one instance.
     */
    public static GlobalProperties getInstance(String path) {
        if (inst == null) {
            inst = new GlobalProperties(path);
        }
        return inst;
    }


    public Properties getProperties() {
        return properties;
    }

    /**
     * A failed read is logged and not rethrown. The instance then holds an empty or partially
     * filled Properties, and every getter falls back to its default.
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

    private void getProperties(String path) throws IOException {
        properties = new Properties();
        Properties origProperties = new Properties();
       

        // If the academy file exists in the working directory, the path argument is ignored
        // entirely. Settings then come from the bundled resource, overlaid by the academy file.
        File academyFile = new File(ACADEMY_PROPERTIES_PATH);
	    if (! academyFile.exists()) {
	        // NORMAL APPLICATION
	        origProperties.load(new FileReader(path));
	    } else { 
	        // APPLICATION ACADEMY!!!
	        Properties globalProperties = new Properties();
	        // getResourceAsStream returns null when the resource is absent, and load(null) then
	        // throws. The constructor catches only IOException, so that failure would propagate
	        // out of getInstance().
	        InputStream is = this.getClass().getResourceAsStream("/InternalGlobalProperties.properties");
	        globalProperties.load(is); 
	        
	        Properties academyProperties = new Properties();
	        academyProperties.load(new FileReader(academyFile));
	        // The "source" key is a shorthand that expands into several concrete keys and is
	        // removed itself. Values other than Live or Manager expand to nothing, and the
	        // original key is still removed.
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
	        // Order matters: the academy values are applied second, so they override the bundled
	        // defaults for the same key.
	        origProperties.putAll(globalProperties);
	        origProperties.putAll(academyProperties);
	    }
	    
        // Keys are lowercased here and in every getter, so lookups ignore case. Two keys differing
        // only in case collapse to one, and whichever the iteration reaches last wins; iteration
        // order over Properties is not defined.
        for (Map.Entry<Object, Object> entry : origProperties.entrySet()) {
            this.properties.put(((String) entry.getKey()).toLowerCase(), entry.getValue());
        }
    }

    /**
     * The first lookup of a key caches its result, including the default. A later call with a
     * different default for the same key still returns the first cached value, and changes to the
     * Properties object after the first read are not seen for that key.
     */
    public String get(String prop, String defaultValue) {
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
    
    public Boolean get(String prop, boolean defaultValue) {
        // Any value other than a case-insensitive "true" yields false, including typos; it never
        // throws.
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }
    
    public Integer get(String prop, int defaultValue) {
        // A stored value that is not a valid integer, including surrounding whitespace, throws
        // NumberFormatException to the caller instead of using the default.
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }

    public Long get(String prop, long defaultValue) {
        return Long.valueOf(get(prop, Long.toString(defaultValue)));
    }

    public Float get(String prop, float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }

    public Double get(String prop, double defaultValue) {
        return Double.valueOf(get(prop, Double.toString(defaultValue)));
    }

    /**
     * Writes only to the cache, not to the underlying Properties. get() sees the new value, but
     * getProperties() and getDelimitedProperty() still return the file value.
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
    	prop = prop.toLowerCase();
        // Reads the Properties directly and bypasses the cache, so values set through
        // setProperty() are ignored here.
        String propValue = this.properties.getProperty(prop);
        if (propValue != null) {
            // The delimiter is a regular expression, so characters such as "|" or "." must be
            // escaped. For example, "a,b" split on "," gives ["a", "b"]. Trailing empty strings
            // are dropped.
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

    public boolean isUseMaxBeforeApproval() {
        return get("useMaxBeforeApproval", false);
    }

    public int getUserReferenceLength() {
	    return get("userReferenceLength", 6);
    }

    public Integer getContractTraderMaxAmount() {
        return get("contractTraderMaxAmount", 30);
    }
    
    public String getBasicSettingsPath() {
        return get("basicSettings", "");
    }
    
    /**
     * Drops the singleton so the next getInstance() reloads from disk, possibly from a different
     * path.
     */
    public static void clean() {
        inst = null;
    }

public String getSivronApplicationName(){
	return this.get("SivronApplicationName", "GmulBarak");
}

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

public int getSivronGatewayPort(){
	// This reads the value as a string and parses it, unlike getSivronLocalPort(), which uses the
	// int overload. Both fail the same way on a non-numeric value.
	return Integer.parseInt(this.get("sivronGatewayPort", "51041"));
}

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

public String getAppGuardianPorts() {
    return this.get("appGuardianPorts", "41019,41010");
}

/**
 * The int literal 5 widens to float and selects the float overload. The default string is "5.0",
 * and the result is boxed as Float.
 */
public float getAppGuardianKeepAliveInterval(){
	return this.get("appGuardianKeepAliveInterval", 5);
}

public int getAppGuardianMaxKeepAlivesMissed(){
	return this.get("appGuardianMaxKeepAlivesMissed", 3);
}

public int getAppGuardianNoOfReconnects(){
    return this.get("appGuardianNoOfReconnects", 2000);
}

/**
 * 3000 widens to long and selects the long overload.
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

public boolean getBlockCall1AndFriends(){
	// The key spelling differs from the method name, so the properties file must use this exact
	// spelling, ignoring case.
	return this.get("blockCall1AndFreinds", true);
}

/**
 * The F suffix selects the float overload; a plain 0.0 literal would select the double overload
 * and not compile against the float return type.
 */
public float getCommissionPercentFromOptionPremium(){
	return this.get("commissionPercentFromOptionPremium", 0.0F);
}

public int getContractTraderRelevantLayers(){
	// The key spelling differs from the method name and from the constant style used elsewhere;
	// the file entry must match this string.
	return this.get("contractTraderRelaventLayers", 1);
}

public boolean useRecalcTimerForOptionMarket(){
	return this.get("useRecalcTimerForOptionMarket", true);
}

public boolean showOptionsMarket(){
	return this.get("showOptionsMarket", false);
}

public boolean useJumbo(){
	String s = this.get("useJumbo", "false");
	return Boolean.valueOf(s).booleanValue();
}

public float getCoverDiff(){
	// Parses the string itself, which is equivalent to get("coverDiff", 0.15F). It fails the same
	// way as the float overload on a malformed value.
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

public int getBasketMaxStocksNumInTradeBreak(){
	return this.get("basketMaxStocksNumInTradeBreak", 3);
}

public float getBasketMaxStocksPercentInTradeBreak(){
	return this.get("basketMaxStocksPercentInTradeBreak", 100.0F);
}

public String bankName(){
 // The constant is static and is only reached through this reference; it resolves to the class
 // constant.
 return get(this.BANK_NAME, "");   
}


public float getMaxFvRatioJumpAsk(){
   return Float.valueOf(this.get(this.MAX_FV_RATIO_JUMP_ASK,"0.04")).floatValue();     
}

public float getMaxFvRatioJumpBid(){
   return Float.valueOf(this.get(this.MAX_FV_RATIO_JUMP_BID, "0.04")).floatValue();
}

public boolean getDvFromfile(){
// Booleans read through the String overload default to "False". Boolean.valueOf is
// case-insensitive, so the result matches get(key, false).
String s = 	get(this.DV_FROM_FILE , "False");
return Boolean.valueOf(s).booleanValue();
}

public boolean writeDVFromFile () {
    String s = get(this.WRITE_DV_FROM_FILE, "False");
    return Boolean.valueOf(s).booleanValue();
}

public int getDiffFromMoneyInStrikes( ) {
    // Integer.valueOf returns a boxed Integer that is unboxed to int here; a non-numeric stored
    // value throws.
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
 * The default is an empty string, so a missing key throws NumberFormatException rather than
 * returning a port. This key must be present in the file.
 */
public int getIbPortAddress () {
    return Integer.valueOf(get(IB_PORT_ADDRESS, ""));
}

/**
 * Like the port above, a missing client id throws instead of defaulting.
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

public boolean stepInContracts() {
       return Boolean.valueOf(this.get(STEP_IN_CONTRACTS, "false"));
}


public int contractStepMult() {
    return Integer.valueOf(this.get(CONTRACTS_STEP_MULT, "1"));
}

public boolean ignoreContractsStepPrice() {
    return Boolean.valueOf(this.get(IGNORE_CONTRACTS_STEP_PRICE, "false"));
}

public boolean isExperationDay() {
	return Boolean.valueOf(this.get(IS_EXPERATION_DAY, "false"));
}

public float experation(){
	// A missing key gives 0.0, so callers cannot tell an absent value from a configured zero.
	return Float.valueOf(this.get(EXPERATION, "0"));
}

public int numberOfOptionsInExperation() {
	// A missing key gives 0, so callers cannot tell an absent value from a configured zero.
	return Integer.valueOf(this.get(NUMBER_OF_OPTIONS_IN_EXPERATION, "0"));
}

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

public int getStockOptionSkewMakerDeltaForSynthetic() {
    return this.get("stockOptionSkewMakerDeltaForSynthetic", 2);
}

public int getDeltaQuoterMaxDiggInPoints() {
    return this.get("deltaQuoterMaxDiggInPoints", 2);
}

public int getDeltaQuoterMaxDeltaAtMarket() {
    return this.get("deltaQuoterMaxDeltaAtMarket", 100);
}

public boolean shouldSyntheticContractsMarketProviderCalcBidAsk() {
    return Boolean.valueOf(this.get(SYNTHETIC_CONTRACTS_MARKET_PROVIDER_CALC_BID_ASK, "False"));
}


}
