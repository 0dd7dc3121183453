package com.dalrolio.capital.logic.calculators;

import com.dorrovan.mmm.utils.GlobalProperties;

/**
 * Contract for option pricing and Greeks; overloads taking spotPrice reprice at that spot instead
 * of the current one.
 */
public interface OptionsPriceCalculator {
	/**
	 * Read once when the interface is initialised, so a later change to the property has no effect
	 * on this constant.
	 */
	public static final	boolean	useAmericanBSCalculator = GlobalProperties.getInstance().useAmericanBSCalculator();
	
	/**
	 * Call value at the current spot price held by the implementation.
	 */
	public double callPrice();

	/**
	 * 
	 * @param spotPrice
	 * @return The value of Call option when the spot prices is spotPrice
	 */
	public double callPrice(double spotPrice);

	/**
	 * Put value at the current spot price held by the implementation.
	 */
	public double putPrice();

	/**
	 * 
	 * @param spotPrice
	 * @return The value of Put option when the spot prices is spotPrice
	 */
	public double putPrice(double spotPrice);

	/**
	 * 
	 * @return The amount of call option will gain (or lose) if the stock moves up (or down) by a small amount while the implied volatility and time to expiry remain the same. 
	 * The value of this measure is typically between 0 and 1. Call deltas are positive, being generally between 0 and 0.5 for out-of-the-money options and 0.5 and 1 for 
	 * in-the-money options. A deep out-of-the-money call will have a delta close to 0, a deep in-the-money call will have a delta close to 1. 
	 * Delta is a measure of the call's exposure to instantaneous changes in the underlying stock and represents the hedge ratio needed to create a delta neutral portfolio. 
	 */
	public double callDelta();
	/**
	 * 
	 * @param spotPrice
	 * @return call delta with different spot price
	 */
	public double callDelta(double spotPrice);

	/**
	 * 
	 * @return The sensitivity of the call value to a change in time to expiration (also known as the call's time decay). 
	 * Measured as the amount of value the call will lose (or gain) as the time to expiry declines by one year. Call Theta is generally negative.
	 *  A Theta of the Call option of -52 (-0.144 per day) would mean that all other things being equal, the call will lose $52 in value over one year or 
	 *  14.4 cents each day as expiration approaches. This is sensible - to a holder of a Call option, time decay represents an opportunity loss. Note that 
	 *  there is no requirement for Theta to be negative, and it will generally be positive for a deep in-the-money option for an underlying asset with high 
	 *  cost-of-carry. Theta is the only call sensitivity measure that can be satisfactorily viewed in units other than a year. It is common convention to view
	 *   Theta in terms of the loss in value over one day.
	 */
	public double callTheta();
	/**
	 * 
	 * @param spotPrice
	 * @return call theta on different spot price
	 */
	public double callTheta(double spotPrice);
	/**
	 * The either option theta is relative to the price but if the price think it's should be different than the call's theta that help it know.
	 * @param estimatedCallPrice
	 * @return call theta
	 */
	public double callThetaWithPrice(double estimatedCallPrice);
	/**
	 * The either option theta is relative to the price but if the price think it's should be different than the call's theta that help it know.
	 * @param estimatedCallPrice
	 * @param spotPrice
	 * @return call theta
	 */
	public double callThetaWithPrice(double estimatedCallPrice, double spotPrice);
	
	/**
	 * 
	 * @return The amount of money a call would gain if the interest rate changed by 1% (the sensitivity of the call value to a 1% change in interest rates).
	 */
	public double callRho();
	
	/**
	 * 
	 * @return The amount of put option will gain (or lose) if the stock move up (or down) by a small amount while the implied volatility and time to expiry remain the same. 
	 * The value of this measure is typically between 0 and -1. Put deltas are negative, being generally between 0 and -0.5 for out-of-the-money options and -0.5 and -1 for 
	 * in-the-money options. A deep-out-of-the-money put will have a delta close to 0, a deep-in-the-money put will have a delta close to 1. 
	 * Delta is a measure of the put's exposure to instantaneous changes in the underlying stock and represents the hedge ratio needed to create a delta neutral portfolio. 
	 */
	public double putDelta();
	/**
	 * 
	 * @param spotPrice
	 * @return put delta on a different spot price
	 */
	public double putDelta(double spotPrice);

	/**
	 * 
	 * @return The sensitivity of the put value to a change in time to expiration (also known as the put's time decay). 
	 * Measured as the amount of value the put will lose (or gain) as the time to expiry declines by one year. 
	 * Put Theta is generally negative. A Theta of the Put option of -52 (-0.144 per day) would mean that all other things being equal, the put will lose $52 in value over one year 
	 * or 14.4 cents each day as expiration approaches. This is sensible - to a holder of a Put option, time decay represents an opportunity loss. 
	 * Note that there is no requirement for Theta to be negative, and it will generally be positive for a deep in-the-money option for an underlying asset with high cost-of-carry. 
	 * Theta is the only put sensitivity measure that can be satisfactorily viewed in units other than a year. It is common convention to view Theta in terms of the loss in value over one day. 
	 */
	public double putTheta();
	/**
	 * 
	 * @param spotPrice
	 * @return put theta on different spot price
	 */
	public double putTheta(double spotPrice);
	/**
	 * The either option theta is relative to the price but if the price think it's should be different than the put's theta that help it know.
	 * @param estimatedPutPrice
	 * @return put theta
	 */
	public double putThetaWithPrice(double estimatedPutPrice);
	/**
	 * The either option theta is relative to the price but if the price think it's should be different than the put's theta that help it know.
	 * @param estimatedPutPrice
	 * @param spotPrice
	 * @return put theta
	 */
	public double putThetaWithPrice(double estimatedPutPrice, double spotPrice);

