/*
 * Converts between single-letter month codes and Month values in both directions. A 256-slot array
 * indexed by the character serves lookups from letter to month, and a map serves the reverse. Both
 * tables are filled once in the static block with the same twelve pairs.
 */
package com.dorrovan.mmm.model.symbology;

import com.dalrolio.capital.model.enums.Month;

import java.util.HashMap;
import java.util.Map;

public class BloombergMonthsMapping {

    /**
     * Indexed by the char's numeric value. Every slot outside the twelve code letters stays null,
     * including lower-case letters.
     */
    private static final Month[]          monthMappings = new Month[256];
    private static       Map<Month, Character> charMappings  = new HashMap<>();

    static {

        for (int i = 0; i < monthMappings.length; i++) {
            monthMappings[i] = null;
        }

        monthMappings['F'] = Month.JAN;
        monthMappings['G'] = Month.FEB;
        monthMappings['H'] = Month.MAR;
        monthMappings['J'] = Month.APR;
        monthMappings['K'] = Month.MAY;
        monthMappings['M'] = Month.JUN;
        monthMappings['N'] = Month.JUL;
        monthMappings['Q'] = Month.AUG;
        monthMappings['U'] = Month.SEP;
        monthMappings['V'] = Month.OCT;
        monthMappings['X'] = Month.NOV;
        monthMappings['Z'] = Month.DEC;

        charMappings.put(Month.JAN, 'F');
        charMappings.put(Month.FEB, 'G');
        charMappings.put(Month.MAR, 'H');
        charMappings.put(Month.APR, 'J');
        charMappings.put(Month.MAY, 'K');
        charMappings.put(Month.JUN, 'M');
        charMappings.put(Month.JUL, 'N');
        charMappings.put(Month.AUG, 'Q');
        charMappings.put(Month.SEP, 'U');
        charMappings.put(Month.OCT, 'V');
        charMappings.put(Month.NOV, 'X');
        charMappings.put(Month.DEC, 'Z');
    }

    public static Month translate(char monthCode) {
        try {
            return monthMappings[monthCode];
        } catch (Exception ex) {
            return null;
        }
    }

    public static char translate(Month month) {
        // The Character result is unboxed, so a month with no entry, including null, throws
        // NullPointerException instead of returning a value.
        return charMappings.get(month);
    }
}
