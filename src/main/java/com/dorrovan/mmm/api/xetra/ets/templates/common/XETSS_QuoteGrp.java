/*
 * Decodes one quote group from a buffer of tagged elements into reusable typed fields. read walks
 * the group's len bytes one element at a time. ETSParsingUtil.readLenAndEID fills a header holder
 * with the element id and lengths, and the id picks which field decodes the content. Content with
 * an unrecognised id is skipped. Each field's isNull shows whether the last read supplied it.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_QuoteGrp {
	public final ETST_Int32 isix = new ETST_Int32();
	public final ETST_Dec32 buyPrice = new ETST_Dec32();
	public final ETST_Dec32 rmngBuyQty = new ETST_Dec32();
	public final ETST_Dec32 priceDiff = new ETST_Dec32();
	public final ETST_Dec32 rmngQtyDiff = new ETST_Dec32();
	/**
	 * Stays true until read is first called; read sets it false even when len is zero and no field
	 * arrives.
	 */
	public boolean isNull = true;
	
	public void read(CByteBuffer input, int len) {
		isNull = false;
		
		isix.isNull = true;
		buyPrice.isNull = true;
		rmngBuyQty.isNull = true;
		priceDiff.isNull = true;
		rmngQtyDiff.isNull = true;
		
		ETSLenAndEID state = new ETSLenAndEID();
		int innerPos = 0;
		while (innerPos < len) {
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == XETS_EID.F_Isix.id) isix.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_BuyPrice.id) buyPrice.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_RmngBuyQty.id) rmngBuyQty.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_PriceDiff.id) priceDiff.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_RmngQtyDiff.id) rmngQtyDiff.readAndDecode(input, state.contentLen);
			else input.pos += state.contentLen;
			
			innerPos += state.headerLen + state.contentLen;
		}
	}
}
