/*
 * Parses market-depth records for options on futures. This class supplies only the field layout
 * and the symbol rule; the inherited market-depth parser does the rest.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;

public class MXHSVFeedFutureOptionMarketDepthMessageParser extends MXHSVFeedMarketDepthMessageParser {
    /**
     * The static part ends with "Levels"; the repeating part comes from dynamicFields.
     */
    static MessageField[] staticFields = {  // Record header:
            new MessageField(1, 'A', "Exchange"),//0
            //Contract Details:
            new MessageField(3, 'A', "Root Symbol"),//1
            new MessageField(1, 'A', "Contract Month Code"),//2
            new MessageField(1, 'N', "Expiry Year"),//3
            new MessageField(1, 'A', "Call Put"),//4
            new MessageField(7, 'N', "Strike Price"),//5
            new MessageField(1, 'X', "Strike Price Fraction Indicator"),//6
            //Market Details:
            new MessageField(1, 'A', "Status Marker"),//7
            new MessageField(1, 'N', "Levels"),//8
    };

    /**
     * Built once, when the class loads, by the inherited createDynamicFields.
     */
    static MessageField[] dynamicFields = createDynamicFields(false);

    public MXHSVFeedFutureOptionMarketDepthMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * Uses the same helper as the instrument-key parser, so both build the symbol from the same
     * leading contract fields.
     */
    @Override protected String getSymbol(String message) {
        return getFutureOptionSymbol(message);
    }
}
