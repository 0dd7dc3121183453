/*
 * Maps the open interest codes "M0", "M1" and "M2" to constants.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaOpenInterestType {
    PreviouslyFixed("M0"),
    Temporal("M1"),
    Fixed("M2");

    private String s;

    KoreaOpenInterestType(String s) {
        this.s = s;

    }

    /**
     * Trims and compares case-insensitively, so "m1" returns Temporal; any other code returns
     * null, and null throws NullPointerException.
     */
    public static KoreaOpenInterestType getOpenInterestType(String s) {
        if (s.trim().equalsIgnoreCase("M0")) {
            return PreviouslyFixed;
        } else if (s.trim().equalsIgnoreCase("M1")) {
            return Temporal;
        } else if (s.trim().equalsIgnoreCase("M2")) {
            return Fixed;
        } else {
            return null;
        }
    }

}
