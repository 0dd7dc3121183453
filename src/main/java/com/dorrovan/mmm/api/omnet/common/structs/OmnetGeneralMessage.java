/*
 * Maps a native general-message broadcast onto a JNIWrapper structure: a broadcast type, country
 * and market bytes, a 16-bit item count, and a fixed array of text items. The instance initializer
 * builds every field and then passes them to init. The order of that array sets the native field
 * order. toString prints only as many items as itemsNum reports.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.ComplexArray;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt8;

public class OmnetGeneralMessage extends Structure {

    public OmnetBroadcastType broadcastType;
    public UInt8 country;
    public UInt8 market;
    public UInt16 itemsNum;
    public ComplexArray items;

    {
        broadcastType = new OmnetBroadcastType();
        country = new UInt8();
        market = new UInt8();
        itemsNum = new UInt16();
        // The array always reserves ten item slots, whatever itemsNum holds. The prototype element
        // gives each slot its layout.
        items = new ComplexArray(new OmnetGeneralMessageItem(), 10);

        init(new Parameter[]{
                broadcastType,
                country,
                market,
                itemsNum,
                items,
        });
    }

    public Object clone() {
        OmnetGeneralMessage clone = new OmnetGeneralMessage();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetGeneralMessage{" +
                "broadcastType=" + broadcastType +
                ", country=" + country +
                ", market=" + market +
                ", itemsNum=" + itemsNum +
                ", items=" + itemsToString() +
                '}';
    }

    /**
     * Prints one line per counted item, each followed by a newline. With itemsNum 3 it prints
     * slots 0 to 2 and skips the rest. With 0 it returns an empty string.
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
