/*
 * Maps a directed-trade broadcast as a broadcast type followed inline by a full
 * OmnetClientTradeAPI record. clone copies through initFrom, and toString prints both parts.
 */
package com.dorrovan.mmm.api.omnet.common.structs;

import com.jniwrapper.Parameter;
import com.jniwrapper.Structure;

public class OmnetDirectedTrade extends Structure {

    public OmnetBroadcastType broadcastType = new OmnetBroadcastType();
    /**
     * The trade record is registered as a member, not referenced, so its whole layout sits
     * directly after broadcastType.
     */
    public OmnetClientTradeAPI clientTradeAPI = new OmnetClientTradeAPI();

    public OmnetDirectedTrade() {
        init(new Parameter[]{broadcastType, clientTradeAPI});
    }

    public Object clone() {
        OmnetDirectedTrade newInstance = new OmnetDirectedTrade();
        newInstance.initFrom(this);
        return newInstance;
    }

    public String toString() {
        return "OmnetDirectedTrade{" +
                "broadcastType=" + broadcastType +
                ", clientTradeAPI=" + clientTradeAPI +
                '}';
    }
}
