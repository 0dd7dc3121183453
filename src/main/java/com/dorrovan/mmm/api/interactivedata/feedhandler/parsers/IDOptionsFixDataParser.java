/*
 * Builds option contract data for one base asset. It sends a wildcard query on the slow feed and
 * turns each reply row into a Contract, which is kept only if its days to expiry and strike pass
 * the configured filters. The Symbol pair creates the contract and, from a month code character,
 * decides call or put and the expiry month. The close price, strike and expiration date then fill
 * it in, and an optional exchange parser can filter symbols, move the month index or supply
 * missing fields. A reply carrying QueryStatus marks the context as collected and notifies the
 * listener.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.properties.DerivativesProperties;
import com.dorrovan.mmm.utils.ExpiryMonth;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.fixdata.OptionFixDataFilter;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javolution.text.TypeFormat;

public class IDOptionsFixDataParser {


	private final OptionFixDataManager fixDataManager;
	/**
	 * Supplies the base asset and receives the collected flag once the query-status reply arrives.
	 */
	private final BaseAssetFixDataCTX fixDataCTX;
	private final Listener listener;
	final DerivativesProperties derivativesProperties  = DerivativesProperties.getInstance();

	public static final Map<BaseAsset, Map<Month, String>> optionsExpirationDays = GlobalProperties.getInstance().getOptionsExpirationDays();

	public IDOptionsFixDataParser(OptionFixDataManager fixDataManager, BaseAssetFixDataCTX fixDataCTX, Listener listener) {
		this.fixDataManager = fixDataManager;
		this.fixDataCTX = fixDataCTX;
		this.listener = listener;
	}

	/**
	 * The cast requires baseAsset.idExt to be an IDBaseAssetExt, otherwise ClassCastException is
	 * thrown before any query is sent.
	 */
	public void process(IDFeed feed) throws IOException {
		final TABaseAsset baseAsset = fixDataCTX.baseAsset;
		final IDBaseAssetExt ext = (IDBaseAssetExt) baseAsset.idExt;
		feed.queryWildCard(ext.optionsExt.tradableExt.level1Exchange, ext.optionsExt.wildcard, new IDQueryReplyListener() {
			@Override
			public boolean replyReceived(IDMessage msg) {
				// Per-row state: contract stays null until a Symbol pair is seen, and monthIndex
				// starts at the configured position.
				Contract contract = null;
				String symbol = "";
				int monthIndex = ext.optionsExt.monthCharIndex;
				String expirationDate = null;
				for(Node<IDKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
					IDKeyVal kv = node.value;
					if(kv.safeToken != null) {
						switch(kv.safeToken) {
						// Returns at once, so any pairs after QueryStatus in the same reply and
						// any partly built contract are dropped, and true is returned instead of
						// false.
						case QueryStatus:
							fixDataCTX.fixDataCollected = true;
							listener.fixDataProcessed(fixDataCTX);
							return true;
						case Symbol:
							symbol = kv.value;
							// A symbol the exchange parser rejects ends the row with no contract.
							if(ext.exchangeParser != null && ext.exchangeParser.shouldParseOption(symbol) == false) return false;
							if(symbol.contains("\\"))
								monthIndex = symbol.indexOf('\\') + 1; // month code follows the backslash
							// The exchange parser gets the final say on the index and receives the
							// one computed so far.
							if(ext.exchangeParser != null)
								monthIndex = ext.exchangeParser.getOptionMonthIndex(symbol, monthIndex);
							// An index past the end of the symbol throws
							// StringIndexOutOfBoundsException out of the reply handler.
							char monthCode = symbol.charAt(monthIndex); 
							// Any code that is not a call code is treated as a put; translate must
							// return a month, since name() is called on it.
							boolean call = EurexMonthCodes.isCallMonthCode(monthCode);
							ContractType contractType =	call ? ContractType.Call : ContractType.Put;
							ExpiryMonth month = call ? EurexMonthCodes.CallExpiryMonths.translate(monthCode) : EurexMonthCodes.PutExpiryMonths.translate(monthCode);
							contract = new Contract(symbol, baseAsset.exchange, baseAsset, contractType);
							contract.month = month.name();
							contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
							if(ext.exchangeParser != null)
								contract.periodType = ext.exchangeParser.addOptionPeriodType(symbol, contract.month);
							break;
						case YestTradeClosePrice:
							// This needs the Symbol pair to come earlier in the row, because only
							// that case creates the contract.
							contract.basePrice = TypeFormat.parseFloat(kv.value);
							break;
						case Strike:
							contract.strike = TypeFormat.parseFloat(kv.value);
							break;
						case ExpirationDate2:
						case ExpirationDate:
							expirationDate = kv.value;
							break;
						default: break;
						}
					}
				}
				// With no date in the row, the exchange parser may derive one from the symbol and
				// also fill in contract fields.
				if(expirationDate == null && ext.exchangeParser != null) {
					String date = ext.exchangeParser.addOptionContractSpecificFields(baseAsset, contract, symbol, monthIndex);
					if(date != null) {
						expirationDate = date;
					}
				}
				if(expirationDate != null) {
					// A strike of 0 is treated as not supplied, and the strike is parsed from the
					// symbol.
					if(contract.strike == 0 && ext.exchangeParser != null) {
						contract.strike = ext.exchangeParser.parseStrike(symbol, monthIndex); 
					}
					// A row that still has no expiration date produces no contract.
					addContract(contract, expirationDate);
				}
				return false;
			}

			private void addContract(Contract contract, String dateString) {
				// The string must be yyyyMMdd; the year is its first four characters.
				contract.year = dateString.substring(0, 4);
				contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", dateString);

				// Today is market time cut to midnight, so the day count does not depend on the
				// time of day.
				final Date today = DateUtils.timeStrToTargetDate("00:00:00",new Date(MarketTimeManager.instance.getMarketTime()));
				// The day gap minus a per-asset offset, rounded; e.g. a gap of 10 with an offset
				// of 2 gives 8.
				contract.daysToExpiry = Math.round( DateUtils.calcDayDiffBetweenDates(
						today.getTime(), contract.expiryDate.getTime())
						- GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));


				if(!OptionFixDataFilter.isDays2ExpLegal(contract.daysToExpiry))
					return;

				Month month = Month.fromString(contract.month);
				Float fromStrike = derivativesProperties.getFromStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));
				Float toStrike   = derivativesProperties.getToStrike(baseAsset, month, DerivativesProperties.getYear(contract.expiryDate));

				// A null bound means no limit, and both bounds are inclusive; with bounds 100 and
				// 200, a strike of 200 is kept and 200.5 is dropped.
				if(	(fromStrike == null || contract.strike >= fromStrike) &&
						(toStrike   == null || contract.strike <= toStrike)) 
				{
					fixDataManager.addContract(contract);
				}
			}
		}, IDFeed.FeedType.slow);
	}

	/**
	 * Called once, when the query-status reply marks the asset's fix data as collected.
	 */
	public interface Listener {
		void fixDataProcessed(BaseAssetFixDataCTX fixDataCTX);
	}
}
