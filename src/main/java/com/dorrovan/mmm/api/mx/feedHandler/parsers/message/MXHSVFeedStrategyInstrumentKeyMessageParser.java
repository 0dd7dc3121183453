/*
 * Records strategy definitions from instrument key messages in two static maps shared by every
 * instance: trimmed strategy symbol to StrategyData, and group symbol to its strategy symbols. The
 * summary parser reads the first through getStrategyData and the group status parser reads the
 * second through getInstrumentsByGroup. These messages therefore have to be processed before the
 * messages that look them up. Nothing here removes entries, so the maps only grow or get
 * overwritten.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetDecorator;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.collections15.MultiMap;
import org.apache.commons.collections15.multimap.MultiHashMap;

public class MXHSVFeedStrategyInstrumentKeyMessageParser extends MXHSVFeedInstrumentKeyMessageParser<Object, Object> {
	
	private static MultiMap<String, String> instrumentGroups = new MultiHashMap<String, String>();
	
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(30, 'X', "Strategy Symbol"),
		new MessageField(1, 'N', "Expiry Year"),
		new MessageField(1, 'A', "Delivery Month"),
		new MessageField(2, 'N', "Expiry Day"),
		new MessageField(6, 'N', "Max Contract per Order"),
		new MessageField(6, 'N', "Min Contract per Order"),
		new MessageField(6, 'N', "Max Threshold Price"),
		new MessageField(1, 'X', "Max Threshold Price Fraction Indicator"),
		new MessageField(6, 'N', "Min Threshold Price"),
		new MessageField(1, 'X', "Min Threshold Price Fraction Indicator"),
		new MessageField(6, 'X', "Tick Increment"),
		new MessageField(1, 'X', "Tick Increment Fraction Indicator"),
		new MessageField(2, 'X', "Market Flow Indicator"),
		new MessageField(2, 'X', "Group Instrument Symbol"),
		new MessageField(4, 'X', "Instrument"),
		new MessageField(30, 'X', "External Code"),
		new MessageField(1, 'A', "Strategy Allow Implied"),
	};
	static MessageField[] dynamicFields = {
	}; 

	public MXHSVFeedStrategyInstrumentKeyMessageParser() {
		super(staticFields, dynamicFields);
	}
	
	/**
	 * Holds what a later summary message needs to build the multi-leg contract: the base asset and
	 * the trimmed symbol and external code.
	 */
	static public class StrategyData {
		public final BaseAsset baseAsset;
		public final String strategySymbol;
		public final String externalCode;
		
		public StrategyData(BaseAsset baseAsset, String strategySymbol, String externalCode) {
			this.baseAsset = baseAsset;
			// Both strings are trimmed of their fixed-width padding, and a null argument throws a
			// NullPointerException.
			this.strategySymbol = strategySymbol.trim();
			this.externalCode = externalCode.trim();
		}
	}
	
	private static Map<String, StrategyData> strategySymbolMapping = new HashMap<String, StrategyData>();
	
	@Override
	public Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {		
		String strategySymbol = (String)getStaticField(message, "Strategy Symbol");
		// The first three characters of the strategy symbol select the base asset, and a symbol
		// shorter than three characters throws StringIndexOutOfBoundsException.
		BaseAsset baseAsset = MXBaseAssetDecorator.mxFutureMapping.get(strategySymbol.substring(0,3));
		// An unmapped prefix, or an asset not wanted as multi-leg, records nothing, so later
		// summary and group status messages for this strategy find no data.
		if (baseAsset == null || !feedHandler.isInterested(baseAsset, TradableType.multiLeg))
			return null;
		String externalCode = (String)getStaticField(message, "External Code");
		StrategyData strategyData = new StrategyData(baseAsset, strategySymbol, externalCode);
		// Keyed by the trimmed symbol so getStrategyData, which also trims, matches however the
		// symbol was padded, and a repeated definition replaces the earlier one.
		strategySymbolMapping.put(strategySymbol.trim(), strategyData);
		instrumentGroups.put((String)getStaticField(message, "Group Instrument Symbol"), strategySymbol);
		return strategyData;
	}

	public static Collection<String> getInstrumentsByGroup(String groupSymbol) {
		// Returns a fresh empty set instead of null so callers can iterate without checking.
		return instrumentGroups.containsKey(groupSymbol) ? instrumentGroups.get(groupSymbol) : new HashSet<String>();
	}
	
	static public StrategyData getStrategyData(String symbol) {
		// Trims the lookup key the same way as the stored key, and a null symbol throws.
		return strategySymbolMapping.get(symbol.trim());
	}

}
