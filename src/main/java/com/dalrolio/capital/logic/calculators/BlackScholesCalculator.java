package com.dalrolio.capital.logic.calculators;

import com.dalrolio.capital.model.entity.OptionMonthSettings;
import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.StrikeGroup;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Given parameters as defined below computes Black Scholes price of European
 * options also computes all options greeks
 */
public class BlackScholesCalculator extends AbstractOptionsPriceCalculator implements Serializable {
	// Input
	protected double s, x, r, t, iv, q;

	// Output
	protected double d1, d2;

	private Double gamma;
	private Double vega;
	private static final Logger log = Logger.getLogger(BlackScholesCalculator.class);

	public static double calcBlackScholesValueForOption(StockOption option, double vol) {
		return calcBlackScholesValueForOption(option, option.getStrikeGroup().getMarketValue(), vol);
	}

	public static BlackScholesCalculator createBlackScholesCalculatorForOption(StockOption option, double marketValue,
			double vol) {
		StrikeGroup sg = option.getStrikeGroup();
		OptionMonthSettings monthSettings = sg.getMonthSettings();
		// These values are narrowed to float before use, so some precision is lost.
		float daysToExpBSFormat = (float) option.getStrike().getTimeToExpiration();
		float interestBSFormat = monthSettings.getInterest() / 100f;
		float strikeValueInIndexTerms = option.getStrike().getStrikeValue();

		// in case of STIR, take reverse BS, the dirac function
		if (option.isSTIR()) {
			// we take the symmetric of the strikebase and the market value to use with
			// Dirac BS formula
			marketValue = 100.0 - marketValue;
			strikeValueInIndexTerms = 100f - strikeValueInIndexTerms;
		}

		return createBlackScholesCalculatorWithoutDividend(marketValue, strikeValueInIndexTerms, interestBSFormat,
				daysToExpBSFormat, vol);
	}

	public static double calcBlackScholesValueForOption(StockOption option, double marketValue, double vol) {
		BlackScholesCalculator bsCalculator = createBlackScholesCalculatorForOption(option, marketValue, vol);
		// The multiplier overloads of callPrice and putPrice are inherited.
		return option.isCall() ? bsCalculator.callPrice(option.getBaseAssetMultiplier()) : bsCalculator.putPrice(option.getBaseAssetMultiplier());
	}

	public static BlackScholesCalculator createBlackScholesCalculatorWithoutDividend(double s, double x, double r, double t, double iv) {
		return new BlackScholesCalculator(s, x, r, t, iv);
	}

	public static BlackScholesCalculator createBlackScholesCalculatorWithDividend(double s, double x, double r, double q,
			double t, double iv) {
		return new BlackScholesCalculator(s, x, r, q, t, iv);
	}

	private BlackScholesCalculator(double s, double x, double r, double t, double iv) {
		this(s, x, r, 0, t, iv);
	}

	/**
	 * Precondition: iv and t must be greater than zero. Otherwise d1 divides by zero and comes out
	 * as NaN or infinite.
	 */
	protected BlackScholesCalculator(double s, double x, double r, double q, double t, double iv) {
		this.s = s;
		this.x = x;
		this.r = r;
		this.q = q;
		this.t = t;
		this.iv = iv;
		d1 = ((Math.log(s / x) + ((r - q) + ((iv * iv) / 2)) * t) / (iv * Math.sqrt(t)));
		d2 = (d1 - (iv * Math.sqrt(t)));

		// An absolute iv of 10 or more suggests the volatility was given in percent, not as a
		// fraction.
		if (log.isDebugEnabled() && Math.abs(iv) >= 10) {
			log.debug("BlackScholesCalculator probably received volatility in percents  - " + iv + " - for strike " + x
					+ ", fix it!");
		}
	}

	/**
	 * Get call option price for a given set of parameters
	 * 
	 * @return price of Call option
	 */
	@Override
	public double callPrice() {
		return (s * Math.exp(-q * t) * MathSpecialCalculator.cdf(d1) - x * Math.exp(-r * t) * MathSpecialCalculator.cdf(d2));
	}

