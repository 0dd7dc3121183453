/*
 * Translates between Omnet wire values and the application's model: a static block attaches Omnet
 * extensions to base-asset constants and fills lookup tables, which the methods then read. A
 * series resolves to a contract type by its instrument group and then to a base asset by its
 * commodity, and generateId combines both with the decoded expiry into a cached string id. The
 * reverse lookups read commodity, country and market numbers from a base asset's Omnet extension.
 * Small helpers map side, order type and execution type codes both ways and unpack the bit-packed
 * expiration date. All tables are static and shared by every caller.
 */
package com.dorrovan.mmm.api.omnet.common;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.api.omnet.feedhandler.parsers.OmnetTradingStatus;
import com.dorrovan.mmm.api.omnet.feedhandler.util.OmnetBaseAssetExt;
import com.dorrovan.mmm.api.omnet.feedhandler.util.OmnetFuturesExt;
import com.dorrovan.mmm.api.omnet.feedhandler.util.OmnetOptionsExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateMidnight;

/***
 * Common utilities for Omnet protocol - represents a Dictionary that translates Symbols and other fields from Omnet to the internal application representation.
 * contains methods to access the Dictionary with Omnet commodities and trading status mapping.
 */
public class OmnetCommonUtils {

    /* STATIC */

    private static Map<Long, ContractType> instrumentGroupToContractTypeMapping = new HashMap<Long, ContractType>();
    /**
     * Keyed first by tradable kind, then by commodity number; only the future and option kinds are
     * filled, and the same commodity number can name different base assets in the two inner maps.
     */
    private static Map<TradableType, Map<Long, BaseAsset>> commodityToBaseAssetMapping = new HashMap<TradableType, Map<Long, BaseAsset>>();
    /**
     * Public and mutable; the static block registers each market key with a null value, so
     * containsKey reports these markets while get returns null until a status is stored.
     */
    public static Map<Integer, OmnetTradingStatus> marketToTradingStatusMapping = new HashMap<Integer, OmnetTradingStatus>();
    /**
     * Cache for generateId, keyed by OmnetSeries equality and never cleared, so each distinct
     * series is built once for the life of the class.
     */
    private static Map<OmnetSeries, String> seriesIdMapping = new HashMap<OmnetSeries, String>();

