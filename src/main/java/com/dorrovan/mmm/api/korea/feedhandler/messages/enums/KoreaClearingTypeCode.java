/*
 * Maps two-digit clearing type codes to constants through a static HashMap filled once during
 * class initialization.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

import java.util.HashMap;
import java.util.Map;

public enum KoreaClearingTypeCode {
    openingSinglePrice("10"),
    closingSinglePrice("30"),
    delayOpeningSinglePrice("11"),
    delayRegularSessionSinglePrice("21"),
    regularSessionSinglePrice("20"),
    regularSession("40"),
    unitTradingExecution("80");

    private final String s;

    private static Map<String, KoreaClearingTypeCode> map = new HashMap<>();

    static {
        for (KoreaClearingTypeCode code : values()) {
            map.put(code.s, code);
        }
    }

    KoreaClearingTypeCode(String s) {
        this.s = s;
    }

    /**
     * Exact match with no trimming or case folding: "40" returns regularSession, while " 40", an
     * unknown code or null return null.
     */
    public static KoreaClearingTypeCode getClearingTypeCode(String s) {
        return map.get(s);
    }

}
