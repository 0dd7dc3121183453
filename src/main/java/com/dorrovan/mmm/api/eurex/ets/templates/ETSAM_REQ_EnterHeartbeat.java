/*
 * Builds a heartbeat request once in a CByteBuffer of size 512 and leaves a four-byte slot for the
 * request sequence number. prepareToSend overwrites that slot before each send. Everything else,
 * including the session id and the length prefixes, is fixed at construction.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_REQ_EnterHeartbeat {
	public final CByteBuffer bb = new CByteBuffer(512);
	
	private final int reqSeqNo_pos;
	
	
	public ETSAM_REQ_EnterHeartbeat(int sesId) {
		bb.pos = 0;
		
		ETST_Int16.encode(1, bb);  //Appl   //ProtoVer (2)
		ETST_Int16.encode(24, bb);  //Appl   //MsgLen (2)
		
		ETSParsingUtil.encodeLenOrEID(ETS_EID.TM_Request.id, bb);  //TM_Request
		ETSParsingUtil.encodeLenOrEID(20, bb);  //Msg len
		
		ETSParsingUtil.encodeLenOrEID(ETS_EID.S_ReqHeaderGrp.id, bb);  //ReqHeaderGrp
		ETSParsingUtil.encodeLenOrEID(5, bb);
		
		{
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SesId.id, bb);
			ETST_Int16.encode(sesId, bb);
		}
		{
			ETSParsingUtil.encodeLenOrEID(5, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Mid.id, bb);
			ETST_Int16.encode(ETS_MID.REQ_EnterHeartbeat.id, bb);
		}
		
		{
			ETSParsingUtil.encodeLenOrEID(7, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ReqSeqNo.id, bb);
			reqSeqNo_pos = bb.pos;
			bb.pos += 4;
		}
		
		// limit marks the end of the message, and the reserved sequence number slot lies before
		// it.
		bb.limit = bb.pos;
	}
	
	
	/**
	 * Leaves bb.pos just past the sequence number slot, not at the start of the message.
	 */
	public void prepareToSend(int reqSeqNo) {
		bb.pos = reqSeqNo_pos;
		ETST_Int32.encode(reqSeqNo, bb);
	}
}
