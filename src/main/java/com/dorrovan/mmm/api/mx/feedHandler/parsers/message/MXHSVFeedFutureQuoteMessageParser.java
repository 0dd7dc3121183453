/*
 * Parses quote records for futures: the contract is identified by root, delivery month and year
 * alone, with no strike or call/put.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureQuoteMessageParser extends MXHSVFeedQuoteMessageParser {

    public MXHSVFeedFutureQuoteMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * There is no strike here, which is why getSymbol below uses the future rule rather than the
     * option rule.
     */
    static MessageField[] staticFields = { // Record header:
            new MessageField(1, 'A', "Exchange"),//0
            //Contract Details:
            new MessageField(3, 'A', "Root Symbol"),//1
            new MessageField(1, 'A', "Delivery Month"),//2
            new MessageField(1, 'N', "Delivery Year"),//3
            //Quote Details:
            new MessageField(6, 'X', "Bid Price"),//4
            new MessageField(1, 'X', "Bid Price Fraction Indicator"),//5
            new MessageField(5, 'X', "Bid Size"),//6
            new MessageField(6, 'X', "Ask Price"),//7
            new MessageField(1, 'X', "Ask Price Fraction Indicator"),//8
            new MessageField(5, 'X', "Ask Size"),//9
            new MessageField(1, 'A', "Status Marker")//10
    };

    /**
     * No repeating part.
     */
    static MessageField[] dynamicFields = new MessageField[0];

    /**
     * Futures use getFutureSymbol, not the option variant, because this layout has no call/put or
     * strike fields.
     */
    @Override protected String getSymbol(String message) {
        return getFutureSymbol(message);
    }
}
