/*
 * Decodes a double-leg identifier group from a buffer of length-and-id tagged elements into
 * reusable field objects. Each element's header is read first, its id picks which field consumes
 * the content, and unknown ids are skipped. The cursor must sit at the group's first element, and
 * tsLen bounds how many bytes the loop walks.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_DoubleLegIdGrp {
	
	public final ETST_AsciiString doubleLegType = new ETST_AsciiString();
	
	public final ETST_Int16 productId = new ETST_Int16();
	
	public final ETST_Int16 firstContractId = new ETST_Int16();
	
	public final ETST_Int16 secondContractId = new ETST_Int16();
	
	/**
	 * Becomes false once read has run, even if the group held no recognised element.
	 */
	public boolean isNull=true;
	
	public void read(CByteBuffer m_readBuffer,int tsLen) {
		isNull=false;
		// Cleared first, so a field missing from this group reads as null instead of keeping the
		// value from an earlier call.
		doubleLegType.isNull=true;
		productId.isNull=true;
		firstContractId.isNull=true;
		secondContractId.isNull=true;
		ETSLenAndEID ds = new ETSLenAndEID();
		// i counts the group bytes consumed; each step adds the header and content size of the
		// element just handled, so a tsLen of 0 reads nothing.
		for(int i=0;i<tsLen;i+=ds.headerLen+ds.contentLen) {
			ETSParsingUtil.readLenAndEID(m_readBuffer,ds);
			if(ds.eid ==ETS_EID.F_DoubleLegType.id) {
				doubleLegType.read(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_ProductId.id) {
				productId.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_FirstContractId.id) {
				firstContractId.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_SecondContractId.id) {
				secondContractId.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}
			// Unrecognised element: advance past its content so the next header is read at the
			// right place.
			m_readBuffer.pos+=ds.contentLen;
		}
	}
}
