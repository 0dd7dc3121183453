/*
 * Static helpers for sleeping, trimming strings, rounding floating values to a step or a
 * multiplier, counting the decimal digits of a step, and left-padding. main just prints
 * calcDigitsNum and round results for a few steps.
 */
package com.dorrovan.mmm.modules.utils;

public abstract class Stuff {
    
    public static void zzz(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            // Thread.sleep clears the interrupt flag before throwing, and the wrapper spares
            // callers a checked exception.
            throw new RuntimeException(ex);
        }
    }

    public static String removeLastChar(String in) {
        int len = in.length();
        // An empty string comes back unchanged; a null input throws.
        if (len > 0) {
            return in.substring(0, len - 1);
        }
        return in;
    }

    /**
     * The int is used as a multiplier, not a digit count: 1.2345f with 100 gives
     * round(123.45)=123, then 1.23.
     */
    public static float removeFloatBullshit(float flt, int numOfDigitsAfterDot) {
        return (float) Math.round(flt * numOfDigitsAfterDot) / numOfDigitsAfterDot;
    }

    /**
     * Rounds to the nearest multiple of maxDiff: 1.23 with 0.05 gives round(24.6)=25, then 1.25,
     * within double error.
     */
    public static float removeFloatBullshit(float flt, double maxDiff) {
        return (float) (Math.round(flt / maxDiff) * maxDiff);
    }

    /**
     * The multiplier is 10/maxDiff truncated, so results land on steps ten times finer than
     * maxDiff: 0.5 gives 20, and 1.23 becomes round(24.6)/20 = 1.25. A maxDiff above 10 truncates
     * to 0, bumped to 1 to round to whole numbers and avoid dividing by zero.
     */
    public static float removeFloatBullshit(float flt, float maxDiff) {
        int numOfDigitsAfterDot = (int) (10 / maxDiff);
        if (numOfDigitsAfterDot == 0) {
            numOfDigitsAfterDot++;
        }
        return (float) Math.round(flt * numOfDigitsAfterDot) / numOfDigitsAfterDot;
    }

    public static double removeDoubleBullshit(double dbl, int numOfDigitsAfterDot) {
        return (double) Math.round(dbl * numOfDigitsAfterDot) / numOfDigitsAfterDot;
    }

    public static double removeDoubleBullshit(double dbl, float maxDiff) {
        long numOfDigitsAfterDot = (long) (10 / maxDiff);
        if (numOfDigitsAfterDot == 0) {
            numOfDigitsAfterDot++;
        }
        return (double) Math.round(dbl * numOfDigitsAfterDot) / numOfDigitsAfterDot;
    }

    public static float round(float value, float rounder) {
        // Widening keeps the float's binary error, so 0.1f becomes 0.10000000149011612, the case
        // main compares against 0.1.
        return round(value, (double)rounder);
    }

    public static float round(float value, double rounder) {
        return (float)(Math.round(value / rounder) * rounder);
    }

    public static double round(double value, double rounder) {
        return Math.round(value / rounder) * rounder;
    }

    public static void main(String[] args) {
        System.out.println("0.25=" + calcDigitsNum(0.25));
        System.out.println("0.1=" + calcDigitsNum(0.1));
        System.out.println("0.5=" + calcDigitsNum(0.5));
        System.out.println("0.05=" + calcDigitsNum(0.05));
        System.out.println("0.01=" + calcDigitsNum(0.01));
        System.out.println("0.001=" + calcDigitsNum(0.001));
        System.out.println("0.005=" + calcDigitsNum(0.005));
        System.out.println("0.0005=" + calcDigitsNum(0.0005));
        System.out.println("0.0025=" + calcDigitsNum(0.0025));
        System.out.println("0.03125=" + calcDigitsNum(0.03125));
        System.out.println("0.015625=" + calcDigitsNum(0.015625));

        System.out.println("0.0024999999441206455=" + calcDigitsNum(0.0024999999441206455));
        System.out.println("0.0025000001=" + calcDigitsNum(0.0025000001));

        System.out.println("0=" + calcDigitsNum(0d));
        System.out.println("0.0000001=" + calcDigitsNum(0.0000001d));
        System.out.println("0.000001=" + calcDigitsNum(0.000001d));

        System.out.println("343.80002=" + round(343.80002D, 0.10000000149011612D));
        System.out.println("343.80002=" + round(343.80002D, 0.1D));
    }

    public static int calcDigitsNum(double step) {
        return calcDigitsNum(step, 6);
    }
    
    // counts the decimal digits of step, ignoring remainders smaller than 10^-maxDigits
    public static int calcDigitsNum(double step, int maxDigits) {
        // Counts multiplications by 10 until the value is within 10^-maxDigits of a whole number:
        // 0.25 leaves remainder 0.25, then 2.5 leaves 0.5, then 25 leaves 0, giving 2; a step of 0
        // gives 0.
        double test = Math.pow(10d, -maxDigits);
        int numOfDigits = 0;
        double newStep = step;
        double remainder = newStep % 1;
        // Comparing against the nearest integer rather than 0 lets noise on either side, like
        // 0.9999999 or 0.0000001, count as whole.
        while (Math.abs(remainder - Math.round(remainder)) >= test) {
            numOfDigits++;
            newStep *= 10;
            remainder = newStep % 1;
        }
        return numOfDigits;
    }
    
    /**
     * Every space is replaced, so pad(7,'0',3) gives 007, a negative like pad(-7,'0',4) gives
     * 00-7, and a number longer than len is not cut.
     */
    public static String pad(int num, char padChar, int len) {
    	return String.format("%" + len + "d", num).replace(' ', padChar);
    }
    
    /**
     * Spaces inside str are replaced with padChar too, not only the left padding.
     */
    public static String pad(String str, char padChar, int len) {
    	return String.format("%" + len + "s", str).replace(' ', padChar);
    }
    
}
