/*
 * Decodes a session logon notification from a stream of length-and-element-id headers, each
 * followed by its content, into reusable typed field holders and up to four gateway address
 * groups. read walks the elements in order. It decodes the ones whose id it knows and skips the
 * content of any other, so an unknown element does not stop parsing. The object is filled again on
 * each call: every field is first marked null and the group count reset, so a field absent from
 * the current message is left marked null instead of looking present.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Date;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_GatewayIpGrp;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSAM_NOT_SessionLogon implements XETSAM_Notification {
	public final ETST_Int32	  heartbeatIntvl	= new ETST_Int32();
	public final ETST_Int32	  throttleLimit	  = new ETST_Int32();
	public final ETST_Int32	  dcnctLimit	    = new ETST_Int32();
	public final ETST_Int32	  lastEventSeqNo	= new ETST_Int32();
	public final ETST_Date		crtBusinessDay	= new ETST_Date();
	public final ETST_Int32	  refDataSign	    = new ETST_Int32();
	public final ETST_Int64	  connId	        = new ETST_Int64();
	public final ETST_AsciiString	configId	        = new ETST_AsciiString();
	/**
	 * Number of entries in gatewayIpGrps filled by the last read; only the first gatewayIpGrps_len
	 * entries belong to that message, and later slots may still hold data from earlier ones.
	 */
	public int						gatewayIpGrps_len;
	/**
	 * Fixed capacity of four groups, allocated once by the initializer below and reused by every
	 * read.
	 */
	public final XETSS_GatewayIpGrp[]	gatewayIpGrps	= new XETSS_GatewayIpGrp[4];
	{
		for (int i = 0;i < gatewayIpGrps.length;i++)
			gatewayIpGrps[i] = new XETSS_GatewayIpGrp();
	}
	public boolean					isNull	  = true;
	public void read(CByteBuffer input, int len)
	{
		isNull = false;
		heartbeatIntvl.isNull = true;
		throttleLimit.isNull = true;
		dcnctLimit.isNull = true;
		lastEventSeqNo.isNull = true;
		crtBusinessDay.isNull = true;
		refDataSign.isNull = true;
		connId.isNull = true;
		configId.isNull = true;
		gatewayIpGrps_len = 0;
		ETSLenAndEID state = new ETSLenAndEID();
		ETSLenAndEID gatewayState = new ETSLenAndEID();
		// Each pass consumes exactly one element, so every branch must move input past exactly
		// contentLen bytes; innerPos then advances by header plus content to stay in step with the
		// stream.
		for (int innerPos = 0;innerPos < len;innerPos += (state.headerLen + state.contentLen)) {
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == XETS_EID.F_HeartbeatIntvl.id) {
				heartbeatIntvl.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == XETS_EID.F_ThrottleLimit.id) {
				throttleLimit.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == XETS_EID.F_DcnctLimit.id) {
				dcnctLimit.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == XETS_EID.F_LastEventSeqNo.id) {
				lastEventSeqNo.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == XETS_EID.F_CrtBusinessDay.id) {
				crtBusinessDay.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == XETS_EID.F_RefDataSign.id) {
				refDataSign.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == XETS_EID.F_ConnId.id) {
				connId.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == XETS_EID.F_ConfigId.id) {
				configId.read(input, state.contentLen);
			}
			else if (state.eid > XETS_EID.ARR.id) {
				state.eid -= XETS_EID.ARR.id;
				if (state.eid == XETS_EID.S_GatewayIpGrp.id) {
					for (int gatewayPos = 0;gatewayPos < state.contentLen;gatewayPos += (gatewayState.headerLen + gatewayState.contentLen)) {
						ETSParsingUtil.readLenAndEID(input, gatewayState);
						// Groups beyond the fourth are skipped, not stored: an array of six groups
						// has four read and two skipped, and gatewayIpGrps_len ends at 4.
						if (gatewayIpGrps_len < gatewayIpGrps.length) {
							gatewayIpGrps[gatewayIpGrps_len++].read(input, gatewayState.contentLen);
						}
						else {
							input.pos += gatewayState.contentLen;
						}
					}
				}
				else {
					input.pos += state.contentLen;
				}
			}
			else {
				input.pos += state.contentLen;
			}
		}
	}
}
