package com.dorrovan.mmm.api.xetra.ets.templates;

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
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.templates.common.XETSS_ExecGrp;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

/**
 * Order status notification. read() resets and decodes only a subset of the declared fields. The
 * rest keep whatever state they already had and are skipped on the wire as unsupported EIDs.
 */
public class XETSAM_NOT_OrderStatus implements XETSAM_Notification
{
	//clientOrderId   Interested party specific order id.
	public final ETST_AsciiString   clientOrderId           = new ETST_AsciiString();
	//orderBookId   OMID (Order management Id). System generated identifier.
	public final ETST_AsciiString   orderBookId             = new ETST_AsciiString();
	//systemOrderId   Id of the incoming order, assigned by the system.
	public final ETST_Int64         systemOrderId           = new ETST_Int64();
	//trnTypeCode   Transaction type.
	public final ETST_AsciiString   trnTypeCode             = new ETST_AsciiString();
	//trnReasonCode   Indicator stating which function caused the transaction.
	public final ETST_AsciiString   trnReasonCode           = new ETST_AsciiString();
	//orderQuoteCode   Specification whether message transports an order or a quote.
	public final ETST_AsciiString   orderQuoteCode          = new ETST_AsciiString();
	//isix   Internal symbol index.
	public final ETST_Int32         isix                    = new ETST_Int32();
	//instrSetId   Instrument set id.
	public final ETST_Int16         instrSetId              = new ETST_Int16();
	//buySellCode   Buy (B) or sell (S) indicator.
	public final ETST_AsciiString   buySellCode             = new ETST_AsciiString();
	//orderTypeCode   Type of order.
	public final ETST_AsciiString   orderTypeCode           = new ETST_AsciiString();
	//limitPrice   Limit price.
	public final ETST_Dec32         limitPrice              = new ETST_Dec32();
	//discRange   Discretion.
	public final ETST_Dec32         discRange               = new ETST_Dec32();
	//stopPrice   Stop price.
	public final ETST_Dec32         stopPrice               = new ETST_Dec32();
	//execGrps[x].execPrice             Average execution price.
	//execGrps[x].execQty               Cumulative executed quantity.
	//execGrps[x].execNo                Execution Counter.
	//execGrps[x].executionDateTime     Execution date/time.
	//execGrps[x].partyRole             Party role qualifier.
	//execGrps[x].execTrnId             Company specific execution id.
	//execGrps[x].execType              Execution specific transaction type.
	//execGrps[x].execGrpTrn            Execution group transaction id, e.g. Fill or Kill group.
	//execGrps[x].lastExecQty           Executed quantity of the last execution.
	//execGrps[x].lastExecPrice         Execution price of the last execution.
	//execGrps[x].counterParty          Company code of the counterparty involved in the transaction.
	//execGrps[x].counterPartyCapacity  Company capacity of the counterparty involved in the transaction.
	//execGrps[x].seller                Company code of the seller involved in the transaction.
	//execGrps[x].sellerCapacityCode    Company capacity of the seller involved in the transaction.
	//execGrps[x].execInfo.startGrp     Start of execution info do not include in non-live application.
	//execGrps[x].execInfo.executionInfoId           Execution information id.
	//execGrps[x].execInfo.executionInfoQty          Execution information quantity.
	//execGrps[x].execInfo.executionInfoRefLevel1Id  Reference id level 1.
	//execGrps[x].execInfo.executionInfoDate         Execution information reference date.
	//execGrps[x].execInfo.executionInfoRefIsix      Execution information reference ISIN.
	//execGrps[x].execInfo.executionInfoRefLevel2Id  Reference id level 2.
	//execGrps[x].execInfo.endGrp       End of execution info do not include in non-live application.
	public int execGrps_len;
	/**
	 * Up to 100 execution groups per message. Further groups are skipped, and execGrps_len never
	 * exceeds 100.
	 */
	public final XETSS_ExecGrp execGrps[]      = new XETSS_ExecGrp[100];

