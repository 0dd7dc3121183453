/*
 * Decodes one strategy leg entry: stratLegBuySellCode, productId, contractId, stratLegUndrPrice
 * and stratLegVol. ETSS_StrategyIdGrp fills up to four reused instances, calling read with each
 * entry's content length. read resets all five fields to null, then walks tagged elements for len
 * bytes. It matches each EID to a field and skips the rest by content length, so a field absent
 * from the entry keeps isNull true.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_StratLegIdGrp {
    public final ETST_AsciiString stratLegBuySellCode = new ETST_AsciiString() ;
    public final ETST_Int16 productId = new ETST_Int16() ;
    public final ETST_Int16 contractId = new ETST_Int16() ;
    public final ETST_Dec32 stratLegUndrPrice = new ETST_Dec32() ;
    public final ETST_Int32 stratLegVol = new ETST_Int32() ;
    public boolean isNull = true ;
    
    /**
     * With len 0 the loop never runs, so all five fields stay null even though the entry's isNull
     * is false.
     */
    public void read(CByteBuffer input, int len) {
        this.isNull = false ;
        stratLegBuySellCode.isNull = true ;
        productId.isNull = true ;
        contractId.isNull = true ;
        stratLegUndrPrice.isNull = true ;
        stratLegVol.isNull = true ;
        ETSLenAndEID state = new ETSLenAndEID() ;
        
        // The header sizes come from readLenAndEID. If a field reader consumed a different count
        // than contentLen, input.pos would drift from innerPos and later headers would be misread.
        for (int innerPos = 0 ; innerPos < len ; innerPos += (state.headerLen + state.contentLen)) {
            ETSParsingUtil.readLenAndEID(input, state) ;
            if (state.eid == ETS_EID.F_StratLegBuySellCode.id) { 
                stratLegBuySellCode.read(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_ProductId.id) { 
                productId.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_ContractId.id) { 
                contractId.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_StratLegUndrPrice.id) { 
                stratLegUndrPrice.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_StratLegVol.id) { 
                stratLegVol.readAndDecode(input, state.contentLen) ;
            } else {
                input.pos += state.contentLen ;
            }
        }
    }    
}
