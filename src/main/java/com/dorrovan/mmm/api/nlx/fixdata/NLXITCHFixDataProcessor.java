/*
 * Turns NLX FIX SecurityDefinition messages into option, future and multi-leg contracts and hands
 * them to the options, futures and multi-leg fix-data managers. Each contract gets an ITCH
 * extension holding a power-of-ten price denominator and the message Symbol. Futures are also
 * stored in futureContracts by SecurityID, and spread legs are resolved only through that map. A
 * spread whose leg futures were not parsed first is therefore dropped. processCollectedFixData
 * then finalises the three managers in turn using the ITCH extractor.
 */
package com.dorrovan.mmm.api.nlx.fixdata;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Exchange;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.model.enums.TradingPhase;
import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.itch.util.ITCHTradableExt;
import com.dorrovan.mmm.api.itch.util.ITCHTradableExtExtractor;
import com.dorrovan.mmm.api.nlx.feedhandler.util.baseassets.NLXBaseAssetExt;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.extensions.BaseAssetExt;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Date;

import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.fix50.SecurityDefinition;
import quickfix.fix50.SecurityList;

public class NLXITCHFixDataProcessor extends NLXFixDataProcessor {
	private final static Logger log 				= Logger.getLogger(NLXITCHFixDataProcessor.class);
	
