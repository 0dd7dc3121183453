/*
 * Parses trade-cancellation records for options on futures. It supplies the layout and symbol
 * rule, and the inherited cancellation parser does the work.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureOptionTradeCancellationMessageParser extends MXHSVFeedTradeCancellationMessageParser {

    /**
     * The names " Open Interest" and " Filler" begin with a space, so any lookup by name must
     * include it. Two entries are fillers and hold no data.
     */
    static MessageField[] staticFields = {
            // Record header:
            new MessageField( 1, 'A', "Exchange" ),//0
            //Contract Details:
            new MessageField( 3, 'A', "Root Symbol" ),//1
            new MessageField( 1, 'A', "Contract Month Code" ),//2
            new MessageField( 1, 'N', "Expiry Year" ),//3
            new MessageField( 1, 'A', "Call Put" ),//4
            new MessageField( 7, 'N', "Strike Price" ),//5
            new MessageField( 1, 'X', "Strike Price Fraction Indicator" ),//6
            //Trade Details:
            new MessageField( 8, 'N', "Volume" ),//7
            new MessageField( 6, 'N', "Trade Price" ),//8
            new MessageField( 1, 'X', "Trade Price Fraction Indicator" ),//9
            new MessageField( 1, 'A', "Price Indicator Marker" ),//10
            new MessageField( 6, 'N', "Filler"),//11
            new MessageField( 6, 'X', "Stamp Time" ),//12
            new MessageField( 7, 'N', " Open Interest" ),//13
            new MessageField( 2, 'X', " Filler" ),//14
    };

    /**
     * No repeating part.
     */
    static MessageField[] dynamicFields = new MessageField[0];

    public MXHSVFeedFutureOptionTradeCancellationMessageParser() {
        super(staticFields, dynamicFields);
    }
    /**
     * The symbol is built from the leading contract fields, as in the other option parsers.
     */
    @Override protected String getSymbol(String message) {
        return getFutureOptionSymbol(message);
    }
}
