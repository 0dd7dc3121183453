/*
 * Trade type codes, a space for a regular trade and a letter for each other kind, with translate
 * mapping a character back to its constant through a lookup table.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.trades;

public enum ENBSTradeType {
    /** RegularTrade = ' ' **/
    RegularTrade(' '),

    /** BlockAuctionTrade = 'A' **/
    BlockAuctionTrade('A'),
    
    /** BasisTrade = 'B' **/
    BasisTrade('B'),
    
    /** EFPTrade = 'E' **/
   EFPTrade('E'),
   
    /** EFPIndexFuturesTrade = 'N' **/
    EFPIndexFuturesTrade('N'),

    /** OTCBlockTrade = 'O' **/
    OTCBlockTrade('O'),
    
    /** EFPFinTrade = 'P' **/
    EFPFinTrade('P'),
    
    /** VolaTrade = 'V' **/
    VolaTrade('V'),

    /** EFSTrade = 'W' **/
    EFSTrade('W');


    public final char myChar;
    

    /** Lookup table */
    private static final ENBSTradeType[] mappings;
    
    static {
        // A 256-slot table indexed by character code; the space lands at index 32 and each letter
        // at its ASCII code.
        mappings = new ENBSTradeType[256];
        for (int i = 0; i < mappings.length; i++) {
            mappings[i] = null;
        }

        for (ENBSTradeType month : values()) {
            mappings[month.myChar] = month;
        }
    }

    
    ENBSTradeType (char myChar) {
        this.myChar = myChar;
    }


    public static ENBSTradeType translate (char actionType) {
        try
        {
            // A character with no constant returns null, and so does one above 255, through the
            // caught exception.
            return mappings[actionType];
        }
        catch (Exception ex) {
            return null;
        }
    }
}
