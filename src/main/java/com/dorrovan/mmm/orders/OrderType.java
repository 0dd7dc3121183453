/*
 * Enumerates the allowed order types, each with a wire string and its bytes, and looks a type up
 * by that string.
 */
package com.dorrovan.mmm.orders;

import java.util.HashMap;
import java.util.Map;

/**
 * Allowed order types
 */
public enum  OrderType {
    LMT("LMT"),
    LMO("LMO"),
    MARKET("MKT");
    
    private final String value;
    private final byte[] bytesValue;
    /**
     * Mutable and held on a shared enum constant, so one assignment is seen by every user of that
     * type.
     */
    public OrderTypeExt sivronExt = null;
    
    private static Map<String,OrderType> mapByValue;
    static {
        mapByValue = new HashMap<String,OrderType>();
        for(OrderType type : values()) {
            // Keyed by the wire string, not the constant name: getFromString("MKT") gives MARKET,
            // while "MARKET" gives null.
            mapByValue.put(type.value,type);
        }
    }

    OrderType(String stringValue)
    {
        value = stringValue;
        // String.getBytes() uses the platform default charset.
        bytesValue = stringValue.getBytes();
    }

    public String getValue() 
    {
        return value;
    }

    public byte[] getBytesValue()
    {
        return bytesValue;
    }
    
    public static OrderType getFromString(String value)
    {
        return mapByValue.get(value);
    }
}