	/*
	 * Fills in an option symbol into its optionsFixDataManager
	 * @param message the NLX FIX message we are parsing
	 * @param baseAsset the underlying of the option to be created
	 */
	@Override
	protected void parseOption(SecurityDefinition message, BaseAsset baseAsset) throws FieldNotFound {
	    // A PutOrCall value of 1 gives Call; every other value, including 0, gives Put.
	    int callOrPut   = message.getInt(201); // PutOrCall tag
		ContractType    contractType    = callOrPut == 1 ? ContractType.Call : ContractType.Put;
		String          symbol          = message.getSecurityID().getValue();

		Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, contractType);
		String monthYear = message.getMaturityMonthYear().getValue();
        // MaturityMonthYear is read as YYYYMM: for "202403" the month id is 3, parsed from "03",
        // and the year is "2024". An empty or non-numeric suffix throws a NumberFormatException.
        Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
        contract.month = month.name();
		contract.year = monthYear.substring(0, 4);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		contract.strike = (float) message.getStrikePrice().getValue();
		contract.tradingPhase = TradingPhase.Normal;
		contract.tradingStatus = TradingStatus.Traded;
		String expiryString = message.getMaturityDate().getValue();
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);
		// Midnight of the current market-clock date, so the day count runs from the start of today
		// rather than from the current time.
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		// Calendar days to expiry minus a per-base-asset adjustment from global properties,
		// rounded; for example 10 days with 1 subtracted gives 9.
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
		// Stays 0 unless the base asset has an NLX extension, so 10^0 gives a divisor of 1.
		int priceDenominator = 0;
		BaseAssetExt baseAssetExtension = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NLX);
		if (baseAssetExtension != null && baseAssetExtension instanceof NLXBaseAssetExt) {
		    NLXBaseAssetExt extension = (NLXBaseAssetExt) baseAssetExtension;
		    priceDenominator = extension.priceDenominator;
		}
		ITCHTradableExt ext = new ITCHTradableExt();
		// Converts a decimal-place count into a divisor: a priceDenominator of 2 becomes 100.
		ext.priceDenominator = (int)Math.pow(10, priceDenominator);
		ext.securityDesc = message.getSymbol().getValue();
		
		contract.extension = ext;

		// Discard if contract collides with deployment strike limits
		Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		Float toStrike = 	derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
		// A null bound means no limit on that side, and both bounds are inclusive. With fromStrike
		// 100 and toStrike 200, strikes 100 and 200 are kept, while 250 is dropped without being
		// added anywhere.
		if((fromStrike == null || contract.strike >= fromStrike) && 
		   (toStrike == null || contract.strike <= toStrike)){
			optionsFixDataManager.addContract(contract);
		}

	}

	/*
	 * Fills in a futures symbol into its futuresFixDataManager
	 * @param message the NLX FIX message we are parsing
	 * @param baseAsset the underlying of the future to be created
	 */
	@Override
	protected void parseFuture(SecurityDefinition message, BaseAsset baseAsset) throws FieldNotFound {
		String symbol = message.getSecurityID().getValue();
		Contract contract = new Contract(symbol, baseAsset.getExchange(), baseAsset, ContractType.Future);
		String monthYear = message.getMaturityMonthYear().getValue();
		Month month = Month.fromId(Integer.parseInt(monthYear.substring(4)));
		contract.month = month.name();
		contract.year = monthYear.substring(0, 4);
		contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
		String expiryString = message.getMaturityDate().getValue();
		contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", expiryString);
		Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
		contract.daysToExpiry = Math.round(DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
		contract.tradingPhase = TradingPhase.Normal;
		contract.tradingStatus = TradingStatus.Traded; 

		int priceDenominator = 0;
		BaseAssetExt baseAssetExtension = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NLX);
		if (baseAssetExtension != null && baseAssetExtension instanceof NLXBaseAssetExt) {
		    NLXBaseAssetExt extension = (NLXBaseAssetExt) baseAssetExtension;
		    priceDenominator = extension.priceDenominator;
		}
		ITCHTradableExt ext = new ITCHTradableExt();
		ext.priceDenominator = (int)Math.pow(10, priceDenominator);
		ext.securityDesc = message.getSymbol().getValue();
		contract.extension = ext;

		futuresFixDataManager.addContract(contract);
		// Registers the future by SecurityID so later multi-leg definitions can resolve their
		// legs; createLegContract looks legs up only in this map.
		futureContracts.put(symbol, contract);
	}

	/*
	 * Fills in a multi-leg contract into its multiLegFixDataManager
	 * @param message the NLX FIX message we are parsing
	 * @param baseAsset the underlying of the spread to be created
	 */
	@Override
	protected void parseMultiLeg(SecurityDefinition message, BaseAsset baseAsset) throws FieldNotFound {
		Exchange exchange = baseAsset.getExchange();

		// The NoLegs count sizes the leg array; with 0 legs the loop does nothing and a spread
		// with no legs is still added.
		int groupsNum = message.getNoLegs().getValue();
		// A single group object is reused for every leg, and createLegContract overwrites its
		// fields on each call.
		SecurityList.NoRelatedSym.NoLegs group = new SecurityList.NoRelatedSym.NoLegs();
		MultiLegFixDataManager.LegContract[] legContracts = new MultiLegFixDataManager.LegContract[groupsNum];
		boolean sameBaseAsset = true; 
		for (int i = 0; i < groupsNum; ++i) {
			// FIX repeating-group indices start at 1, hence i+1.
			legContracts[i] = createLegContract(message, group, i+1);
			// One unresolved leg aborts the whole spread, so nothing is added to the multi-leg
			// manager.
			if (null == legContracts[i]) {
				// current leg contract does not exist!
				return;
			} else if (legContracts[i].contract.baseAsset != baseAsset) {
				// Base assets are compared by reference, so a leg whose future belongs to a
				// different BaseAsset object marks the spread as cross-asset.
				sameBaseAsset = false;
			}
		}

		String spreadSymbol = message.getSecurityID().getValue();
		MultiLegFixDataManager.MultiLegContract multiLegContract = new MultiLegFixDataManager.MultiLegContract(baseAsset, spreadSymbol, exchange, legContracts);
		multiLegContract.tradingPhase = TradingPhase.Normal;
		multiLegContract.tradingStatus = TradingStatus.Traded;
		
		int priceDenominator = 0;
		BaseAssetExt baseAssetExtension = baseAsset.getBaseAssetExtension(FeedHandlerType.FeedHandlerTypeEnum.NLX);
		if (baseAssetExtension != null && baseAssetExtension instanceof NLXBaseAssetExt) {
		    NLXBaseAssetExt extension = (NLXBaseAssetExt) baseAssetExtension;
		    priceDenominator = extension.priceDenominator;
		}
		ITCHTradableExt ext = new ITCHTradableExt();
		ext.priceDenominator = (int)Math.pow(10, priceDenominator);
		ext.securityDesc = message.getSymbol().getValue();
		multiLegContract.extension = ext;

		// Only for a two-leg spread whose legs span different base assets is the first leg's
		// tickRatio set to 2.0; other spreads keep the LegContract value.
		if (!sameBaseAsset && groupsNum == 2){
			legContracts[0].tickRatio = 2.0f;
		}

		multiLegFixDataManager.addContract(multiLegContract);
	}

	/*
	 * Extracts a contract information from a FIX message into a LegContract 
	 * @param message the NLX FIX message we are parsing
	 * @return the LegContract encapsulation of the leg
	 */
	private MultiLegFixDataManager.LegContract createLegContract(SecurityDefinition message, SecurityList.NoRelatedSym.NoLegs group, int groupIndex) throws FieldNotFound {
		// Loads leg groupIndex of the message's NoLegs group into the shared group object.
		message.getGroup(groupIndex, group);
		String  symbol = group.getLegSecurityID().getValue();
		// Legs must refer to futures already stored by parseFuture; options and other spreads are
		// never found here.
		Contract contract = futureContracts.get(symbol);
		if (contract == null) {
			log.debug("Could not find contract for symbol " + symbol);
			return null; // leg not found!
		}	    	
		// A LegSide of 'B' means buy; any other side value is treated as sell.
		BuySell action = (group.getLegSide().getValue() == 'B') ? BuySell.buy : BuySell.sell;
		// Month and year are recovered from the strings parseFuture stored on the contract.
		Month month = Month.fromString(contract.month);
		int year = Integer.parseInt(contract.year);
		return new MultiLegFixDataManager.LegContract(contract, action, new MonthYear(month, year), (float)group.getLegRatioQty().getValue());
	}

	/**
	 * Finalises the options, futures and multi-leg managers in that order. Each uses the shared
	 * ITCH extractor to read the ITCHTradableExt attached during parsing.
	 */
	@Override
	protected void processCollectedFixData() {
		optionsFixDataManager.processCollectedFixData  (ITCHTradableExtExtractor.extractor);
		futuresFixDataManager.processCollectedFixData  (ITCHTradableExtExtractor.extractor);
		multiLegFixDataManager.processCollectedFixData (ITCHTradableExtExtractor.extractor);
	}

}
