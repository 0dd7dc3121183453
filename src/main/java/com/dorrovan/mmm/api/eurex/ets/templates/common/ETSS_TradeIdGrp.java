/*
 * Decodes a trade identifier group holding one tradeId string. read resets tradeId to null, reads
 * it if its EID appears within len bytes and skips every other element by its content length.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_TradeIdGrp {
    public final ETST_AsciiString tradeId = new ETST_AsciiString() ;
    public boolean isNull = true ;

    public void read(CByteBuffer input, int len) {
        this.isNull = false ;
        this.tradeId.isNull = true ;
        ETSLenAndEID state = new ETSLenAndEID() ;
        
        for (int innerPos = 0 ; innerPos < len ; innerPos += (state.headerLen + state.contentLen)) {
            ETSParsingUtil.readLenAndEID(input, state) ;
            if (state.eid == ETS_EID.F_TradeId.id) { 
                tradeId.read(input, state.contentLen) ;
            } else {
                // Skipping keeps input.pos aligned with innerPos for the next header.
                input.pos += state.contentLen ;
            }
        }
    }    
}
