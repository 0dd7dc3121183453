/*
 * Builds a delete-order request once in a CByteBuffer of size 512 and then reuses it for each
 * send. The constructor writes the parts that stay constant for an instance: session, user login,
 * product and contract ids, the message id and all length prefixes. It also reserves slots for the
 * request sequence number, buy/sell code and client order id, and remembers their offsets.
 * prepareToSend overwrites only those slots in place, so it must be called before each send of bb.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_REQ_DeleteOrder {
	public final CByteBuffer bb = new CByteBuffer(512);
	
	/**
	 * Offsets into bb.buff of the reserved slots: four bytes, one byte and twelve bytes
	 * respectively.
	 */
	private final int reqSeqNo_pos;
	private final int buySellCode_pos;
	private final int clientOrderId_pos;
	
	
	public ETSAM_REQ_DeleteOrder(int sesId, int userLoginId, int productId, int contractId) {
		bb.pos = 0;
		
		// Every length prefix written here is a fixed constant, so changing any field's size means
		// updating each enclosing length by hand.
		ETST_Int16.encode(1, bb);  //Appl   //ProtoVer (2)
		ETST_Int16.encode(68, bb);  //Appl   //MsgLen(2)
		
		ETSParsingUtil.encodeLenOrEID(ETS_EID.TM_Request.id, bb);  //TM_Request
		ETSParsingUtil.encodeLenOrEID(21 + 6, bb);  //Msg len  //[21 + 6]
		
		ETSParsingUtil.encodeLenOrEID(ETS_EID.S_ReqHeaderGrp.id, bb);  //ReqHeaderGrp
		ETSParsingUtil.encodeLenOrEID(5, bb);
		
		{
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SesId.id, bb);
			ETST_Int16.encode(sesId, bb);
		}
		{
			ETSParsingUtil.encodeLenOrEID(5, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Mid.id, bb);
			ETST_Int16.encode(ETS_MID.REQ_DeleteOrder.id, bb);
		}
		{
			ETSParsingUtil.encodeLenOrEID(7, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_UserLoginId.id, bb);
			ETST_Int32.encode(userLoginId, bb);
		}
		
		{
			ETSParsingUtil.encodeLenOrEID(7, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ReqSeqNo.id, bb);
			reqSeqNo_pos = bb.pos;
			bb.pos += 4;
		}
		
		ETSParsingUtil.encodeLenOrEID(21 + 4 + 12, bb);
		ETSParsingUtil.encodeLenOrEID(ETS_EID.ARR.id + ETS_EID.AS_ApplReq.id, bb);
		
		ETSParsingUtil.encodeLenOrEID(34, bb);
		ETSParsingUtil.encodeLenOrEID(ETS_EID.AM_REQ_DeleteOrder.id, bb);
		
		{
			ETSParsingUtil.encodeLenOrEID(4, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_BuySellCode.id, bb);
			buySellCode_pos = bb.pos;
			bb.pos++;
		}
		
		{
			ETSParsingUtil.encodeLenOrEID(15, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ClientOrderId.id, bb);
			clientOrderId_pos = bb.pos;
			bb.pos += 12;
		}
		
		ETSParsingUtil.encodeLenOrEID(5 + 5 + 2, bb);
		ETSParsingUtil.encodeLenOrEID(ETS_EID.S_SingleLegIdGrp.id, bb);
		
		{
			ETSParsingUtil.encodeLenOrEID(5, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ProductId.id, bb);
			ETST_Int16.encode(productId, bb);
		}
		{
			ETSParsingUtil.encodeLenOrEID(4, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ContractId.id, bb);
			ETST_Int16.encode(contractId, bb);
		}
		
		// limit marks the end of the encoded message; the reserved slots all lie before it.
		bb.limit = bb.pos;
	}
	
	
	public void prepareToSend(int reqSeqNo, BuySell action, String clientOrderId) {
		// Moving pos to the saved offset lets the Int32 encoder overwrite the slot; pos is left
		// just past it, not at 0 or at limit.
		bb.pos = reqSeqNo_pos;
		ETST_Int32.encode(reqSeqNo, bb);
		
		// Only the low eight bits of the character are kept.
		bb.buff[buySellCode_pos] = (byte)action.getChar();
		
		// Copies exactly the first 12 bytes of the default-charset encoding. A longer id is
		// truncated, and a shorter one makes System.arraycopy throw IndexOutOfBoundsException.
		System.arraycopy(clientOrderId.getBytes(), 0, bb.buff, clientOrderId_pos, 12);
	}
}
