/*
 * Builds a session logon request once, in its constructor, into its own 512-byte buffer. The
 * layout is two leading 16-bit values, then a header group with the session id and message id,
 * then one application-request array entry holding member id, user application id, heartbeat
 * interval and flags. Every length is a hard-coded constant, so the bytes stay consistent only
 * while the string widths and the optional flag match these numbers.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_REQ_SessionLogon {
	
	/**
	 * Holds the encoded request; pos is the write cursor, and limit is set to the end of the
	 * written bytes when the constructor finishes.
	 */
	public final CByteBuffer bb=new CByteBuffer(512);
	
	public ETSAM_REQ_SessionLogon(int sesId,String memberId,String userAppId,int heartbeatIntvl,boolean delOrdersOnDisconnect) {
		bb.pos=0;
		ETST_Int16.encode(1,bb);
		// Outer length is 61 or 65, and it equals 4 + 13 + 44 or 4 + 13 + 48 from the lengths
		// written below; the difference of 4 is the optional flag element's declared length.
		ETST_Int16.encode(delOrdersOnDisconnect?65:61,bb);
		ETSParsingUtil.encodeLenOrEID(ETS_EID.TM_Request.id,bb);
		// 13 = 5 + 5 + 3: the two field elements below plus 3. Every declared length here is its
		// payload plus 3, e.g. a 2-byte Int16 gives 5.
		ETSParsingUtil.encodeLenOrEID(13,bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.S_ReqHeaderGrp.id,bb);
			ETSParsingUtil.encodeLenOrEID(5,bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SesId.id,bb);
				ETST_Int16.encode(sesId, bb);
			ETSParsingUtil.encodeLenOrEID(5, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Mid.id,bb);
				ETST_Int16.encode(ETS_MID.REQ_SessionLogon.id, bb);
		// Array entry length is the inner length plus 3: 45 = 8 + 19 + 7 + 4 + 4 + 3, and 41
		// without the flag element.
		ETSParsingUtil.encodeLenOrEID(delOrdersOnDisconnect?48:44,bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.ARR.id+ETS_EID.AS_ApplReq.id,bb);
			ETSParsingUtil.encodeLenOrEID(delOrdersOnDisconnect?45:41,bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.AM_REQ_SessionLogon.id,bb);
				ETSParsingUtil.encodeLenOrEID(8,bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_MemberId.id,bb);
					// Copies exactly 5 bytes of the default-charset encoding; a shorter member id
					// throws ArrayIndexOutOfBoundsException and a longer one is cut to 5. 5 + 3
					// gives the 8 above.
					System.arraycopy(memberId.getBytes(), 0, bb.buff, bb.pos, 5); bb.pos+=5;
				ETSParsingUtil.encodeLenOrEID(19,bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_UserApplId.id,bb);
					// Same fixed copy with 16 bytes (16 + 3 = 19); a different width would also
					// need 45, 48 and the outer total changed.
					System.arraycopy(userAppId.getBytes(), 0, bb.buff, bb.pos, 16); bb.pos+=16;
				ETSParsingUtil.encodeLenOrEID(7,bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_HeartbeatIntvl.id,bb);
					ETST_Int32.encode(heartbeatIntvl, bb);
				// This one optional element is why three lengths above switch between two values.
				if(delOrdersOnDisconnect) {
					ETSParsingUtil.encodeLenOrEID(4,bb);
						ETSParsingUtil.encodeLenOrEID(ETS_EID.F_NonPersOrderDelFlag.id,bb);
						bb.buff[bb.pos++]=(byte)1;
				}
				ETSParsingUtil.encodeLenOrEID(4,bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_UnsubSesEventFlag.id,bb);
					bb.buff[bb.pos++]=(byte)1;
		// Marks the end of the message so a sender reads only the bytes written.
		bb.limit=bb.pos;
	}
}
