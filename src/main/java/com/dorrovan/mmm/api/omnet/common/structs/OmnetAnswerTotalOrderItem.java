/*
 * Lays out one fuller order entry as a native record: identification and position fields, a combo
 * mark, then nested party and order structures and two signed 32-bit quantities. Construction
 * registers the fields in wire order, clone fills a new instance through initFrom, and toString
 * prints every field except the padding.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetAnswerTotalOrderItem extends Structure {
    public OmnetQuadWord orderNumber = new OmnetQuadWord();
    public UInt32 sequenceNumber = new UInt32();
    public UInt32 orderBookPosition = new UInt32();
    public UInt8 comboMark = new UInt8();
    /**
     * Three padding bytes after the one-byte comboMark, so the nested party starts four bytes past
     * it.
     */
    public AnsiString filler3 = new AnsiString(3);
    public OmnetParty party = new OmnetParty();
    public OmnetOrder order = new OmnetOrder();
    public Int32 totalVolume = new Int32();
    public Int32 displayQuantity = new Int32();

    public OmnetAnswerTotalOrderItem() {
        // Party and order are nested structures whose own registered fields are laid out inline at
        // this point, so any change to them shifts totalVolume and displayQuantity.
        init(new Parameter[]{
                orderNumber,
                sequenceNumber,
                orderBookPosition,
                comboMark,
                filler3,
                party,
                order,
                totalVolume,
                displayQuantity,
        });
    }

    public Object clone() {
        final OmnetAnswerTotalOrderItem answerTotalOrderItem = new OmnetAnswerTotalOrderItem();
        answerTotalOrderItem.initFrom(this);
        return answerTotalOrderItem;
    }

    public String toString() {
        return "OmnetAnswerTotalOrderItem{" +
                "orderNumber=" + orderNumber +
                ", sequenceNumber=" + sequenceNumber +
                ", orderBookPosition=" + orderBookPosition +
                ", comboMark=" + comboMark +
                ", party=" + party +
                ", order=" + order +
                ", totalVolume=" + totalVolume +
                ", displayQuantity=" + displayQuantity +
                '}';
    }
}
