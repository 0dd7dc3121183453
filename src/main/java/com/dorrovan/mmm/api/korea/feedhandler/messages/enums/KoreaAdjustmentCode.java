/*
 * Names the adjustment codes "00" through "06" plus "99" and turns a raw code string into its
 * constant through a chain of literal comparisons.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaAdjustmentCode {
    NA("00"),
    exRights("01"),
    exDividend("02"),
    exDividendForETF("03"),
    exRightsExDividend("04"),
    middleExDividend("05"),
    rightsMiddleExDividend("06"),
    others("99");

    /**
     * The code string passed here is not kept; getAdjustmentCode compares against literals
     * instead.
     */
    KoreaAdjustmentCode(String s) {

    }

    /**
     * Each branch trims and compares case-insensitively, so " 01 " returns exRights and "99"
     * returns others; an unmatched code returns null, and a null argument throws
     * NullPointerException at the first trim.
     */
    public static KoreaAdjustmentCode getAdjustmentCode(String s) {
        if (s.trim().equalsIgnoreCase("00")) {
            return NA;
        } else if (s.trim().equalsIgnoreCase("01")) {
            return exRights;
        } else if (s.trim().equalsIgnoreCase("02")) {
            return exDividend;
        } else if (s.trim().equalsIgnoreCase("03")) {
            return exDividendForETF;
        } else if (s.trim().equalsIgnoreCase("04")) {
            return exRightsExDividend;
        } else if (s.trim().equalsIgnoreCase("05")) {
            return middleExDividend;
        } else if (s.trim().equalsIgnoreCase("06")) {
            return rightsMiddleExDividend;
        } else if (s.trim().equalsIgnoreCase("99")) {
            return others;
        } else {
            return null;
        }
    }
}
