/*
 * Decodes an order-status notification into preallocated field objects, structures and a pool of
 * trade-leg groups. The constructor fills the trade-leg pool. read then clears the null markers
 * and flags of the members it decodes, resets the leg count, and walks the body's
 * length-and-identifier entries. Each entry goes by identifier to one member, identifiers above
 * ETS_EID.ARR mark repeating groups, and anything unmatched is skipped by its content length.
 * Members with no branch in read, such as productId, stopPrice or ownerId, are neither decoded nor
 * reset by it.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_DoubleLegIdGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_SingleLegIdGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_StrategyIdGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_TradeLegGrp;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Date;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_DateTime;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Flag;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_NOT_OrderStatus implements ETSAM_Notification
{
	// <Fields>
	public final ETST_AsciiString clientOrderId = new ETST_AsciiString();
	public final ETST_AsciiString systemOrderId = new ETST_AsciiString();
	public final ETST_AsciiString trnTypeCode = new ETST_AsciiString();
	public final ETST_Int16 trnReasonCode = new ETST_Int16();
	public final ETST_AsciiString orderQuoteCode = new ETST_AsciiString();

	// <Structures>
	public final ETSS_DoubleLegIdGrp doubleLegIdGrp = new ETSS_DoubleLegIdGrp();
	public final ETSS_StrategyIdGrp strategyIdGrp = new ETSS_StrategyIdGrp();
	public final ETSS_SingleLegIdGrp singleLegIdGrp = new ETSS_SingleLegIdGrp();

	// <Fields>
	public final ETST_Int16 productId = new ETST_Int16();
	public final ETST_AsciiString buySellCode = new ETST_AsciiString();
	public final ETST_AsciiString orderResCode = new ETST_AsciiString();
	public final ETST_AsciiString orderTypeCode = new ETST_AsciiString();
	public final ETST_AsciiString openCloseCode = new ETST_AsciiString();
	public final ETST_Date orderExpiryDate = new ETST_Date();
	public final ETST_Dec32 limitPrice = new ETST_Dec32();
	public final ETST_Dec32 stopPrice = new ETST_Dec32();
	public final ETST_Dec32 executedPrice = new ETST_Dec32();
	public final ETST_AsciiString tradeRefId = new ETST_AsciiString();
	public final ETST_Int32 executedQty = new ETST_Int32();
	public final ETST_Int32 totalQty = new ETST_Int32();
	public final ETST_Int32 rmngQty = new ETST_Int32();
	public final ETST_Int32 cumExecutedQty = new ETST_Int32();
	public final ETST_Int32 delQty = new ETST_Int32();
	public final ETST_Int32 lastCumExecutedQty = new ETST_Int32();
	public final ETST_Int32 lastDelQty = new ETST_Int32();
	public final ETST_Flag agrsrMatchFlag = new ETST_Flag();
	public final ETST_DateTime orderCrteTime = new ETST_DateTime();
	public final ETST_DateTime trnTime = new ETST_DateTime();
	public final ETST_Int64 lastEventTrnId = new ETST_Int64();
	public final ETST_Int16 trnSubNo = new ETST_Int16();
	public final ETST_Flag lastFragmentFlag = new ETST_Flag();
	public final ETST_Flag orderOnHoldFlag = new ETST_Flag();
	public final ETST_Flag nonPersOrderFlag = new ETST_Flag();
	public final ETST_AsciiString account = new ETST_AsciiString();
	public final ETST_AsciiString takeUpMemberId = new ETST_AsciiString();
	public final ETST_AsciiString text1 = new ETST_AsciiString();
	public final ETST_AsciiString text2 = new ETST_AsciiString();
	public final ETST_AsciiString text3 = new ETST_AsciiString();
	public final ETST_AsciiString memberSubGrp = new ETST_AsciiString();
	public final ETST_AsciiString subGrpTrader = new ETST_AsciiString();
	public final ETST_AsciiString orderEventStatusCode = new ETST_AsciiString();

	// <Repeating groups>
	public int tradeLegGrps_len;
	/**
	 * Four leg objects are reused across reads; only indexes below tradeLegGrps_len hold data from
	 * the latest message.
	 */
	public final ETSS_TradeLegGrp[] tradeLegGrps = new ETSS_TradeLegGrp[4];

	// <Fields>
	public final ETST_Flag persOrderDelFlag = new ETST_Flag();
	public final ETST_Flag nonPersOrderDelFlag = new ETST_Flag();
	public final ETST_Flag quoteDelFlag = new ETST_Flag();
	public final ETST_AsciiString timeInForceCode = new ETST_AsciiString();
	public final ETST_AsciiString ownerId = new ETST_AsciiString();
	public final ETST_DateTime lastGuarTrnTime = new ETST_DateTime();
	public final ETST_Int64 lastGuarTrnId = new ETST_Int64();

	//<Flags>
	public boolean isNull = true;

	/**
	 * Fills every slot of tradeLegGrps once, so read decodes into existing objects without
	 * allocating per leg.
	 */
	public ETSAM_NOT_OrderStatus()
	{

		for (int i = 0; i < tradeLegGrps.length; i++) {
			tradeLegGrps[i] = new ETSS_TradeLegGrp();
		}
	}

	/**
	 * The caller passes input positioned at the first entry of the body, and len as the body's
	 * byte length.
	 */
	public void read(CByteBuffer input, final int len)
	{
		isNull = false;
		// Clearing the markers first makes a field absent from this message report null instead of
		// keeping its value from the previous message decoded into this object.
		clientOrderId.isNull = true;
		systemOrderId.isNull = true;
		trnTypeCode.isNull = true;
		orderQuoteCode.isNull = true;
		singleLegIdGrp.isNull = true;
		limitPrice.isNull = true;
		executedPrice.isNull = true;
		executedQty.isNull = true;
		totalQty.isNull = true;
		rmngQty.isNull = true;
		cumExecutedQty.isNull = true;
		// Flags have no null marker here, so setting them false makes an absent flag read as
		// false.
		agrsrMatchFlag.value = false;
		lastEventTrnId.isNull = true;
		trnSubNo.isNull = true;
		lastFragmentFlag.value = false;
		account.isNull = true;
		// Resetting the count before parsing drops the previous message's legs even when this
		// message carries no trade-leg group.
		tradeLegGrps_len = 0;
		persOrderDelFlag.value = false;
		nonPersOrderDelFlag.value = false;

		// innerPos counts body bytes consumed: an entry with a 4-byte header and 8 content bytes
		// moves it from 0 to 12, where the next header starts. The loop ends once innerPos reaches
		// len, and it relies on each branch moving input.pos past exactly that content.
		final ETSLenAndEID state = new ETSLenAndEID();
		// state2 holds each group entry's header, so state, which drives the outer loop's advance,
		// stays intact.
		final ETSLenAndEID state2 = new ETSLenAndEID();
		for (int innerPos = 0; innerPos < len; innerPos += (state.headerLen + state.contentLen))
		{
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == ETS_EID.F_ClientOrderId.id)
			{
				clientOrderId.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_SystemOrderId.id)
			{
				systemOrderId.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_TrnTypeCode.id)
			{
				trnTypeCode.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_OrderQuoteCode.id)
			{
				orderQuoteCode.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.S_SingleLegIdGrp.id)
			{
				singleLegIdGrp.read(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_LimitPrice.id)
			{
				limitPrice.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_ExecutedPrice.id)
			{
				executedPrice.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_ExecutedQty.id)
			{
				executedQty.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_TotalQty.id)
			{
				totalQty.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_RmngQty.id)
			{
				rmngQty.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_CumExecutedQty.id)
			{
				cumExecutedQty.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_AgrsrMatchFlag.id)
			{
				agrsrMatchFlag.read(input);
			}
			else if (state.eid == ETS_EID.F_LastEventTrnId.id)
			{
				lastEventTrnId.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_TrnSubNo.id)
			{
				trnSubNo.readAndDecode(input, state.contentLen);
			}
			else if (state.eid == ETS_EID.F_LastFragmentFlag.id)
			{
				lastFragmentFlag.read(input);
			}
			else if (state.eid == ETS_EID.F_Account.id)
			{
				account.read(input, state.contentLen);
			}
			else if (state.eid > ETS_EID.ARR.id) {
				state.eid -= ETS_EID.ARR.id;

				if (state.eid == ETS_EID.S_TradeLegGrp.id) {
					// Each group entry has its own header; innerPos2 advances by that header plus
					// content until the group's contentLen is used up.
					for (int innerPos2 = 0; innerPos2 < state.contentLen; innerPos2 += (state2.headerLen + state2.contentLen)) {
						ETSParsingUtil.readLenAndEID(input, state2);
						// With 5 legs in the message, entries 0 to 3 are decoded and
						// tradeLegGrps_len ends at 4, and the fifth leg is skipped by its content
						// length.
						if (tradeLegGrps_len < tradeLegGrps.length) {
							tradeLegGrps[tradeLegGrps_len++].read(input, state2.contentLen);
						} else {
							input.pos += state2.contentLen;	// skip entries beyond the group capacity
						}
					}
				} else {
					input.pos += state.contentLen;	// skip a repeating group we don't know
				}
			}
			else if (state.eid == ETS_EID.F_PersOrderDelFlag.id)
			{
				persOrderDelFlag.read(input);
			}
			else if (state.eid == ETS_EID.F_NonPersOrderDelFlag.id)
			{
				nonPersOrderDelFlag.read(input);
			}
			else
			{
				input.pos += state.contentLen;	// skip a field we don't know
			}
		}
	}
}
