/*
 * Describes one entry of the order-book answer array: an order number, two unsigned 32-bit
 * position values, a one-byte combo mark with three bytes of padding, and a nested order
 * identifier, registered in that native order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetAnswerTotalOrderBookItem extends Structure {
    public OmnetQuadWord orderNumber = new OmnetQuadWord();
    public UInt32 seqNumber = new UInt32();
    public UInt32 orderBookPosition = new UInt32();
    public UInt8 comboMark = new UInt8();
    /**
     * Padding after the one-byte comboMark so that orderNoId begins four bytes later; toString
     * omits it.
     */
    public AnsiString charFiller = new AnsiString(3);
    public OmnetOrderNoId orderNoId = new OmnetOrderNoId();

    public OmnetAnswerTotalOrderBookItem() {
        init(new Parameter[]{
                orderNumber,
                seqNumber,
                orderBookPosition,
                comboMark,
                charFiller,
                orderNoId,
        });
    }

    public Object clone() {
        // Returns a separate instance of the same layout, filled from this one through initFrom.
        final OmnetAnswerTotalOrderBookItem answerTotalOrderBookItem = new OmnetAnswerTotalOrderBookItem();
        answerTotalOrderBookItem.initFrom(this);
        return answerTotalOrderBookItem;
    }

    public String toString() {
        return "OmnetAnswerTotalOrderBookItem{" +
                "orderNumber=" + orderNumber +
                ", seqNumber=" + seqNumber +
                ", orderBookPosition=" + orderBookPosition +
                ", comboMark=" + comboMark +
                ", orderNoId=" + orderNoId +
                '}';
    }
}
