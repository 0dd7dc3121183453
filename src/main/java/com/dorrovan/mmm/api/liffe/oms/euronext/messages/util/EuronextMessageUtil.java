/*
 * Converts between Java values and the fixed-width char fields and single-character codes of the
 * message layouts. Strings are padded or cut to a field width and read back with the padding
 * stripped. Order type, side and time in force each become a one-character code.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext.messages.util;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.OrderType;

public class EuronextMessageUtil {

    /**
     * Unused positions stay '\0' because a new char array is zero-filled: "AB" at width 4 gives
     * {'A','B','\0','\0'}, "ABCDE" at width 3 gives "ABC", and null gives a full-width array of
     * '\0'.
     */
    public static char[] toRawChars(String value, int charArrayLength)
    {
        if (value == null)
        {
            value = "";
        }

        final char[] chars;

        final char[] origChars = value.toCharArray();

        if (origChars.length == charArrayLength)
        {
            chars = origChars;
        }
        else
        {
            chars = new char[charArrayLength];

            for (int i = 0; i < charArrayLength && i < origChars.length; i++)
            {
                chars[i] = origChars[i];
            }
        }

        return chars;
    }

    /**
     * trim drops every leading and trailing char up to ' ', so spaces at either end are lost along
     * with the padding.
     */
    public static String charToString (char[] value)
    {
        // Fixed-width fields are padded with '\0'.
        return String.copyValueOf(value).trim();
    }

    /**
     * Any type other than LMT or MARKET falls back to '2', the LMT code; a null argument throws
     * NullPointerException from the switch.
     */
    public static char getOrderType(OrderType orderType)
    {
        switch (orderType)
        {
            case LMT:
                return '2';
            case MARKET:
                return '1';
        }

        return '2';
    }

    /**
     * Sides other than buy and sell give a blank ' '.
     */
    public static char getSide(BuySell side)
    {
        switch (side)
        {
            case buy:
                return '1';
            case sell:
                return '2';
        }

        return ' ';
    }

    /**
     * LMT maps to '0', the same code returned for any execution type not listed.
     */
    public static char getTimeInForce(ExecutionType executionType)
    {
        switch (executionType)
        {
            case LMT:
                return '0';

            case GTC:
                return '1';

            case IOC:
                return '3';

            case FOK:
                return '4';
        }

        return '0';
    }
}
