/*
 * Static numeric helpers: a closeness test for two values, array sums and dot products,
 * two-decimal rounding by truncation, and linear interpolation.
 */
package com.dalrolio.capital.util;

public class MathUtils {



    public static boolean isRatioUntil(float num1, float num2, float ratio) {
        float min=Math.min(num1,num2);
        float max=Math.max(num1,num2);
        // For positive inputs min/max is at most 1, so the test reduces to div > 1 - ratio; 8 and
        // 10 with ratio 0.25 give 0.8 > 0.75, which is true.
        float div=min/max;
        return div < (1 + ratio) && div > (1 - ratio);
    }

    public static double sumArray(double[] arr1) {
        double res = 0;
        for (double v : arr1) {
            res += v;
        }
        return res;
    }

    public static double sumProduct(double[] arr1, double[] arr2) {
        // Arrays of different lengths give 0 rather than an exception.
        if (arr1.length != arr2.length) {
            return 0;
        }
        double res = 0;
        int length = arr1.length;
        for (int i = 0; i < length; i++) {
            res += (arr1[i] * arr2[i]);
        }
        return res;
    }

    public static double[] sumArrays(double[] arr1, double[] arr2) {
        double[] newArr1 = new double[arr1.length];
        for (int i = 0; i < arr1.length; i++) {
            // The output length follows arr1, so arr2 must be at least as long.
            newArr1[i] = arr1[i] + arr2[i];
        }
        return newArr1;
    }


    public static double roundDoubleTo2Points(double num) {
        // Adds 0.005, then the int cast truncates; 1.234 becomes 123.9, then 123, then 1.23.
        return (double) ((int) (100 * (num + 0.005))) / 100;
    }
    public static float roundDoubleTo2PointsFloat(double num) {
        return (float) ((int) (100 * (num + 0.005))) / 100;
    }

    /// Rail between A and B
    public static float rail(float extremeA, float extremeB, float alpha) {
        // alpha 0 gives A, 1 gives B and 0.5 the midpoint; rail(10, 20, 0.25) is 12.5.
        return extremeA * (1 - alpha) + extremeB * alpha;
    }

    /// Rail between A and B
    public static double rail(double extremeA, double extremeB, double alpha) {
        return extremeA * (1 - alpha) + extremeB * alpha;
    }








}
