/*
 * Maps each trade report type to its one-character code. A static map from code back to constant
 * is filled once, when the enum loads.
 */
package com.dorrovan.mmm.api.ice.oms.tradecapture.enums;

import java.util.HashMap;
import java.util.Map;

public enum ICETradeReportType {
    Replace('5'), Trade('F'), TradeCancel('H'),
    Filled('2'),
    Cancelled('4');

    public char value;
    public static Map<Character, ICETradeReportType> valuesMap = new HashMap<Character, ICETradeReportType>();

    static {
        for (ICETradeReportType ttrt : values())
            valuesMap.put(ttrt.value, ttrt);
    }

    ICETradeReportType(char value) {
        this.value = value;
    }
}
