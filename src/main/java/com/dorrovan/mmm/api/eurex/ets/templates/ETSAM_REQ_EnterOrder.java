/*
 * Builds a reusable enter-order request frame once and lets callers patch only the per-order
 * values before each send. The constructor writes the whole nested request into its own 512-byte
 * buffer: a header group, then an application array holding the order's fields. It records the
 * offsets of the sequence number, side, client order id, quantity, limit price and open/close
 * code, and skips over those bytes. prepareToSend later writes values straight into those offsets,
 * so the constructor must run first, and bb.limit, set once, stays the frame's end.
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

public class ETSAM_REQ_EnterOrder {

	public final CByteBuffer bb;
	
	private final int reqSeqNo_pos;
	private final int buySellCode_pos;
	private final int clientOrderId_pos;
	private final int totalQty_pos;
	private final int limitPrice_pos;
	private final int openCloseCode_pos;
	/**
	 * Set for market orders; their frame has no limit-price field, so prepareToSend must skip it.
	 */
	private final boolean mkt;
	
	public ETSAM_REQ_EnterOrder(int sesId, int userLoginId, ETS_Account account, int productId, int contractId, boolean ioc, boolean mkt, String clearingAccount) {
		
		this.bb = new CByteBuffer(512);
		bb.pos = 0;
		
		this.mkt = mkt;
		// Each field costs 3 bytes plus its value. IOC adds a 4-byte restriction field, market
		// drops the 8-byte limit-price field, and each of the two text fields takes 3 plus the
		// clearing account's length, e.g. 3 + 5 = 8 for a 5-char account.
		final int iocLenDiff = ioc ? 4 : 0;
		final int mktLenDiff = mkt ? -8 : 0;
		final int clearingAccount_len = clearingAccount.length();
		final int clrAcctLenDiff = 3 + clearingAccount_len;
		
		ETST_Int16.encode(1, bb);
		// The frame length is the header group plus the application array plus 4: with neither ioc
		// nor mkt and a 5-char account, 27 + (77 + 16) + 4 = 124, which is 108 + 2*8.
		ETST_Int16.encode(108 + iocLenDiff + mktLenDiff + 2*clrAcctLenDiff, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.TM_Request.id, bb);
			// 27 is 3 for the group's own prefix plus 5 + 5 + 7 + 7 for session id, message id,
			// login id and sequence number.
			ETSParsingUtil.encodeLenOrEID(27, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.S_ReqHeaderGrp.id, bb);
				ETSParsingUtil.encodeLenOrEID(5, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SesId.id, bb);
					ETST_Int16.encode(sesId, bb);
				ETSParsingUtil.encodeLenOrEID(5, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Mid.id, bb);
					ETST_Int16.encode(ETS_MID.REQ_EnterOrder.id, bb);
				ETSParsingUtil.encodeLenOrEID(7, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_UserLoginId.id, bb);
					ETST_Int32.encode(userLoginId, bb);
				ETSParsingUtil.encodeLenOrEID(7, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ReqSeqNo.id, bb);
					// Reserved here and filled by prepareToSend.
					reqSeqNo_pos = bb.pos;
					bb.pos += 4;
				// The array length is 3 plus the order length written next, so both must change
				// together when fields are added.
				ETSParsingUtil.encodeLenOrEID(77 + iocLenDiff + mktLenDiff + 2*clrAcctLenDiff, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.ARR.id + ETS_EID.AS_ApplReq.id, bb);
					// Base 74 = 3 + 71 for the limit-order fields: account 5, side 4, client id
					// 15, leg group 12, quantity 7, limit price 8 and five 4-byte flags.
					ETSParsingUtil.encodeLenOrEID(74 + iocLenDiff + mktLenDiff + 2*clrAcctLenDiff, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.AM_REQ_EnterOrder.id, bb);
						ETSParsingUtil.encodeLenOrEID(5, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Account.id, bb);
							// Only the first two bytes of the enum name are sent, so each
							// ETS_Account name needs at least two characters.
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
					// -1 marks the limit-price slot as absent.
					if (mkt) {
						limitPrice_pos = -1;
					} else {
						ETSParsingUtil.encodeLenOrEID(8, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_LimitPrice.id, bb);
							limitPrice_pos = bb.pos;
							bb.pos += 5;
					}
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_NonPersOrderFlag.id, bb);
						bb.buff[bb.pos++] = 0x01;
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_OpenCloseCode.id, bb);
						openCloseCode_pos = bb.pos;
						bb.pos++;
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_OrderTypeCode.id, bb);
						bb.buff[bb.pos++] = (byte) (mkt ? 'M' : 'L');
					if (ioc) {
						ETSParsingUtil.encodeLenOrEID(4, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_OrderResCode.id, bb);
							bb.buff[bb.pos++] = (byte) 'I';
					}
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SkipPriceRsblCheckFlag.id, bb);
						bb.buff[bb.pos++] = 0x01;
					ETSParsingUtil.encodeLenOrEID(4, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_TimeInForceCode.id, bb);
						bb.buff[bb.pos++] = (byte) '0';
					// The same clearing account text fills both text fields, each counted as 3
					// plus its length in the lengths above.
					ETSParsingUtil.encodeLenOrEID(clrAcctLenDiff, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Text1.id, bb);
						System.arraycopy(clearingAccount.getBytes(), 0, bb.buff, bb.pos, clearingAccount_len);
						bb.pos += clearingAccount_len;
					ETSParsingUtil.encodeLenOrEID(clrAcctLenDiff, bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Text2.id, bb);
						System.arraycopy(clearingAccount.getBytes(), 0, bb.buff, bb.pos, clearingAccount_len);
						bb.pos += clearingAccount_len;
		
		// prepareToSend never moves limit, because every patched value has a fixed width.
		bb.limit = bb.pos;
	}
	
	/**
	 * Overwrites the reserved slots in place, so one buffer serves each order. clientOrderId must
	 * give at least 12 bytes; only the first 12 are copied. bb.pos is left after the last value
	 * written.
	 */
	public void prepareToSend(final int reqSeqNo, final BuySell action, final String clientOrderId, final int totalQty, final float limitPrice, final boolean open) {
		
		// The Int32 and Dec32 encoders write at bb.pos, so pos is moved to each slot first; single
		// bytes are set by index.
		bb.pos = reqSeqNo_pos;
		ETST_Int32.encode(reqSeqNo, bb);
		bb.buff[buySellCode_pos] = (byte) action.getChar();
		System.arraycopy(clientOrderId.getBytes(), 0, bb.buff, clientOrderId_pos, 12);//TODO avoid createing new String
		bb.pos = totalQty_pos;
		ETST_Int32.encode(totalQty, bb);
		if (!mkt) {
			bb.pos = limitPrice_pos;
			ETST_Dec32.encode(limitPrice, 1, bb);
		}
		
		// Any false open writes 'C'.
		bb.buff[openCloseCode_pos] = (byte) (open ? 'O' : 'C');//TODO is it ok to default to close?
		
	}
	
}
