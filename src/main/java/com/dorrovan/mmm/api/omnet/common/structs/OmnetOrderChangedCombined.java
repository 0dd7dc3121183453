/*
 * Maps a native combined order-change item: signed 32-bit quantity and total volume, then
 * single-byte itemNumber, bidOrAsk and changeReason fields, and a one-character filler. init takes
 * them in declaration order, and toString prints every field but the filler.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetOrderChangedCombined extends Structure {

    public Int32 quantity;
    public Int32 totalVolume;
    /**
     * itemNumber is a UInt8, so it holds only 0 to 255.
     */
    public UInt8 itemNumber;
    public UInt8 bidOrAsk;
    public UInt8 changeReason;
    public Char filler;

    {
        quantity = new Int32();
        totalVolume = new Int32();
        itemNumber = new UInt8();
        bidOrAsk = new UInt8();
        changeReason = new UInt8();
        // The filler is the last field, after the three single-byte fields. Removing it changes
        // the structure's native size.
        filler = new Char();

        init(new Parameter[]{
                quantity,
                totalVolume,
                itemNumber,
                bidOrAsk,
                changeReason,
                filler
                }
        );
    }

    public Object clone() {
        OmnetOrderChangedCombined clone = new OmnetOrderChangedCombined();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetOrderChangedCombined{" +
                "quantity=" + quantity +
                ", totalVolume=" + totalVolume +
                ", itemNumber=" + itemNumber +
                ", bidOrAsk=" + bidOrAsk +
                ", changeReason=" + changeReason +
                '}';
    }
}
