/*
 * Maps a native order-book change broadcast built entirely from four nested structures: broadcast
 * type, changes, a quad-word order number and orderNoId. It has no scalar fields of its own, so
 * its layout and printed text come wholly from those types, in the order given to init.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetOrderBookChange extends Structure {

    public OmnetBroadcastType broadcastType;
    public OmnetChanges changes;
    public OmnetQuadWord orderNumber;
    public OmnetOrderNoId orderNoId;

    {
        broadcastType = new OmnetBroadcastType();
        changes = new OmnetChanges();
        orderNumber = new OmnetQuadWord();
        orderNoId = new OmnetOrderNoId();

        // This order must match the native message. Moving orderNumber ahead of changes would
        // shift the offsets of both.
        init(new Parameter[]{
                broadcastType,
                changes,
                orderNumber,
                orderNoId
        });
    }

    public Object clone() {
        OmnetOrderBookChange clone = new OmnetOrderBookChange();
        clone.initFrom(this);
        return clone;
    }

    public String toString() {
        return "OmnetOrderBookChange{" +
                "broadcastType=" + broadcastType +
                ", changes=" + changes +
                ", orderNumber=" + orderNumber +
                ", orderNoId=" + orderNoId +
                '}';
    }
}
