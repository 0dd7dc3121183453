/*
 * Decodes the common response and notification header group from a CByteBuffer into nine reusable
 * field holders. read walks a run of elements, each tagged with a length and an EID, until len
 * bytes have been counted. It hands each element to the field that matches its EID and skips any
 * other EID by its content length. The holders are final and are refilled by each call. The
 * group's own isNull becomes false on every call, even when len is 0 and no field is found.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_ByteStream;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_RespNotifHeaderGrp {
    public final ETST_Int16 sesId = new ETST_Int16() ;
    public final ETST_Int16 mid = new ETST_Int16() ;
    public final ETST_Int64 gatewayReqInTimeStamp = new ETST_Int64() ;
    public final ETST_Int64 gatewayRespOutTimeStamp = new ETST_Int64() ;
    public final ETST_Int32 reqSeqNo = new ETST_Int32() ;
    public final ETST_ByteStream pagingBookmark = new ETST_ByteStream() ;
    public final ETST_Int32 rtrmBeginSeqNo = new ETST_Int32() ;
    public final ETST_Int64 coreSystemInTimeStamp = new ETST_Int64() ;
    public final ETST_Int64 coreSystemOutTimeStamp = new ETST_Int64() ;
    public boolean isNull = true ;
    
    /**
     * Precondition: input.pos must sit on the first element header of the group, and len must
     * count the header and content bytes of every element in it.
     */
    public void read(CByteBuffer input, int len) {
        // All nine fields are reset, so no field keeps state from before this call.
        this.isNull = false ;
        sesId.isNull = true ;
        mid.isNull = true ;
        gatewayReqInTimeStamp.isNull = true ;
        gatewayRespOutTimeStamp.isNull = true ;
        reqSeqNo.isNull = true ;
        pagingBookmark.isNull = true ;
        rtrmBeginSeqNo.isNull = true ;
        coreSystemInTimeStamp.isNull = true ;
        coreSystemOutTimeStamp.isNull = true ;
        // readLenAndEID refills state for each element. The loop step runs after the branch, so it
        // advances by the size of the element just handled.
        ETSLenAndEID state = new ETSLenAndEID() ;
        
        // innerPos counts the declared sizes rather than reading input.pos, so the two stay in
        // step only if each field reader consumes exactly contentLen bytes. For example, with len
        // 14, an element with a 4-byte header and 2-byte content, then one with 4 and 4, innerPos
        // goes 0, 6, 14 and the loop stops.
        for (int innerPos = 0 ; innerPos < len ; innerPos += (state.headerLen + state.contentLen)) {
            ETSParsingUtil.readLenAndEID(input, state) ;
            if (state.eid == ETS_EID.F_SesId.id) { 
                sesId.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_Mid.id) { 
                mid.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_ReqSeqNo.id) { 
                reqSeqNo.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_PagingBookmark.id) { 
                pagingBookmark.read(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_RtrmBeginSeqNo.id) { 
                rtrmBeginSeqNo.read(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_GatewayReqInTimeStamp.id) { 
                gatewayReqInTimeStamp.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_GatewayRespOutTimeStamp.id) { 
                gatewayRespOutTimeStamp.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_CoreSystemInTimeStamp.id) { 
                coreSystemInTimeStamp.readAndDecode(input, state.contentLen) ;
            } else if (state.eid == ETS_EID.F_CoreSystemOutTimeStamp.id) { 
                coreSystemOutTimeStamp.readAndDecode(input, state.contentLen) ;
            } else {
                // An unknown EID is skipped past its content so the buffer stays aligned with
                // innerPos.
                input.pos += state.contentLen ;
            }
        }                            
    }
}
