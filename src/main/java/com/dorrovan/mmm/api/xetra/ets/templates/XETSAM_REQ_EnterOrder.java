/*
 * Builds an enter-order request in a 512-byte buffer whose shape is fixed at construction: market
 * or limit, immediate-or-cancel or not, account, instrument, and a clearing account written into
 * both text fields. The constructor derives the frame and section lengths from these choices and
 * writes the static fields. It reserves gaps for the sequence number, side, client order id and
 * quantity, plus the price for limit orders only. prepareToSend fills those gaps before each send,
 * and mkt is kept so that it knows whether a price slot exists.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_Account;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_MID;

public class XETSAM_REQ_EnterOrder {
	public final CByteBuffer		bb	= new CByteBuffer(512);
	private final int 				reqSeqNo_pos;
	private final int				buySellCode_pos;
	private final int				clientOrderId_pos;
	private final int				totalQty_pos, limitPrice_pos;
	private final boolean			mkt;
	public XETSAM_REQ_EnterOrder(int sesId, int userLoginId, XETS_Account account, int isix, boolean ioc, boolean mkt, String clearingAccount)
	{
		bb.pos = 0;
		this.mkt = mkt;
		// A market order omits the LimitPrice element, whose length is 8, so every enclosing
		// length shrinks by 8.
		int mktLenDiff = mkt ? -8 : 0;
		int clearingAccount_len = clearingAccount.length();
		// Each text element takes the account bytes plus 3, and two such elements are written,
		// hence 2 * clrAcctLenDiff. For a four-character clearing account on a limit order this is
		// 7, giving a frame length of 96 + 14 = 110, an array section of 79 and an application
		// template of 76; as a market order these become 102, 71 and 68.
		int clrAcctLenDiff = 3 + clearingAccount_len;
		//frame
		ETST_Int16.encode(1, bb);
		ETST_Int16.encode(96 + mktLenDiff + 2 * clrAcctLenDiff, bb);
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
		ETST_Int16.encode(XETS_MID.REQ_EnterOrder.id, bb);
		//field UserLoginId(type Integer4)
		ETSParsingUtil.encodeLenOrEID(7, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_UserLoginId.id, bb);
		ETST_Int32.encode(userLoginId, bb);
		//field ReqSeqNo(type Integer4)
		ETSParsingUtil.encodeLenOrEID(7, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_ReqSeqNo.id, bb);
		reqSeqNo_pos = bb.pos;
		bb.pos += 4;
		//array_section
		ETSParsingUtil.encodeLenOrEID(65 + mktLenDiff + 2 * clrAcctLenDiff, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.ARR.id + XETS_EID.AS_ApplReq.id, bb);
		//template_ApplicationRequest
		ETSParsingUtil.encodeLenOrEID(62 + mktLenDiff + 2 * clrAcctLenDiff, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.AM_REQ_EnterOrder.id, bb);
		//field Account
		ETSParsingUtil.encodeLenOrEID(5, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Account.id, bb);
		// Only the first two bytes of the enum name are sent, so the name must be at least two
		// characters long or the index throws.
		byte[] accountBA = account.name().getBytes();
		bb.buff[bb.pos++] = accountBA[0];
		bb.buff[bb.pos++] = accountBA[1];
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
		//field TotalQty(type Decimal5)
		ETSParsingUtil.encodeLenOrEID(8, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_TotalQty.id, bb);
		totalQty_pos = bb.pos;
		bb.pos += 5;
		if (mkt) {
			// -1 marks the absent price slot; prepareToSend checks mkt and never uses it.
			limitPrice_pos = -1;
		} else {
			//field LimitPrice(type Decimal5)
			ETSParsingUtil.encodeLenOrEID(8, bb);
			ETSParsingUtil.encodeLenOrEID(XETS_EID.F_LimitPrice.id, bb);
			limitPrice_pos = bb.pos;
			bb.pos += 5;
		}
		//field OrderTypeCode(type AsciiChar)
		ETSParsingUtil.encodeLenOrEID(4, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_OrderTypeCode.id, bb);
		bb.buff[bb.pos++] = (byte)(mkt ? 'M' : 'L');
		//field SkipPriceRsblCheckFlag
		ETSParsingUtil.encodeLenOrEID(4, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_SkipPriceRsblCheckFlag.id, bb);
		bb.buff[bb.pos++] = 1;
		//field TimeInForceCode(type AsciiChar)
		ETSParsingUtil.encodeLenOrEID(4, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_TimeInForceCode.id, bb);
		bb.buff[bb.pos++] = (byte)(ioc ? '3' : '0');
		//field Text1
		ETSParsingUtil.encodeLenOrEID(clrAcctLenDiff, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Text1.id, bb);
		// Text1 and Text2 carry the same clearing account bytes, each with the length
		// clrAcctLenDiff counted above.
		System.arraycopy(clearingAccount.getBytes(), 0, bb.buff, bb.pos, clearingAccount_len);
		bb.pos += clearingAccount_len;
		//field Text2
		ETSParsingUtil.encodeLenOrEID(clrAcctLenDiff, bb);
		ETSParsingUtil.encodeLenOrEID(XETS_EID.F_Text2.id, bb);
		System.arraycopy(clearingAccount.getBytes(), 0, bb.buff, bb.pos, clearingAccount_len);
		bb.pos += clearingAccount_len;
		bb.limit = bb.pos;
	}
	public void prepareToSend(int reqSeqNo, BuySell action, String clientOrderId, int totalQty, float limitPrice, int pricePrecision)
	{
		bb.pos = reqSeqNo_pos;
		ETST_Int32.encode(reqSeqNo, bb);
		bb.buff[buySellCode_pos] = (byte)action.getChar();
		// Exactly 13 bytes are copied, so clientOrderId must encode to at least 13 bytes or
		// arraycopy throws.
		System.arraycopy(clientOrderId.getBytes(), 0, bb.buff, clientOrderId_pos, 13);
		bb.pos = totalQty_pos;
		// Quantity is encoded with zero decimal places, while the price below uses pricePrecision;
		// for market orders limitPrice and pricePrecision are ignored.
		ETST_Dec32.encode(totalQty, 0, bb);
		if (!mkt) {
			bb.pos = limitPrice_pos;
			ETST_Dec32.encode(limitPrice, pricePrecision, bb);
		}
	}
}
