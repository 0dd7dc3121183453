/*
 * Maps a native heartbeat broadcast: a broadcast type, three single-byte fields for interval,
 * instance and total instances, a 40-character description and a one-character filler. The fields
 * are registered with init in that order, which sets their native offsets. clone and toString work
 * from that layout.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.AnsiString;
import com.jniwrapper.Char;
import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt8;

public class OmnetInfoHeartbeat extends Structure {
    public OmnetBroadcastType broadcastType;
    /**
     * Each of these three UInt8 fields holds only 0 to 255.
     */
    public UInt8 heartbeatInterval;
    public UInt8 instance;
    public UInt8 totInstances;
    public AnsiString description;
    public Char filler;

    {
        broadcastType = new OmnetBroadcastType();
        heartbeatInterval = new UInt8();
        instance = new UInt8();
        totInstances = new UInt8();
        description = new AnsiString(40);
        filler = new Char();

        init(new Parameter[]{
                broadcastType,
                heartbeatInterval,
                instance,
                totInstances,
                description,
                filler
                }
        );
    }

    public Object clone() {
        OmnetInfoHeartbeat clone = new OmnetInfoHeartbeat();
        clone.initFrom(this);
        return clone;
    }

    /**
     * The filler is not printed, so the text ends at description.
     */
    public String toString() {
        return "OmnetInfoHeartbeat{" +
                "broadcastType=" + broadcastType +
                ", heartbeatInterval=" + heartbeatInterval +
                ", instance=" + instance +
                ", totInstances=" + totInstances +
                ", description=" + description +
                '}';
    }
}
