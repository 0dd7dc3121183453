/*
 * Decodes one trade leg entry (tradeId string, tradeQty and tradePrice) from length-and-EID tagged
 * elements in a CByteBuffer. read resets the three fields to null, then fills those whose EIDs
 * appear within len bytes and skips any other element by its content length. A field absent from
 * the entry therefore keeps isNull true rather than an earlier value.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_TradeLegGrp {
    public final ETST_AsciiString tradeId = new ETST_AsciiString() ;
    public final ETST_Int32 tradeQty = new ETST_Int32() ;
    public final ETST_Dec32 tradePrice = new ETST_Dec32() ;
    public boolean isNull = true ;
    
    public void read(CByteBuffer input, int len) {
        this.isNull = false ;
        this.tradeId.isNull = true ;
        this.tradeQty.isNull = true ;
        this.tradePrice.isNull = true ;
        ETSLenAndEID state = new ETSLenAndEID() ;
        
        // The loop ends once innerPos reaches len. For example, with len 0 no element is read and
        // every field stays null.
        for (int innerPos = 0 ; innerPos < len ; innerPos += (state.headerLen + state.contentLen)) {
            ETSParsingUtil.readLenAndEID(input, state) ;
            if (state.eid == ETS_EID.F_TradeId.id) { 
                tradeId.read(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_TradeQty.id) { 
                tradeQty.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_TradePrice.id) { 
                tradePrice.readAndDecode(input, state.contentLen) ;
            } else {
                // Unknown EIDs are passed over by contentLen so the next header is read from the
                // right position.
                input.pos += state.contentLen ;
            }
        }
    }    
}
