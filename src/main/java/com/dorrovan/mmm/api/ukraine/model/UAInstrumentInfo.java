/*
 * Holds the full state of one traded instrument, parsed from string maps: prices, order book tops,
 * limits, margins, values named delta, gamma and vega, and descriptive strings. The constructor
 * takes the id from "instrumentId" and then runs update, which reloads every other field from a
 * complete map and throws if any numeric key is missing or malformed. updateFroProperties applies
 * a partial update that touches only the fields whose capitalised keys are present, so it needs a
 * full snapshot to exist first. getDayVolumeValue rounds the float day volume to an int for
 * callers.
 */
package com.dorrovan.mmm.api.ukraine.model;

import com.dorrovan.mmm.api.ukraine.feed.UkraineFeed;

import java.util.Map;

import org.apache.log4j.Logger;

public class UAInstrumentInfo {
	/**
	 * Used only by updateFroProperties to record incoming state changes.
	 */
	private final static Logger log = Logger.getLogger(UAInstrumentInfo.class);
    public float bestAsk;
    public int bestAskVolume;
    /**
     * bestBid, bestAsk and their volumes change only through full updates; updateFroProperties
     * never touches them.
     */
    public float bestBid;
    public int bestBidVolume;
    public float closePrice;
    public String code;
    public int dealCount;
    /**
     * decimals is stored as parsed and is not applied to any price in this class.
     */
    public int decimals;
    public float delta;
    /**
     * Each full update replaces this with a fresh UAExchangeInfo, so any working time set on the
     * old object is lost.
     */
    public UAExchangeInfo exchange;
    /**
     * Dates such as expireDate and lastTradeDate are kept as the raw strings received, not parsed.
     */
    public String expireDate;
    public float futureBaseGO;
    public float gamma;
    public float highPrice;
    public String id;
    public float indexCloseChangePercent;
    public float indexOpenChangePercent;
    public UAInstrumentClassInfo instrumentClass;
    public String lastTradeDate;
    public float lastTradePrice;
    public float lowPrice;
    public float marginBuy;
    public float marginSell;
    public float maxPrice;
    public float minLotSize;
    public float minPrice;
    public float minStepPrice;
    public float minStepSize;
    public String name;
    public float openPrice;
    public float optionBaseGOBuy;
    public float optionBaseGOSell;
    public UAOptionTypeInfo optionType;
    /**
     * Read from the "percentChange" key, which is spelled differently from the field.
     */
    public float procentChange;
    public float ro;
    public String shortName;
    public UASecurityStateInfo state;
    /**
     * update parses this for every instrument, so the map must always carry a numeric value under
     * "strike".
     */
    public float strike;
    public float teta;
    public float theorPrice;
    public UASecurityTypeInfo type;
    /**
     * Kept as a raw string and not resolved to another instrument here.
     */
    public String underlyingSecurityId;
    public float vega;
    public float volatility;
    /**
     * contractCount, dayVolume and openInterest have no accessors and are read and written
     * directly as public fields.
     */
    public long contractCount;
    /**
     * As a float, day volume holds whole numbers exactly only up to 16777216; for example,
     * 16777217 parses to 16777216.
     */
    public float dayVolume;
    public float openInterest;

    /**
     * id is set only here and through setId; neither update nor updateFroProperties writes it, so
     * it stays fixed across updates.
     */
    public UAInstrumentInfo(Map<String, String> instrumentFields){
    	this.id = instrumentFields.get("instrumentId");
    	update(instrumentFields);
    }

	/**
	 * These accessors only read and write the public fields, with no validation or
	 * synchronisation, so direct field access reaches the same state.
	 */
	public float getBestAsk() {
		return bestAsk;
	}

	public void setBestAsk(float bestAsk) {
		this.bestAsk = bestAsk;
	}

	public int getBestAskVolume() {
		return bestAskVolume;
	}

	public void setBestAskVolume(int bestAskVolume) {
		this.bestAskVolume = bestAskVolume;
	}

	public float getBestBid() {
		return bestBid;
	}

	public void setBestBid(float bestBid) {
		this.bestBid = bestBid;
	}

	public int getBestBidVolume() {
		return bestBidVolume;
	}

	public void setBestBidVolume(int bestBidVolume) {
		this.bestBidVolume = bestBidVolume;
	}

