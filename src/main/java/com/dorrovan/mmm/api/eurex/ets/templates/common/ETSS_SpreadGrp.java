/*
 * Decodes one spread group entry (spreadBidPrice, spreadTickValue and the spreadAbsPcntCode
 * string) from tagged elements in a CByteBuffer. ETSS_SpreadExpiryGrp calls read on a reused array
 * slot with the entry's content length. Because all three fields are reset to null first, a field
 * missing from this entry does not keep the slot's earlier value.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_SpreadGrp {
    public final ETST_Dec32 spreadBidPrice = new ETST_Dec32() ;
    public final ETST_Dec32 spreadTickValue = new ETST_Dec32() ;
    public final ETST_AsciiString spreadAbsPcntCode = new ETST_AsciiString() ;
    public boolean isNull = true ;
    
    public void read(CByteBuffer input, int len) {
        this.isNull = false ;
        spreadBidPrice.isNull = true ;
        spreadTickValue.isNull = true ;
        spreadAbsPcntCode.isNull = true ;
        ETSLenAndEID state = new ETSLenAndEID() ;
        
        // Each step advances by the header and content sizes of the element just read. An EID
        // outside this group is skipped by contentLen.
        for (int innerPos = 0 ; innerPos < len ; innerPos += (state.headerLen + state.contentLen)) {
            ETSParsingUtil.readLenAndEID(input, state) ;
            if (state.eid == ETS_EID.F_SpreadBidPrice.id) { 
                spreadBidPrice.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_SpreadTickValue.id) { 
                spreadTickValue.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_SpreadAbsPcntCode.id) { 
                spreadAbsPcntCode.read(input, state.contentLen) ;
            } else {
                input.pos += state.contentLen ;
            }
        }
    }
}
