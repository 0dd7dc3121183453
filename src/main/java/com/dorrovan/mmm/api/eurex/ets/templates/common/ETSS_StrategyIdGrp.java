/*
 * Decodes a strategy identifier group: a stratType string plus a repeating list of legs, kept in a
 * fixed array of four reusable ETSS_StratLegIdGrp objects. read walks tagged elements for len
 * bytes. An EID above ARR marks a repeating group, and its content is walked entry by entry into
 * the next free slot. stratLegIdGrps_len counts the filled slots, and callers should read only
 * indexes below it.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_StrategyIdGrp {
    public final ETST_AsciiString stratType = new ETST_AsciiString() ;
    /**
     * Reset to 0 on each read without clearing the array, so slots at or past it hold an earlier
     * message's legs.
     */
    public int stratLegIdGrps_len ;
    public final ETSS_StratLegIdGrp[] stratLegIdGrps = new ETSS_StratLegIdGrp[4] ;
    public boolean isNull = true ;

    public ETSS_StrategyIdGrp () {
        for (int i = 0 ; i < stratLegIdGrps.length ; i++) {
            stratLegIdGrps[i] = new ETSS_StratLegIdGrp() ;
        }
    }
    
    public void read(CByteBuffer input, int len) {
        this.isNull = false ;
        this.stratType.isNull = true ;
        this.stratLegIdGrps_len = 0 ;
        ETSLenAndEID state = new ETSLenAndEID() ;
        // state2 is separate so the inner walk does not overwrite the group lengths that the outer
        // loop step uses.
        ETSLenAndEID state2 = new ETSLenAndEID() ;
        
        for (int innerPos = 0 ; innerPos < len ; innerPos += (state.headerLen + state.contentLen)) {
            ETSParsingUtil.readLenAndEID(input, state) ;
            if (state.eid == ETS_EID.F_StratType.id) { 
                stratType.read(input, state.contentLen) ;
            } else if (state.eid > ETS_EID.ARR.id) { 
                // array EIDs are offset by ARR
                state.eid -= ETS_EID.ARR.id ;
                // Only the leg group is handled; other repeating groups are skipped by their length.
                if (state.eid == ETS_EID.S_StratLegIdGrp.id) { 
                    for (int innerPos2 = 0 ; innerPos2 < state.contentLen ; innerPos2 += (state2.headerLen + state2.contentLen)) {
                        ETSParsingUtil.readLenAndEID(input, state2) ;
                        // Once four legs are stored, further entries are only skipped. For
                        // example, five legs give stratLegIdGrps_len 4, and the fifth is dropped.
                        if (stratLegIdGrps_len < stratLegIdGrps.length) {
                            stratLegIdGrps[stratLegIdGrps_len++].read(input, state2.contentLen) ;
                        } else {
                            input.pos += state2.contentLen ;
                        }
                    }
                } else {
                    input.pos += state.contentLen ;
                }
            } else {
                input.pos += state.contentLen ;
            }
        }
    }
}
