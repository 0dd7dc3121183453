/*
 * Maps the order message codes "1", "2" and "3" to New, Modify and Cancel through a lookup map.
 */
package com.dorrovan.mmm.api.korea.oms.messages.enums;

import java.util.HashMap;
import java.util.Map;

public enum KoreaOrderMessageTypeCode {
    New("1"),
    Modify("2"),
    Cancel("3");

    private final String code;
    private static Map<String,KoreaOrderMessageTypeCode> messageType;

    static {
        // Enum constants are built before this block runs, so values() is complete here.
        createMessageTypeMap();
    }

    KoreaOrderMessageTypeCode(String code){
        this.code = code;
    }

    private static void createMessageTypeMap() {
        messageType = new HashMap<>();
        for(KoreaOrderMessageTypeCode transactionCode : values()){
            messageType.put(transactionCode.code,transactionCode);
        }
    }

    /**
     * Returns null for any code not in the map.
     */
    public static KoreaOrderMessageTypeCode getValueFromCode(String code){
        return messageType.get(code);
    }

}
