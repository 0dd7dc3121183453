/*
 * Decodes the header group of a response or notification, including a nested array of MidGrp
 * structures. read loops over tagged elements within len bytes and matches scalar fields by id. An
 * id above ARR marks an array whose element type is that id minus ARR. MidGrp elements are read
 * into a fixed pool of 50 preallocated objects counted by midGrps_len, so callers should read only
 * the first midGrps_len entries.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_ByteStream;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_RespNotifHeaderGrp {
	public final ETST_Int16 sesId = new ETST_Int16();
	public final ETST_Int16 mid = new ETST_Int16();
	public final ETST_Int64 gatewayReqInTimeStamp = new ETST_Int64();
	public final ETST_Int64 gatewayRespOutTimeStamp = new ETST_Int64();
	public final ETST_Int32 reqSeqNo = new ETST_Int32();
	public final ETST_ByteStream pagingBookmark = new ETST_ByteStream();
	public final ETST_Int32 rtrmBeginSeqNo = new ETST_Int32();
	
	public int midGrps_len;
	/**
	 * Entries are created once and reused; read resets midGrps_len to 0 but leaves older entries
	 * beyond it untouched.
	 */
	public final XETSS_MidGrp[] midGrps = new XETSS_MidGrp[50];
	{
		for (int i=0; i<midGrps.length; i++) {
			midGrps[i] = new XETSS_MidGrp();
		}
	}
	
	public boolean isNull = true;
	
	public void read(CByteBuffer input, int len) {
		isNull = false;
		
		sesId.isNull = true;
		mid.isNull = true;
		reqSeqNo.isNull = true;
		pagingBookmark.isNull = true;
		rtrmBeginSeqNo.isNull = true;
		
		midGrps_len = 0;
	
		ETSLenAndEID state = new ETSLenAndEID();
		ETSLenAndEID state2 = new ETSLenAndEID();
		int innerPos = 0;
		while (innerPos < len) {
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == XETS_EID.F_SesId.id) sesId.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_Mid.id) mid.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_ReqSeqNo.id) reqSeqNo.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_PagingBookmark.id) pagingBookmark.read(input, state.contentLen);
			else if (state.eid == XETS_EID.F_RtrmBeginSeqNo.id) rtrmBeginSeqNo.read(input, state.contentLen);
			else if (state.eid > XETS_EID.ARR.id) {
				// For example an array eid of 21465 becomes 5081, which is S_MidGrp; state.eid can
				// be overwritten here because only its lengths are used below.
				state.eid -= XETS_EID.ARR.id;
				// Arrays of any other type are skipped whole by their content length.
				if (state.eid == XETS_EID.S_MidGrp.id) {
					int innerPos2 = 0;
					while (innerPos2 < state.contentLen) {
						ETSParsingUtil.readLenAndEID(input, state2);
						// Each element is read as a MidGrp whatever its own id; elements past the
						// 50th are skipped but still counted, so innerPos2 stays aligned with the
						// array's content length.
						if (midGrps_len < midGrps.length) midGrps[midGrps_len++].read(input, state2.contentLen);
						else input.pos += state2.contentLen;
						
						innerPos2 += state2.headerLen + state2.contentLen;
					}
				}
				else input.pos += state.contentLen;
			}
			else input.pos += state.contentLen;
			
			innerPos += state.headerLen + state.contentLen;
		}
	}
}
