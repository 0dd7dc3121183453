/*
 * Decodes a gateway address group, taking the gateway IP and location id strings from tagged
 * elements and skipping the rest. read reuses the same two field objects on each call.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_GatewayIpGrp {
	
	public final ETST_AsciiString gatewayIp = new ETST_AsciiString();
	
	public final ETST_AsciiString gatewayLocId = new ETST_AsciiString();
	
	public boolean isNull=true;
	
	public void read(CByteBuffer m_readBuffer,int tsLen) {
		isNull=false;
		// Both are nulled first, so either one missing from the input stays null.
		gatewayIp.isNull=true;
		gatewayLocId.isNull=true;
		ETSLenAndEID ds = new ETSLenAndEID();
		// Each step consumes one element's header plus its content; tsLen is the group's content
		// size.
		for(int i=0;i<tsLen;i+=ds.headerLen+ds.contentLen) {
			ETSParsingUtil.readLenAndEID(m_readBuffer,ds);
			if(ds.eid ==ETS_EID.F_GatewayIp.id) {
				gatewayIp.read(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_GatewayLocId.id) {
				gatewayLocId.read(m_readBuffer, ds.contentLen); continue;
			}
			// Unknown element, skipped whole.
			m_readBuffer.pos+=ds.contentLen;
		}
	}
}
