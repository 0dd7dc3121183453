/*
 * Trade aggressor side, each kept with the character it is coded as and the matching BuySell,
 * which is null for no aggressor.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.trades;

import com.dalrolio.capital.model.enums.BuySell;

public enum ENBSTradeAggSide
{
    /** NoAggressor = ' ' **/
    NoAggressor(' ', null),

    /** BuySide = 'B' **/
    BuySide('B', BuySell.buy),

    /** SellSide = 'S' **/
    SellSide('S', BuySell.sell);
    
    public final char myChar;
    public final BuySell action;

    /** Lookup table */
    private static final ENBSTradeAggSide[] mappings;
    
    static {
        // Table indexed by character code and filled from each constant's myChar, so translate is
        // a single array read.
        mappings = new ENBSTradeAggSide[256];
        for (int i = 0; i < mappings.length; i++) {
            mappings[i] = null;
        }

        for (ENBSTradeAggSide month : values()) {
            mappings[month.myChar] = month;
        }
    }


    ENBSTradeAggSide (char myChar, final BuySell action) {
        this.myChar = myChar;
        this.action = action;
    }
    

    public static ENBSTradeAggSide translate (char actionType) {
        try
        {
            // Characters without a constant give null; a character above 255 indexes past the
            // table, and the caught exception also gives null.
            return mappings[actionType];
        }
        catch (Exception ex) {
            return null;
        }
    }

    
}
