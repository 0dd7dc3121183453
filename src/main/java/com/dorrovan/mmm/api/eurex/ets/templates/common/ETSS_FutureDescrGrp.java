/*
 * Decodes a future description group, reading the product and contract expiry strings from tagged
 * elements and skipping any other element. The cursor must start at the group's first element.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_FutureDescrGrp {
	
	public final ETST_AsciiString product = new ETST_AsciiString();
	
	public final ETST_AsciiString contractExpiryMonthYear = new ETST_AsciiString();
	
	public boolean isNull=true;
	
	public void read(CByteBuffer m_readBuffer,int tsLen) {
		isNull=false;
		// Reset so that an absent element leaves its field null.
		product.isNull=true;
		contractExpiryMonthYear.isNull=true;
		ETSLenAndEID ds = new ETSLenAndEID();
		// Walks elements until tsLen bytes are covered; ds is refilled by each header read.
		for(int i=0;i<tsLen;i+=ds.headerLen+ds.contentLen) {
			ETSParsingUtil.readLenAndEID(m_readBuffer,ds);
			if(ds.eid ==ETS_EID.F_Product.id) {
				product.read(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_ContractExpiryMonthYear.id) {
				contractExpiryMonthYear.read(m_readBuffer, ds.contentLen); continue;
			}
			// Other ids are passed over by their content length.
			m_readBuffer.pos+=ds.contentLen;
		}
	}
}
