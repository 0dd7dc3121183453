/*
 * Decodes one quote-information group into reused fields. As in the other group readers, read
 * loops over tagged elements within len bytes, dispatches on each element id and skips the content
 * of unknown ids.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int64;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_QuoteInfoGrp {
	public final ETST_Int64 buySystemOrderId = new ETST_Int64();
	public final ETST_Int64 sellSystemOrderId = new ETST_Int64();
	public final ETST_Dec32 rmngBuyQty = new ETST_Dec32();
	public final ETST_Dec32 rmngSellQty = new ETST_Dec32();
	public final ETST_Int32 massQuoteErrorId = new ETST_Int32();
	public boolean isNull = true;
	
	public void read(CByteBuffer input, int len) {
		isNull = false;
		
		// Fields are cleared first because the object is reused across reads; without this a value
		// from an earlier group would look present when the current group omits it.
		buySystemOrderId.isNull = true;
		sellSystemOrderId.isNull = true;
		rmngBuyQty.isNull = true;
		rmngSellQty.isNull = true;
		massQuoteErrorId.isNull = true;
		
		ETSLenAndEID state = new ETSLenAndEID();
		int innerPos = 0;
		while (innerPos < len) {
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == XETS_EID.F_BuySystemOrderId.id) buySystemOrderId.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_SellSystemOrderId.id) sellSystemOrderId.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_RmngBuyQty.id) rmngBuyQty.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_RmngSellQty.id) rmngSellQty.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_MassQuoteErrorId.id) massQuoteErrorId.readAndDecode(input, state.contentLen);
			else input.pos += state.contentLen;
			
			// Progress comes from the header lengths, not input.pos: with len 24 and two elements
			// of 4 header and 8 content bytes each, innerPos goes 12, then 24, and the loop stops.
			innerPos += state.headerLen + state.contentLen;
		}
	}
}
