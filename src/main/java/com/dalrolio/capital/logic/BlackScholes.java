/*
 * Prices European options with the Black-Scholes formula, using N, a polynomial approximation of
 * the standard normal cumulative distribution. blackScholes returns the plain price.
 * blackScholesWithDelta discounts with (1+r)^T instead of e^(-rT), multiplies the price by 100 and
 * also returns delta. A zero volatility is logged through a static flag shared by all calls.
 */
package com.dalrolio.capital.logic;

import org.apache.log4j.Logger;

public class BlackScholes
{
    private static Logger log = Logger.getLogger(BlackScholes.class);
    /**
     * Static and never reset, so only the first zero-volatility call in the process is logged.
     */
    private static boolean volotilityErrorReported = false;


    /**
     * @param call    Option type
     * @param S       Spot price
     * @param K       Strike price
     * @param T       Time to expiration
     * @param r       Risk-free rate
     * @param v       Volatility
     */

    public static float blackScholes(boolean call, float S, float K, float T, float r, float v)
    {
        final double sqrtT = Math.sqrt(T);
        final double vsqrtT = v * sqrtT;
        final double d1 = (Math.log(S / K) + (r + v * v / 2.0f) * T) / vsqrtT;
        final double d2 = d1 - vsqrtT;
        if (call)
        {
            return (float) (S * N(d1) - K * Math.exp(-r * T) * N(d2));
        } else
        {
            return (float) (K * Math.exp(-r * T) * N(-d2) - S * N(-d1));
        }

    }

    public static BSWithDelta blackScholesWithDelta(boolean call, float S, float K, float T, float r, float v)
    {
        double bs;
        // The check only logs; the calculation below still runs with v equal to zero.
        if (v == 0f)
        {
            if (!volotilityErrorReported)
            {
                log.error("volitility can''t be 0");
                volotilityErrorReported = true;
            }
        }
        final double sqrtT = Math.sqrt(T);

        final double vsqrtT = v * sqrtT;
        final double d1 = (Math.log(S / K) + (r + v * v / 2.0f) * T) / vsqrtT;
        final double d2 = d1 - vsqrtT;

        if (call)
        {
            double delta = N(d1);
            // Uses annual compounding, K/(1+r)^T: at r=0.05 and T=1 that is K/1.05, against
            // K*e^-0.05, about K/1.0513, in blackScholes.
            bs = S * delta - K / Math.pow(1 + r, T) * N(d2);
            return new BSWithDelta((float) (bs * 100), (float) delta);
        } else
        {
            bs = K / Math.pow(1 + r, T) * N(-d2) - S * N(-d1);
            // The put result carries delta N(d1) - 1.
            return new BSWithDelta((float) (bs * 100), (float) (N(d1) - 1));
        }
    }

    /**
     * This calculates the normal distribution
     */
    public static double N(double X)
    {
        double a1 = 0.31938153, a2 = -0.356563782, a3 = 1.781477937;
        double a4 = -1.821255978, a5 = 1.330274429;
        double w, K;

        // The approximation is computed on |X| and reflected for negative X through N(-x)=1-N(x);
        // at X=0, K is 1, the polynomial sums to about 1.2533, and w comes out at about 0.5.
        double L = Math.abs(X);
        K = 1.0 / (1.0 + 0.2316419 * L);
        w = 1.0 - 1.0 / Math.sqrt(2 * Math.PI) * Math.exp(-L * L / 2) *
                (a1 * K + a2 * K * K + a3 * Math.pow(K, 3) + a4 * Math.pow(K, 4) + a5 * Math.pow(K, 5));

        if (X < 0)
        {
            w = 1.0 - w;
        }

        return w;
    }
}
