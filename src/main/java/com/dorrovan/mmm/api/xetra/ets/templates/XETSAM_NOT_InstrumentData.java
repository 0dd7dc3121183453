package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Flag;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_TickGrp;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

/**
 * Instrument reference data notification. Each read() resets every field first, so values from the
 * previous message never carry over.
 */
public class XETSAM_NOT_InstrumentData implements XETSAM_Notification
{
	//isix   Internal symbol index.
	public final ETST_Int32         isix                    = new ETST_Int32();
	//instrSetId   Instrument set id.
	public final ETST_Int16         instrSetId              = new ETST_Int16();
	//isinCode   International Securities Identification Number.
	public final ETST_AsciiString   isinCode                = new ETST_AsciiString();
	//exchMicCode   Exchange MIC code.
	public final ETST_AsciiString   exchMicCode             = new ETST_AsciiString();
	//instrGroupCode   Instrument group code.
	public final ETST_AsciiString   instrGroupCode          = new ETST_AsciiString();
	//undrCode   Underlying, i.e. ISIN code or - for derivatives - ISIN code of underlying.
	public final ETST_AsciiString   undrCode                = new ETST_AsciiString();
	//instrMnemonic   Instrument mnemonic (displayed in trading application).
	public final ETST_AsciiString   instrMnemonic           = new ETST_AsciiString();
	//roundLotQty   Number of units per order.
	public final ETST_Dec32         roundLotQty             = new ETST_Dec32();
	//minTradableUnit   Minimum tradable unit.
	public final ETST_Dec32         minTradableUnit         = new ETST_Dec32();
	//minOrderSize   Minimum order size.
	public final ETST_Dec32         minOrderSize            = new ETST_Dec32();
	//minPeakSize   Minimum peak size.
	public final ETST_Dec32         minPeakSize             = new ETST_Dec32();
	//minIcebergQty   Minimum iceberg quantity.
	public final ETST_Dec32         minIcebergQty           = new ETST_Dec32();
	//minMidPointOrderValue   Minimum midpoint order value.
	public final ETST_Dec32         minMidPointOrderValue   = new ETST_Dec32();
	//minHiddenOrderValue   Minimum hidden order value.
	public final ETST_Dec32         minHiddenOrderValue     = new ETST_Dec32();
	//quoteMinQty   Minimum order size for quote book.
	public final ETST_Dec32         quoteMinQty             = new ETST_Dec32();
	//quoteMaxSpread   Maximum spread for quote book.
	public final ETST_Dec32         quoteMaxSpread          = new ETST_Dec32();
	//quoteMinQtyLM   Minimum order size for quote book in lead market.
	public final ETST_Dec32         quoteMinQtyLM           = new ETST_Dec32();
	//quoteMaxSpreadLM   Maximum spread for quote book in lead market.
	public final ETST_Dec32         quoteMaxSpreadLM        = new ETST_Dec32();
	//unitOfQuotn   Unit of quotation.
	public final ETST_AsciiString   unitOfQuotn             = new ETST_AsciiString();
	//marketOrderAlwdFlag   Indicator whether market orders are allowed for this instrument.
	public final ETST_Flag          marketOrderAlwdFlag     = new ETST_Flag();
	//limitOrderAlwdFlag   Indicator whether limit orders are allowed for this instrument.
	public final ETST_Flag          limitOrderAlwdFlag      = new ETST_Flag();
	//mktToLimOrderAlwdFlag   Indicator whether market to limit orders are allowed for this instrument.
	public final ETST_Flag          mktToLimOrderAlwdFlag   = new ETST_Flag();
	//discOrderAlwdFlag   Indicator whether discretion is allowed for this instrument.
	public final ETST_Flag          discOrderAlwdFlag       = new ETST_Flag();
	//icebergOrderAlwdFlag   Indicator whether iceberg orders are allowed for this instrument.
	public final ETST_Flag          icebergOrderAlwdFlag    = new ETST_Flag();
	//midPointOrderAlwdFlag   Indicator whether mid point orders are allowed for this instrument.
	public final ETST_Flag          midPointOrderAlwdFlag   = new ETST_Flag();
	//hiddenOrderAlwdFlag   Indicator whether hidden orders are allowed for this instrument.
	public final ETST_Flag          hiddenOrderAlwdFlag     = new ETST_Flag();
	//quoteBookFlag   Indicator whether instrument is enabled for quote book.
	public final ETST_Flag          quoteBookFlag           = new ETST_Flag();
	//yieldTradedInstrFlag   Indicator whether instrument is traded in terms of yield.
	public final ETST_Flag          yieldTradedInstrFlag    = new ETST_Flag();
	//currencyCode   Currency code for the price of the instrument.
	public final ETST_AsciiString   currencyCode            = new ETST_AsciiString();
	//spreadAbsPcntCodeLM   Specification whether Max spread for quote book in lead market is in absolute or percentage value.
	public final ETST_AsciiString   spreadAbsPcntCodeLM    = new ETST_AsciiString();
	//spreadAbsPcntCode   Specification whether Max spread for quote book is in absolute or percentage value.
	public final ETST_AsciiString   spreadAbsPcntCode       = new ETST_AsciiString();
	//tradingModelCode   Trading model.
	public final ETST_AsciiString   tradingModelCode        = new ETST_AsciiString();
	//optiGatewayLocId   Location where communication of optimize instructions has to be enabled.
	public final ETST_AsciiString   optiGatewayLocId        = new ETST_AsciiString();
	//mktSegmentCode   Defines to which market segment an instrument belongs.
	public final ETST_AsciiString   mktSegmentCode          = new ETST_AsciiString();
	//mktSegmentSuplCode   Operator specific extension of Code Attribute MktSegmentCode.
	public final ETST_AsciiString   mktSegmentSuplCode      = new ETST_AsciiString();
	//tickGrps[x].tickGrpId       Tick size group id, e.g. A or B.
	//tickGrps[x].tickExpntCode   Exponent of tick size price limit.
	//tickGrps[x].tickMinPrice    Tick price range lower limit.
	//tickGrps[x].tickMaxPrice    Tick price range upper limit.
	public int tickGrps_len;
	/**
	 * Capacity of 11 tick groups. Further groups in a message are skipped, and tickGrps_len never
	 * exceeds 11.
	 */
	public final XETSS_TickGrp tickGrps[]      = new XETSS_TickGrp[11];

