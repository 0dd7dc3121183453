package com.dorrovan.mmm.api.interactivedata.feedhandler.parsers;

import com.dalrolio.capital.model.MonthYear;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.Month;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.Pair;
import com.dalrolio.capital.util.StringUtils;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.ContractType;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.LegContract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.MultiLegFixDataManager.MultiLegContract;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDFeed;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDKeyVal;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDMessage;
import com.dorrovan.mmm.api.interactivedata.feedhandler.feed.IDQueryReplyListener;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.BaseAssetFixDataCTX;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDSpreadExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.eurex.EurexMonthCodes;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javolution.text.TypeFormat;

public class IDSpreadsFixDataParser {

	private final MultiLegFixDataManager fixDataManager;
	private final BaseAssetFixDataCTX fixDataCTX;
	private final Listener listener;
	
	public IDSpreadsFixDataParser(MultiLegFixDataManager fixDataManager, BaseAssetFixDataCTX fixDataCTX, Listener listener) {
		this.fixDataManager = fixDataManager;
		this.fixDataCTX = fixDataCTX;
		this.listener = listener;
	}
	
	public void process(IDFeed feed) throws IOException {
		
		final TABaseAsset baseAsset = fixDataCTX.baseAsset;
		final IDBaseAssetExt ext = (IDBaseAssetExt) baseAsset.idExt;
		IDFeed.FeedType feedType = IDFeed.FeedType.fast;
		
		// Replies arrive one message at a time; returning true from replyReceived ends the query,
		// false waits for more messages.
		feed.queryWildCard(ext.spreadExt.tradableExt.level1Exchange, ext.spreadExt.wildcard, new IDQueryReplyListener() {
			@Override
			public boolean replyReceived(IDMessage msg) {
				// Lives only for the current message, so the price fields must follow a Symbol
				// entry within the same message or the setters below throw NullPointerException.
				MultiLegContract contract = null;
				for (Node<IDKeyVal> node = msg.keyvals.next(); node.isNotHeader(); node = node.next()) {
					IDKeyVal kv = node.value;
					if (kv.safeToken == null) continue; // Not supported, we don't need this
					switch(kv.safeToken) {
					// QueryStatus marks the end of the reply; the context is flagged as collected
					// and the listener is told exactly once, and any entries after it are ignored.
					case QueryStatus:
						fixDataCTX.fixDataCollected = true;
						listener.fixDataProcessed(fixDataCTX);
						return true;
					case Symbol: {
						String symbol = kv.value;
						
						// An exchange-specific parser takes precedence; otherwise the generic
						// fixed-position month code parser is used.
						Pair<MonthYear, MonthYear> monthYearPair = ext.exchangeParser != null ? ext.exchangeParser.parseSpreadMonthYearFromSymbol(symbol, ext.spreadExt) :
							parseMonthYear(symbol, ext.spreadExt);
						MonthYear near = monthYearPair.getFirst();
						MonthYear far = monthYearPair.getSecond();

						LegContract firstLeg = createLegContract(near.month, near.year, ext.spreadExt.firstMonthAction);
						// The far leg always takes the opposite side of the near leg, so a spread
						// has one buy leg and one sell leg.
						LegContract secondLeg = createLegContract(far.month, far.year, ext.spreadExt.firstMonthAction.getOpposite());
						
						contract = new MultiLegContract(baseAsset, symbol, baseAsset.exchange, new LegContract[] {firstLeg,secondLeg});
						contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();

						// The contract is registered before its prices are read, so later price
						// entries update the instance that is already registered.
						fixDataManager.addContract(contract);
						break;
						}
					case YestTradeClosePrice:
						contract.basePrice = TypeFormat.parseFloat(kv.value);
						break;
					case TradeHigh:
						contract.tradeHighPrice = TypeFormat.parseFloat(kv.value);
						break;
					case TradeLow:
						contract.tradeLowPrice = TypeFormat.parseFloat(kv.value);
						break;
					}
				}
				return false;
			}
			private LegContract createLegContract(Month month, int year, BuySell action) {
				Contract contract = new Contract("", baseAsset.exchange, baseAsset, ContractType.Future);
				//set month year
				String monthYear = year + StringUtils.padWithZeros(String.valueOf(month.getId()), 2);
				contract.month = month.name();
				contract.year = String.valueOf(year);
				contract.baseAssetMult = baseAsset.getBaseAssetMultiplier();
				//set expiry date
				contract.expiryDate = DateUtils.stringToDate("yyyyMMdd", monthYear + "01");
				Date today = DateUtils.timeStrToTargetDate("00:00:00", new Date(MarketTimeManager.instance.getMarketTime()));
				// Days from midnight of the current market day to that first day, minus a
				// per-base-asset adjustment, rounded to a whole number.
				contract.daysToExpiry = Math.round(
								DateUtils.calcDayDiffBetweenDates(today.getTime(), contract.expiryDate.getTime()) - 
								GlobalProperties.getInstance().daysToSubtractInExpirationByBaseAsset(baseAsset));
				return new LegContract(contract, action, new MonthYear(month, year), 1f);				
			}
		}, feedType);		

	}

	/**
	 * Reads four characters starting at monthCharIndex: near month code, near year digit, far
	 * month code, far year digit. For example "H4M4" gives March and June of the first year ending
	 * in 4 that is not before the current market year, assuming the
	 * month code table maps H to March and M to June. A non-digit year character throws
	 * NumberFormatException, and a symbol that is too short throws
	 * StringIndexOutOfBoundsException.
	 */
	public static Pair<MonthYear, MonthYear> parseMonthYear(String symbol, IDSpreadExt spreadExt) {
		String monthStr = symbol.substring(spreadExt.monthCharIndex);
		Month month1 = Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(monthStr.charAt(0)).index); // first char is the month code
		// Only a single year digit is read, so the year is the first one with that last digit
		// that is not before the current market year.
		int year1 = yearFromDigit(monthStr.charAt(1)); // second char is last digit of the year
		Month month2 = Month.fromId(EurexMonthCodes.FutureExpiryMonths.translate(monthStr.charAt(2)).index); // third char is the month code
		int year2 = yearFromDigit(monthStr.charAt(3)); // fourth char is last digit of the year
		return Pair.pairOf(new MonthYear(month1, year1), new MonthYear(month2, year2));
	}

	private static int yearFromDigit(char digit) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(MarketTimeManager.instance.getMarketTime());
		int currentYear = cal.get(Calendar.YEAR);
		int year = currentYear - currentYear % 10 + Integer.parseInt(String.valueOf(digit));
		return year < currentYear ? year + 10 : year;
	}
	
	public static interface Listener {
		void fixDataProcessed(BaseAssetFixDataCTX ctx);
	}
}
