/*
 * Turns each future instrument-key message into a Contract and caches it under its feed symbol for
 * later lookup. processFixedPart maps the root symbol to a known base asset and builds the symbol
 * from the root, the month code and the one-digit year. It derives the expiry date and the days to
 * expiry from market time and attaches an MXHSVTradableExt holding the external code, a
 * description and the contract size. It returns true only when the contract is stored; an unknown
 * root or days to expiry that OptionFixDataFilter rejects returns false. The map is static, so
 * getContract sees contracts stored by any instance.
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
import com.dorrovan.mmm.api.mx.feedHandler.util.baseasset.MXBaseAssetExtension;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MXHSVFeedFutureInstrumentKeyMessageParser extends MXHSVFeedInstrumentKeyMessageParser<Boolean, Object>
{

	static MessageField[] staticFields = {
			new MessageField(1, 'A', "Exchange"),
			new MessageField(3, 'A', "Root Symbol"),
			new MessageField(1, 'A', "Delivery Month"),
			new MessageField(1, 'N', "Delivery Year"),
			new MessageField(2, 'N', "Expiry Day"),
			new MessageField(6, 'N', "Max Contracts per Order"),
			new MessageField(6, 'N', "Min Contracts per Order"),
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
			new MessageField(8, 'N', "Contract Size"),
			new MessageField(6, 'N', "Tick Value"),
			new MessageField(1, 'X', "Tick Value Fraction Indicator"),
			new MessageField(3, 'A', "Currency"), };

	static MessageField[] dynamicFields = {};

	public MXHSVFeedFutureInstrumentKeyMessageParser()
	{
		super(staticFields, dynamicFields);
	}
	
	/**
	 * Shared by all instances and keyed by the built feed symbol; a later message for the same
	 * symbol replaces the earlier contract.
	 */
	private static Map<String, Contract> contractMap = new HashMap<>();
	
	/**
	 * Per-instance record of unknown roots, so the warning is logged once per root symbol.
	 */
	private Set<String> symbolsNotFound = new HashSet<>();

	@Override
	public Boolean processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp)
	{
		String rootSymbol = (String) getStaticField(message, "Root Symbol");
		BaseAsset baseAsset = MXBaseAssetDecorator.mxFutureMapping.get(rootSymbol);
		if (baseAsset == null) { 
			if (symbolsNotFound.add(rootSymbol)) {
				log.warn("Did not find base asset for future with root symbol "+rootSymbol);
			}
			return false;
		}
		
		Character monthCode = (Character) getStaticField(message, "Delivery Month");
		Integer deliveryYear = (Integer) getStaticField(message, "Delivery Year");
		// Plain concatenation, so root "XYZ", month code 'Q' and year 4 give "XYZQ4"; this string
		// is both the map key and ext.hsvfSymbol.
		String hsvfSymbol = rootSymbol + monthCode + deliveryYear;

		Contract contract = new Contract(hsvfSymbol, baseAsset.getExchange(), baseAsset, ContractType.Future);
		Integer day = (Integer) getStaticField(message, "Expiry Day");
		Month deliveryMonth = MXHSVParsingUtils.getFutureMonth(monthCode);
		contract.month = deliveryMonth.name();
		// The one-digit year is taken in the decade of the market time.
		contract.year = MXHSVParsingUtils.getYear(deliveryYear);
		// The day is padded to two places, so 7 becomes "07", before the parts are parsed as
		// yyyyMMdd.
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", contract.year + deliveryMonth.jpMonthIndex + MXHSVParsingUtils.pad(day.intValue(), 2));
		
		// Today is market time moved to midnight, so the day difference counts whole days to
		// expiry rather than a fraction of the current day.
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		// The per-base-asset offset is taken off before rounding, so a difference of 30.0 days
		// with 2 to subtract gives 28.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - daysToSubtract);
		if (!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry)) {
			log.error("baseAsset="+baseAsset+", month="+deliveryMonth+", year="+contract.year+", expiryDate="+contract.expiryDate+" - Days to exp illegal, contract.daysToExpiry="+contract.daysToExpiry+", daysToSubtract="+daysToSubtract);
			// A rejected contract is logged and not stored, so getContract returns null for that
			// symbol.
			return false;
		}
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		// A new contract starts closed and not traded; later feed messages would have to change
		// this.
		contract.tradingPhase = TradingPhase.Closed;
		contract.tradingStatus = TradingStatus.NotTraded;
		
		MXHSVTradableExt ext = new MXHSVTradableExt((String)getStaticField(message, "External Code"));
		ext.hsvfSymbol = hsvfSymbol;
		ext.securityDesc = getFutureDescription(contract);
		ext.tradableMultiplier = (Integer)getStaticField(message, "Contract Size");
		contract.extension = ext;
				
		contractMap.put(hsvfSymbol, contract);
		
		return true;
	}
	
	/**
	 * Trims the argument before lookup, so padded symbols still match; an unknown symbol returns
	 * null.
	 */
	public static Contract getContract(String symbol) {
		return contractMap.get(symbol.trim());
	}
	
	/**
	 * Requires the contract's base asset to be a TABaseAsset whose tmxExt is an
	 * MXBaseAssetExtension, otherwise the casts throw. The description is the future symbol, then
	 * "FUT", then the year, then the month index.
	 */
	private String getFutureDescription(Contract contract) {
		TABaseAsset baseAsset = (TABaseAsset)contract.baseAsset;
		String futureSymbol = ((MXBaseAssetExtension)baseAsset.tmxExt).getFutureSymbol();
		return futureSymbol + "FUT" + contract.year + Month.fromString(contract.month).jpMonthIndex;

	}
	
}
