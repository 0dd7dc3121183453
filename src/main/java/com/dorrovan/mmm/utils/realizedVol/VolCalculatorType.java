/*
 * Lists three calculator kinds and maps each constant's exact name to its value through a lookup
 * filled once when the class loads.
 */
package com.dorrovan.mmm.utils.realizedVol;

import java.util.HashMap;
import java.util.Map;

public enum VolCalculatorType {
    TSRV,
    RS,
    YZ;

    private static Map<String, VolCalculatorType> calculatorMap =
            new HashMap<String, VolCalculatorType>();

    static
    {
        for(VolCalculatorType volCalculatorType : values())
        {
            calculatorMap.put(volCalculatorType.toString(), volCalculatorType);
        }
    }

    public static VolCalculatorType fromString(String value)
    {
        try
        {
            // Names that match no constant, including ones in a different case, return null rather
            // than throwing.
            return calculatorMap.get(value);
        }
        catch(Exception ex)
        {
            return null;
        }
    }
}
