/*
 * Models a native broadcast header: a nested broadcast type followed by two unsigned 16-bit
 * values, items and size, each ranging from 0 to 65535.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt16;

public class OmnetBroadcastHeader extends Structure {
    public OmnetBroadcastType broadcastType = new OmnetBroadcastType();
    public UInt16 items = new UInt16();
    public UInt16 size = new UInt16();

    public OmnetBroadcastHeader() {
        // The fields of broadcastType come first, so the two counters sit right after its two
        // characters and short number.
        init(new Parameter[]{
                broadcastType,
                items,
                size,
        });
    }

    public Object clone() {
        final OmnetBroadcastHeader broadcastHeader = new OmnetBroadcastHeader();
        broadcastHeader.initFrom(this);
        return broadcastHeader;
    }

    public String toString() {
        return "OmnetBroadcastHeader{" +
                "broadcastType=" + broadcastType +
                ", items=" + items +
                ", size=" + size +
                '}';
    }
}
