/*
 * Nets call and put amounts into contracts and leftovers, reads a market direction from what is
 * left, and discounts a strike. A contract pairs a call with an opposite-signed put and carries
 * the call's sign. For example, call 5 and put -3 make 3 contracts, leaving call 2 and put 0,
 * which reads as Up.
 */
package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.enums.MarketDirection;

public class ContractCalculator {
	public static int getNumberOfContracts(final Integer callAmount, final Integer putAmount) {
		// The Integer overloads unbox their arguments, so a null throws here, while the Double
		// overloads treat null as 0.
		return getNumberOfContracts(Double.valueOf(callAmount), Double.valueOf(putAmount));
	}

	public static int getNumberOfContracts(Double callAmount, Double putAmount) {
		callAmount = getDouble(callAmount);
		putAmount = getDouble(putAmount);

		// Same-signed amounts pair nothing, and a zero amount makes the minimum 0.
		if (callAmount * putAmount > 0) {
			return 0;
		} else {
			return (int) (Math.min(Math.abs(callAmount), Math.abs(putAmount)) * Math.signum(callAmount));
		}
	}

	private static Double getDouble(Double value) {
		return value == null ? 0 : value;
	}

	public static int getCalLeftOver(final Integer callAmount, final Integer putAmount) {
		return getCalLeftOver(Double.valueOf(callAmount), Double.valueOf(putAmount)).intValue();
	}

	public static Double getCalLeftOver(Double callAmount, final Double putAmount) {
		callAmount = getDouble(callAmount);
		int numberOfContracts = getNumberOfContracts(callAmount, putAmount);
		return callAmount - numberOfContracts;
	}

	public static int getPutLeftOver(final Integer callAmount, final Integer putAmount) {
		return getPutLeftOver(Double.valueOf(callAmount), Double.valueOf(putAmount)).intValue();
	}

	public static Double getPutLeftOver(final Double callAmount, Double putAmount) {
		putAmount = getDouble(putAmount);
		return putAmount + getNumberOfContracts(callAmount, putAmount);
	}

	public static MarketDirection getMarketDirection(final Integer callAmount, final Integer putAmount) {
		return getMarketDirection(Double.valueOf(callAmount), Double.valueOf(putAmount));
	}

	public static MarketDirection getMarketDirection(Double callAmount, Double putAmount) {
		// We have to normalize numbers
		Double callLeftOver = getCalLeftOver(callAmount, putAmount);
		putAmount = getPutLeftOver(callAmount, putAmount);
		callAmount = callLeftOver;

		// Now we can assume call and put have opposite signs
		MarketDirection marketDirection;
		// Same-signed leftovers remain only when nothing was netted. Otherwise a short call or
		// long put reads as Down, a long call or short put as Up, and both zero as None.
		if ((callAmount < 0 && putAmount < 0) || (callAmount > 0 && putAmount > 0)) {
			marketDirection = MarketDirection.UpAndDown;
		} else if (callAmount < 0 || putAmount > 0) {
			marketDirection = MarketDirection.Down;
		} else if (callAmount > 0 || putAmount < 0) {
			marketDirection = MarketDirection.Up;
		} else {
			marketDirection = MarketDirection.None;
		}

		return marketDirection;
	}

	public static double getStrikeValue(int t, double x, double r) {
		// r is a percent and t a count of days. x = 100, r = 5, t = 365 gives 100 * e^-0.05, about
		// 95.12.
		return x * Math.exp(((-r / 100) * ((t) / 365.0)));
	}

	public static double getContractValue(double first, double second, int t, double x, double r) {
		double v = (first - second) / 100;
		double v1 = ContractCalculator.getStrikeValue(t, x, r);

		return v + v1;
	}
}
