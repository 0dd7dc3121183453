/*
 * Describes one order-book change as a native record: unsigned 32-bit sequence and position
 * values, a signed 32-bit quantity difference, three one-byte codes and a padding character,
 * registered in that order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;
import com.jniwrapper.UInt8;

public class OmnetChanges extends Structure {
    public UInt32 sequenceNumber = new UInt32();
    public UInt32 orderBookPosition = new UInt32();
    /**
     * Signed, unlike the two fields above, so a change can carry a negative difference such as
     * -50.
     */
    public Int32 quantityDiff = new Int32();
    public UInt8 command = new UInt8();
    public UInt8 changeReason = new UInt8();
    public UInt8 comboMark = new UInt8();
    /**
     * Pads the three one-byte fields out to four bytes; toString leaves it out.
     */
    public Char filler = new Char();

    public OmnetChanges() {
        init(new Parameter[]{
            sequenceNumber,
            orderBookPosition,
            quantityDiff,
            command,
            changeReason,
            comboMark,
            filler,
        });
    }

    public Object clone() {
        final OmnetChanges changes = new OmnetChanges();
        changes.initFrom(this);
        return changes;
    }

    public String toString() {
        return "OmnetChanges{" +
                "sequenceNumber=" + sequenceNumber +
                ", orderBookPosition=" + orderBookPosition +
                ", quantityDiff=" + quantityDiff +
                ", command=" + command +
                ", changeReason=" + changeReason +
                ", comboMark=" + comboMark +
                '}';
    }
}
