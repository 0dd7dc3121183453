/*
 * Handles strategy summary messages in two ways. If the strategy is already a tradable that
 * accepts the message, the base summary parser updates its prices and volume and that tradable is
 * returned. Otherwise the StrategyData stored by the instrument key parser and one leg per
 * repeating group build a new MultiLegContract. processMessage tells the two cases apart by the
 * type of its fixed argument. Each leg is resolved through the future instrument key parser, so a
 * strategy's futures must be known before its summary arrives.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.LegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.MultiLegContract;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVFeedStrategyInstrumentKeyMessageParser.StrategyData;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.utils.BarakTimestamp;

import java.util.List;

public class MXHSVFeedStrategySummaryMessageParser extends MXHSVFeedSummaryMessageParser {

	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(30, 'X', "Symbol"),
		new MessageField(1, 'X', "Bid Price Sign"),
		new MessageField(6, 'N', "Bid Price"),
		new MessageField(1, 'X', "Bid Price Fraction Indicator"),
		new MessageField(5, 'X', "Bid Size"),
		new MessageField(1, 'X', "Ask Price Sign"),
		new MessageField(6, 'N', "Ask Price"),
		new MessageField(1, 'X', "Ask Price Fraction Indicator"),
		new MessageField(5, 'X', "Ask Size"),
		new MessageField(1, 'X', "Last Price Sign"),
		new MessageField(6, 'N', "Last Price"),
		new MessageField(1, 'X', "Last Price Fraction Indicator"),
		new MessageField(1, 'X', "Open Price Sign"),
		new MessageField(6, 'N', "Open Price"),
		new MessageField(1, 'X', "Open Price Fraction Indicator"),
		new MessageField(1, 'X', "High Price Sign"),
		new MessageField(6, 'N', "High Price"),
		new MessageField(1, 'X', "High Price Fraction Indicator"),
		new MessageField(1, 'X', "Low Price Sign"),
		new MessageField(6, 'N', "Low Price"),
		new MessageField(1, 'X', "Low Price Fraction Indicator"),
		new MessageField(1, 'X', "Net Change Sign"),
		new MessageField(6, 'N', "Net Change"),
		new MessageField(1, 'X', "Net Change Fraction Indicator"),
		new MessageField(8, 'N', "Volume"),
		new MessageField(2, 'N', "Legs"),
	};
	static MessageField[] dynamicFields = {
		new MessageField(1, 'X', "Leg Ratio Sign"),
		new MessageField(2, 'N', "Leg Ratio"),
		new MessageField(30, 'X', "Leg Symbol"),
	}; 

	/**
	 * Names the static field that holds the number of repeating leg groups.
	 */
	@Override
	public String getGroupsTag() {
		return "Legs";
	}

	public MXHSVFeedStrategySummaryMessageParser() {
		super(staticFields, dynamicFields);
	}
	
	@Override
	public Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		Tradable multiLeg = (Tradable) super.processFixedPart(feedHandler, message, seqNum, barakTimeStamp);
		// A null from the base means no tradable was updated, so the stored strategy data is
		// returned, or null if the strategy was never recorded.
		if (multiLeg != null) return multiLeg;
		return MXHSVFeedStrategyInstrumentKeyMessageParser.getStrategyData(getSymbol(message)); 
	}
	
	@Override
	protected Object processRepeatingPart(MXHSVFeedHandler feedHandler, String message) {
		String legSymbol = (String)getDynamicField(message, "Leg Symbol");
		Contract contract = MXHSVFeedFutureInstrumentKeyMessageParser.getContract(legSymbol);
		// An unknown leg future yields null, which later makes getLegs discard the whole strategy.
		if (contract == null) return null;
		char sign = (Character)getDynamicField(message, "Leg Ratio Sign");
		BuySell legAction;
		// Any sign other than '+' counts as sell, including a blank.
		if (sign == '+') legAction = BuySell.buy;
		else legAction = BuySell.sell;
		// The unboxing cast below throws if this field comes back null.
		Integer legQty = (Integer)getDynamicField(message, "Leg Ratio");
		MonthYear monthYear = new MonthYear(contract.month, Integer.valueOf(contract.year));
		return new LegContract(contract, legAction, monthYear, (int)legQty);
	}

	@Override
	protected Object processMessage(MXHSVFeedHandler feedHandler, Object fixed, List<Object> repeating, BarakTimestamp timeStamp) {
		if (fixed == null || repeating == null) return null;
		// An existing tradable was already updated by the base, so it passes through unchanged.
		if (fixed instanceof Tradable) return fixed;
		LegContract[] legs = getLegs(repeating);
		if (legs == null) return null;
		StrategyData strategyData = (StrategyData)fixed;
		// The contract takes its exchange from the base asset and its symbol from the trimmed
		// strategy symbol.
		MultiLegContract multiLegContract = new MultiLegContract(strategyData.baseAsset, strategyData.strategySymbol, strategyData.baseAsset.getExchange(), legs);
		// New contracts start Closed and NotTraded instead of taking a phase from this message.
		multiLegContract.tradingPhase    = TradingPhase.Closed;
		multiLegContract.tradingStatus   = TradingStatus.NotTraded;
		// The extension is built from the external code, and it keeps the HSVF symbol so that feed
		// symbols can be matched to this contract.
		MXHSVTradableExt ext = new MXHSVTradableExt(strategyData.externalCode);
		ext.hsvfSymbol = strategyData.strategySymbol;
		ext.securityDesc = strategyData.externalCode;
		multiLegContract.extension = ext;
		return multiLegContract;
	}
	
	private LegContract[] getLegs(List<Object> repeating) {
		// The array is sized to the list and filled in order, but one null leg aborts it. For
		// example, with two legs and the second future unknown, the method returns null and no
		// contract is built.
		LegContract[] legs = new LegContract[repeating.size()];
		int i=0;
		for (Object obj : repeating) 
			if (obj == null) return null;
			else legs[i++] = (LegContract)obj;
		return legs;
	}

	@Override
	protected String getSymbol(String message) {
		// Returned untrimmed; the base uses it as is for the tradable lookup, while
		// getStrategyData trims it itself.
		return (String)getStaticField(message, "Symbol");
	}
}
