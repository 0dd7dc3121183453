/*
 * Builds a reusable modify-order request frame for a limit order on one leg, then lets callers
 * fill in the per-order values before each send. The constructor writes the fixed fields into a
 * 512-byte buffer and records the offsets of the sequence number, side, client order id, quantity,
 * limit price and open/close code, skipping over those bytes; prepareToSend writes into those
 * offsets. The layout matches the enter-order template without the market and IOC options, the
 * non-persistent flag and the clearing-account text fields, so all lengths are constants.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dalrolio.capital.model.enums.BuySell;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_Account;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_REQ_ModifyOrder {

	public final CByteBuffer bb;
	
	private final int reqSeqNo_pos;
	private final int buySellCode_pos;
	private final int clientOrderId_pos;
	private final int totalQty_pos;
	private final int limitPrice_pos;
	private final int openCloseCode_pos;
	
	public ETSAM_REQ_ModifyOrder(int sesId, int userLoginId, ETS_Account account, int productId, int contractId) {
		
		this.bb = new CByteBuffer(512);
		bb.pos = 0;
		
		ETST_Int16.encode(1, bb);
		// Fixed length: header group 27 + application array 73 + 4 = 104.
		ETST_Int16.encode(104, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.TM_Request.id, bb);
			ETSParsingUtil.encodeLenOrEID(27, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.S_ReqHeaderGrp.id, bb);
				ETSParsingUtil.encodeLenOrEID(5, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SesId.id, bb);
					ETST_Int16.encode(sesId, bb);
				ETSParsingUtil.encodeLenOrEID(5, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Mid.id, bb);
					ETST_Int16.encode(ETS_MID.REQ_ModifyOrder.id, bb);
				ETSParsingUtil.encodeLenOrEID(7, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_UserLoginId.id, bb);
					ETST_Int32.encode(userLoginId, bb);
				ETSParsingUtil.encodeLenOrEID(7, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ReqSeqNo.id, bb);
					reqSeqNo_pos = bb.pos;
					bb.pos += 4;
				// 73 = 3 + the order's 70.
				ETSParsingUtil.encodeLenOrEID(73, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.ARR.id + ETS_EID.AS_ApplReq.id, bb);
					// 70 = 3 + 67 for the fields: account 5, side 4, client id 15, leg group 12,
					// quantity 7, limit price 8 and four 4-byte flags.
					ETSParsingUtil.encodeLenOrEID(70, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.AM_REQ_ModifyOrder.id, bb);
						ETSParsingUtil.encodeLenOrEID(5, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Account.id, bb);
							// Only the first two bytes of the account's enum name are sent, so the
							// name needs at least two characters.
							final byte[] accountBA = account.name().getBytes();
							bb.buff[bb.pos++] = accountBA[0];
							bb.buff[bb.pos++] = accountBA[1];
						ETSParsingUtil.encodeLenOrEID(4, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_BuySellCode.id, bb);
							buySellCode_pos = bb.pos;
							bb.pos++;
						ETSParsingUtil.encodeLenOrEID(15, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ClientOrderId.id, bb);
							clientOrderId_pos = bb.pos;
							bb.pos += 12;
						// 12 = 3 + 5 for the product id + 4 for the contract id field.
						ETSParsingUtil.encodeLenOrEID(12, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.S_SingleLegIdGrp.id, bb);
						ETSParsingUtil.encodeLenOrEID(5, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ProductId.id, bb);
							ETST_Int16.encode(productId, bb);
						ETSParsingUtil.encodeLenOrEID(4, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ContractId.id, bb);
							ETST_Int16.encode(contractId, bb);
					ETSParsingUtil.encodeLenOrEID(7, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_TotalQty.id, bb);
						totalQty_pos = bb.pos;
						bb.pos += 4;
					ETSParsingUtil.encodeLenOrEID(8, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_LimitPrice.id, bb);
						limitPrice_pos = bb.pos;
						bb.pos += 5;
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_OpenCloseCode.id, bb);
						openCloseCode_pos = bb.pos;
						bb.pos++;
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_OrderTypeCode.id, bb);
						// Always a limit order, so the limit-price slot always exists and
						// prepareToSend fills it unconditionally.
						bb.buff[bb.pos++] = (byte) 'L';
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SkipPriceRsblCheckFlag.id, bb);
						bb.buff[bb.pos++] = 0x01;
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_TimeInForceCode.id, bb);
						bb.buff[bb.pos++] = (byte) '0';
					
		// The frame end is fixed here; patched values have fixed widths, so limit never changes.
		bb.limit = bb.pos;
	}
	
	/**
	 * Rewrites the reserved slots in place, so one buffer serves each modification. clientOrderId
	 * must supply at least 12 bytes, of which the first 12 are copied, and bb.pos is left just
	 * after the limit price.
	 */
	public void prepareToSend(final int reqSeqNo, final BuySell action, final String clientOrderId, final int totalQty, final float limitPrice, final boolean open) {
		
		// The multi-byte encoders write at bb.pos, so pos is pointed at each slot first; single
		// bytes are set by index.
		bb.pos = reqSeqNo_pos;
		ETST_Int32.encode(reqSeqNo, bb);
		bb.buff[buySellCode_pos] = (byte) action.getChar();
		System.arraycopy(clientOrderId.getBytes(), 0, bb.buff, clientOrderId_pos, 12);//TODO avoid createing new String
		bb.pos = totalQty_pos;
		ETST_Int32.encode(totalQty, bb);
		bb.pos = limitPrice_pos;
		ETST_Dec32.encode(limitPrice, 1, bb);
		
		// Any false open writes 'C'.
		bb.buff[openCloseCode_pos] = (byte) (open ? 'O' : 'C');//TODO is it ok to default to close?
		
	}
	
}
