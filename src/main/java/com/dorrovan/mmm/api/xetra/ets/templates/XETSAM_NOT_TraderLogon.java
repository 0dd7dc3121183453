/*
 * Decodes a trader logon notification, keeping only the user login id: read marks it null, then
 * walks the length-and-id headers, decodes the matching element and skips the content of every
 * other one, so a message without that element leaves userLoginId null.
 */
package com.dorrovan.mmm.api.xetra.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

public class XETSAM_NOT_TraderLogon implements XETSAM_Notification {
	public final ETST_Int32	  userLoginId	= new ETST_Int32();
	public boolean					isNull	  = true;
	public void read(CByteBuffer input, int len)
	{
		isNull = false;
		userLoginId.isNull = true;
		ETSLenAndEID state = new ETSLenAndEID();
		for (int innerPos = 0;innerPos < len;innerPos += (state.headerLen + state.contentLen)) {
			ETSParsingUtil.readLenAndEID(input, state);
			if (state.eid == XETS_EID.F_UserLoginId.id) {
				userLoginId.readAndDecode(input, state.contentLen);
			}
			else {
				input.pos += state.contentLen;
			}
		}
	}
}