	//totalQty   Total order quantity.
	public final ETST_Dec32         totalQty                = new ETST_Dec32();
	//maxVisibleQty   Maximum accumulated visible quantity during order lifetime.
	public final ETST_Dec32         maxVisibleQty           = new ETST_Dec32();
	//rmngVisibleQty   Remaining quantity visible for other market participants.
	public final ETST_Dec32         rmngVisibleQty          = new ETST_Dec32();
	//rmngQty   Outstanding quantity.
	public final ETST_Dec32         rmngQty                 = new ETST_Dec32();
	//cumExecutedQty   Cumulative executed quantity.
	public final ETST_Dec32         cumExecutedQty          = new ETST_Dec32();
	//delQty   Quantity deleted due to IOC order type.
	public final ETST_Dec32         delQty                  = new ETST_Dec32();
	//minAcptQty   Minimum order acceptance quantity.
	public final ETST_Dec32         minAcptQty              = new ETST_Dec32();
	//tradingResCode   Code indicating trading results.
	public final ETST_AsciiString   tradingResCode          = new ETST_AsciiString();
	//timeInForceCode   Indicator specifying order validity.
	public final ETST_AsciiString   timeInForceCode         = new ETST_AsciiString();
	//expiryDate      Expiry date.
	public final ETST_Date          expiryDate              = new ETST_Date();
	//orderCrteTime   Time order was entered into the instrument set.
	public final ETST_DateTime      orderCrteTime           = new ETST_DateTime();
	//trnTime         Transaction time.
	public final ETST_DateTime      trnTime                 = new ETST_DateTime();
	//lastEventTrnId  Event or transaction id within the iSet by which order was changed last.
	public final ETST_Int64         lastEventTrnId          = new ETST_Int64();
	//trnSubNo        Identifier for the real order status or cancellation request message in case of split messages.
	public final ETST_Int16         trnSubNo                = new ETST_Int16();
	//lastFragmentFlag   Specification whether message contains the last fragment of this order.
	public final ETST_Flag          lastFragmentFlag        = new ETST_Flag();
	//persOrderFlag   Flag indicating whether order is persistent.
	public final ETST_Flag          persOrderFlag           = new ETST_Flag();
	//text1           Additional order characteristics.
	public final ETST_AsciiString   text1                   = new ETST_AsciiString();
	//text2           Additional order characteristics.
	public final ETST_AsciiString   text2                   = new ETST_AsciiString();
	//account         Account for key
	public final ETST_AsciiString   account                 = new ETST_AsciiString();
	//memberSubGrp    Subgroup id within the member group.
	public final ETST_AsciiString   memberSubGrp            = new ETST_AsciiString();
	//subGrpTrader    Passport or mnemonic identifying the originating trader.
	public final ETST_AsciiString   subGrpTrader            = new ETST_AsciiString();
	//orderEventStatusCode    Reason for a cancellation, e.g. that an order is removed from the overall orderbook by the trading front-end system.
	public final ETST_AsciiString   orderEventStatusCode    = new ETST_AsciiString();
	//persOrderDelFlag    flag indicating whether persistent orders deleted.
	public final ETST_Flag          persOrderDelFlag        = new ETST_Flag();
	//nonPersOrderDelFlag   flag indicating whether non-persistent orders deleted.
	public final ETST_Flag          nonPersOrderDelFlag     = new ETST_Flag();
	//quoteDelFlag    Flag indicating whether outstanding quotes deleted.
	public final ETST_Flag          quoteDelFlag            = new ETST_Flag();
	//ownerId		   Owner identifier.
	public final ETST_AsciiString   ownerId                 = new ETST_AsciiString();
	//lastGuarTrnTime   Time stamp for the Guarantor UI/API integration.
	public final ETST_DateTime      lastGuarTrnTime         = new ETST_DateTime();
	//lastGuarTrnId      Transaction id for the Guarantor UI/API integration.
	public final ETST_Int64         lastGuarTrnId           = new ETST_Int64();

	public boolean isNull       = true;

	public XETSAM_NOT_OrderStatus()
	{
		// All 100 execution groups are allocated up front and refilled in place by each read().
		// Only indices below execGrps_len are current.
		for(int pos=0; pos<execGrps.length; pos++ )  execGrps[pos] = new XETSS_ExecGrp();
	}

