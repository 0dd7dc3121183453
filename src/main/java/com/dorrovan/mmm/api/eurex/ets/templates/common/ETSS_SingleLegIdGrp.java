/*
 * Decodes a single-leg identifier group, productId and contractId, from a run of length-and-EID
 * tagged elements in a CByteBuffer. read resets both ids to null, fills whichever id EIDs appear
 * within len bytes and skips any other element by its content length. An id that does not appear
 * keeps isNull true after the call.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_SingleLegIdGrp {
    public final ETST_Int16 productId = new ETST_Int16() ;
    public final ETST_Int16 contractId = new ETST_Int16() ;
    public boolean isNull = true ;
    
    public void read(CByteBuffer input, int len) {
        this.isNull = false ;
        this.productId.isNull = true ;
        this.contractId.isNull = true ;
        ETSLenAndEID state = new ETSLenAndEID() ;
        
        for (int innerPos = 0 ; innerPos < len ; innerPos += (state.headerLen + state.contentLen)) {
            ETSParsingUtil.readLenAndEID(input, state) ;
            if (state.eid == ETS_EID.F_ProductId.id) { 
                productId.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_ContractId.id) { 
                contractId.readAndDecode(input, state.contentLen) ;
            } else {
                // Skipping by contentLen leaves input.pos on the next element header.
                input.pos += state.contentLen ;
            }
        }
    }
}
