/*
 * Implements the multiplier overloads of OptionsPriceCalculator by scaling the unscaled result a
 * subclass computes, so each subclass supplies its base prices and Greeks once. For example, a
 * putDelta() of -0.4 with a multiplier of 100 gives -40.
 */
package com.dalrolio.capital.logic.calculators;

public abstract class AbstractOptionsPriceCalculator implements OptionsPriceCalculator
{
    @Override
    public double callPrice(double baseAssetMultiplier)
    {
        return callPrice() * baseAssetMultiplier;
    }

    @Override
    public double putPrice(double baseAssetMultiplier)
    {
        return putPrice() * baseAssetMultiplier;
    }

    @Override
    public double callDelta(double baseAssetMultiplier)
    {
        return callDelta() * baseAssetMultiplier;
    }

    @Override
    public double putDelta(double baseAssetMultiplier)
    {
        return putDelta() * baseAssetMultiplier;
    }

    @Override
    public double callTheta(double baseAssetMultiplier)
    {
        return callTheta() * baseAssetMultiplier;
    }

    /**
     * The price argument is ignored; the result is the subclass's plain callTheta.
     */
    @Override
    public double callThetaWithPrice(double price)
    {
        return callTheta();
    }

    /**
     * Goes through the one-argument overload rather than callTheta, so a subclass that overrides
     * callThetaWithPrice(price) changes this scaled result too.
     */
    @Override
    public double callThetaWithPrice(double price, double baseAssetMultiplier)
    {
        return callThetaWithPrice(price) * baseAssetMultiplier;
    }

    @Override
    public double putTheta(double baseAssetMultiplier)
    {
        return putTheta() * baseAssetMultiplier;
    }

    /**
     * The price argument is ignored; the result is the subclass's plain putTheta.
     */
    @Override
    public double putThetaWithPrice(double price)
    {
        return putTheta();
    }

    @Override
    public double putThetaWithPrice(double price, double baseAssetMultiplier)
    {
        return putThetaWithPrice(price) * baseAssetMultiplier;
    }

    @Override
    public double callVega(double baseAssetMultiplier)
    {
        return callVega() * baseAssetMultiplier;
    }

    @Override
    public double putVega(double baseAssetMultiplier)
    {
        return putVega() * baseAssetMultiplier;
    }

    /**
     * Delegates with a multiplier of 1.0, leaving the two-argument form to the subclass.
     */
    @Override
    public double normalizedVega(float normalizeTo)
    {
        return normalizedVega(1.0d, normalizeTo);
    }

    @Override
    public double callGamma(double baseAssetMultiplier)
    {
        return callGamma() * baseAssetMultiplier;
    }

    @Override
    public double putGamma(double baseAssetMultiplier)
    {
        return putGamma() * baseAssetMultiplier;
    }

    @Override
    public double vanna(double baseAssetMultiplier)
    {
        return vanna() * baseAssetMultiplier;
    }

    @Override
    public double vomma(double baseAssetMultiplier)
    {
        return vomma() * baseAssetMultiplier;
    }
}
