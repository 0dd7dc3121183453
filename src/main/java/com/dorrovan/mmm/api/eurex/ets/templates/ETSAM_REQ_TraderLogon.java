/*
 * Builds a trader logon request in its constructor into a 512-byte buffer, using the same scheme
 * as the session logon. Two leading 16-bit values come first, then a header group with session id,
 * message id, user name and request sequence number, then one application-request entry carrying
 * the password. All lengths are fixed constants matched to fixed-width string copies.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_REQ_TraderLogon {
	
	public final CByteBuffer bb=new CByteBuffer(512);
	
	public ETSAM_REQ_TraderLogon(int sesId,String username,int reqSeqNo,String password) {
		bb.pos=0;
		ETST_Int16.encode(1,bb);
		// 55 = 4 + 34 + 17, the header group and array entry lengths written below, following the
		// same total rule as the session logon.
		ETST_Int16.encode(55,bb);
		ETSParsingUtil.encodeLenOrEID(ETS_EID.TM_Request.id,bb);
		// 34 = 5 + 5 + 14 + 7 + 3, where 14 is the 11-byte user name plus 3 and 7 is the 4-byte
		// sequence number plus 3.
		ETSParsingUtil.encodeLenOrEID(34,bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.S_ReqHeaderGrp.id,bb);
			ETSParsingUtil.encodeLenOrEID(5,bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SesId.id,bb);
				ETST_Int16.encode(sesId, bb);
			ETSParsingUtil.encodeLenOrEID(5, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Mid.id,bb);
				ETST_Int16.encode(ETS_MID.REQ_TraderLogon.id, bb);
			ETSParsingUtil.encodeLenOrEID(14,bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.F_UserName.id,bb);
				// Exactly 11 bytes are copied; a shorter name throws
				// ArrayIndexOutOfBoundsException and a longer one is truncated. Changing the width
				// means updating 14, 34 and 55.
				System.arraycopy(username.getBytes(), 0, bb.buff, bb.pos, 11); bb.pos+=11;
			ETSParsingUtil.encodeLenOrEID(7,bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ReqSeqNo.id,bb);
				ETST_Int32.encode(reqSeqNo,bb);
		// 17 = 14 + 3, and 14 = 11 + 3, where 11 is the 8-byte password plus 3.
		ETSParsingUtil.encodeLenOrEID(17,bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.ARR.id+ETS_EID.AS_ApplReq.id,bb);
			ETSParsingUtil.encodeLenOrEID(14,bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.AM_REQ_TraderLogon.id,bb);
				ETSParsingUtil.encodeLenOrEID(11,bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Password.id,bb);
					// The password must likewise encode to at least 8 bytes.
					System.arraycopy(password.getBytes(), 0, bb.buff, bb.pos, 8); bb.pos+=8;
		bb.limit=bb.pos;
	}
}
