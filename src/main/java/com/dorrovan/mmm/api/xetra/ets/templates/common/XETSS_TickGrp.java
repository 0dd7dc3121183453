/*
 * Decodes a tick group, a tick size and tick value pair, using the same tagged-element loop as the
 * other group readers.
 */
package com.dorrovan.mmm.api.xetra.ets.templates.common;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSS_TickGrp {
	public final ETST_Dec32 tickSize = new ETST_Dec32();
	public final ETST_Dec32 tickValue = new ETST_Dec32();
	public boolean isNull = true;
	
	public void read(CByteBuffer input, int len) {
		isNull = false;
		
		// Both fields are cleared on every read so a value absent from this group is not carried
		// over from the previous one.
		tickSize.isNull = true;
		tickValue.isNull = true;
		
		ETSLenAndEID state = new ETSLenAndEID();
		int innerPos = 0;
		while (innerPos < len) {
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == XETS_EID.F_TickSize.id) tickSize.readAndDecode(input, state.contentLen);
			else if (state.eid == XETS_EID.F_TickValue.id) tickValue.readAndDecode(input, state.contentLen);
			else input.pos += state.contentLen;
			
			innerPos += state.headerLen + state.contentLen;
		}
	}
}