    static {
        // EXT
        TABaseAsset.NIKKEI255_OSAKA.omnetExt = new OmnetBaseAssetExt(new OmnetFuturesExt("NK225M", 0x1eL, 0x28L), new OmnetOptionsExt("NK225", 0x28L, 0x32L), 0x60L);
        TABaseAsset.NIKKEI255_LARGE_OSAKA.omnetExt = new OmnetBaseAssetExt(new OmnetFuturesExt("NK255", 0x1eL, 0x32L), null, 0x60L);
        TABaseAsset.JPX400.omnetExt = new OmnetBaseAssetExt(new OmnetFuturesExt("JP400", 0x16L, 0x27L), null, 0x60L);
        TABaseAsset.TOPIX.omnetExt = new OmnetBaseAssetExt(new OmnetFuturesExt("TOPIX", 0x16L, 0x1eL), new OmnetOptionsExt("TOPIX", 0x15L, 0x1eL), 0x60L, 0.01f);
        TABaseAsset.TOPIXMINI.omnetExt = new OmnetBaseAssetExt(new OmnetFuturesExt("TOPIXM", 0x16L, 0x1fL), null, 0x60L, 0.01f);
        TABaseAsset.MSCI_SGX.omnetExt = new OmnetBaseAssetExt(null, null, 0x53L);
        TABaseAsset.NIKKEI255_SGX.omnetExt = new OmnetBaseAssetExt(null, null, 0x53L);
        TABaseAsset.NIFTY_SGX.omnetExt = new OmnetBaseAssetExt(null, null, 0x53L);

        //instrument group to contract type mapping
		instrumentGroupToContractTypeMapping.put(0x32L, ContractType.Future);
        // Several instrument group numbers share a contract type; any group not listed here makes
        // getContractType return null.
        instrumentGroupToContractTypeMapping.put(0x0bL, ContractType.Future);

        instrumentGroupToContractTypeMapping.put(0x41L, ContractType.Call);
        instrumentGroupToContractTypeMapping.put(0x42L, ContractType.Put);

        instrumentGroupToContractTypeMapping.put(0x3bL, ContractType.Call);
        instrumentGroupToContractTypeMapping.put(0x3cL, ContractType.Put);

        instrumentGroupToContractTypeMapping.put(0x15L, ContractType.Call);
        instrumentGroupToContractTypeMapping.put(0x16L, ContractType.Put);

        //commodity to base asset mapping

        Map<Long, BaseAsset> futuresCodeToBaseAssetMap = new HashMap<Long, BaseAsset>();
        // Each key equals the third argument of the matching OmnetFuturesExt above, for example
        // 0x1e for TOPIX.
        futuresCodeToBaseAssetMap.put(0x1eL, TABaseAsset.TOPIX);
        futuresCodeToBaseAssetMap.put(0x1fL, TABaseAsset.TOPIXMINI);
        futuresCodeToBaseAssetMap.put(0x27L, TABaseAsset.JPX400);
        futuresCodeToBaseAssetMap.put(0x28L, TABaseAsset.NIKKEI255_OSAKA);
        futuresCodeToBaseAssetMap.put(0x32L, TABaseAsset.NIKKEI255_LARGE_OSAKA);

        commodityToBaseAssetMapping.put(TradableType.future, futuresCodeToBaseAssetMap);

        Map<Long, BaseAsset> optionsCodeToBaseAssetMap = new HashMap<Long, BaseAsset>();

        // 0x32 names NIKKEI255_OSAKA here but NIKKEI255_LARGE_OSAKA in the futures map, so
        // getBaseAsset must pick the map by contract type before looking up the commodity.
        optionsCodeToBaseAssetMap.put(0x1eL, TABaseAsset.TOPIX);
        optionsCodeToBaseAssetMap.put(0x32L, TABaseAsset.NIKKEI255_OSAKA);

        commodityToBaseAssetMapping.put(TradableType.option, optionsCodeToBaseAssetMap);

        //Markets
        marketToTradingStatusMapping.put(0x16, null);
        marketToTradingStatusMapping.put(0x1e, null);
        marketToTradingStatusMapping.put(0x28,  null);
        marketToTradingStatusMapping.put(0x3,  null);

    }

    /**
     * Uses the option map for Call and Put and the future map for Future; an unmapped instrument
     * group still falls back to the future map, and a commodity absent from the chosen map gives
     * null. Example: commodity 0x32 with group 0x41 (Call) gives NIKKEI255_OSAKA, but with group
     * 0x32 (Future) gives NIKKEI255_LARGE_OSAKA.
     */
    public static BaseAsset getBaseAsset(OmnetSeries series) {
        ContractType ct = getContractType(series);
        if (ct != null) {
            if(ct.equals(ContractType.Call) || ct.equals(ContractType.Put)) {
                return commodityToBaseAssetMapping.get(TradableType.option).get(series.commodity.getValue());
            } else if(ct.equals(ContractType.Future)) {
                return commodityToBaseAssetMapping.get(TradableType.future).get(series.commodity.getValue());
            }
        }

        return commodityToBaseAssetMapping.get(TradableType.future).get(series.commodity.getValue());
    }

    /**
     * Returns null for any instrument group not registered in the static block.
     */
    public static ContractType getContractType(OmnetSeries series) {
        return instrumentGroupToContractTypeMapping.get(series.instrumentGroup.getValue());
    }

