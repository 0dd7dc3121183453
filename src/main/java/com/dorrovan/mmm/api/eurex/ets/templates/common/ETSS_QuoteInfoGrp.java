/*
 * Decodes one quote-information group into reusable fields: two order-id strings plus ten buy/sell
 * quantity fields and a mass-quote error id. read nulls every field, then walks tagged elements up
 * to tsLen bytes and dispatches each by element id, skipping unmatched ids by content length. Any
 * field whose element did not appear stays null, so callers must check isNull per field rather
 * than assume the group is complete.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_QuoteInfoGrp {
	
	public final ETST_AsciiString buySystemOrderId = new ETST_AsciiString();
	
	public final ETST_AsciiString sellSystemOrderId = new ETST_AsciiString();
	
	public final ETST_Int32 rmngBuyQty = new ETST_Int32();
	
	public final ETST_Int32 cumExecutedBuyQty = new ETST_Int32();
	
	public final ETST_Int32 lastCumExeBuyQty = new ETST_Int32();
	
	public final ETST_Int32 lastDelBuyQty = new ETST_Int32();
	
	public final ETST_Int32 rmngSellQty = new ETST_Int32();
	
	public final ETST_Int32 cumExecutedSellQty = new ETST_Int32();
	
	public final ETST_Int32 lastCumExeSellQty = new ETST_Int32();
	
	public final ETST_Int32 lastDelSellQty = new ETST_Int32();
	
	public final ETST_Int32 delSellQty = new ETST_Int32();
	
	public final ETST_Int32 delBuyQty = new ETST_Int32();
	
	public final ETST_Int32 massQuoteErrorId = new ETST_Int32();
	
	/**
	 * False after any read call, even when none of the thirteen fields was present.
	 */
	public boolean isNull=true;
	
	public void read(CByteBuffer m_readBuffer,int tsLen) {
		isNull=false;
		// All thirteen fields are reset, so values from a previous quote never leak into this one.
		buySystemOrderId.isNull=true;
		sellSystemOrderId.isNull=true;
		rmngBuyQty.isNull=true;
		cumExecutedBuyQty.isNull=true;
		lastCumExeBuyQty.isNull=true;
		lastDelBuyQty.isNull=true;
		rmngSellQty.isNull=true;
		cumExecutedSellQty.isNull=true;
		lastCumExeSellQty.isNull=true;
		lastDelSellQty.isNull=true;
		delSellQty.isNull=true;
		delBuyQty.isNull=true;
		massQuoteErrorId.isNull=true;
		ETSLenAndEID ds = new ETSLenAndEID();
		// i sums header plus content length per element; the loop ends once it reaches tsLen, so
		// an empty group reads nothing.
		for(int i=0;i<tsLen;i+=ds.headerLen+ds.contentLen) {
			ETSParsingUtil.readLenAndEID(m_readBuffer,ds);
			// The first matching branch consumes the content and continue bypasses the skip at the
			// bottom; the order of the tests only matters if two ids were equal.
			if(ds.eid ==ETS_EID.F_BuySystemOrderId.id) {
				buySystemOrderId.read(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_SellSystemOrderId.id) {
				sellSystemOrderId.read(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_RmngBuyQty.id) {
				// Numeric fields use readAndDecode, while the two order ids above use read.
				rmngBuyQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_CumExecutedBuyQty.id) {
				cumExecutedBuyQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_LastCumExeBuyQty.id) {
				lastCumExeBuyQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_LastDelBuyQty.id) {
				lastDelBuyQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_RmngSellQty.id) {
				rmngSellQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_CumExecutedSellQty.id) {
				cumExecutedSellQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_LastCumExeSellQty.id) {
				lastCumExeSellQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_LastDelSellQty.id) {
				lastDelSellQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_DelSellQty.id) {
				delSellQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_DelBuyQty.id) {
				delBuyQty.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_MassQuoteErrorId.id) {
				massQuoteErrorId.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}
			// Reached only for ids matched by no branch; advancing by contentLen keeps the next
			// header read aligned.
			m_readBuffer.pos+=ds.contentLen;
		}
	}
}
