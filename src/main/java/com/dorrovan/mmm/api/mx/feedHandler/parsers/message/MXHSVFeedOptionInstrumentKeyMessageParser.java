/*
 * Turns an option instrument key message into a Contract and stores it in a static map under a
 * symbol built from the fixed fields. It resolves the root symbol to a base asset, then reads the
 * expiry, strike and call/put, and derives days to expiry from market time. The summary parser
 * reads that map through getContract when no live tradable exists. processFixedPart returns false
 * for an unknown root, null when days to expiry fail the filter, and true once the contract is
 * stored.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.utils.MXHSVParsingUtils;
import com.dorrovan.mmm.api.mx.feedHandler.util.MXHSVTradableExt;
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetDecorator;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MXHSVFeedOptionInstrumentKeyMessageParser extends MXHSVFeedInstrumentKeyMessageParser<Boolean, Object> {

	/**
	 * Fixed layout, read by name through getStaticField; the first eight entries have the same
	 * sizes and types in every option parser in this package, and their first arguments sum to 21.
	 */
	static MessageField[] staticFields = {
		new MessageField(1, 'A', "Exchange"),
		new MessageField(6, 'X', "Root Symbol"),
		new MessageField(1, 'A', "Expiry Month"),
		new MessageField(1, 'A', "Filler"),
		new MessageField(7, 'N', "Strike Price"),
		new MessageField(1, 'X', "Strike Price Fraction Indicator"),
		new MessageField(2, 'N', "Expiry Year"),
		new MessageField(2, 'N', "Expiry Day"),
		new MessageField(3, 'X', "Strike Price Currency"),
		new MessageField(6, 'N', "Max Contract per Order"),
		new MessageField(6, 'N', "Min Contract per Order"),
		new MessageField(6, 'N', "Max Threshold Price"),
		new MessageField(1, 'X', "Max Threshold Price Fraction Indicator"),
		new MessageField(6, 'N', "Min Threshold Price"),
		new MessageField(1, 'X', "Min Threshold Price Fraction Indicator"),
		new MessageField(6, 'X', "Tick Increment"),
		new MessageField(1, 'X', "Tick Increment Fraction Indicator"),
		new MessageField(1, 'X', "Option Type"),
		new MessageField(2, 'X', "Market Flow Indicator"),
		new MessageField(2, 'X', "Group Instrument Symbol"),
		new MessageField(4, 'X', "Instrument"),
		new MessageField(30, 'X', "External Code"),
		new MessageField(2, 'A', "Option Marker"),
		new MessageField(10, 'X', "Underlying Symbol Root"),
		new MessageField(8, 'N', "Contract Size"),
		new MessageField(6, 'N', "Tick Value"),
		new MessageField(1, 'X', "Tick Value Fraction Indicator"),
		new MessageField(3, 'A', "Currency"),
	};
	
	/**
	 * No repeating part: every value comes from the fixed layout.
	 */
	static MessageField[] dynamicFields = new MessageField[0];

	
	public MXHSVFeedOptionInstrumentKeyMessageParser(){
		super(staticFields, dynamicFields);
	}

	/**
	 * Static, so every parser instance and getContract share one map; a later message with the
	 * same symbol replaces the earlier contract.
	 */
	private static Map<String, Contract> contractMap = new HashMap<String, Contract>();
	/**
	 * Per instance; Set.add returns true only the first time, so each unknown root symbol is
	 * logged once.
	 */
	private Set<String> symbolsNotFound = new HashSet<String>();
	
	@Override
	public Boolean processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp) {
		
		// There's no such market locally
		String rootSymbol = (String) getStaticField(message, "Root Symbol");
		BaseAsset baseAsset = MXBaseAssetDecorator.mxOptionMapping.get(rootSymbol);
	
		if (baseAsset == null) {
			if (symbolsNotFound.add(rootSymbol)) {
				log.warn("Did not find base asset for future with root symbol " + rootSymbol);
			}
			return false;
		}
		
		Character monthCode = (Character) getStaticField(message, "Expiry Month");
		Month month = MXHSVParsingUtils.getOptionMonth(monthCode);
		int strikePrice = (Integer) getStaticField(message, "Strike Price");
		char fractionIndicator = (Character) getStaticField(message, "Strike Price Fraction Indicator");
		Integer expiryYear = (Integer) getStaticField(message, "Expiry Year");
		Integer expiryDay = (Integer) getStaticField(message, "Expiry Day");
		
		// Key for contractMap: root ABC, month code D, strike 1500, indicator C, year 25 and day
		// 17 give ABCD 1500C2517.
		String hsvfSymbol = rootSymbol + monthCode + " " + strikePrice + fractionIndicator + MXHSVParsingUtils.pad(expiryYear,2) + MXHSVParsingUtils.pad(expiryDay,2);
		
		// Any month code that isCallMonthCode rejects becomes a Put.
		ContractType contractType = MXHSVParsingUtils.isCallMonthCode(monthCode) ? ContractType.Call : ContractType.Put;
		
		Contract contract = new Contract(hsvfSymbol, baseAsset.getExchange(), baseAsset, contractType);
	
		contract.month  = month.name();
		// The two-digit year is prefixed with 20, so 25 becomes 2025.
		contract.year   = "20" + expiryYear;
		// Parsed as yyyyMMdd; expiryDate is read again for daysToExpiry and in
		// getOptionDescription.
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", contract.year + month.jpMonthIndex + MXHSVParsingUtils.pad(expiryDay, 2));
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		// We know what is the number of days that are really to expire regarding this option..
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		// Whole days from today at 00:00:00 to expiry, less the per-asset offset, then rounded: a
		// 30-day gap with 2 days to subtract gives 28.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime())-daysToSubtract);
	
		// A rejected contract is never stored, so later summary messages for this symbol find no
		// contract.
		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			log.error("baseAsset=" + baseAsset + ", month=" + month + ", year=" + contract.year + ", expiryDate=" + contract.expiryDate + " - Days to exp illegal, contract.daysToExpiry=" +  contract.daysToExpiry + ", daysToSubtract=" + daysToSubtract);
			return null;
		}
		
		contract.tradingPhase = TradingPhase.Closed;
		contract.tradingStatus = TradingStatus.NotTraded;
		
		// The fraction indicator is applied to the strike only here; the symbol key keeps the raw
		// integer.
		contract.strike = MXHSVParsingUtils.getPrice(strikePrice, fractionIndicator);
		
		MXHSVTradableExt ext = new MXHSVTradableExt((String) getStaticField(message, "External Code"));

		ext.securityDesc = getOptionDescription(contract);
		contract.extension = ext;
		

		contractMap.put(hsvfSymbol, contract);
		

		return true;
	}

	/**
	 * Returns null for symbols never stored or rejected by the days-to-expiry check.
	 */
	public static Contract getContract(String symbol) {
		return contractMap.get(symbol);
	}
	
	// Description: base asset name + "OPT" + expiry date + C/P with strike
	private String getOptionDescription(Contract contract) {
		String expDate = contract.year + 
						 Month.fromString(contract.month).jpMonthIndex + 
				         contract.expiryDate.getDate();
		
		String type = (ContractType.Call.equals(contract.contractType)) ? "C" : "P"; 
		type += contract.strike;
		
		return contract.baseAsset.getHebName() + "OPT" + expDate + type;
	}

}
