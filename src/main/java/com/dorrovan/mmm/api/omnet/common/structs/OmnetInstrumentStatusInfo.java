/*
 * Maps an instrument-status broadcast: a broadcast type, a 16-bit item count, two filler
 * characters and a fixed array of nine status items. The array always occupies all nine slots.
 * toString prints only the first itemsNum of them, one per line.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

public class OmnetInstrumentStatusInfo extends Structure {

    public OmnetBroadcastType broadcastType;
    public UInt16 itemsNum;
    public AnsiString filler;
    public ComplexArray items;

    {
        this.broadcastType = new OmnetBroadcastType();
        this.itemsNum = new UInt16();
        this.filler = new AnsiString(2); // alignment
        // Nine slots are reserved regardless of itemsNum. Each slot takes the layout of the
        // prototype item.
        this.items = new ComplexArray(new OmnetInstrumentStatusInfoItem(), 9);

        init(new Parameter[]{
                broadcastType,
                itemsNum,
                filler,
                items,
        });
    }

    public Object clone() {
        OmnetInstrumentStatusInfo clone = new OmnetInstrumentStatusInfo();
        clone.initFrom(this);
        return clone;
    }

    /**
     * The filler is left out of the printed text.
     */
    public String toString() {
        return "OmnetInstrumentStatusInfo{" +
                "broadcastType=" + broadcastType +
                ", itemsNum=" + itemsNum +
                ", items=" + itemsToString() +
                '}';
    }

    /**
     * Loops up to itemsNum, not the array capacity. With itemsNum 2 it prints slots 0 and 1, each
     * with a trailing newline. With 0 it returns an empty string.
     */
    private String itemsToString() {
        StringBuffer sb = new StringBuffer();
        int size = (int) itemsNum.getValue();
        for (int i = 0; i < size; i++) {
            sb.append(items.getElement(i).toString()).append("\n");
        }
        return sb.toString();
    }
}
