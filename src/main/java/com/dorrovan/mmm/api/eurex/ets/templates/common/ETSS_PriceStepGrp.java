/*
 * Decodes one price-step group, reading the upper limit price and the price step as decimals from
 * tagged elements and skipping any other element.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_PriceStepGrp {
	
	public final ETST_Dec32 upperLimitPrice = new ETST_Dec32();
	
	public final ETST_Dec32 priceStep = new ETST_Dec32();
	
	public boolean isNull=true;
	
	public void read(CByteBuffer m_readBuffer,int tsLen) {
		isNull=false;
		// Cleared so a missing element reads as null rather than a previous value.
		upperLimitPrice.isNull=true;
		priceStep.isNull=true;
		ETSLenAndEID ds = new ETSLenAndEID();
		// Advances by each element's header and content size up to tsLen.
		for(int i=0;i<tsLen;i+=ds.headerLen+ds.contentLen) {
			ETSParsingUtil.readLenAndEID(m_readBuffer,ds);
			if(ds.eid ==ETS_EID.F_UpperLimitPrice.id) {
				upperLimitPrice.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_PriceStep.id) {
				priceStep.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}
			// Unknown element skipped by its content length.
			m_readBuffer.pos+=ds.contentLen;
		}
	}
}
