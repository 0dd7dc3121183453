/*
 * Builds a complete inquire-products request for one product code in a 512-byte buffer during
 * construction. Nothing is patched later, so each request takes a new instance, and bb.limit marks
 * the frame's end.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_REQ_InquireProducts {

	public final CByteBuffer bb;
	
	public ETSAM_REQ_InquireProducts(int sesId, int userLoginId, int reqSeqNo, String product) {
		
		this.bb = new CByteBuffer(512);
		bb.pos = 0;
		
		ETST_Int16.encode(1, bb);
		// Fixed frame length: header group 27 + application array 13 + 4 = 44.
		ETST_Int16.encode(44, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.TM_Request.id, bb);
			ETSParsingUtil.encodeLenOrEID(27, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.S_ReqHeaderGrp.id, bb);
				ETSParsingUtil.encodeLenOrEID(5, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SesId.id, bb);
					ETST_Int16.encode(sesId, bb);
				ETSParsingUtil.encodeLenOrEID(5, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Mid.id, bb);
					ETST_Int16.encode(ETS_MID.REQ_InquireProducts.id, bb);
				ETSParsingUtil.encodeLenOrEID(7, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_UserLoginId.id, bb);
					ETST_Int32.encode(userLoginId, bb);
				ETSParsingUtil.encodeLenOrEID(7, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ReqSeqNo.id, bb);
					ETST_Int32.encode(reqSeqNo, bb);
				// 13 = 3 + the request's 10, which is 3 + the 7-byte product field.
				ETSParsingUtil.encodeLenOrEID(13, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.ARR.id + ETS_EID.AS_ApplReq.id, bb);
					ETSParsingUtil.encodeLenOrEID(10, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.AM_REQ_InquireProducts.id, bb);
						ETSParsingUtil.encodeLenOrEID(7, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Product.id, bb);
							// Exactly four bytes of the product code are sent: a code shorter than
							// four bytes makes System.arraycopy throw IndexOutOfBoundsException,
							// and extra bytes are dropped.
							System.arraycopy(product.getBytes(), 0, bb.buff, bb.pos, 4);
							bb.pos += 4;
					
		bb.limit = bb.pos;		
	}
	
}
