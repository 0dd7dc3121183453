/*
 * Trade price indicator codes, each kept with the character '1' to '9' it is coded as; '5' has no
 * constant, and translate maps a character back to its constant through a 256-slot table.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.trades;

public enum ENBSTradeIndType {
	
    /** FirstOnExchangeTradePriceOfTheDay = '1' **/
	FirstOnExchangeTradePriceOfTheDay('1'),
	
    /** NewHighOnExchangeTradePrice = '2' **/
	NewHighOnExchangeTradePrice('2'),
	
    /** NewLowOnExchangeTradePrice = '3' **/
	NewLowOnExchangeTradePrice('3'),
	
    /** OnExchangeTradePrice = '4' **/
	OnExchangeTradePrice('4'),
	
    /** AuctionTradePrice = '6' **/
	AuctionTradePrice('6'),
	
    /** OTCTradePrice = '7' **/
	OTCTradePrice('7'),
	
    /** IPSTradePrice = '8' **/
	IPSTradePrice('8'),
	
    /** MSTradePrice = '9' **/
	MSTradePrice('9');
	
	
    public final char myChar;


    /** Lookup table */
    private static final ENBSTradeIndType[] mappings;
    
    static {
        // Lookup table of 256 slots indexed by character code; each constant is stored at its own
        // myChar.
        mappings = new ENBSTradeIndType[256];
        for (int i = 0; i < mappings.length; i++) {
            mappings[i] = null;
        }

        for (ENBSTradeIndType month : values()) {
            mappings[month.myChar] = month;
        }
    }

    ENBSTradeIndType (char myChar) {
        this.myChar = myChar;
    }
    public static ENBSTradeIndType translate (char actionType) {
        try
        {
            // Returns null for '5', for any other unmapped character, and for one above 255, whose
            // ArrayIndexOutOfBoundsException is caught.
            return mappings[actionType];
        }
        catch (Exception ex) {
            return null;
        }
    }
}
