/*
 * Holds one month definition: base asset, month, year, expiration, a day offset, short and long
 * interest, interval, tradable type and option period type. All values are set by the constructor
 * and are only read through getters. The two create factories build a model from an option
 * StrikeGroup or from a Future's month settings. Each stores as daysDiff the user's days to
 * expiration minus the real day count that getDaysDiff computes against market time. Option models
 * always get TradableType.option, and future models always get the Monthly period type.
 */
package com.dorrovan.mmm.model.month;

import com.dalrolio.capital.model.entity.Future;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.markets.options.OptionPeriodType;

import java.util.Date;

import org.joda.time.DateMidnight;

public class MonthDefinitionModel {
	private BaseAsset baseAsset;
	private String month;
	private int year;
	private Date expirationDate;
	private int daysDiff;
	private float shortInterest;
	private float longInterest;
	private float interval;
	private final TradableType type;
	private final OptionPeriodType optionPeriodType;

	public MonthDefinitionModel(BaseAsset baseAsset, String month, int year, Date expirationDate, int daysDiff, float shortInterest, float longInterest, float interval, TradableType type, OptionPeriodType optionPeriodType) {
		this.baseAsset = baseAsset;
		this.month = month;
		this.year = year;
		this.expirationDate = expirationDate;
		this.daysDiff = daysDiff;
		this.shortInterest = shortInterest;
		this.longInterest = longInterest;
		this.interval = interval;
		this.type = type;
		this.optionPeriodType = optionPeriodType;
	}

	public BaseAsset getBaseAsset() {
		return baseAsset;
	}

	public String getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public int getDaysDiff() {
		return daysDiff;
	}

	public float getShortInterest() {
		return shortInterest;
	}

	public float getLongInterest() {
		return longInterest;
	}

	public float getInterval() {
		return interval;
	}

	public TradableType getType() {
		return type;
	}

	public OptionPeriodType getOptionPeriodType() {
		return optionPeriodType;
	}

	/**
	 * daysDiff is the user's days to expiration minus the real days. For example, if the user set
	 * 12 days and getDaysDiff returns 10, the stored value is 2.
	 */
	public static MonthDefinitionModel create(StrikeGroup sg) {
		int realDaysToExpiration = getDaysDiff(sg.getExpirationDate());
		int userDaysToExpiration = sg.getDaysToExpiration();
		return new MonthDefinitionModel(sg.getBaseAsset(), sg.getMonth(), sg.getYear(), sg.getExpirationDate(), userDaysToExpiration - realDaysToExpiration , sg.getShortInterest(), sg.getLongInterest(), sg.getInterval(), TradableType.option, sg.getPeriodType());
	}
	
	/**
	 * Same offset rule as the StrikeGroup version, but the values come from the future's month
	 * settings, while the year and type come from the future itself.
	 */
	public static MonthDefinitionModel create(Future future) {
		int realDaysToExpiration = MonthDefinitionModel.getDaysDiff(future.getMonthSettings().getExpirationDate());
		int userDaysToExpiration = future.getMonthSettings().getDaysToExpiration();
		return new MonthDefinitionModel(future.getBaseAsset(), future.getMonthSettings().getMonth(), future.getYear(), future.getMonthSettings().getExpirationDate(), userDaysToExpiration - realDaysToExpiration, future.getMonthSettings().getShortInterest(), future.getMonthSettings().getLongInterest(), future.getMonthSettings().getInterval(), future.getType(), OptionPeriodType.Monthly);
	}

	/**
	 * Both instants are truncated to midnight with Joda DateMidnight, so the time of day of either
	 * value does not change the count. The result of DateUtils is rounded to a whole number.
	 */
	public static int getDaysDiff(Date expirationDate) {
		// Today is taken from MarketTimeManager's market time, not the system clock, so the count
		// follows the market clock.
		long todayMidnight =  new DateMidnight(MarketTimeManager.instance.getMarketTime()).getMillis();
		long expirationDateMidnight = new DateMidnight(expirationDate.getTime()).getMillis();
		return Math.round(DateUtils.calcDayDiffBetweenDates(todayMidnight, expirationDateMidnight));
	}

}