	public float getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(float closePrice) {
		this.closePrice = closePrice;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDealCount() {
		return dealCount;
	}

	public void setDealCount(int dealCount) {
		this.dealCount = dealCount;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public float getDelta() {
		return delta;
	}

	public void setDelta(float delta) {
		this.delta = delta;
	}

	public UAExchangeInfo getExchange() {
		return exchange;
	}

	public void setExchange(UAExchangeInfo exchange) {
		this.exchange = exchange;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public float getFutureBaseGO() {
		return futureBaseGO;
	}

	public void setFutureBaseGO(float futureBaseGO) {
		this.futureBaseGO = futureBaseGO;
	}

	public float getGamma() {
		return gamma;
	}

	public void setGamma(float gamma) {
		this.gamma = gamma;
	}

	public float getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(float highPrice) {
		this.highPrice = highPrice;
	}

	public String getId() {
		return id;
	}

	/**
	 * Changing id here also changes the id printed in updateFroProperties' state log.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public float getIndexCloseChangePercent() {
		return indexCloseChangePercent;
	}

	public void setIndexCloseChangePercent(float indexCloseChangePercent) {
		this.indexCloseChangePercent = indexCloseChangePercent;
	}

	public float getIndexOpenChangePercent() {
		return indexOpenChangePercent;
	}

	public void setIndexOpenChangePercent(float indexOpenChangePercent) {
		this.indexOpenChangePercent = indexOpenChangePercent;
	}

	public UAInstrumentClassInfo getInstrumentClass() {
		return instrumentClass;
	}

	public void setInstrumentClass(UAInstrumentClassInfo instrumentClass) {
		this.instrumentClass = instrumentClass;
	}

	public String getLastTradeDate() {
		return lastTradeDate;
	}

	public void setLastTradeDate(String lastTradeDate) {
		this.lastTradeDate = lastTradeDate;
	}

	public float getLastTradePrice() {
		return lastTradePrice;
	}

	public void setLastTradePrice(float lastTradePrice) {
		this.lastTradePrice = lastTradePrice;
	}

	public float getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(float lowPrice) {
		this.lowPrice = lowPrice;
	}

	public float getMarginBuy() {
		return marginBuy;
	}

	public void setMarginBuy(float marginBuy) {
		this.marginBuy = marginBuy;
	}

	public float getMarginSell() {
		return marginSell;
	}

	public void setMarginSell(float marginSell) {
		this.marginSell = marginSell;
	}

	public float getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(float maxPrice) {
		this.maxPrice = maxPrice;
	}

	public float getMinLotSize() {
		return minLotSize;
	}

	public void setMinLotSize(float minLotSize) {
		this.minLotSize = minLotSize;
	}

	public float getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(float minPrice) {
		this.minPrice = minPrice;
	}

	public float getMinStepPrice() {
		return minStepPrice;
	}

	public void setMinStepPrice(float minStepPrice) {
		this.minStepPrice = minStepPrice;
	}

	public float getMinStepSize() {
		return minStepSize;
	}

	public void setMinStepSize(float minStepSize) {
		this.minStepSize = minStepSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(float openPrice) {
		this.openPrice = openPrice;
	}

	public float getOptionBaseGOBuy() {
		return optionBaseGOBuy;
	}

	public void setOptionBaseGOBuy(float optionBaseGOBuy) {
		this.optionBaseGOBuy = optionBaseGOBuy;
	}

	public float getOptionBaseGOSell() {
		return optionBaseGOSell;
	}

	public void setOptionBaseGOSell(float optionBaseGOSell) {
		this.optionBaseGOSell = optionBaseGOSell;
	}

	public UAOptionTypeInfo getOptionType() {
		return optionType;
	}

	public void setOptionType(UAOptionTypeInfo optionType) {
		this.optionType = optionType;
	}

	public float getProcentChange() {
		return procentChange;
	}

	public void setProcentChange(float procentChange) {
		this.procentChange = procentChange;
	}

	public float getRo() {
		return ro;
	}

	public void setRo(float ro) {
		this.ro = ro;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public UASecurityStateInfo getState() {
		return state;
	}

	public void setState(UASecurityStateInfo state) {
		this.state = state;
	}

	public float getStrike() {
		return strike;
	}

	public void setStrike(float strike) {
		this.strike = strike;
	}

	public float getTeta() {
		return teta;
	}

	public void setTeta(float teta) {
		this.teta = teta;
	}

	public float getTheorPrice() {
		return theorPrice;
	}

	public void setTheorPrice(float theorPrice) {
		this.theorPrice = theorPrice;
	}

	public UASecurityTypeInfo getType() {
		return type;
	}

	public void setType(UASecurityTypeInfo type) {
		this.type = type;
	}

	public String getUnderlyingSecurityId() {
		return underlyingSecurityId;
	}

	public void setUnderlyingSecurityId(String underlyingSecurityId) {
		this.underlyingSecurityId = underlyingSecurityId;
	}

	public float getVega() {
		return vega;
	}

	public void setVega(float vega) {
		this.vega = vega;
	}

	public float getVolatility() {
		return volatility;
	}

	public void setVolatility(float volatility) {
		this.volatility = volatility;
	}

	/**
	 * Requires every key below to be present. Float.parseFloat(null) throws NullPointerException,
	 * and Integer.parseInt or Long.parseLong on null throw NumberFormatException. Assignments run
	 * in order, so a failure part-way through leaves earlier fields updated and later ones holding
	 * the previous snapshot.
	 */
	public void update(Map<String, String> instrumentFields) {

        this.bestAsk = Float.parseFloat(instrumentFields.get("bestAsk"));
        this.bestBid = Float.parseFloat(instrumentFields.get("bestBid"));
        this.bestAskVolume = Integer.parseInt(instrumentFields.get("bestAskVolume"));
        this.bestBidVolume = Integer.parseInt(instrumentFields.get("bestBidVolume"));
        this.closePrice = Float.parseFloat(instrumentFields.get("closePrice"));
        // String fields such as code, name and shortName are taken as is and may be null if their
        // key is missing, unlike the numeric fields, which throw.
        this.code = instrumentFields.get("code");
        // dayVolume is parsed as a float, so a fractional value is accepted here and rounded later
        // by getDayVolumeValue.
        this.dayVolume = Float.parseFloat(instrumentFields.get("dayVolume"));
        this.dealCount = Integer.parseInt(instrumentFields.get("dealCount"));
        this.decimals = Integer.parseInt(instrumentFields.get("decimals"));
        this.delta = Float.parseFloat(instrumentFields.get("delta"));
        // A new exchange object is built on each call, and its name may be null because the
        // constructor only assigns it.
        this.exchange = new UAExchangeInfo(instrumentFields.get("exchange"));
        this.expireDate = instrumentFields.get("expireDate");
        this.futureBaseGO = Float.parseFloat(instrumentFields.get("futureBaseGO"));
        // Keys here must match the sender's spelling exactly, for example "gama" for gamma,
        // "maxPrce" for maxPrice and lowercase "contractcount".
        this.gamma = Float.parseFloat(instrumentFields.get("gama"));
        this.highPrice = Float.parseFloat(instrumentFields.get("highPrice"));
        this.indexCloseChangePercent = Float.parseFloat(instrumentFields.get("indexCloseChangePercent"));
        this.indexOpenChangePercent = Float.parseFloat(instrumentFields.get("indexOpenChangePercent"));
        this.instrumentClass = UAInstrumentClassInfo.parseClassInfo(instrumentFields.get("instrumentClass"));
        // Unlike the literal keys, this one comes from the UkraineFeed.LAST_TRADE_DATE constant,
        // so both sides share the same key.
        this.lastTradeDate = instrumentFields.get(UkraineFeed.LAST_TRADE_DATE);
        this.lastTradePrice = Float.parseFloat(instrumentFields.get("lastTradePrice"));
        this.lowPrice = Float.parseFloat(instrumentFields.get("lowPrice"));
        this.marginBuy = Float.parseFloat(instrumentFields.get("marginBuy"));
        this.marginSell = Float.parseFloat(instrumentFields.get("marginSell"));
        this.maxPrice = Float.parseFloat(instrumentFields.get("maxPrce"));
        this.minLotSize = Float.parseFloat(instrumentFields.get("minLotSize"));
        this.minPrice = Float.parseFloat(instrumentFields.get("minPrice"));
        this.minStepPrice = Float.parseFloat(instrumentFields.get("minStepPrice"));
        this.minStepSize = Float.parseFloat(instrumentFields.get("minStepSize"));
        this.name = instrumentFields.get("name");
        this.openPrice = Float.parseFloat(instrumentFields.get("openPrice"));
        this.optionBaseGOBuy = Float.parseFloat(instrumentFields.get("optionBaseGOBuy"));
        this.optionBaseGOSell = Float.parseFloat(instrumentFields.get("optionBaseGOSell"));
        // optionType, state and type come from their own parse helpers, so how an absent key is
        // handled depends on those helpers.
        this.optionType = UAOptionTypeInfo.parseOptionType(instrumentFields.get("optionType"));
        this.procentChange = Float.parseFloat(instrumentFields.get("percentChange"));
        this.ro = Float.parseFloat(instrumentFields.get("ro"));
        this.shortName = instrumentFields.get("shortName");
        this.state = UASecurityStateInfo.parseSecurityStateInfo(instrumentFields.get("state"));
        this.strike = Float.parseFloat(instrumentFields.get("strike"));
        this.teta = Float.parseFloat(instrumentFields.get("teta"));
        this.theorPrice = Float.parseFloat(instrumentFields.get("theorPrice"));
        this.type = UASecurityTypeInfo.parseSecurityTypeInfo(instrumentFields.get("type"));
        this.underlyingSecurityId = instrumentFields.get("underlyingSecurityId");
        this.vega = Float.parseFloat(instrumentFields.get("vega"));
        this.volatility = Float.parseFloat(instrumentFields.get("volatility"));    
        // Parsed as a long, so contract counts beyond the int range are kept.
        this.contractCount = Long.parseLong(instrumentFields.get("contractcount"));
        this.openInterest = Float.parseFloat(instrumentFields.get("openInterest"));
	}
	
	/**
	 * Applies a partial update: each field changes only if its capitalised key is present, and
	 * absent keys leave earlier values in place. For example,
	 * {"HighPrice":"105.5","DayVolume":"2000"} sets highPrice to 105.5 and dayVolume to 2000.0 and
	 * touches nothing else. A key present with a null or non-numeric value still throws, and any
	 * assignments made before it stay applied.
	 */
	public void updateFroProperties(Map<String, String> instrumentFields) {
        // Key casing differs from update: this method reads "LastTradePrice" where update reads
        // "lastTradePrice", and it ignores a lowercase key.
        if(instrumentFields.containsKey("LastTradePrice")) this.lastTradePrice = Float.parseFloat(instrumentFields.get("LastTradePrice"));        
        if(instrumentFields.containsKey("ContractCount")) this.contractCount = Long.parseLong(instrumentFields.get("ContractCount"));        
        if(instrumentFields.containsKey("HighPrice")) this.highPrice = Float.parseFloat(instrumentFields.get("HighPrice"));        
        if(instrumentFields.containsKey("LowPrice")) this.lowPrice = Float.parseFloat(instrumentFields.get("LowPrice"));        
        // The raw state string is logged before parsing, so the log records the value exactly as
        // received.
        if(instrumentFields.containsKey("State")){
        	log.info("Received state change for "+id+", state="+instrumentFields.get("State"));
        	this.state = UASecurityStateInfo.parseSecurityStateInfo(instrumentFields.get("State"));
        }
        if(instrumentFields.containsKey("LastTradePrice")) this.lastTradePrice = Float.parseFloat(instrumentFields.get("LastTradePrice"));        
        if(instrumentFields.containsKey("ClosePrice")) this.closePrice = Float.parseFloat(instrumentFields.get("ClosePrice"));
        if(instrumentFields.containsKey("OpenPrice")) this.openPrice = Float.parseFloat(instrumentFields.get("OpenPrice"));
        if(instrumentFields.containsKey("DayVolume")) this.dayVolume = Float.parseFloat(instrumentFields.get("DayVolume"));
        // Only the keys checked in this method are handled; fields such as bestBid, strike or
        // delta never change through this path and need a full update.
        if(instrumentFields.containsKey("MinStepPrice")) this.minStepPrice = Float.parseFloat(instrumentFields.get("MinStepPrice"));
        if(instrumentFields.containsKey("Volatility")) this.volatility = Float.parseFloat(instrumentFields.get("Volatility"));
        if(instrumentFields.containsKey("TheorPrice")) this.theorPrice = Float.parseFloat(instrumentFields.get("TheorPrice"));
	}

	/**
	 * Math.round on a float rounds half up: 1234.5 gives 1235 and 1234.4 gives 1234. NaN gives 0,
	 * and values past the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
	 */
	public int getDayVolumeValue() {
		return Math.round(dayVolume);
	}
}