	@Override
	public void read(CByteBuffer inputBB, int contentLen)
	{
		// Set before any parsing, so even a message without known fields counts as decoded.
		isNull = false;
	
		// Reset the parsed fields: isNull = true for value fields, value = false for flags.
		clientOrderId.isNull = true;
		// Only the fields that read() decodes are reset below. Fields that are never decoded keep
		// their initial or earlier state.
		systemOrderId.isNull = true;
		trnTypeCode.isNull = true;
		orderQuoteCode.isNull = true;
		isix.isNull = true;
		limitPrice.isNull = true;
		// Clearing the count is enough to drop the previous execution groups. The stale element
		// objects remain but lie past execGrps_len.
		execGrps_len = 0;  //inner ArrayType
		totalQty.isNull = true;
		rmngQty.isNull = true;
		cumExecutedQty.isNull = true;
		lastEventTrnId.isNull = true;
		trnSubNo.isNull = true;
		// Flags reset to false so that a missing flag in this message does not keep the previous
		// message's value.
		lastFragmentFlag.value = false;
		account.isNull = true;
		persOrderDelFlag.value = false;
		nonPersOrderDelFlag.value = false;
	
		ETSLenAndEID lenAndEID1 = new ETSLenAndEID();
		ETSLenAndEID lenAndEID2 = new ETSLenAndEID();
		// Each pass consumes one tagged field. The offset grows by header plus content, so every
		// branch must move inputBB by exactly contentLen.
		for(int inOff=0; inOff<contentLen; inOff+=lenAndEID1.headerLen+lenAndEID1.contentLen)
		{
			// Overwrites lenAndEID1 with the next header, replacing the array id rewritten in an
			// earlier pass.
			ETSParsingUtil.readLenAndEID(inputBB,lenAndEID1);
	
			if( lenAndEID1.eid == XETS_EID.F_ClientOrderId.id ) clientOrderId.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_SystemOrderId.id ) systemOrderId.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_TrnTypeCode.id ) trnTypeCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_OrderQuoteCode.id ) orderQuoteCode.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_Isix.id ) isix.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_LimitPrice.id ) limitPrice.readAndDecode(inputBB,lenAndEID1.contentLen);
	
			else if( lenAndEID1.eid > XETS_EID.ARR.id )
			{
				// Turns the tagged array EID into the struct id of its elements.
				lenAndEID1.eid -= XETS_EID.ARR.id;

				// Only the execution group is handled as an array.
				if( lenAndEID1.eid == XETS_EID.S_ExecGrp.id )
				{
					// Iterates over the elements in the group. Each element carries its own header
					// in lenAndEID2, and the loop stops at the group's contentLen.
					for(int inOff2=0; inOff2<lenAndEID1.contentLen; inOff2+=lenAndEID2.headerLen+lenAndEID2.contentLen)
					{
						ETSParsingUtil.readLenAndEID(inputBB,lenAndEID2);
						// After 100 elements, further executions are skipped by length, keeping
						// the outer field offsets aligned.
						if( execGrps_len < execGrps.length ) execGrps[execGrps_len++].read(inputBB,lenAndEID2.contentLen);
						else inputBB.pos+=lenAndEID2.contentLen;
					}
				}
				else inputBB.pos+=lenAndEID1.contentLen; //Not supported array
			}

			else if( lenAndEID1.eid == XETS_EID.F_TotalQty.id ) totalQty.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_RmngQty.id ) rmngQty.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_CumExecutedQty.id ) cumExecutedQty.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_LastEventTrnId.id ) lastEventTrnId.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_TrnSubNo.id ) trnSubNo.readAndDecode(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_LastFragmentFlag.id ) lastFragmentFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_Account.id ) account.read(inputBB,lenAndEID1.contentLen);
			else if( lenAndEID1.eid == XETS_EID.F_PersOrderDelFlag.id ) persOrderDelFlag.read(inputBB);
			else if( lenAndEID1.eid == XETS_EID.F_NonPersOrderDelFlag.id ) nonPersOrderDelFlag.read(inputBB);

			else inputBB.pos+=lenAndEID1.contentLen; //Not supported EID
		}
	}

}