	/**
	 * 
	 * @return The amount of money a put would gain if the interest rate changed by 1% (the sensitivity of the put value to a 1% change in interest rates). 
	 */
	public double putRho();

	/**
	 * 
	 * @return The sensitivity of the call value to a change in implied volatility. Measured as the amount of value the call be affected when the implied volatility 
	 * increase or decrease by one. 1% Vega means that a 1% change in the implied volatility will cause the value of the call to change by $0.115.
	 */
	public double callVega();

	/**
	 * 
	 * @param spotPrice
	 * @return Call vega on different spot price
	 */
	public double callVega(double spotPrice);

	/**
	 * 
	 * @return The sensitivity of the put value to a change in implied volatility. Measured as the amount of value the put be affected when the implied volatility increase or decrease by one. 
	 * 1% Vega means that a 1% change in the implied volatility will cause the value of the put to change by $0.115.
	 */
	public double putVega();
	/**
	 * 
	 * @param spotPrice
	 * @return put vega on different spot price
	 */
	public double putVega(double spotPrice);
	/**
	 * 
	 * @param spotPrice
	 * @param mvo
	 * @return The sensitivity of either option value to a change in implied volatility. Measured as the amount of value the option be affected when the implied volatility 
	 * increase or decrease by one.
	 */
	public double normalizedVega(double spotPrice, float mvo);
	/**
	 * Same as normalizedVega(double, float) at the current spot price.
	 */
	public double normalizedVega(float mvo);
	/**
	 * 
	 * @return The sensitivity of the call Delta to a change in implied volatility. Call Charm measures how sensitive the call Delta is to a change in implied volatility. 
	 * Measured as the amount of call that the call Delta will change (loss or gain) when implied volatility changes by one unit. A Call Charm of -0.0383 means that the call Delta 
	 * will fall by 0.0383 each day as expiration approaches while -Delta*Theta would give the same answer. Call Charm is also equal to  Vega*(Skew - d2/(2*Sigma)).
	 */
	public double callCharm();
	
	/**
	 * 
	 * @return The sensitivity of the put Delta to a change in implied volatility. Put Charm measures how sensitive the put Delta is to a change in implied volatility. 
	 * Measured as the amount of put that the put Delta will change (loss or gain) when implied volatility changes by one unit. A put Charm of -0.0383 means that the put Delta 
	 * will fall by 0.0383 each day as expiration approaches while -Delta*Theta would give the same answer. put Charm is also equal to  Vega*(Skew - d2/(2*Sigma)).
	 */
	public double putCharm();

	/**
	 * 
	 * @return The amount that the call Delta will change (gain or lose) when the underlying stock price goes up by one point (the sensitivity of the call Delta to the stock price). 
	 * A Gamma of 0.0194 means that if the price of the stock increases by $1, the Delta will increase by 0.0194.
	 */
	public double callGamma();
	/**
	 * 
	 * @param spotPrice
	 * @return call Gamma on different spot price
	 */
	public double callGamma(double spotPrice);
	/**
	 * 
	 * @return The amount that the put Delta will change (gain or lose) when the underlying stock price goes up by one point (the sensitivity of the put Delta to the stock price). 
	 * A Gamma of 0.0194 mean that if the price of the stock increases by $1, the Delta will increase by 0.0194.
	 */
	public double putGamma();
	/**
	 * 
	 * @param spotPrice
	 * @return put Gamma on different spot price
	 */
	public double putGamma(double spotPrice);
	
	/**
	 * 
	 * @return The amount that the call Delta will change (gain or lose) when the implied volatility goes up by 1%. Denoted by DvegaDprice, it is the second derivative of the call price with respect 
	 * to volatility and the stock price. A Vanna of 2.38 means that the call Delta will increase by 2.38 for a 1% rise in implied volatility such as from 30 
	 * to 31%.
	 */
	public double vanna();
	/**
	 * Vanna with the spot price replaced by spotPrice.
	 */
	public double vanna(double spotPrice);
	/**
	 * 
	 * @return The amount that the call Vega will change (gain or lose) when the implied volatility goes up by 1%. Denotes by DvegaDvol, it is the second derivative of the call price with respect 
	 * to volatility and is also sometimes known as "volga". 
	 */
	public double vomma();
	/**
	 * Vomma with the spot price replaced by spotPrice.
	 */
	public double vomma(double spotPrice);
	/**
	 * 
	 * @return This measures the amount that the call gamma will change (gain or lose) when the implied volatility goes up by 1%. Denoted by DgammaDvol, it is the second derivative of the call price with respect 
	 * to volatility and the underlying stock price.
	 */
	public double zomma();
	/**
	 * 
	 * @return This measures the amount that Vomma will change (gain or lose) when the implied volatility goes up by 1%. Ultima is therefore the third derivative of the call price with 
	 * respect to volatility.
	 */
	public double ultima();
	/**
	 * 
	 * @return speed
	 */
	public double speed();
	/**
	 * 
	 * @return The change of the option's delta with respect to the time
	 */
	public double dvdt();
}
