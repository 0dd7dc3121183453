/*
 * Describes one trading state as a native record: a 20-character name, three unsigned 16-bit
 * numbers and fourteen one-byte values. The constructor registers all eighteen fields in wire
 * order with no explicit padding field, clone fills a new instance through initFrom, and toString
 * lists every field.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

public class OmnetAnswerTradingStateItem extends Structure {
    /**
     * Fixed-width buffer of 20 characters; its width, not the length of the text, sets where
     * stateNumber begins.
     */
    public AnsiString stateName = new AnsiString(20);
    public UInt16 stateNumber = new UInt16();
    public UInt16 issDefWarningInterval = new UInt16();
    public UInt16 issDefNumOfWarnings = new UInt16();
    /**
     * The fourteen one-byte fields from here down to statePriority each hold an unsigned value
     * from 0 to 255 and sit back to back, with no padding field between them.
     */
    public UInt8 continuesMatching = new UInt8();
    public UInt8 tradingEnd = new UInt8();
    public UInt8 priceQuotationRequired = new UInt8();
    public UInt8 marketOrdersAllowed = new UInt8();
    public UInt8 fokAllowed = new UInt8();
    public UInt8 fakAllowed = new UInt8();
    public UInt8 editedObChangesAvailable = new UInt8();
    public UInt8 obChangesAvailable = new UInt8();
    public UInt8 externalFullDepth = new UInt8();
    public UInt8 internalFullDepth = new UInt8();
    public UInt8 endOfClearingDay = new UInt8();
    public UInt8 oddLotAllowed = new UInt8();
    public UInt8 actionOddLot = new UInt8();
    public UInt8 statePriority = new UInt8();

    public OmnetAnswerTradingStateItem() {
        // Order here must match the native record exactly: the 20-character name, then three
        // 2-byte values, then fourteen single bytes.
        init(new Parameter[]{
                stateName,
                stateNumber,
                issDefWarningInterval,
                issDefNumOfWarnings,
                continuesMatching,
                tradingEnd,
                priceQuotationRequired,
                marketOrdersAllowed,
                fokAllowed,
                fakAllowed,
                editedObChangesAvailable,
                obChangesAvailable,
                externalFullDepth,
                internalFullDepth,
                endOfClearingDay,
                oddLotAllowed,
                actionOddLot,
                statePriority,
        });
    }

    public Object clone() {
        // A new instance has the same eighteen-field layout, so initFrom can take every value from
        // this one.
        final OmnetAnswerTradingStateItem answerTradingStateItem = new OmnetAnswerTradingStateItem();
        answerTradingStateItem.initFrom(this);
        return answerTradingStateItem;
    }

    public String toString() {
        // Lists all eighteen fields in registration order, which makes a printed record easy to
        // match against the native layout.
        return "OmnetAnswerTradingStateItem{" +
                "stateName=" + stateName +
                ", stateNumber=" + stateNumber +
                ", issDefWarningInterval=" + issDefWarningInterval +
                ", issDefNumOfWarnings=" + issDefNumOfWarnings +
                ", continuesMatching=" + continuesMatching +
                ", tradingEnd=" + tradingEnd +
                ", priceQuotationRequired=" + priceQuotationRequired +
                ", marketOrdersAllowed=" + marketOrdersAllowed +
                ", fokAllowed=" + fokAllowed +
                ", fakAllowed=" + fakAllowed +
                ", editedObChangesAvailable=" + editedObChangesAvailable +
                ", obChangesAvailable=" + obChangesAvailable +
                ", externalFullDepth=" + externalFullDepth +
                ", internalFullDepth=" + internalFullDepth +
                ", endOfClearingDay=" + endOfClearingDay +
                ", oddLotAllowed=" + oddLotAllowed +
                ", actionOddLot=" + actionOddLot +
                ", statePriority=" + statePriority +
                '}';
    }
}
