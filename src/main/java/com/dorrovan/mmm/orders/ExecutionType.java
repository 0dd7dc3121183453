package com.dorrovan.mmm.orders;

import java.util.HashMap;
import java.util.Map;

public enum ExecutionType
{
    FOK("FOK", true), // Fill Or Kill
    IOC("IOC", true), // Immediate Or Cancel
    /**
     * The limit value is three spaces, so lookups by string must pass those spaces exactly, and a
     * blank or trimmed string finds nothing.
     */
    LMT("   ", false), // Limit
    OPG("OPG", true), // OPG At the opening (also known as a pegged-to-the open order) pegged to the open.
    GTC("GTC", true), // Good till cancelled
    GTX("GTX", true), // Good till
    PRE_MKT("PRE_MKT", false); // Send To PreOpen Queue

    private final String value;
    private final boolean sendForSivron;
    //to avoid creation of a new byte array each time getBytesValue is called
    private final byte[] bytesValue;
    /**
     * A mutable public field on a shared enum constant, so setting it affects every user of that
     * constant.
     */
    public ExecutionTypeExt sivronExt = null;

    private static Map<String, ExecutionType> mapByValue = new HashMap<>();

    // Build the map using static initialization block
    static
    {
        for (ExecutionType orderType : ExecutionType.values())
        {
            // The map is keyed by each constant's value, so two constants with the same value
            // would leave only the later one retrievable.
            mapByValue.put(orderType.value, orderType);
        }
    }


    ExecutionType(String value, boolean sendForSivron)
    {
        this.value = value;
        this.sendForSivron = sendForSivron;
        // Uses the platform default charset when converting the value to bytes.
        this.bytesValue = value.getBytes();
    }

    public String getValue()
    {
        return value;
    }

    // An accessor to get the bytes value, makes our lives easier.
    public byte[] getBytesValue()
    {
        return bytesValue;
    }

    public boolean isSendForSivron()
    {
        return sendForSivron;
    }

    public boolean isFOK()
    {
        return this == FOK;
    }

    /**
     * Only FOK and IOC count as auto-delete; GTX and OPG do not.
     */
    public boolean isAutoDelete()
    {
        return this == IOC || this == FOK;
    }



    // Static get operation to lookup any enum by value
    public static ExecutionType getFromString(String str)
    {
        // Returns null for any string that matches no value.
        return mapByValue.get(str);
    }

    public boolean isIOC()
    {
        return this == IOC;
    }

    public boolean isLMT()
    {
        return this == LMT;
    }

    public boolean isGTC()
    {
        return this == GTC;
    }

    public boolean isPreMkt()
    {
        return this == PRE_MKT;
    }
}
