/*
 * Maps each 11-char transaction code to its constant, so incoming codes can be turned back into
 * constants.
 */
package com.dorrovan.mmm.api.korea.oms.messages.enums;

import java.util.HashMap;
import java.util.Map;

public enum KoreaOrderTransactionCode {
    Normal("TTRODP11301"),
    Rejected("TTRODP11321"),
    Cancelled("TTRODP11303"),
    Execution("TTRTDP21301");

    private final String code;
    private static Map<String,KoreaOrderTransactionCode> transactionCodes;

    static {
        // Enum constants exist before this block runs, so values() yields all four.
        createCodesMap();
    }

    KoreaOrderTransactionCode(String code){
        this.code = code;
    }

    private static void createCodesMap() {
        transactionCodes = new HashMap<>();
        for(KoreaOrderTransactionCode transactionCode : values()){
            transactionCodes.put(transactionCode.code,transactionCode);
        }
    }

    /**
     * An unknown code gives null rather than an exception.
     */
    public static KoreaOrderTransactionCode getValueFromCode(String code){
        return transactionCodes.get(code);
    }

}
