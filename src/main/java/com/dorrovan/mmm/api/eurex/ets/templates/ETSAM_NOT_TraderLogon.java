/*
 * Decodes a trader logon response, keeping only the user login id and skipping every other element
 * by its content length.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_NOT_TraderLogon implements ETSAM_Notification {
	public final ETST_Int32 userLoginId = new ETST_Int32();
	
	
	public boolean isNull = true;
	
	
	/**
	 * Resets userLoginId first, so it stays null when the message has no such element; the walk
	 * ends once header and content sizes sum to len.
	 */
	public void read(CByteBuffer input, int len) {
		isNull = false;
		
		userLoginId.isNull = true;
		
		ETSLenAndEID state = new ETSLenAndEID();
		int innerPos = 0;
		while (innerPos < len) {
			ETSParsingUtil.readLenAndEID(input, state);
		
			if (state.eid == ETS_EID.F_UserLoginId.id) {
				userLoginId.readAndDecode(input, state.contentLen);
			} else {
				input.pos += state.contentLen;
			}
			
			innerPos += state.headerLen + state.contentLen;
		}
	}
}
