/*
 * Parses request-for-quote records for futures, supplying the layout and symbol rule to the
 * inherited request-quote parser.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureRequestQuoteMessageParser extends MXHSVFeedRequestQuoteMessageParser {

    public MXHSVFeedFutureRequestQuoteMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * Root Symbol is typed 'X' and Delivery Year 'A' here, unlike in the other future layouts.
     */
    static MessageField[] staticFields = {
            // Record header:
            new MessageField(1, 'A', "Exchange"),//0
            //Contract Details:
            new MessageField(3, 'X', "Root Symbol"),//1
            new MessageField(1, 'A', "Delivery Month"),//2
            new MessageField(1, 'A', "Delivery Year"),//3
            //RFQ Details:
            new MessageField(8, 'X', "Requested Size"),//4
    };

    static MessageField[] dynamicFields = new MessageField[0];

    /**
     * Future symbol rule, since the record has no strike.
     */
    @Override protected String getSymbol(String message) {
        return getFutureSymbol(message);
    }
}
