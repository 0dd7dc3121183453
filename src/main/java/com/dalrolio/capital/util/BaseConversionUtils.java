/*
 * Converts prices between ordinary decimals and a notation whose digits after the point count
 * 32nds. The sign and the whole part are kept, and only the fraction is rescaled. main checks
 * convertFromBase32 over a grid of inputs against a table of expected six-digit fractions,
 * printing each pair and a marker line on any mismatch.
 */
package com.dalrolio.capital.util;

import java.math.BigDecimal;

public class BaseConversionUtils {

    public static float convertToBase32IfNeeded(float price, boolean useBase32) {
        if (useBase32) {
            return convertToBase32(price);
        } else {
            return price;
        }
    }

    public static float convertToBase32(float price) {
        int mult = 1;
        if (price < 0) {
            price = -price;
            mult = -1;
        }
        int round = (int) Math.floor(price);
        // The fraction is multiplied by 32/100, e.g. 1.5 → 1 + 0.5 × 0.32 = 1.16; -1.5 gives -1.16
        // because the sign is stripped first and restored at the end.
        return (round + ((price - round) * 32 / 100)) * mult;
    }

    public static float convertFromBase32IfNeeded(float price, boolean useBase32) {
        if (useBase32) {
            price = convertFromBase32(price);
        }
        return price;
    }

    public static float convertFromBase32(float price) {
        int mult = 1;
        if (price < 0) {
            price = -price;
            mult = -1;
        }
        int round = (int) Math.floor(price);
        // Scaling by 10000 and rounding to a whole number absorbs float error in the fraction
        // before dividing by 100 and by 32. For example, 1.16 → 1600 → 16 → 0.5 gives 1.5, and
        // 100.005 → 50 → 0.5/32 = 0.015625.
        float remainder = (price - round) * 10000;
        double roundRemainder = Math.round(remainder);
        float remainderDecimal = (float) (roundRemainder / 100 / 32);
        price = (round + remainderDecimal) * mult;
        return price;
    }

    public static void main(String[] args) {
        String[] floating = new String[]{"015625", "031250", "046875", "062500", "078125",
                "093750", "109375", "125000", "140625", "156250", "171875",
                "187500", "203125", "218750", "234375", "250000", "265625", "281250",
                "296875", "312500", "328125", "343750", "359375", "375000", "390625",
                "406250", "421875", "437500", "453125", "468750", "484375", "500000",
                "515625", "531250", "546875", "562500", "578125", "593750", "609375",
                "625000", "640625", "656250", "671875", "687500", "703125", "718750",
                "734375", "750000", "765625", "781250", "796875", "812500",
                "828125", "843750", "859375", "875000", "890625", "906250", "921875",
                "937500", "953125", "968750"};

        for (int i = 100; i < 160; i++) {
            for (int j = 1; j < 62; j++) {
                // i + 0.005·j steps the fraction from .005 to .305 for each whole part from 100 to
                // 159.
                String str = convert(i + 0.005F * j, 6);
                String requiredStr = i + "." + (floating[j - 1]);
                if (!(str.equals(requiredStr))) {
                    System.out.println("!!!Not the same!!!");
                }
            }
        }
    }

    private static String convert(float f, int scale) {
        float fDec = BaseConversionUtils.convertFromBase32(f);
        String s;
        s = BigDecimal.valueOf(fDec).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
        System.out.println(f + " :: " + s);
        return s;
    }

}
