/*
 * Parses quote records for options on futures. It supplies the layout and the symbol rule, and the
 * inherited quote parser handles the message.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureOptionQuoteMessageParser extends MXHSVFeedQuoteMessageParser {

    /**
     * The static arrays are initialised when the class loads, before any constructor passes them
     * to super, so declaring them below the constructor is fine.
     */
    public MXHSVFeedFutureOptionQuoteMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * The first seven fields identify the contract and mirror the other option layouts; the bid
     * and ask fields follow.
     */
    static MessageField[] staticFields = { // Record header:
            new MessageField(1, 'A', "Exchange"),//0
            //Contract Details:
            new MessageField(3, 'A', "Root Symbol"),//1
            new MessageField(1, 'A', "Contract Month Code"),//2
            new MessageField(1, 'N', "Expiry Year"),//3
            new MessageField(1, 'A', "Call Put"),//4
            new MessageField(7, 'N', "Strike Price"),//5
            new MessageField(1, 'X', "Strike Price Fraction Indicator"),//6
            //Quote Details:
            new MessageField(6, 'X', "Bid Price"),//7
            new MessageField(1, 'X', "Bid Price Option Indicator"),//8
            new MessageField(5, 'X', "Bid Size"),//9
            new MessageField(6, 'X', "Ask Price"),//10
            new MessageField(1, 'X', "Ask Price Option Indicator"),//11
            new MessageField(5, 'X', "Ask Size"),//12
            new MessageField(1, 'X', "Filler"),//13
            new MessageField(1, 'A', "Status Marker")//14
    };

    /**
     * Quote records have no repeating part.
     */
    static MessageField[] dynamicFields = new MessageField[0];

    /**
     * The symbol comes from the contract fields, which keeps it in step with the instrument-key
     * parser's map keys.
     */
    @Override protected String getSymbol(String message) {
        return getFutureOptionSymbol(message);
    }
}
