/*
 * Discounts a future price to spot by the local-to-foreign interest ratio raised to days over 365.
 */
package com.dorrovan.mmm.utils;

public class FutureUtils {

    public static float futureToSpot(float future, float localInterest, float foreignInterest, int daysToExperation) {
        float ratio = (1 + localInterest) / (1 + foreignInterest);
        return (float) (future / Math.pow(ratio, (daysToExperation / 365F)));

    }
}
