/*
 * Decodes an info-notification header group, reading the session id and message id from tagged
 * elements and skipping others by length. The cursor must be at the group's first element when
 * read is called.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_InfoNotifHeaderGrp {
	
	public final ETST_Int16 sesId = new ETST_Int16();
	
	public final ETST_Int16 mid = new ETST_Int16();
	
	public final ETST_Int64 gatewayRespOutTimeStamp = new ETST_Int64();
	
	public final ETST_Int64 coreSystemInTimeStamp = new ETST_Int64();
	
	public final ETST_Int64 coreSystemOutTimeStamp = new ETST_Int64();
	
	public boolean isNull=true;
	
	public void read(CByteBuffer m_readBuffer,int tsLen) {
		isNull=false;
		// Only the two fields the loop can fill are reset here.
		sesId.isNull=true;
		mid.isNull=true;
		ETSLenAndEID ds = new ETSLenAndEID();
		// Advances by header plus content size per element until tsLen bytes are consumed.
		for(int i=0;i<tsLen;i+=ds.headerLen+ds.contentLen) {
			ETSParsingUtil.readLenAndEID(m_readBuffer,ds);
			if(ds.eid ==ETS_EID.F_SesId.id) {
				sesId.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_Mid.id) {
				mid.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}
			// Keeps the cursor aligned when an element id is not one of the two handled.
			m_readBuffer.pos+=ds.contentLen;
		}
	}
}
