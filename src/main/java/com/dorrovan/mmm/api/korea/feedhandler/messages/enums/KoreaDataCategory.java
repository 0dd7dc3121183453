/*
 * Maps two-character data category codes to constants, ranging from previously fixed and today's
 * temporary or fixed data to completion markers and a last-record marker.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaDataCategory {
    previouslyFixed("00"),
    todaysTemporary("01"),
    todaysFixed("02"),
    fixedDataCompletion("E2"),
    regularSessionDataCompletion("E1"),
    LastRecord("99");

    private String s;

    KoreaDataCategory(String s) {
        this.s = s;
    }

    /**
     * Trims and compares case-insensitively, so "e1" returns regularSessionDataCompletion and "
     * 99" returns LastRecord; an unmatched code returns null and null throws NullPointerException.
     */
    public static KoreaDataCategory getDataCategory(String s) {
        if (s.trim().equalsIgnoreCase("00")) {
            return previouslyFixed;
        } else if (s.trim().equalsIgnoreCase("01")) {
            return todaysTemporary;
        } else if (s.trim().equalsIgnoreCase("02")) {
            return todaysFixed;
        } else if (s.trim().equalsIgnoreCase("E2")) {
            return fixedDataCompletion;
        } else if (s.trim().equalsIgnoreCase("E1")) {
            return regularSessionDataCompletion;
        } else if (s.trim().equalsIgnoreCase("99")) {
            return LastRecord;
        } else {
            return null;
        }
    }

}
