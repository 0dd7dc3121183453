/*
 * Handles summary records for futures. When the inherited parser returns a Tradable, a non-zero
 * settlement price is stored on it and logged. Otherwise the previous settlement is set on the
 * Contract that MXHSVFeedFutureInstrumentKeyMessageParser holds for the symbol. The result is the
 * Tradable, the Contract, or Boolean false when neither exists.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.message;

import com.dalrolio.capital.model.entity.Tradable;
import com.dorrovan.mmm.api.gen.util.options.fixdata.Contract;
import com.dorrovan.mmm.api.mx.feedHandler.MXHSVFeedHandler;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.MessageField;
import com.dorrovan.mmm.utils.BarakTimestamp;

public class MXHSVFeedFutureSummaryMessageParser extends MXHSVFeedSummaryMessageParser {
    /**
     * "Settlement Price" and "Previous Settlement" are separate fields: the tradable path reads
     * the first and the contract path the second.
     */
    static MessageField[] staticFields = {
            // Record header:
            new MessageField(1, 'A', "Exchange"),//0
            //Contract Details:
            new MessageField(3, 'A', "Root Symbol"),//1
            new MessageField(1, 'A', "Delivery Month"),//2
            new MessageField(1, 'N', "Delivery Year"),//3
            //Summary Information:
            new MessageField(6, 'N', "Bid Price"),//4
            new MessageField(1, 'X', "Bid Price Fraction Indicator"),//5
            new MessageField(5, 'X', "Bid Size"),//6
            new MessageField(6, 'N', "Ask Price"),//7
            new MessageField(1, 'X', "Ask Price Fraction Indicator"),//8
            new MessageField(5, 'X', "Ask Size"),//9
            new MessageField(6, 'N', "Last Price"),//10
            new MessageField(1, 'X', "Last Price Fraction Indicator"),//11
            new MessageField(6, 'N', "Open Price"),//12
            new MessageField(1, 'X', "Open Price Fraction Indicator"),//13
            new MessageField(6, 'N', "High Price"),//14
            new MessageField(1, 'X', "High Price Fraction Indicator"),
            new MessageField(6, 'N', "Low Price"),
            new MessageField(1, 'X', "Low Price Fraction Indicator"),
            new MessageField(6, 'N', "Settlement Price"),
            new MessageField(1, 'X', "Settlement Price Fraction Indicator"),
            new MessageField(1, 'X', "Change Sign"),
            new MessageField(6, 'N', "Net Change"),
            new MessageField(1, 'A', "Net Change Fraction Indicator"),
            new MessageField(8, 'X', "Volume"),
            new MessageField(6, 'N', "Previous Settlement"),
            new MessageField(1, 'X', "Previous Settlement Fraction Indicator"),
            new MessageField(7, 'N', "Option Interest"),
    };
    static MessageField[] dynamicFields = new MessageField[0];

    public MXHSVFeedFutureSummaryMessageParser() {
        super(staticFields, dynamicFields);
    }

    /**
     * Returns Object because the result may be a Tradable, a Contract or false.
     */
    @Override
    public Object processFixedPart(MXHSVFeedHandler feedHandler, String message, int seqNum, BarakTimestamp barakTimeStamp)
    {
        Tradable future = (Tradable)super.processFixedPart(feedHandler, message, seqNum, barakTimeStamp);
        if (future != null) {
            Float settlement = getPrice(message, "Settlement Price");
            // Both null and 0.0 are skipped, so a zero in the feed does not overwrite an earlier
            // settlement.
            if (settlement != null && settlement != 0.0f) {
                future.setLastSettlement(settlement);
                log.info("Received settlement for " + future.getStringID() + " : " + settlement);
            }
            return future;
        } else {
            // Without a contract stored for this symbol, the method returns false.
            Contract contract = MXHSVFeedFutureInstrumentKeyMessageParser.getContract(getSymbol(message));
            if (contract == null) return false;
            // The contract takes the previous settlement, not the current settlement price used
            // above.
            contract.settlement = getPrice(message, "Previous Settlement");
            return contract;
        }
    }



    /**
     * Builds the symbol used for the contract lookup above.
     */
    @Override
    protected String getSymbol(String message) {
        return getFutureSymbol(message);
    }
}
