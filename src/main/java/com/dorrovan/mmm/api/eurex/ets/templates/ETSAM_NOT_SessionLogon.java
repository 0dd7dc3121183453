/*
 * Decodes a session logon response, with its session settings and sequence numbers, into reusable
 * typed fields plus up to four gateway address group entries. read uses the same
 * length-and-element-id walk as the product data parser: it dispatches each element id to its
 * field reader and skips unknown elements by content length. All fields are reset first, so a
 * reused instance reports elements missing from the latest message as null.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_GatewayIpGrp;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Date;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_NOT_SessionLogon implements ETSAM_Notification {
	public final ETST_Int32 heartbeatIntvl = new ETST_Int32();
	public final ETST_Int32 throttleLimit = new ETST_Int32();
	public final ETST_Int32 dcnctLimit = new ETST_Int32();
	public final ETST_Int32 lastReqSeqNo = new ETST_Int32();
	public final ETST_Int32 lastEventSeqNo = new ETST_Int32();
	public final ETST_Date crtBusinessDay = new ETST_Date();
	public final ETST_Int32 refDataSign = new ETST_Int32();
	public final ETST_Int64 connId = new ETST_Int64();
	public final ETST_AsciiString configId = new ETST_AsciiString();
	
	public int gatewayIpGrps_len;
	/**
	 * Four preallocated entries; gatewayIpGrps_len says how many the latest read filled, and
	 * entries past the fourth are skipped.
	 */
	public final ETSS_GatewayIpGrp[] gatewayIpGrps = new ETSS_GatewayIpGrp[4];
	
	
	public boolean isNull = true;
	
	
	public ETSAM_NOT_SessionLogon() {
		for (int i = 0; i < gatewayIpGrps.length; ++i) {
			gatewayIpGrps[i] = new ETSS_GatewayIpGrp();
		}
	}

	/**
	 * len is the body length in bytes from input.pos; each field reader must consume exactly the
	 * element's content length for innerPos and input.pos to stay in step.
	 */
	public void read(CByteBuffer input, int len) {
		isNull = false;
		
		heartbeatIntvl.isNull = true;
		throttleLimit.isNull = true;
		dcnctLimit.isNull = true;
		lastReqSeqNo.isNull = true;
		lastEventSeqNo.isNull = true;
		crtBusinessDay.isNull = true;
		refDataSign.isNull = true;
		connId.isNull = true;
		configId.isNull = true;
		
		gatewayIpGrps_len = 0;
		
		ETSLenAndEID state = new ETSLenAndEID();
		// A separate holder for entry headers, so the outer state.contentLen survives until
		// innerPos is advanced.
		ETSLenAndEID state2 = new ETSLenAndEID();
		
		int innerPos = 0;
		while (innerPos < len) {
			ETSParsingUtil.readLenAndEID(input, state);
			
			if (state.eid == ETS_EID.F_HeartbeatIntvl.id) {
				heartbeatIntvl.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ThrottleLimit.id) {
				throttleLimit.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_DcnctLimit.id) {
				dcnctLimit.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_LastReqSeqNo.id) {
				lastReqSeqNo.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_LastEventSeqNo.id) {
				lastEventSeqNo.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_CrtBusinessDay.id) {
				crtBusinessDay.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_RefDataSign.id) {
				refDataSign.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ConnId.id) {
				connId.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ConfigId.id) {
				configId.read(input, state.contentLen);
				
			} else if (state.eid > ETS_EID.ARR.id) {
				state.eid -= ETS_EID.ARR.id;
				
				if (state.eid == ETS_EID.S_GatewayIpGrp.id) {
					int innerPos2 = 0;
					while (innerPos2 < state.contentLen) {
						ETSParsingUtil.readLenAndEID(input, state2);
						// For example, six entries fill slots 0 to 3, the other two are skipped by
						// length, and gatewayIpGrps_len ends at 4.
						if (gatewayIpGrps_len < gatewayIpGrps.length) {
							gatewayIpGrps[gatewayIpGrps_len++].read(input, state2.contentLen);
						} else {
							input.pos += state2.contentLen;
						}
						innerPos2 += state2.headerLen + state2.contentLen;
					}
				} else {
					input.pos += state.contentLen;
				}
			} else {
				input.pos += state.contentLen;
			}
			
			innerPos += state.headerLen + state.contentLen;
		}
	}
}