	public boolean isNull       = true;

	public XETSAM_NOT_InstrumentData()
	{
		// Tick groups are created once and reused on every read(). Only indices below tickGrps_len
		// belong to the current message.
		for(int pos=0; pos<tickGrps.length; pos++ )  tickGrps[pos] = new XETSS_TickGrp();
	}
	
	@Override
	public void read(CByteBuffer inputBB, int contentLen) {
		// Set before parsing, so an empty content (contentLen 0) still yields a decoded message
		// with every field null or false.
		isNull = false;
	
		// Reset fields: isNull = true for value fields, value = false for flags.
		isix.isNull = true;
		// Every value field is cleared before parsing, because a field missing from this message
		// must not show the previous instrument's value.
		instrSetId.isNull = true;
		isinCode.isNull = true;
		exchMicCode.isNull = true;
		instrGroupCode.isNull = true;
		undrCode.isNull = true;
		instrMnemonic.isNull = true;
		roundLotQty.isNull = true;
		minTradableUnit.isNull = true;
		minOrderSize.isNull = true;
		minPeakSize.isNull = true;
		minIcebergQty.isNull = true;
		minMidPointOrderValue.isNull = true;
		minHiddenOrderValue.isNull = true;
		quoteMinQty.isNull = true;
		quoteMaxSpread.isNull = true;
		quoteMinQtyLM.isNull = true;
		quoteMaxSpreadLM.isNull = true;
		unitOfQuotn.isNull = true;
		// Flags carry no null state. An absent flag ends up false, which callers cannot tell apart
		// from an explicit false.
		marketOrderAlwdFlag.value = false;
		limitOrderAlwdFlag.value = false;
		mktToLimOrderAlwdFlag.value = false;
		discOrderAlwdFlag.value = false;
		icebergOrderAlwdFlag.value = false;
		midPointOrderAlwdFlag.value = false;
		hiddenOrderAlwdFlag.value = false;
		quoteBookFlag.value = false;
		yieldTradedInstrFlag.value = false;
		currencyCode.isNull = true;
		spreadAbsPcntCodeLM.isNull = true;
		spreadAbsPcntCode.isNull = true;
		tradingModelCode.isNull = true;
		optiGatewayLocId.isNull = true;
		mktSegmentCode.isNull = true;
		mktSegmentSuplCode.isNull = true;
		// The array count is reset, but the element objects keep their old contents until they are
		// overwritten.
		tickGrps_len = 0;  //inner ArrayType

		ETSLenAndEID lenAndEID1 = new ETSLenAndEID();
		ETSLenAndEID lenAndEID2 = new ETSLenAndEID();
		// The offset moves by header length plus content length of the field just read. Example: a
		// 2 byte header with 4 bytes of content moves inOff from 0 to 6. This holds only if each
		// reader consumes exactly contentLen bytes.
		for(int inOff=0; inOff<contentLen; inOff+=lenAndEID1.headerLen+lenAndEID1.contentLen)
		{
			// Fills lenAndEID1 in place, reusing one object for every field to avoid allocation.
			ETSParsingUtil.readLenAndEID(inputBB,lenAndEID1);
	
			// Numeric fields use readAndDecode and text fields use read. Both take contentLen, so
			// variable length values are consumed fully.
			if( lenAndEID1.eid == XETS_EID.F_Isix.id ) isix.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_InstrSetId.id ) instrSetId.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_IsinCode.id ) isinCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_ExchMicCode.id ) exchMicCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_InstrGroupCode.id ) instrGroupCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_UndrCode.id ) undrCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_InstrMnemonic.id ) instrMnemonic.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_RoundLotQty.id ) roundLotQty.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MinTradableUnit.id ) minTradableUnit.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MinOrderSize.id ) minOrderSize.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MinPeakSize.id ) minPeakSize.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MinIcebergQty.id ) minIcebergQty.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MinMidPointOrderValue.id ) minMidPointOrderValue.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MinHiddenOrderValue.id ) minHiddenOrderValue.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_QuoteMinQty.id ) quoteMinQty.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_QuoteMaxSpread.id ) quoteMaxSpread.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_QuoteMinQtyLM.id ) quoteMinQtyLM.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_QuoteMaxSpreadLM.id ) quoteMaxSpreadLM.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_UnitOfQuotn.id ) unitOfQuotn.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MarketOrderAlwdFlag.id ) marketOrderAlwdFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_LimitOrderAlwdFlag.id ) limitOrderAlwdFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_MktToLimOrderAlwdFlag.id ) mktToLimOrderAlwdFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_DiscOrderAlwdFlag.id ) discOrderAlwdFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_IcebergOrderAlwdFlag.id ) icebergOrderAlwdFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_MidPointOrderAlwdFlag.id ) midPointOrderAlwdFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_HiddenOrderAlwdFlag.id ) hiddenOrderAlwdFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_QuoteBookFlag.id ) quoteBookFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_YieldTradedInstrFlag.id ) yieldTradedInstrFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_CurrencyCode.id ) currencyCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_SpreadAbsPcntCodeLM.id ) spreadAbsPcntCodeLM.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_SpreadAbsPcntCode.id ) spreadAbsPcntCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_TradingModelCode.id ) tradingModelCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_OptiGatewayLocId.id ) optiGatewayLocId.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MktSegmentCode.id ) mktSegmentCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_MktSegmentSuplCode.id ) mktSegmentSuplCode.read(inputBB,lenAndEID1.contentLen);
	
			else if( lenAndEID1.eid > XETS_EID.ARR.id )
			{
				// Rewrites the EID to the element struct id. This is harmless because the next
				// header overwrites lenAndEID1.
				lenAndEID1.eid -= XETS_EID.ARR.id;

				// Only tick groups are recognised as arrays here. For any other group id the group
				// content is skipped by its length.
				if( lenAndEID1.eid == XETS_EID.S_TickGrp.id )
				{
					// The inner offset is relative to the start of the group content and ends when
					// contentLen of the group is used up.
					for(int inOff2=0; inOff2<lenAndEID1.contentLen; inOff2+=lenAndEID2.headerLen+lenAndEID2.contentLen)
					{
						ETSParsingUtil.readLenAndEID(inputBB,lenAndEID2);
						// Once all 11 slots are filled, extra tick groups are passed over by their
						// length, so the remaining fields still decode.
						if( tickGrps_len < tickGrps.length ) tickGrps[tickGrps_len++].read(inputBB,lenAndEID2.contentLen);
						else inputBB.pos+=lenAndEID2.contentLen;
					}
				}
				else inputBB.pos+=lenAndEID1.contentLen;
			}
			else inputBB.pos+=lenAndEID1.contentLen; //Not supported EID
		}
	}
}
