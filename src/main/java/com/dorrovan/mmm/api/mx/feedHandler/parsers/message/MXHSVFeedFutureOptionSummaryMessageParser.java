/*
 * Handles summary records for options on futures. The inherited summary parser runs first; if it
 * returns a Tradable, the last settlement is set on it. Otherwise the Contract that the
 * instrument-key parser stored under the same symbol gets the last price. The result is the
 * Tradable, the Contract, or Boolean false when neither exists.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedFutureOptionSummaryMessageParser extends MXHSVFeedSummaryMessageParser {
    /**
     * The first seven fields identify the contract as in the other option layouts; the prices,
     * volume, interest and underlying details follow.
     */
    static MessageField[] staticFields = {
            // Record header:
            new MessageField( 1, 'A', "Exchange" ),
            //Contract Details:
            new MessageField( 3, 'A', "Root Symbol" ),
            new MessageField( 1, 'A', "Contract Month Code" ),
            new MessageField( 1, 'N', "Expiry Year" ),
            new MessageField( 1, 'A', "Call Put" ),
            new MessageField( 7, 'N', "Strike Price" ),
            new MessageField( 1, 'X', "Strike Price Fraction Indicator" ),
            //Summary Information:
            new MessageField( 6, 'N', "Bid Price" ),
            new MessageField( 1, 'X', "Bid Price Fraction Indicator" ),
            new MessageField( 5, 'X', "Bid Size" ),
            new MessageField( 6, 'N', "Ask Price" ),
            new MessageField( 1, 'X', "Ask Price Fraction Indicator" ),
            new MessageField( 5, 'X', "Ask Size" ),
            new MessageField( 6, 'N', "Last Price" ),
            new MessageField( 1, 'X', "Last Price Fraction Indicator" ),
            new MessageField( 7, 'N', "Option Interest" ),
            new MessageField( 1, 'X', "Tick" ),
            new MessageField( 8, 'X', "Volume" ),
            new MessageField( 1, 'X', "Change Sign" ),
            new MessageField( 6, 'N', "Net Change" ),
            new MessageField( 1, 'A', "Net Change Fraction Indicator" ),
            new MessageField( 6, 'N', "Open Price" ),
            new MessageField( 1, 'X', "Open Price Fraction Indicator" ),
            new MessageField( 6, 'N', "High Price" ),
            new MessageField( 1, 'X', "High Price Fraction Indicator" ),
            new MessageField( 6, 'N', "Low Price" ),
            new MessageField( 1, 'X', "Low Price Fraction Indicator" ),
            new MessageField( 2, 'X', "Filler" ),
            new MessageField( 3, 'A', "Underlying Symbol Root" ),
            new MessageField( 1, 'A', "Delivery Month" ),
            new MessageField( 1, 'N', "Delivery Year" ),
    };

    /**
     * Summary records have no repeating part.
     */
    static MessageField[] dynamicFields = new MessageField[0];

    public MXHSVFeedFutureOptionSummaryMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * Returns Object because the result may be a Tradable, a Contract or false.
     */
    @Override
    public Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp)
    {
        // A null from the parent is treated as "no tradable for this symbol yet", which sends the
        // record to the contract fallback.
        Tradable option = (Tradable) super.processFixedPart(feedHandler, message, seqNum, barakTimeStamp);
        if (option != null) {
            Float lastSettlement = getPrice(message, "Settlement Price");
            // A null leaves any earlier settlement in place.
            if (lastSettlement != null) {
                option.setLastSettlement(lastSettlement);
            }
            return option;
        } else {
            // This works only if the instrument-key record for the same symbol came first;
            // otherwise there is no contract and the method returns false.
            Contract contract = MXHSVFeedFutureOptionInstrumentKeyMessageParser.getContract(getSymbol(message));
            if (contract == null) return false;
            // Only the last price is stored on the contract.
            contract.lastDealPrice = getPrice(message, "Last Price");
            return contract;
        }
    }


    /**
     * Uses the same symbol rule as the instrument-key parser, which the getContract lookup above
     * depends on.
     */
    @Override protected String getSymbol(String message) {
        return getFutureOptionSymbol(message);
    }
}
