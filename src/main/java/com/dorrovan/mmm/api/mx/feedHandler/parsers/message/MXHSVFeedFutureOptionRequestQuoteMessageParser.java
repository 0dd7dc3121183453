/*
 * Parses request-for-quote records for options on futures, supplying the layout and symbol rule to
 * the inherited request-quote parser.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureOptionRequestQuoteMessageParser extends MXHSVFeedRequestQuoteMessageParser {

    public MXHSVFeedFutureOptionRequestQuoteMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * Position 2 is named "Expiry Month" here, so any lookup of this field by name must use that
     * name.
     */
    static MessageField[] staticFields = {
            // Record header:
            new MessageField(1, 'A', "Exchange"),//0
            //Contract Details:
            new MessageField(3, 'A', "Root Symbol"),//1
            new MessageField(1, 'A', "Expiry Month"),//2
            new MessageField(1, 'N', "Expiry Year"),//3
            new MessageField(1, 'A', "Call Put"),//4
            new MessageField(7, 'N', "Strike Price"),//5
            new MessageField(1, 'X', "Strike Price Fraction Indicator"),//6
            //RFQ Details:
            new MessageField(8, 'X', "Requested Size"),//7
    };

    /**
     * No repeating part.
     */
    static MessageField[] dynamicFields = new MessageField[0];

    /**
     * The symbol uses the shared option-on-future rule, so it lines up with keys from the other
     * option parsers.
     */
    @Override protected String getSymbol(String message) {
        return getFutureOptionSymbol(message);
    }
}
