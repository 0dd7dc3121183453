/*
 * Builds a delete-order request once in a 512-byte buffer, so the caller refills only the changing
 * fields before each send. The constructor writes the frame, the request header, the session and
 * login ids and the instrument id, using hard-coded lengths that suit the fixed field sizes. It
 * leaves gaps for the request sequence number, the buy/sell code and the client order id, records
 * their offsets, and sets limit to the end of the message. prepareToSend overwrites those gaps in
 * place, so one instance can serve repeated deletes for the same session, user and instrument.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;

public class XETSAM_REQ_DeleteOrder {
	public final CByteBuffer		bb	= new CByteBuffer(512);
	private final int 				reqSeqNo_pos;
	private final int				buySellCode_pos;
	private final int				clientOrderId_pos;
	public XETSAM_REQ_DeleteOrder(int sesId, int userLoginId, int isix)
	{
		bb.pos = 0;
		//frame
		ETST_Int16.encode(1, bb);
		ETST_Int16.encode(63, bb);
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
		ETST_Int16.encode(XETS_MID.REQ_DeleteOrder.id, bb);
		//field UserLoginId(type Integer4)
		ETSParsingUtil.encodeLenOrEID(7, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_UserLoginId.id, bb);
		ETST_Int32.encode(userLoginId, bb);
		//field ReqSeqNo(type Integer4)
		ETSParsingUtil.encodeLenOrEID(7, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ReqSeqNo.id, bb);
		// Four bytes are reserved here and stay unset until prepareToSend fills them.
		reqSeqNo_pos = bb.pos;
		bb.pos += 4;
		//array_section
		ETSParsingUtil.encodeLenOrEID(32, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.ARR.id + XETS_EID.AS_ApplReq.id, bb);
		//template_ApplicationRequest
		ETSParsingUtil.encodeLenOrEID(29, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.AM_REQ_DeleteOrder.id, bb);
		//field BuySellCode(type AsciiChar)
		ETSParsingUtil.encodeLenOrEID(4, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_BuySellCode.id, bb);
		buySellCode_pos = bb.pos;
		bb.pos += 1;
		//field ClientOrderId(type AlphaNum13)
		ETSParsingUtil.encodeLenOrEID(16, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ClientOrderId.id, bb);
		clientOrderId_pos = bb.pos;
		bb.pos += 13;
		//field Isix(type Integer4)
		ETSParsingUtil.encodeLenOrEID(6, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Isix.id, bb);
		ETST_Int32.encode(isix, bb);
		// limit marks the fixed message end; prepareToSend never changes the length.
		bb.limit = bb.pos;
	}
	public void prepareToSend(int reqSeqNo, BuySell action, String clientOrderId)
	{
		bb.pos = reqSeqNo_pos;
		ETST_Int32.encode(reqSeqNo, bb);
		bb.buff[buySellCode_pos] = (byte)action.getChar();
		// Exactly 13 bytes are copied, so clientOrderId must encode to at least 13 bytes or
		// arraycopy throws, and extra bytes are dropped. bb.pos is left just after the sequence
		// number, because the side and order id are written straight into buff.
		System.arraycopy(clientOrderId.getBytes(), 0, bb.buff, clientOrderId_pos, 13);
	}
}