	/**
	 * Get put option price for a given set of parameters
	 * 
	 * @return price of Put option
	 */
	@Override
	public double putPrice() {
		return (x * Math.exp(-r * t) * MathSpecialCalculator.cdf(-d2) - s * Math.exp(-q * t) * MathSpecialCalculator.cdf(-d1));
	}

	/**
	 * Get Call Delta for a given set of parameters
	 * 
	 * @return Delta of Call
	 */
	@Override
	public double callDelta() {
		return (Math.exp(-q * t) * MathSpecialCalculator.cdf(d1));
	}

	/**
	 * Get Call Vega for a given set of parameters
	 * 
	 * @return Vega of Call
	 */
	@Override
	public double callVega() {
		// Divided by 100 so it gives the price change per one volatility point, not per a unit of
		// 1.0.
		return vega() / 100;
	}

	/**
	 * Get Put Vega for a given set of parameters
	 * 
	 * @return Vega of Put
	 */
	@Override
	public double putVega() {
		return vega() / 100;
	}

	/**
	 * The raw vega is damped by (1 - e^(-3t)) / (3t). This tends to 1 as t goes to 0 and shrinks
	 * for long expiries. For example, t = 1 gives about 0.317.
	 */
	@Override
	public double normalizedVega(final double baseAssetMultiplier, final float normalizeTo) {
		// A linear approx to sqrt behavior - V = c*(1-EXP(-a*t))/t
		return vega() * baseAssetMultiplier * (1 - Math.exp(-3 * t)) / (3 * t);
	}

	/**
	 * Cached lazily. This is valid because the inputs are never reassigned after construction.
	 */
	private double vega() {
		if (vega == null) {
			vega = s * Math.exp(-q * t) * MathSpecialCalculator.snd(d1) * Math.sqrt(t);
		}
		return vega;
	}

	/**
	 * Get Call Theta for a given set of parameters
	 * 
	 * @return Theta of Call
	 */
	@Override
	public double callTheta() {
		double price = callPrice();
		return callThetaWithPrice(price);
	}

	/**
	 * Get the change in Call price when a day is being substracted from the time
	 * 
	 * @param price the current Price of the BlackScholesCalculator
	 * @return Theta of Call
	 */
	@Override
	public double callThetaWithPrice(double price) {
		// This subtracts one day as 1/365 of a year. At or past expiry the repriced option
		// takes its intrinsic value so it stays defined.
		final double dTime = (t - 0.0027397260273972603);

		double priceMinusDay = dTime > 0 ? new BlackScholesCalculator(s, x, r, q, dTime, iv).callPrice() : Math.max(s - x, 0);

		// This is a one-day finite difference, not the analytic theta, and it is usually negative.
		return priceMinusDay - price;
	}

	/**
	 * Get Call Rho for a given set of parameters
	 * 
	 * @return Rho of Call
	 */
	@Override
	public double callRho() {
		return x * t * Math.exp(-r * t) * MathSpecialCalculator.cdf(d2);
	}

	/**
	 * Get Put Delta for a given set of parameters
	 * 
	 * @return Delta of Put
	 */
	@Override
	public double putDelta() {
		return (Math.exp(-q * t) * (MathSpecialCalculator.cdf(d1) - 1));
	}

	/**
	 * Get Put Theta for a given set of parameters
	 * 
	 * @return Theta of Put
	 */
	@Override
	public double putTheta() {
		double price = putPrice();
		return putThetaWithPrice(price);
	}

	/**
	 * Get the change in Put price when a day is being substracted from the time
	 * 
	 * @param price the current Price of the BlackScholesCalculator
	 * @return Theta of Put
	 */
	@Override
	public double putThetaWithPrice(double price) {
		final double dTime = (t - 0.0027397260273972603);
		double putthetaMinusDay = dTime > 0 ? new BlackScholesCalculator(s, x, r, q, dTime, iv).putPrice() : Math.max(x - s, 0);

		return putthetaMinusDay - price;
	}

	/**
	 * Get Put Rho for a given set of parameters
	 * 
	 * @return Rho of Put
	 */
	@Override
	public double putRho() {
		return -x * t * Math.exp(-r * t) * MathSpecialCalculator.cdf(-d2);
	}

