/*
 * Builds a complete instrument inquiry in one step. Unlike the other request builders here, it
 * writes the sequence number at construction and has no prepareToSend, so each inquiry with a new
 * sequence number needs a new instance. All lengths are constants because the market code and ISIN
 * are copied at fixed widths.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;

public class XETSAM_REQ_InquireInstruments {
	public final CByteBuffer		bb	= new CByteBuffer(512);
	public XETSAM_REQ_InquireInstruments(int sesId, int userLoginId, int reqSeqNo, String isinCode, String exchangeMicCode)
	{
		bb.pos = 0;
		//frame
		ETST_Int16.encode(1, bb);
		ETST_Int16.encode(59, bb);
		//template_REQ_MsgDefGrp
		ETSParsingUtil.encodeLenOrEID(XETS_EID.TM_Request.id, bb);
		ETSParsingUtil.encodeLenOrEID(27, bb);
		//struct_ReqHeaderGrp
		ETSParsingUtil.encodeLenOrEID(XETS_EID.S_ReqHeaderGrp.id, bb);
		ETSParsingUtil.encodeLenOrEID(5, bb); 
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_SesId.id, bb);
		ETST_Int16.encode(sesId, bb);
		ETSParsingUtil.encodeLenOrEID(5, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Mid.id, bb);
		ETST_Int16.encode(XETS_MID.REQ_InquireInstruments.id, bb);
		//field UserLoginId(type Integer4)
		ETSParsingUtil.encodeLenOrEID(7, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_UserLoginId.id, bb);
		ETST_Int32.encode(userLoginId, bb);
		//field ReqSeqNo(type Integer4)
		ETSParsingUtil.encodeLenOrEID(7, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ReqSeqNo.id, bb);
		ETST_Int32.encode(reqSeqNo, bb);
		//array_section
		ETSParsingUtil.encodeLenOrEID(28, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.ARR.id + XETS_EID.AS_ApplReq.id, bb);
		//template_ApplicationRequest
		ETSParsingUtil.encodeLenOrEID(25, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.AM_REQ_InquireInstruments.id, bb);
		//field ExchMicCode
		ETSParsingUtil.encodeLenOrEID(7, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ExchMicCode.id, bb);
		// Exactly four bytes are copied: exchangeMicCode must encode to at least four bytes or
		// arraycopy throws, and anything longer is cut off.
		System.arraycopy(exchangeMicCode.getBytes(), 0, bb.buff, bb.pos, 4);
		bb.pos += 4;
		//field IsinCode
		ETSParsingUtil.encodeLenOrEID(15, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_IsinCode.id, bb);
		// Likewise exactly 12 bytes of isinCode are copied to match the fixed element length; a
		// shorter value makes arraycopy throw.
		System.arraycopy(isinCode.getBytes(), 0, bb.buff, bb.pos, 12);
		bb.pos += 12;
		// limit ends the message here, so the buffer is ready to send as soon as it is built.
		bb.limit = bb.pos;
	}
}
