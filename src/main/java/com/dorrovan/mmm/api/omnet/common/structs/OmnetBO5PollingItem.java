/*
 * Pairs a native int with an untyped pointer in a two-field record; the structure holds only the
 * address in orderData, not the data behind it.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Structure;

public class OmnetBO5PollingItem extends Structure {
    public Int structNum = new Int();
    public Pointer.Void orderData = new Pointer.Void();

    public OmnetBO5PollingItem() {
        // structNum is registered before orderData; a pointer's width depends on the platform, and
        // that width changes the record's size.
        init(new Parameter[]{
                structNum,
                orderData,
        });
    }

    public Object clone() {
        final OmnetBO5PollingItem bo5PollingItem = new OmnetBO5PollingItem();
        bo5PollingItem.initFrom(this);
        return bo5PollingItem;
    }

    public String toString() {
        return "OmnetBO5PollingItem{" +
                "structNum=" + structNum +
                ", orderData=" + orderData +
                '}';
    }
}
