package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.Bond;
import com.dalrolio.capital.model.entity.BondCoupon;
import com.dalrolio.capital.util.DateUtils;

import java.util.Date;

/**
 * calculator of bond stuff
 * 
 */
public class BondCalculator {
	/**
	 * The yield tolerance passed to getYield.
	 */
	private static final float ERROR = 0.001f;

	public static float getBidYield(Bond bond) {
		// Quotes are given in percent of par, so dividing by 100 gives a fraction. For example,
		// 98.5 becomes 0.985.
		return getYield(bond, ERROR, bond.getBid() / 100f);
	}

	public static float getAskYield(Bond bond) {
		return getYield(bond, ERROR, bond.getAsk() / 100f);
	}

	public static float getYield(Bond bond) {
		return getYield(bond, ERROR, bond.getLastPrice() / 100f);
	}

	public static float getDuration(Bond bond) {
		// TODO should be implemented
		return 0f;
	}

	public static float getBidDuration(Bond bond) {
		// TODO should be implemented
		return 0f;
	}

	public static float getAskDuration(Bond bond) {
		// TODO should be implemented
		return 0f;
	}

	public static float getPriceUsingYield(Bond bond, float yield) {
		// TODO should be implemented
		return 0f;
	}

	public static float getYield(Bond bond, final float error, float price) {
		return 0f;
	}

	public static float getSumPV(Bond bond, float guessedYield) {
		return 0f;
	}

	public static float getDuration(Bond bond, float price,
			float guessedYield) {
		return 0f;
	}

	/**
	 * get the PV of a pay
	 * 
	 * @param bond
	 * @param bondPay
	 * @param yieldGuess
	 * @return present value of the pay
	 */
	public static float getPv(final Bond bond, final BondCoupon bondPay,
			final float yieldGuess) {
		// Discounts the pay at yieldGuess over the years from today to the pay date.
		return (float) (getCouponStandardizationCurrentIndex(bond, bondPay) / Math
				.pow(1 + yieldGuess, getYears(bondPay.getDate())));
	}

	/**
	 * get the tag of the pv (how much will the pv change with a change in yield)
	 * of a pay
	 * 
	 * @param bond
	 * @param bondPay
	 * @param yieldGuess
	 * @return derivative of the pv by the yield
	 */
	public static float getPvTag(final Bond bond, final BondCoupon bondPay,
			final float yieldGuess) {
		final double yearsInPvCalc = getYears(bondPay.getDate());
		final float pay = getCouponStandardizationCurrentIndex(bond, bondPay);
		// This is the derivative of pay / (1 + y)^n with respect to y, which is -n * pay / (1 +
		// y)^(n + 1).
		return (float) (-pay * yearsInPvCalc / Math.pow(1 + yieldGuess,
				yearsInPvCalc + 1));
	}

	public static float getCouponStandardizationCurrentIndex(final Bond bond,
			final BondCoupon bondPay) {
		return 0f;
	}

	public static double getYears(final Date date) {
		// Uses a 365-day year, so a pay date 73 days away gives 0.2 years.
		return DateUtils.calcDayDiffFromTodayD(date) / 365.0;
	}


}
