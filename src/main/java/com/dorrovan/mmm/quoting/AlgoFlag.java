/*
 * Turns orders and quotes into the integer code of an algo flag. Two-sided quotes and mass quotes
 * get Quote's code whatever they hold. A cover order gets the flag from its cover information, and
 * the no-argument form gives Manual's code.
 */
package com.dorrovan.mmm.quoting;

import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.twosided.MassQuote;
import com.dorrovan.mmm.orders.twosided.TwoSidedQuote;

public enum AlgoFlag {
    Quote(1),
    Cover(2),
    Manual(3);
    public int code;

    AlgoFlag(int code) {
        this.code = code;
    }

    /**
     * Manual is the fallback when the cover information or its flag is null.
     */
    public static int getRegulatoryId(Order coverOrder) {
        CoverInformation coverInformation = coverOrder.getCoverInformation();
        if (coverInformation != null && coverInformation.getAlgoFlag() != null)
            return coverInformation.getAlgoFlag().code;
        return Manual.code;
    }

    public static int getRegulatoryId(TwoSidedQuote quote) {
        return Quote.code;
    }

    public static int getRegulatoryId(MassQuote massQuote){
        return Quote.code;
    }

    public static int getRegulatoryId() {
        return Manual.code;
    }

}
