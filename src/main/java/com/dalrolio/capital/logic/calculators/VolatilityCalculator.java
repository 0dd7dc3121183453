package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class VolatilityCalculator {

	/**
	 * Number of 0.0001 steps in the put stepping search, a range of 0.5 volatility each way.
	 */
	private final static int DIFFERENCE = 5000;

	//Timer that is responsible for clearing the cache
	//we need to clear it from time to time because:
	//1.the memory does not grow too much
	//2.the volatility for the same values is changing
	static {
		// The task first runs 3000 ms after class initialization and then every 3000 ms. Both
		// caches are static fields declared below this block, so they are assigned only after it
		// runs. The delay means the task never sees them unassigned.
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				callVolCache.clear();
				putVolCache.clear();
			}
		}, 3000, 3000);
	}

	//static map that will hold the calculated volatilities
	//the calculation is time consuming and the cache helps a lot
	static Map<String, Map<String, Double>> callVolCache = Collections.synchronizedMap(new HashMap<String, Map<String, Double>>());
	static Map<String, Map<String, Double>> putVolCache = Collections.synchronizedMap(new HashMap<String, Map<String, Double>>());

	public static Double resolveImplicitVolatilityCall(double s, double x, double r, double q, double t, double optionPrice,
			double baseAssetMultiplier, boolean american, float currentVolatility) {
		// A positive dividend yield always goes to the bisection, even for American options and
		// even when a current volatility is known. Otherwise, a zero current volatility on a
		// European option (or with the American calculator off) uses the bisection. Every other
		// case steps from the current volatility.
		if (q > 0) {
			return resolveImplicitVolatilityCallWithDividend(s, x, r, q, t, optionPrice, baseAssetMultiplier);
		} else if (currentVolatility == 0 && (!american || !OptionsPriceCalculator.useAmericanBSCalculator)) {
			return resolveImplicitVolatilityCallFirst(s, x, r, t, optionPrice, baseAssetMultiplier);
		} else {
			return resolveImplicitVolatilityCallFromCurVol(s, x, r, t, optionPrice, baseAssetMultiplier, american,
					currentVolatility);
		}
	}

	public static Double resolveImplicitVolatilityPut(double s, double x, double r, double q, double t, double optionPrice,
			double baseAssetMultiplier, boolean american, float currentVolatility) {
		// Same routing as the call version: a positive yield always goes to the bisection, and a
		// zero current volatility on a European option (or with the American calculator off) also
		// does. Every other case steps from the current volatility.
		if (q > 0) {
			return resolveImplicitVolatilityPutWithDividend(s, x, r, q, t, optionPrice, baseAssetMultiplier);
		} else if (currentVolatility == 0 && (!american || !OptionsPriceCalculator.useAmericanBSCalculator)) {
			return resolveImplicitVolatilityPutFirst(s, x, r, t, optionPrice, baseAssetMultiplier);
		} else {
			return resolveImplicitVolatilityPutFromCurVol(s, x, r, t, optionPrice, baseAssetMultiplier, american,
					currentVolatility);
		}
	}

	public static Double resolveImplicitVolatilityCallOrPutWithDividend(boolean isCall, double s, double x, double r, double q,
			double t, double optionPrice, double baseAssetMultiplier) {
		if (isCall) {
			return resolveImplicitVolatilityCallWithDividend(s, x, r, q, t, optionPrice, baseAssetMultiplier);
		} else {
			return resolveImplicitVolatilityPutWithDividend(s, x, r, q, t, optionPrice, baseAssetMultiplier);
		}
	}

	public static double resolveImplicitVolatilityForOption(StockOption option, float price) {
		return resolveImplicitVolatilityForOption(option, price, option.getStrikeGroup().getMarketValue());
	}

	public static double resolveImplicitVolatilityForOption(StockOption option, float price, float marketValue) {
		return resolveImplicitVolatilityForOption(option, price, marketValue, option.getTimeToExpiration());
	}

	public static double resolveImplicitVolatilityForOption(StockOption option, float price, float marketValue, double timeToExpiration) {

		//we get the logic in two stages:
		//1.we replace any STIR option with regular one by changing the logic.
		//2.we change all I,S and F to the same format

		StrikeGroup sg = option.getStrikeGroup();
		OptionMonthSettings monthSettings = sg.getMonthSettings();
		// Rates are stored as percentages, so 5 becomes 0.05.
		double r = monthSettings.getShortInterest() / 100.0;
		double q = monthSettings.getLongInterest() / 100.0;
		double baseAssetMultiplier = option.getBaseAssetMultiplier();

		// The strike value is already scaled by the base asset's index multiplier. The market
		// value is used as given.
		float strikeValue = option.getStrikeValue();
		float currentVolatility = option.getStrike().getVolatility();
		boolean american = option.getExerciseType().isAmerican();
		boolean call = option.isCall();
		// For STIR options, market and strike are mirrored around 100, so a market of 96.5 becomes
		// 3.5. This mirroring reverses the price direction, so call and put are swapped to keep
		// the pricing consistent.
		if (option.isSTIR()) {
			marketValue = 100 - marketValue;
			strikeValue = 100 - strikeValue;
			call = !call;
		}

		return resolveImplicitVolatilityCallOrPut(marketValue, strikeValue, r, q, timeToExpiration, price, baseAssetMultiplier,
				call, american, currentVolatility);
	}

	public static Double resolveImplicitVolatilityCallOrPut(double s, double x, double r, double q, double t, double optionPrice,
			double baseAssetMultiplier, boolean call, boolean american) {
		return resolveImplicitVolatilityCallOrPut(s, x, r, q, t, optionPrice, baseAssetMultiplier, call, american, 0);
	}

	public static Double resolveImplicitVolatilityCallOrPut(double s, double x, double r, double q, double t, double optionPrice,
			double baseAssetMultiplier, boolean call, boolean american, float currentVolatility) {
		if (call) {
			return resolveImplicitVolatilityCall(s, x, r, q, t, optionPrice, baseAssetMultiplier, american, currentVolatility);
		} else {
			return resolveImplicitVolatilityPut(s, x, r, q, t, optionPrice, baseAssetMultiplier, american, currentVolatility);
		}
	}

	public static Double resolveImplicitVolatilityCall(double s, double x, double r, double q, double t, double optionPrice,
			double baseAssetMultiplier, boolean american) {
		return resolveImplicitVolatilityCall(s, x, r, q, t, optionPrice, baseAssetMultiplier, american, 0);
	}

	public static Double resolveImplicitVolatilityPut(double s, double x, double r, double q, double t, double optionPrice,
			double baseAssetMultiplier, boolean american) {
		return resolveImplicitVolatilityPut(s, x, r, q, t, optionPrice, baseAssetMultiplier, american, 0);
	}

	private static String createCacheFirstLevelKey(double x) {
		// The strike is the first-level key, so 100.0 becomes "100.0". Different strikes never
		// share entries.
		return String.valueOf(x);
	}

	private static String createCacheSecondLevelKey(double s, double t, double optionPrice) {
		// Rounds to 1 decimal, so prices 7.84 and 7.76 both become 7.8 and share one cached
		// volatility.
		float roundedOptionPrice = (float) Math.round(optionPrice * 10.0) / (float) 10.0;
		float roundedT = (float) Math.round(t * 10000.0) / (float) 10000.0;
		float roundedMarket = (float) Math.round(s * 100.0) / (float) 100.0;

		// The key joins the rounded market, the rounded time, the raw time and the rounded price.
		// For example, s=123.456, t=0.123456 and price=7.84 give 123.46, 0.1235, 0.123456 and 7.8.
		// Because the raw t is included, only the same exact time produces a hit.
		return new StringBuffer().append(roundedMarket).append(roundedT).append(t).append(roundedOptionPrice).toString();
	}

	private static void addVolToCache(Map<String, Map<String, Double>> volCache, double vol, String firstLevelKey,
			String secondLevelKey) {
		// Second-level maps are created on first use per strike, so the same strike and key
		// overwrite the older value.
		synchronized (volCache) {
			Map<String, Double> map = volCache.get(firstLevelKey);
			if (map == null) {
				map = Collections.synchronizedMap(new HashMap<String, Double>());
				volCache.put(firstLevelKey, map);
			}
			map.put(secondLevelKey, vol);
		}
	}

	//NO DIVIDEND!!!
	//this method calculates the implicit volatility for the call.
	//bisection of the volatility between 0 and 1 for 50 steps.
	private static Double resolveImplicitVolatilityCallFirst(double s, double x, double r, double t, double optionPrice,
			double baseAssetMultiplier) {
		double zeroVolBS = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, 0).callPrice(baseAssetMultiplier);
		// With zero volatility the model gives the lowest price it can reach. A quoted price below
		// that has no volatility that matches it, so 0 is returned.
		if (optionPrice < zeroVolBS) {//in this case implicit vol. is below 0. doesn't make sense.
			return 0.0;
		}
		double lowVola = 0.0;
		double midVola = 0.5;
		double highVola = 1.0;
		double vola = 0.0;
		double computedPriceMid;
		// Each of the 50 steps halves the [0,1] interval, leaving a width of about 1e-15. A price
		// above the model price at volatility 1 makes the result approach 1 and never exceed it.
		for (int i = 0; i < 50; i++) {
			computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, midVola).callPrice(baseAssetMultiplier);
			// The call price rises with volatility. If the market price is above the model price,
			// the answer lies above midVola.
			if (optionPrice > computedPriceMid) {
				lowVola = midVola;
				midVola = (midVola + highVola) / 2.0;
			} else {
				highVola = midVola;
				midVola = (lowVola + midVola) / 2.0;
			}
			vola = midVola;
		}
		return vola;
	}

	//NO DIVIDEND!!!
	//this method calculates the implicit volatility for the call.
	//FOR AMERICAN OPTION, WE HAVE THE NEW CALCULATOR (BINOMIAL)
	//ANYWAY - IF USED CALL THE NEW CALCULATOR
	//WE RECEIVE THE CURRENT VOLATILITY.
	//WE CHECK THE PRICE AND SEE IF NEED TO ADD OR SUBTRACT
	//WE DO THIS STEP BY STEP AND IT MIGHT TAKE LONG TIME SINCE THE DIFFERENCE CAN BE BIG
	//WE ALSO EXIT WHEN WE GOT OPPOSITE PRICE. MEANS WE REACHED THE IMPLICIT VOL.
	private static Double resolveImplicitVolatilityCallFromCurVol(double s, double x, double r, double t, double optionPrice,
			double baseAssetMultiplier, boolean american, float currentVolatility) {
		String firstLevelKey = createCacheFirstLevelKey(x);
		String secondLevelKey = null;
		Double cache = null;
		Map<String, Double> firstLevelCache = callVolCache.get(firstLevelKey);
		if (firstLevelCache != null) {
			secondLevelKey = createCacheSecondLevelKey(s, t, optionPrice);
			cache = firstLevelCache.get(secondLevelKey);
		}
		// Cache hits skip both the binomial branch and the stepping branch.
		if (cache != null) { return cache; }

		double vol = 0;
		if (american && OptionsPriceCalculator.useAmericanBSCalculator) {
			double dividendRate = 0.0;
			vol = BinomialModelUtils.impliedVolatility(true, s, x, r, t, optionPrice, baseAssetMultiplier);
			addVolToCache(callVolCache, vol, firstLevelKey, secondLevelKey);

		} else {
			double computedPriceMid;
			computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, currentVolatility).callPrice(
					baseAssetMultiplier);
			double lastVol = currentVolatility;
			if (optionPrice > computedPriceMid) { // need to add some volatility

				// 1000 steps of 0.001 cover a rise of at most 1.0 in volatility from the current
				// value.
				for (int i = 0; i < 1000; i++) {
					vol = lastVol + 0.001;
					computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, vol)
							.callPrice(baseAssetMultiplier);
					// The first step whose price crosses the market price ends the search. The
					// volatility from the step before is returned, so the result is at most 0.001
					// below the crossing.
					if (computedPriceMid > optionPrice) {
						if (secondLevelKey == null) {
							secondLevelKey = createCacheSecondLevelKey(s, t, optionPrice);
						}
						addVolToCache(callVolCache, lastVol, firstLevelKey, secondLevelKey);
						return lastVol;
					}
					lastVol = vol;
				}
			} else { // decrease some volatility
				for (int i = 0; i < 1000; i++) {
					vol = lastVol - 0.001;
					computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, vol)
							.callPrice(baseAssetMultiplier);
					// The downward search also returns the last volatility whose price was still
					// at or above the market price, so the result is at most 0.001 above the
					// crossing.
					if (computedPriceMid < optionPrice) {
						if (secondLevelKey == null) {
							secondLevelKey = createCacheSecondLevelKey(s, t, optionPrice);
						}
						addVolToCache(callVolCache, lastVol, firstLevelKey, secondLevelKey);
						return lastVol;
					}
					lastVol = vol;
				}
			}
		}
		// If no step crosses the market price, the last tried volatility is returned and nothing
		// is cached. Starting from 0.2, for example, that would be 1.2 going up or -0.8 going
		// down.
		return vol;
	}

	//NO DIVIDEND!!!
	//this method calculates the implicit volatility for the put.
	//bisection of the volatility between 0 and 1 for 50 steps.
	private static Double resolveImplicitVolatilityPutFirst(double s, double x, double r, double t, double optionPrice,
			double baseAssetMultiplier) {
		double zeroVolBS = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, 0).putPrice(baseAssetMultiplier);
		if (optionPrice < zeroVolBS) {//in this case implicit vol. is below 0. doesn't make sense.
			return 0.0;
		}
		double lowVola = 0.0;
		double midVola = 0.5;
		double highVola = 1.0;
		double vola = 0.0;
		for (int i = 0; i < 50; i++) {
			double computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, midVola)
					.putPrice(baseAssetMultiplier);
			// The put price also rises with volatility, so the same bisection direction applies as
			// for the call.
			if (optionPrice > computedPriceMid) {
				lowVola = midVola;
				midVola = (midVola + highVola) / 2.0;
			} else {
				highVola = midVola;
				midVola = (lowVola + midVola) / 2.0;
			}
			vola = midVola;
		}
		return vola;
	}

	//NO DIVIDEND!!!
	//this method calculates the implicit volatility for the put.
	//FOR AMERICAN OPTION, WE HAVE THE NEW CALCULATOR (BINOMIAL)
	//ANYWAY - IF USED CALL THE NEW CALCULATOR
	//WE RECEIVE THE CURRENT VOLATILITY.
	//WE CHECK THE PRICE AND SEE IF NEED TO ADD OR SUBTRACT
	//WE DO THIS STEP BY STEP AND IT MIGHT TAKE LONG TIME SINCE THE DIFFERENCE CAN BE BIG
	//WE ALSO EXIT WHEN WE GOT OPPOSITE PRICE. MEANS WE REACHED THE IMPLICIT VOL.
	private static Double resolveImplicitVolatilityPutFromCurVol(double s, double x, double r, double t, double optionPrice,
			double baseAssetMultiplier, boolean american, float currentVolatility) {
		String firstLevelKey = createCacheFirstLevelKey(x);
		String secondLevelKey = null;
		Double cache = null;
		Map<String, Double> firstLevelCache = putVolCache.get(firstLevelKey);
		if (firstLevelCache != null) {
			secondLevelKey = createCacheSecondLevelKey(s, t, optionPrice);
			cache = firstLevelCache.get(secondLevelKey);
		}
		if (cache != null) { return cache; }

		double vol = 0;
		if (american && OptionsPriceCalculator.useAmericanBSCalculator) {
			double dividendRate = 0.0;
			vol = BinomialModelUtils.impliedVolatility(false, s, x, r, t, optionPrice, baseAssetMultiplier);
			addVolToCache(putVolCache, vol, firstLevelKey, secondLevelKey);

		} else {
			double computedPriceMid;
			computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, currentVolatility).putPrice(
					baseAssetMultiplier);
			double lastVol = currentVolatility;
			if (optionPrice > computedPriceMid) { // need to add some volatility
				// The put search uses 5000 steps of 0.0001, finer than the call's steps. It covers
				// a change of at most 0.5 from the current volatility.
				for (int i = 0; i < DIFFERENCE; i++) {
					vol = lastVol + 0.0001;
					computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, vol).putPrice(
							baseAssetMultiplier);
					// The volatility from the step before the crossing is returned, so the result
					// is within 0.0001 below it.
					if (computedPriceMid > optionPrice) {
						if (secondLevelKey == null) {
							secondLevelKey = createCacheSecondLevelKey(s, t, optionPrice);
						}
						addVolToCache(putVolCache, lastVol, firstLevelKey, secondLevelKey);
						return lastVol;
					}
					lastVol = vol;
				}
			} else { // decrease some volatility
				for (int i = 0; i < DIFFERENCE; i++) {
					vol = lastVol - 0.0001;
					computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithoutDividend(s, x, r, t, vol).putPrice(
							baseAssetMultiplier);
					// The last volatility whose price was at or above the market price is
					// returned, within 0.0001 of the crossing.
					if (computedPriceMid < optionPrice) {
						if (secondLevelKey == null) {
							secondLevelKey = createCacheSecondLevelKey(s, t, optionPrice);
						}
						addVolToCache(putVolCache, lastVol, firstLevelKey, secondLevelKey);
						return lastVol;
					}
					lastVol = vol;
				}
			}
		}
		// If the range runs out without a crossing, the final tried volatility is returned
		// uncached. Starting from 0.2, for example, that would be 0.7 going up or -0.3 going down.
		return vol;
	}

	//with dividend yield, call. bisection of the volatility between 0 and 1 for 50 steps.
	private static Double resolveImplicitVolatilityCallWithDividend(double s, double x, double r, double q, double t, double optionPrice,
			double baseAssetMultiplier) {
		// With the dividend yield applied, the zero-volatility price is the floor. A quoted price
		// below it returns 0.
		double zeroVolBS = BlackScholesCalculator.createBlackScholesCalculatorWithDividend(s, x, r, q, t, 0).callPrice(baseAssetMultiplier);
		if (optionPrice < zeroVolBS) {//in this case implicit vol. is below 0. doesn't make sense.
			return 0.0;
		}
		double lowVola = 0.0;
		double midVola = 0.5;
		double highVola = 1.0;
		double vola = 0.0;
		for (int i = 0; i < 50; i++) {
			double computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithDividend(s, x, r, q, t, midVola).callPrice(
					baseAssetMultiplier);
			if (optionPrice > computedPriceMid) {
				lowVola = midVola;
				midVola = (midVola + highVola) / 2.0;
			} else {
				highVola = midVola;
				midVola = (lowVola + midVola) / 2.0;
			}
			vola = midVola;
		}
		return vola;
	}

	//with dividend yield, put. bisection of the volatility between 0 and 1 for 50 steps.
	private static Double resolveImplicitVolatilityPutWithDividend(double s, double x, double r, double q, double t, double optionPrice,
			double baseAssetMultiplier) {
		// For the put with dividend yield, a price below the zero-volatility price returns 0.
		double zeroVolBS = BlackScholesCalculator.createBlackScholesCalculatorWithDividend(s, x, r, q, t, 0).putPrice(baseAssetMultiplier);
		if (optionPrice < zeroVolBS) {//in this case implicit vol. is below 0. doesn't make sense.
			return 0.0;
		}
		double lowVola = 0.0;
		double midVola = 0.5;
		double highVola = 1.0;
		double vola = 0.0;
		for (int i = 0; i < 50; i++) {
			double computedPriceMid = BlackScholesCalculator.createBlackScholesCalculatorWithDividend(s, x, r, q, t, midVola).putPrice(
					baseAssetMultiplier);
			if (optionPrice > computedPriceMid) {
				lowVola = midVola;
				midVola = (midVola + highVola) / 2.0;
			} else {
				highVola = midVola;
				midVola = (lowVola + midVola) / 2.0;
			}
			vola = midVola;
		}
		return vola;
	}
}
