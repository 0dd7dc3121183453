/*
 * Holds option contracts by id until a later call supplies their prices, dates and strike, then
 * finishes each contract and passes it to the inherited addContract. addFAContract must come
 * before completeFAContract for the same id. Completion removes the pending entry, so a contract
 * is finished at most once, and an id that was never added is ignored. Days to expiry are counted
 * from midnight of the current market time. When the configured feed source is Manager, a
 * non-monthly contract gets a weekly period derived from its expiry date.
 */
package com.dorrovan.mmm.api.sivron.feedhandler.k300.parsers.options.fixdata;

import com.dalrolio.capital.model.enums.TradingStatus;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.util.options.fixdata.BaseAssetMultiplierCalculator;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.gen.util.options.fixdata.OptionFixDataManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.feed.K300FeedSource;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public class K300OptionFixDataManager extends OptionFixDataManager {

	/**
	 * Contracts waiting for completion, keyed by contract id; the first contract added for an id
	 * is kept and later ones are dropped.
	 */
	private final Map<String, Contract> faContracts = new HashMap<>();

	public K300OptionFixDataManager(MarketsManager marketsManager) {
		super(marketsManager, BaseAssetMultiplierCalculator.k300Calculator);
	}

	public void addFAContract(Contract contract) {
		if (!faContracts.containsKey(contract.id)) {
			faContracts.put(contract.id, contract);
		}
	}

	public void completeFAContract(String id, float basePrice,
	                               TradingStatus tradingStatus, Date expiryDate, String month,
	                               float strike, float baseAssetMult) {
		// Removing rather than reading the entry means a repeated completion for the same id finds
		// nothing and does nothing.
		Contract contract = faContracts.remove(id);
		if (contract != null) {
			contract.basePrice = basePrice;
			contract.tradingStatus = tradingStatus;
			contract.expiryDate = expiryDate;
			Date today = DateUtils.timeStrToTargetDate("00:00:00",
					new Date(MarketTimeManager.instance.getMarketTime()));
			// The day count from today's midnight to the expiry date, minus one.
			contract.daysToExpiry = (int) DateUtils.calcDayDiffBetweenDates(today.getTime(), expiryDate.getTime()) - 1;
			contract.month = month;
			contract.year = String.valueOf(new DateTime(expiryDate).getYear());
			if (K300FeedSource.Manager.equals(GlobalProperties.getInstance().getK300FeedSource())) {
				if (!OptionPeriodType.Monthly.equals(contract.periodType)) {
					contract.periodType = getWeeklyPeriod(expiryDate);
				}
			}
			// Strikes of stock-based contracts arrive scaled by 100, so 12345 becomes 123.45;
			// other base asset types keep the value as received.
			if (contract.baseAsset.getBaseAssetType().isStock()) {
				strike /= 100;
			}
			contract.strike = strike;
			contract.baseAssetMult = baseAssetMult;
			addContract(contract);
		}
	}

	private OptionPeriodType getWeeklyPeriod(Date expiryDate) {
		// The week of the month is found by rounding the day up to a multiple of seven: day 7
		// gives 1, day 15 gives ceil(2.14) = 3, and day 29 gives 5.
		int dayOfMonth = new DateTime(expiryDate).getDayOfMonth();
		return OptionPeriodType.getByIndex((int) Math.ceil(dayOfMonth / 7f));
	}
}
