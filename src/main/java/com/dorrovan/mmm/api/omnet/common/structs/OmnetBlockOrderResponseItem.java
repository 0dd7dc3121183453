/*
 * Describes one entry of the block-order response array: two signed 32-bit status values, a
 * one-byte item number and three padding bytes, registered in that native order.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetBlockOrderResponseItem extends Structure {
    public Int32 transactionStatus = new Int32();
    public Int32 transAck = new Int32();
    public UInt8 itemNumber = new UInt8();
    /**
     * Pads the one-byte itemNumber, so the field widths sum to 4 + 4 + 1 + 3 = 12 bytes per entry.
     */
    public AnsiString filler = new AnsiString(3);

    public OmnetBlockOrderResponseItem() {
        init(new Parameter[]{
                transactionStatus,
                transAck,
                itemNumber,
                filler,
        });
    }

    public Object clone() {
        final OmnetBlockOrderResponseItem blockOrderResponseItem = new OmnetBlockOrderResponseItem();
        blockOrderResponseItem.initFrom(this);
        return blockOrderResponseItem;
    }

    public String toString() {
        return "OmnetBlockOrderResponseItem{" +
                "transactionStatus=" + transactionStatus +
                ", transAck=" + transAck +
                ", itemNumber=" + itemNumber +
                '}';
    }
}
