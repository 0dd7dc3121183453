/*
 * Builds a heartbeat request once, carrying only the session id and a request sequence number, and
 * fixes its length with limit. The four sequence bytes are left blank and their offset is
 * recorded, so prepareToSend can stamp a new number into the same buffer before each send without
 * rebuilding the message.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;

public class XETSAM_REQ_EnterHeartbeat {
	public final CByteBuffer	bb	= new CByteBuffer(512);
	private final int 			reqSeqNo_pos;
	public XETSAM_REQ_EnterHeartbeat(int sesId)
	{
		bb.pos = 0;
		//frame
		ETST_Int16.encode(1, bb);
		ETST_Int16.encode(24, bb);
		//template_REQ_MsgDefGrp
		ETSParsingUtil.encodeLenOrEID(XETS_EID.TM_Request.id, bb);
		ETSParsingUtil.encodeLenOrEID(20, bb);
		//struct_ReqHeaderGrp
		ETSParsingUtil.encodeLenOrEID(XETS_EID.S_ReqHeaderGrp.id, bb);
		ETSParsingUtil.encodeLenOrEID(5, bb); 
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_SesId.id, bb);
		ETST_Int16.encode(sesId, bb);
		ETSParsingUtil.encodeLenOrEID(5, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Mid.id, bb);
		ETST_Int16.encode(XETS_MID.REQ_EnterHeartbeat.id, bb);
		//field ReqSeqNo(type Integer4)
		ETSParsingUtil.encodeLenOrEID(7, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ReqSeqNo.id, bb);
		reqSeqNo_pos = bb.pos;
		bb.pos += 4;
		bb.limit = bb.pos;
	}
	public void prepareToSend(int reqSeqNo)
	{
		// Only the sequence number changes; it is the last field, so pos ends at the message end.
		bb.pos = reqSeqNo_pos;
		ETST_Int32.encode(reqSeqNo, bb);
	}
}
