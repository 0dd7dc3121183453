/*
 * Decodes an option description group: product, call/put code, expiry, version number as strings
 * and strike price as a decimal. Each tagged element is dispatched by id, and unknown ones are
 * skipped. Every field is nulled before the walk, so only elements present in this group end up
 * set.
 */
package com.dorrovan.mmm.api.eurex.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSS_OptionDescrGrp {
	
	public final ETST_AsciiString product = new ETST_AsciiString();
	
	public final ETST_AsciiString callPutCode = new ETST_AsciiString();
	
	public final ETST_AsciiString contractExpiryMonthYear = new ETST_AsciiString();
	
	/**
	 * Read with readAndDecode, unlike the string fields, which use read.
	 */
	public final ETST_Dec32 strikePrice = new ETST_Dec32();
	
	public final ETST_AsciiString versionNo = new ETST_AsciiString();
	
	public boolean isNull=true;
	
	public void read(CByteBuffer m_readBuffer,int tsLen) {
		isNull=false;
		// All five are reset before decoding.
		product.isNull=true;
		callPutCode.isNull=true;
		contractExpiryMonthYear.isNull=true;
		strikePrice.isNull=true;
		versionNo.isNull=true;
		ETSLenAndEID ds = new ETSLenAndEID();
		// Walks elements until tsLen bytes of the group are covered, each step adding header and
		// content length.
		for(int i=0;i<tsLen;i+=ds.headerLen+ds.contentLen) {
			ETSParsingUtil.readLenAndEID(m_readBuffer,ds);
			if(ds.eid ==ETS_EID.F_Product.id) {
				product.read(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_CallPutCode.id) {
				callPutCode.read(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_ContractExpiryMonthYear.id) {
				contractExpiryMonthYear.read(m_readBuffer, ds.contentLen); continue;
			}
			else if(ds.eid ==ETS_EID.F_StrikePrice.id) {
				strikePrice.readAndDecode(m_readBuffer, ds.contentLen); continue;
			}else if(ds.eid ==ETS_EID.F_VersionNo.id) {
				versionNo.read(m_readBuffer, ds.contentLen); continue;
			}
			// Skips content of ids this group does not handle.
			m_readBuffer.pos+=ds.contentLen;
		}
	}
}
