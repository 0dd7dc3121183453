/*
 * Parses trade-cancellation records for futures, supplying the layout and symbol rule to the
 * inherited cancellation parser.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureTradeCancellationMessageParser extends MXHSVFeedTradeCancellationMessageParser {

    /**
     * Here Stamp Time comes before Price Indicator Marker, the reverse of the option cancellation
     * layout. The filler's name " Filler" begins with a space.
     */
    static MessageField[] staticFields = {
            // Record header:
            new MessageField( 1, 'A', "Exchange" ),//0
            //Contract Details:
            new MessageField( 3, 'A', "Root Symbol" ),//1
            new MessageField( 1, 'A', "Delivery Month" ),//2
            new MessageField( 1, 'N', "Delivery Year" ),//3
            //Trade Details:
            new MessageField( 8, 'X', "Volume" ),//4
            new MessageField( 6, 'N', "Trade Price" ),//5
            new MessageField( 1, 'X', "Trade Price Fraction Indicator" ),//6
            new MessageField( 6, 'N', " Filler" ),//7
            new MessageField( 6, 'N', "Stamp Time" ),//8
            new MessageField( 1, 'A', "Price Indicator Marker" ),//9
    };

    /**
     * No repeating part.
     */
    static MessageField[] dynamicFields = new MessageField[0];

    public MXHSVFeedFutureTradeCancellationMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * Future symbol rule, since the record carries no strike or call/put.
     */
    @Override protected String getSymbol(String message) {
        return getFutureSymbol(message);
    }
}
