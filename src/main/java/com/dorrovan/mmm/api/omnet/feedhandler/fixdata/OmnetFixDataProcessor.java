/*
 * Turns Omnet series and combo records into contract descriptions and feeds them to the option,
 * futures and multi-leg fix-data managers. processFixedData routes each series through
 * handleSeries and each combo through handleCombo, drops null results, and only then has each
 * manager process its collection with the Omnet tradable extension extractor. A series yields null
 * when it has no base asset, no usable contract type or has expired; an option also yields null
 * when its strike is outside the configured range. A combo is kept only as a two-leg spread of
 * single-quantity futures in different months with opposite buy/sell actions.
 */
package com.dorrovan.mmm.api.omnet.feedhandler.fixdata;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType.FeedHandlerTypeEnum;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.FuturesFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.LegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.MultiLegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtExtractor;
import com.dorrovan.mmm.api.omnet.common.OmnetTradableExtension;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetComboItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetComboMember;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetSeries;
import com.dorrovan.mmm.api.omnet.feedhandler.util.OmnetBaseAssetExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class OmnetFixDataProcessor {

	private final static Logger log = Logger.getLogger(OmnetFixDataProcessor.class);
	
	/**
	 * New managers are built on each call, all sharing the given markets manager and the default
	 * multiplier calculator. Every contract is collected before any manager processes, in the
	 * order options, futures, multi-leg.
	 */
	public static void processFixedData(MarketsManager marketsManager,
			List<OmnetSeries> series, List<OmnetComboItem> combos) {
		OptionFixDataManager optionFixDataManager =
				new OptionFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
		FuturesFixDataManager futuresFixDataManager =
				new FuturesFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
		MultiLegFixDataManager multiLegFixDataManager =
				new MultiLegFixDataManager(marketsManager, BaseAssetMultiplierCalculator.defaltCalculator);
		
		for (OmnetSeries aSeries : series) {
			Contract contract = handleSeries(aSeries);
			if (contract != null) {
				// handleSeries only returns Call, Put or Future contracts, so anything that is not
				// a future lands in the option manager.
				if (contract.contractType == ContractType.Future) {
					futuresFixDataManager.addContract(contract);
				} else {
					optionFixDataManager.addContract(contract);
				}
			}
		}
		
		for (OmnetComboItem aCombo : combos) {
			MultiLegFixDataManager.MultiLegContract multiLegContract = handleCombo(aCombo);
			if (multiLegContract != null) {
				multiLegFixDataManager.addContract(multiLegContract);
			}
		}
		
		optionFixDataManager.processCollectedFixData(OmnetTradableExtExtractor.extractor);
		futuresFixDataManager.processCollectedFixData(OmnetTradableExtExtractor.extractor);
		multiLegFixDataManager.processCollectedFixData(OmnetTradableExtExtractor.extractor);
	}

	/**
	 * Returns null when the base asset or contract type cannot be resolved, or when the type is
	 * anything other than Call, Put or Future.
	 */
	public static Contract handleSeries(OmnetSeries aSeries) {
		Contract contract = null;
		
		BaseAsset baseAsset = OmnetCommonUtils.getBaseAsset(aSeries);
		if (baseAsset != null) {
			ContractType contractType = OmnetCommonUtils.getContractType(aSeries);
			if (contractType != null) {
				switch (contractType) {
				case Call:
				case Put:
					contract = handleOption(aSeries, baseAsset, contractType);
					break;
				case Future:
					contract = handleFuture(aSeries, baseAsset);
					break;
				default:
					break;
				}
			}
		}
		
		return contract;
	}

	/**
	 * Builds an option contract with strike, expiry, month, year and days to expiry, then drops it
	 * if expired or if its strike falls outside the configured range for its base asset, month and
	 * year.
	 */
	private static Contract handleOption(OmnetSeries aSeries,
			BaseAsset baseAsset, ContractType contractType) {
		String id = OmnetCommonUtils.generateId(aSeries);
		Contract contract = new Contract(id, baseAsset.getExchange(), baseAsset, contractType);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		contract.strike = aSeries.strikePrice.getValue();
		
		Date expirationDate = getExpirationDate(aSeries);
		
		contract.expiryDate = expirationDate;
		DateTime expDateTime = new DateTime(expirationDate.getTime());
		Month month = Month.fromId(expDateTime.getMonthOfYear());
		contract.month = month.name();
		contract.year = String.valueOf(expDateTime.getYear());
		// Days to expiry are counted from the market clock's current time with the time string
		// 00:00:00 applied, not from the system clock.
		Date date = DateUtils.timeStrToTargetDate("00:00:00",
				new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		// The per-base-asset subtraction shifts expiry earlier: a 10-day difference with 2 to
		// subtract gives 8, while a 1-day difference with 2 to subtract gives -1 and the contract
		// is dropped below.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(date.getTime(), contract.expiryDate.getTime()) -
				daysToSubtract);
		
		/* Don't handle expired tradables */
		if (contract.daysToExpiry < 0) {
			return null;
		}
		
		// Only series whose market value is 3 get a period type from getWeeklyPeriodType, using
		// the expiry date and month number; all others are Monthly.
		contract.periodType = (aSeries.market.getValue() != 3) ? OptionPeriodType.Monthly : 
			OmnetCommonUtils.getWeeklyPeriodType(expirationDate, month.getId());
		
		// Phase and status are fixed at Normal and Traded regardless of anything in the series.
		contract.tradingPhase = TradingPhase.Normal;
		contract.tradingStatus = TradingStatus.Traded;
		
		BaseAssetExt baseAssetExtension = baseAsset.getBaseAssetExtension(FeedHandlerTypeEnum.Omnet);
		// Defaults to a display factor of 1 when the base asset has no Omnet extension or has one
		// of another type.
		float displayFactor = 1;
		if (baseAssetExtension != null && baseAssetExtension instanceof OmnetBaseAssetExt) {
			displayFactor = ((OmnetBaseAssetExt)baseAssetExtension).displayFactor;
		}
		contract.extension = new OmnetTradableExtension(aSeries, displayFactor);
		
		DerivativesProperties properties = DerivativesProperties.getInstance();
		Float fromStrike = properties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		Float toStrike = properties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		// A null bound leaves that side open, and both bounds are inclusive: with a range of 100
		// to 200, a strike of 200 is kept while 90 and 201 yield null.
		if (
				(fromStrike == null || contract.strike >= fromStrike) &&
				(toStrike == null || contract.strike <= toStrike)
		   ) {
			return contract;
		} else {
			return null;
		}
	}

	/**
	 * Uses the midnight of the series expiration value, so day differences are measured between
	 * two midnights.
	 */
	private static Date getExpirationDate(OmnetSeries aSeries) {
		return OmnetCommonUtils.getExpirationDateMidnight(aSeries.expirationDate.getValue()).toDate();
	}

	/**
	 * Same steps as handleOption, without strike, period type or strike-range filtering, so any
	 * unexpired future with a base asset is returned.
	 */
	private static Contract handleFuture(OmnetSeries aSeries, BaseAsset baseAsset) {
		String id = OmnetCommonUtils.generateId(aSeries);
		Contract contract = new Contract(id, baseAsset.getExchange(), baseAsset, ContractType.Future);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		
		Date expirationDate = getExpirationDate(aSeries);
		contract.expiryDate = expirationDate;
		DateTime expDateTime = new DateTime(expirationDate.getTime());
		Month month = Month.fromId(expDateTime.getMonthOfYear());
		contract.month = month.name();
		contract.year = String.valueOf(expDateTime.getYear());
		Date date = DateUtils.timeStrToTargetDate("00:00:00",
				new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(date.getTime(), contract.expiryDate.getTime()) -
				daysToSubtract);

		/* Don't handle expired tradables */
		if (contract.daysToExpiry < 0) {
			return null;
		}
		
		contract.tradingPhase = TradingPhase.Normal;
		contract.tradingStatus = TradingStatus.Traded;
		
		BaseAssetExt baseAssetExtension = baseAsset.getBaseAssetExtension(FeedHandlerTypeEnum.Omnet);
		float displayFactor = 1;
		if (baseAssetExtension != null && baseAssetExtension instanceof OmnetBaseAssetExt) {
			displayFactor = ((OmnetBaseAssetExt)baseAssetExtension).displayFactor;
		}
		contract.extension = new OmnetTradableExtension(aSeries, displayFactor);
		
		return contract;
	}

	/**
	 * Accepts only two-leg combos whose legs each pass createLegContract; the spread gets its own
	 * id, the base asset's exchange and the legs in member order, main then secondary.
	 */
	public static MultiLegContract handleCombo(OmnetComboItem aCombo) {
		BaseAsset baseAsset = OmnetCommonUtils.getBaseAsset(aCombo.comboSeries);
		if (baseAsset != null) {
			int legsNum = (int)aCombo.itemsCount.getValue();
			if (legsNum != 2) {
				// Any leg count other than two, including zero, rejects the whole combo.
				log.debug("Expecting 2 legs for calender spread, received " + legsNum);
				return null;
			}
			
			// Member 0 becomes the main leg and member 1 the secondary; either leg failing its
			// checks rejects the combo.
			LegContract mainLeg = createLegContract(
					(OmnetComboMember)aCombo.members.getElement(0), baseAsset);
			if (mainLeg == null) {
				return null;
			}
			LegContract secondaryLeg = createLegContract(
					(OmnetComboMember)aCombo.members.getElement(1), baseAsset);
			if (secondaryLeg == null) {
				return null;
			}
			
			/* Make sure months are different */
			if (mainLeg.contract.month.equals(secondaryLeg.contract.month)) {
				// Only the month names are compared, so legs in the same month of different years
				// are rejected too.
				log.debug("Both spread legs are for the same month.");
				return null;
			}
			
			/* Make sure actions are opposite */
			if (mainLeg.action == secondaryLeg.action) {
				log.debug("Both spread legs must be with opposite actions (Buy/Sell).");
				return null;
			}
			
			// The spread id comes from the combo's own series, not from its legs.
			String spreadSecurityID = OmnetCommonUtils.generateId(aCombo.comboSeries);
			MultiLegContract multiLegContract = new MultiLegContract(baseAsset, spreadSecurityID,
					baseAsset.getExchange(), new LegContract[] {mainLeg, secondaryLeg});
			
			multiLegContract.tradingPhase = TradingPhase.Normal;
			multiLegContract.tradingStatus = TradingStatus.Traded;
			
			BaseAssetExt baseAssetExtension = baseAsset.getBaseAssetExtension(FeedHandlerTypeEnum.Omnet);
			float displayFactor = 1;
			if (baseAssetExtension != null && baseAssetExtension instanceof OmnetBaseAssetExt) {
				displayFactor = ((OmnetBaseAssetExt)baseAssetExtension).displayFactor;
			}
			// The extension wraps the combo series, with the same display factor rule as single
			// contracts.
			multiLegContract.extension = new OmnetTradableExtension(aCombo.comboSeries, displayFactor);
			
			return multiLegContract;
		}
		
		return null;
	}

	/**
	 * Returns null unless the leg series is a future with a ratio of 1 that has not expired; the
	 * returned leg contract has no extension, phase or status set.
	 */
	private static LegContract createLegContract(OmnetComboMember legMember, BaseAsset baseAsset) {
		ContractType theContractType = OmnetCommonUtils.getContractType(legMember.series);
		if (!ContractType.Future.equals(theContractType)) {
			log.debug("Expecting leg of type future, received " + theContractType +
					"(" + legMember.series.instrumentGroup + ")");
			return null;
		}
		
		int quantity = (int)legMember.ratio.getValue();
		// The ratio is converted to int before the check, and the leg is always built with
		// quantity 1 to match.
		if (quantity != 1) {
			log.debug("Expecting leg quantity of 1, received " + quantity);
			return null;
		}
		
		String securityID = OmnetCommonUtils.generateId(legMember.series);
		
		Contract contract = new Contract(securityID, baseAsset.getExchange(), baseAsset, ContractType.Future);
		Date expirationDate = getExpirationDate(legMember.series);
		
		contract.expiryDate = expirationDate;
		DateTime expDateTime = new DateTime(expirationDate.getTime());
		Month month = Month.fromId(expDateTime.getMonthOfYear());
		contract.month = month.name();
		int year = expDateTime.getYear();
		contract.year = String.valueOf(year);
		Date date = DateUtils.timeStrToTargetDate("00:00:00",
				new Date(MarketTimeManager.instance.getMarketTime()));
		int daysToSubtract = GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset);
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(date.getTime(), contract.expiryDate.getTime()) -
				daysToSubtract);
		
		/* Don't handle expired tradables */
		if (contract.daysToExpiry < 0) {
			return null;
		}
		
		// The multiplier is set after the expiry check, so expired legs return before it is read.
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		
		// Only the character 'B' means buy; any other value is treated as sell.
		BuySell action = (legMember.opIfBuy.getValue() == 'B') ? BuySell.buy : BuySell.sell; 
		
		// The month and year in the MonthYear are taken from the same expiry date as the contract
		// fields.
		return new LegContract(contract, action, new MonthYear(month, year), 1);
	}
	
}
