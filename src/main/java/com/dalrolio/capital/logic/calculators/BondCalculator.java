package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.Bond;
import com.dalrolio.capital.model.entity.BondCoupon;
import com.dalrolio.capital.model.entity.BondMetaData;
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
		return getDuration(bond, bond.getLastPrice() / 100f, getYield(bond));
	}

	public static float getBidDuration(Bond bond) {
		return getDuration(bond, bond.getBid() / 100f, getBidYield(bond));
	}

	public static float getAskDuration(Bond bond) {
		return getDuration(bond, bond.getAsk() / 100f, getAskYield(bond));
	}

	public static float getPriceUsingYield(Bond bond, float yield) {
		// In percent of par, as the bond's quotes are.
		return getSumPV(bond, yield) * 100f;
	}

	/**
	 * Newton's method from a yield of 0: each step moves the yield by (sum of PVs - price) over
	 * the sum of the PVs' derivatives, until a step is smaller than error.
	 */
	public static float getYield(Bond bond, final float error, float price) {
		float yield = 0f;
		for (int i = 0; i < 100; i++) {
			final float step = (getSumPV(bond, yield) - price) / getSumPvTag(bond, yield);
			yield -= step;
			if (Math.abs(step) < error) {
				break;
			}
		}
		return yield;
	}

	public static float getSumPV(Bond bond, float guessedYield) {
		float sumPv = 0f;
		for (BondCoupon bondPay : bond.getMetaData().getCoupons()) {
			// Pays already made are no longer part of the price.
			if (getYears(bondPay.getDate()) > 0) {
				sumPv += getPv(bond, bondPay, guessedYield);
			}
		}
		return sumPv;
	}

	private static float getSumPvTag(Bond bond, float guessedYield) {
		float sumPvTag = 0f;
		for (BondCoupon bondPay : bond.getMetaData().getCoupons()) {
			if (getYears(bondPay.getDate()) > 0) {
				sumPvTag += getPvTag(bond, bondPay, guessedYield);
			}
		}
		return sumPvTag;
	}

	/**
	 * Macaulay duration: the pays' years weighted by their PVs over the price. Since getPvTag is
	 * -years * PV / (1 + y), that is -(1 + y) times the sum of the derivatives over the price.
	 */
	public static float getDuration(Bond bond, float price,
			float guessedYield) {
		return -(1 + guessedYield) * getSumPvTag(bond, guessedYield) / price;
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

	/**
	 * The pay and ransoming are in percent of par, as the quotes are, so dividing by 100 matches the
	 * price fractions; a bond linked to an index (both index prices set) has them grown by the
	 * current index over the base index.
	 */
	public static float getCouponStandardizationCurrentIndex(final Bond bond,
			final BondCoupon bondPay) {
		float pay = (bondPay.getPay() + (bondPay.getRansoming() == null ? 0f : bondPay.getRansoming())) / 100f;
		final BondMetaData metaData = bond.getMetaData();
		if (metaData.getBaseIndexPrice() != null && metaData.getCurrentIndexPrice() != null) {
			pay *= metaData.getCurrentIndexPrice().getPrice() / metaData.getBaseIndexPrice().getPrice();
		}
		return pay;
	}

	public static double getYears(final Date date) {
		// Uses a 365-day year, so a pay date 73 days away gives 0.2 years.
		return DateUtils.calcDayDiffFromTodayD(date) / 365.0;
	}


}
