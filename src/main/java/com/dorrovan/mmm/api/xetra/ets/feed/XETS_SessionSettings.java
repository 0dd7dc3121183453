package com.dorrovan.mmm.api.xetra.ets.feed;

public class XETS_SessionSettings {
    
    /**
     * The -1 values mark settings that have not yet been filled from a session logon response.
     */
    public long connId = -1;
    public int heartbeatIntvl = -1;
    public int lastEventSeqNo = -1;
    public XETS_GW[] gateways;
    public int gateways_len = 0;
    
    // These are the max number of gateways we will accept. Actual num
    // of gateways received from GW will be stored in gateways_len
    //
    public XETS_SessionSettings() { 
        // Fixed capacity of 4; the logon parser stores at most this many gateways even when more
        // are reported.
        this.gateways = new XETS_GW[4]; 
    }
}