    /**
     * Futures use the extension's futures part, multi-leg tradables use it only when the extension
     * reports futures, and options use the options part when the extension reports one. Returns 0
     * when the asset has no Omnet extension or no branch applies.
     */
    public static long getCommodity( BaseAsset baseAsset,  TradableType tradableType) {
        BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Omnet);
        if(ext instanceof OmnetBaseAssetExt) {

            if(tradableType.isFuture() || (tradableType.isMultiLeg() && ext.hasFutures())) {
                return ((OmnetBaseAssetExt) ext).futuresExt.commodity;
            }
            else if(tradableType.isOption() && ext.hasOptions()) {
                return ((OmnetBaseAssetExt) ext).optionsExt.commodity;
            }
        }
        return 0;
    }

    /**
     * Returns 0 when the asset has no Omnet extension.
     */
    public static long getCountry( BaseAsset baseAsset) {
        BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Omnet);
        if(ext instanceof OmnetBaseAssetExt) {
            return ((OmnetBaseAssetExt)ext).country;
        }
        return 0;
    }

    /**
     * Picks the futures or options part by the same rules as getCommodity and returns that part's
     * market, or 0 when none applies.
     */
    public static long getMarket( BaseAsset baseAsset,  TradableType tradableType) {
        BaseAssetExt ext = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Omnet);
        if(ext instanceof OmnetBaseAssetExt) {

            if(tradableType.isFuture() || (tradableType.isMultiLeg() && ext.hasFutures())) {
                return ((OmnetBaseAssetExt) ext).futuresExt.market;
            }
            else if(tradableType.isOption() && ext.hasOptions()) {
                return ((OmnetBaseAssetExt) ext).optionsExt.market;
            }
        }

        return 0;
    }
    
    
    /**
     * Checks the cache first and stores each newly built id, so generateIdInner runs once per
     * distinct series.
     */
    public static String generateId(OmnetSeries series) {
    	if (seriesIdMapping.containsKey(series)) {
    		return seriesIdMapping.get(series);
    	}
    	
   		String id = generateIdInner(series);
    	seriesIdMapping.put(series, id);
    	
    	return id;
    }
    
    /**
     * Builds a readable symbol only when both contract type and base asset resolve; otherwise
     * joins market, instrument group, raw expiration, strike, modifier and commodity with a pipe.
     * Options become "O:", the options symbol, a backslash, the year, a month code from the call
     * or put table, the day, another backslash and the raw strike; futures become "F ", the
     * futures symbol and month/year.
     */
    private static String generateIdInner(OmnetSeries series) {
        ContractType ct = OmnetCommonUtils.getContractType(series);
        BaseAsset ba = OmnetCommonUtils.getBaseAsset(series);

        if (ct != null && ba != null) {
            DateMidnight expirationDate = getExpirationDateMidnight(series.expirationDate.getValue());
            // The year is kept modulo 100 with no zero padding, so a year ending in 07 contributes
            // just 7.
            int year = expirationDate.getYear() % 100;
            int month = expirationDate.getMonthOfYear();
            int day = expirationDate.getDayOfMonth();
            String expDateStr = expirationDate.getMonthOfYear() + "/" + expirationDate.getYear() % 100;
            // Each branch below dereferences the extension part that matches the contract type, so
            // that part must exist for the asset.
            OmnetBaseAssetExt omnetExt = (OmnetBaseAssetExt) ba.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.Omnet);
            switch (ct) {
                case Call:
                    return "O:" + omnetExt.optionsExt.symbol + "\\" + year + EurexMonthCodes.CallExpiryMonths.translate(month) + day + "\\" + String.valueOf(series.strikePrice.getValue());
                case Put:
					return "O:" + omnetExt.optionsExt.symbol + "\\" + year + EurexMonthCodes.PutExpiryMonths.translate(month) + day + "\\" + String.valueOf(series.strikePrice.getValue());

				case Future:
					// Example: symbol TOPIX with month 9 and year modulo 100 equal to 7 yields "F
					// TOPIX 9/7".
					return "F " + omnetExt.futuresExt.symbol + " " + expDateStr;
            }
        }
        return String.valueOf(series.market.getValue()) + "|"
                + String.valueOf(series.instrumentGroup.getValue()) + "|"
                + String.valueOf(series.expirationDate.getValue()) + "|"
                + String.valueOf(series.strikePrice.getValue()) + "|"
                + String.valueOf(series.modifier.getValue()) + "|"
                + String.valueOf(series.commodity.getValue());
    }

    /**
     * Code 1 is buy and 2 is sell; any other code gives null, which callers must handle.
     */
    public static BuySell getBuySell(UInt8 bidOrAsk) {
        int buySellCode = (int)bidOrAsk.getValue();
        if (buySellCode == 1) return BuySell.buy;
        else if (buySellCode == 2) return BuySell.sell;
        return null;
    }
    
    /**
     * Inverse of getBuySell, except that every non-buy side is sent as 2.
     */
    public static int getBuySellCode(BuySell buySell) {
    	return (buySell.isBuy() ? 1 : 2);
    }
    
    /**
     * Code 1 is limit and 2 is market; any other code gives null.
     */
    public static OrderType getOrderType(UInt8 orderType) {
        int orderTypeCode = (int)orderType.getValue();
        if (orderTypeCode == 1) return OrderType.LMT;
        else if (orderTypeCode == 2) return OrderType.MARKET;
        return null;
    }
    
    /**
     * Only code 0 maps to IOC; every other code, including the 256 written by
     * getExecutionTypeCode, maps to LMT.
     */
    public static ExecutionType getExecutionType(UInt16 execType) {
        int execTypeCode = (int)execType.getValue();
        if (execTypeCode ==  0) return ExecutionType.IOC;
        return ExecutionType.LMT;
    }
        
    /**
     * Any order type other than MARKET, null included, is sent as 1.
     */
    public static int getOrderTypeCode(OrderType orderType) {
    	return (orderType == OrderType.MARKET ? 2 : 1);
    }
    
    /**
     * Round-trips with getExecutionType: IOC goes out as 0 and every other type as 256.
     */
    public static int getExecutionTypeCode(ExecutionType execType) {
    	return (execType == ExecutionType.IOC ? 0 : 256);
    }

    /**
     * The low five bits hold the day, the next four the month and the next seven a year count
     * added to 1989. Example: 15471 gives day 15, month 3 and year field 30, so year 30 + 1989.
     * Starting from today, the day is set last so today's month length cannot reject a valid
     * target day; Joda-Time throws for a zero or out-of-range month or day.
     */
    public static DateMidnight getExpirationDateMidnight(long expirationDate) {
        long day = (expirationDate & 0x1f);
        long month = ((expirationDate >> 5) & 0xf);
        long yearFrom1990 = ((expirationDate >> 9) & 0x7f);

        return new DateMidnight().withYear((int) (yearFrom1990 + 1989)).withMonthOfYear((int)month).withDayOfMonth((int)day);
    }
    
    /**
     * Counts the one-week steps back from the expiration that stay inside month monthId (Joda
     * numbering 1-12), the expiration itself included, then subtracts one when the count exceeds
     * 1, so counts 1 and 2 both give index 1. Example: day 15 steps to 8 and then 1 before leaving
     * the month, so counter 3 and index 2; day 10 gives counter 2 and index 1. An expiration
     * outside monthId gives index 0.
     */
    public static OptionPeriodType getWeeklyPeriodType(Date expiration, int monthId) {
        DateMidnight expirationDate = new DateMidnight(expiration);
        int counter = 0;
        while (expirationDate.getMonthOfYear() == monthId) {
            expirationDate = expirationDate.minusWeeks(1);
            counter++;
        }
        return OptionPeriodType.getByIndex(counter > 1 ? (counter - 1) : counter);
    }

}
