/*
 * Decodes one spread expiry group: a contractExpiryMonthYear string plus a repeating list of
 * spread groups, held in a fixed array of six reusable ETSS_SpreadGrp objects. read walks tagged
 * elements for len bytes. A plain field EID fills the string. An EID above ARR marks a repeating
 * group whose content is itself a run of tagged entries, and each entry goes to the next free
 * array slot. Callers should read only the slots below spreadGrps_len.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_SpreadExpiryGrp {
    public final ETST_AsciiString contractExpiryMonthYear = new ETST_AsciiString() ;
    /**
     * Count of valid entries in spreadGrps after read. Slots at or past it still hold data from an
     * earlier read, because entries are reused and never cleared.
     */
    public int spreadGrps_len ;
    public final ETSS_SpreadGrp[] spreadGrps = new ETSS_SpreadGrp[6] ;
    public boolean isNull = true ;

    public ETSS_SpreadExpiryGrp () {
        for (int i = 0 ; i < spreadGrps.length ; i++) {
            spreadGrps[i] = new ETSS_SpreadGrp() ;
        }
    }
    
    public void read(CByteBuffer input, int len) {
        this.isNull = false ;
        this.contractExpiryMonthYear.isNull = true ;
        this.spreadGrps_len = 0 ;
        ETSLenAndEID state = new ETSLenAndEID() ;
        // state2 tracks each entry inside the repeating group, so state keeps the group's own
        // lengths for the outer loop step. Lowering state.eid below does not change that step.
        ETSLenAndEID state2 = new ETSLenAndEID() ;
        
        for (int innerPos = 0 ; innerPos < len ; innerPos += (state.headerLen + state.contentLen)) {
            ETSParsingUtil.readLenAndEID(input, state) ;
            if (state.eid == ETS_EID.F_ContractExpiryMonthYear.id) { 
                contractExpiryMonthYear.read(input, state.contentLen) ;
            } else if (state.eid > ETS_EID.ARR.id) { 
                // array EIDs are offset by ARR
                state.eid -= ETS_EID.ARR.id ;
                // A repeating group with any other EID is skipped by its length.
                if (state.eid == ETS_EID.S_SpreadGrp.id) { 
                    for (int innerPos2 = 0 ; innerPos2 < state.contentLen ; innerPos2 += (state2.headerLen + state2.contentLen)) {
                        ETSParsingUtil.readLenAndEID(input, state2) ;
                        // Entries past the six slots are skipped by length. For example, eight
                        // entries give spreadGrps_len 6, and the last two are dropped.
                        if (spreadGrps_len < spreadGrps.length) {
                            spreadGrps[spreadGrps_len++].read(input, state2.contentLen) ;
                        } else {
                            input.pos += state2.contentLen ;
                        }
                    }
                } else {
                    input.pos += state.contentLen ;
                }
            } else {
                // An EID equal to ARR, or an unknown plain EID, lands here and is skipped.
                input.pos += state.contentLen ;
            }
        }
    }
}
