/*
 * Identifies a broadcast by two characters and a short number laid out as a native record; getName
 * joins them into one label, which toString also uses.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.ShortInt;
import com.jniwrapper.Structure;

public class OmnetBroadcastType extends Structure {
    public Char centralModule = new Char();
    public Char serverType = new Char();
    public ShortInt transactionNumber = new ShortInt();

    public OmnetBroadcastType() {
        init(new Parameter[]{
                centralModule,
                serverType,
                transactionNumber,
        });
    }

    public Object clone() {
        final OmnetBroadcastType broadcastType = new OmnetBroadcastType();
        broadcastType.initFrom(this);
        return broadcastType;
    }

    /**
     * Concatenates the three values with no separator: centralModule X, serverType Y and
     * transactionNumber 12 give XY12, while a negative number keeps its sign, as in XY-3.
     */
    public String getName() {
        return
                String.valueOf(centralModule.getValue()) +
                String.valueOf(serverType.getValue()) +
                String.valueOf(transactionNumber.getValue());
    }

    public String toString() {
        return "OmnetBroadcastType{" + getName() + '}';
    }
}