	/**
	 * Get Call Gamma for a given set of parameters
	 * 
	 * @return Gamma of Call
	 */
	@Override
	public double callGamma() {
		return gamma();
	}

	/**
	 * Get Put Gamma for a given set of parameters
	 * 
	 * @return Gamma of Put
	 */
	@Override
	public double putGamma() {
		return gamma();
	}

	private double gamma() {
		if (gamma == null) {
			gamma = MathSpecialCalculator.snd(d1) * Math.exp(-q * t) / (s * iv * Math.sqrt(t));
		}
		return gamma;
	}

	/**
	 * Get Vanna for a given set of parameters (Sensitivity of Delta to changes in
	 * Volatility or equivalently Sensitivity of Vega to changes in Spot)
	 * 
	 * @return vanna
	 */
	@Override
	public double vanna() {
		// The result is divided by 100 so it matches the vega scaling of one volatility point.
		return -Math.exp(-q * t) * MathSpecialCalculator.snd(d1) * (d2 / iv) / 100;
	}

	/**
	 * Get Vomma for a given set of parameters (Sensitivity of vega to changes in
	 * Volatility)
	 * 
	 * @return vomma
	 */
	@Override
	public double vomma() {
		return s * Math.exp(-q * t) * MathSpecialCalculator.snd(d1) * Math.sqrt(t) * (d1 * d2 / iv) / 100;
	}

	/**
	 * Get Zomma for a given set of parameters (Sensitivity of Gamma to changes in
	 * Volatility)
	 * 
	 * @return zomma
	 */
	@Override
	public double zomma() {
		return gamma() * ((d1 * d2 - 1) / iv) * 0.01;
	}

	/**
	 * Get Ultima for a given set of parameters (Sensitivity of Vomma to changes in
	 * Volatility)
	 * 
	 * @return ultima
	 */
	@Override
	public double ultima() {
		return -vega() / (iv * iv) * (d1 * d2 * (1 - d1 * d2) + d1 * d1 + d2 * d2) * 0.01;
	}

	/**
	 * Get Speed for a given set of parameters (Sensitivity of Gamma to changes in
	 * Spot)
	 * 
	 * @return speed
	 */
	@Override
	public double speed() {
		return -1 * gamma() / s * ((d1 / (iv * Math.sqrt(t))) + 1);
	}

	/**
	 * Get Call Charm for a given set of parameters (Sensitivity of Call Delta to the
	 * passage of time)
	 * 
	 * @return charm of Call
	 */
	@Override
	public double callCharm() {
		return (q * Math.exp(-q * t) * MathSpecialCalculator.cdf(d1)
				- Math.exp(-q * t) * MathSpecialCalculator.snd(d1)
						* ((2 * ((r - q) * t) - (d2 * iv * Math.sqrt(t))) / (2 * t * (iv * Math.sqrt(t))))) * 100;
	}

	/**
	 * Get Put Charm for a given set of parameters (Sensitivity of Put Delta to the
	 * passage of time)
	 * 
	 * @return charm of Put
	 */
	@Override
	public double putCharm() {
		return (-q * Math.exp(-q * t) * MathSpecialCalculator.cdf(-d1)
				- Math.exp(-q * t) * MathSpecialCalculator.snd(d1)
						* ((2 * ((r - q) * t) - (d2 * iv * Math.sqrt(t))) / (2 * t * (iv * Math.sqrt(t))))) * 100;
	}

	/**
	 * The rate at which an option’s vega will change with the passage of time
	 * 
	 * @return change of vega over time
	 */
	@Override
	public double dvdt() {
		double first = (r - q) * d1 / (iv * Math.sqrt(t));
		double second = (1 + d1 * d2) / (2 * t);
		return s * Math.exp(-q * t) * MathSpecialCalculator.snd(d1) * Math.sqrt(t) * (q + first - second);
	}

	@Override
	public String toString() {
		return "BlackScholesCalculator{" + "s=" + s + ", x=" + x + ", r=" + r + ", t=" + t + ", iv=" + iv + ", q=" + q + '}';
	}

	
}
