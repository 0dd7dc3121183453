/*
 * Builds a complete inquire-contracts request for one product in a 512-byte buffer, optionally
 * carrying a paging bookmark to ask for a further page. Every value, including the sequence
 * number, is written during construction, so each request needs a new instance; bb.limit marks the
 * end of the encoded frame.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.types.ETST_ByteStream;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int32;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_MID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_REQ_InquireContracts {

	public final CByteBuffer bb;
	
	public ETSAM_REQ_InquireContracts(int sesId, int userLoginId, int reqSeqNo, int productId) {
		// No bookmark, so no paging field is written.
		this(sesId, userLoginId, reqSeqNo, productId, null);
	}
	
	public ETSAM_REQ_InquireContracts(int sesId, int userLoginId, int reqSeqNo, int productId, ETST_ByteStream pagingBookmark) {
		
		this.bb = new CByteBuffer(512);
		bb.pos = 0;
		
		// A bookmark field costs 3 bytes plus the bookmark's limit and is added to both the frame
		// and the header group lengths; e.g. a 10-byte bookmark makes them 42 + 13 = 55 and 27 +
		// 13 = 40.
		final int pagingBookmarkLenDiff = pagingBookmark == null ? 0 : (3 + pagingBookmark.bb.limit);
		
		ETST_Int16.encode(1, bb);
		ETST_Int16.encode(42 + pagingBookmarkLenDiff, bb);
			ETSParsingUtil.encodeLenOrEID(ETS_EID.TM_Request.id, bb);
			ETSParsingUtil.encodeLenOrEID(27 + pagingBookmarkLenDiff, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.S_ReqHeaderGrp.id, bb);
				ETSParsingUtil.encodeLenOrEID(5, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_SesId.id, bb);
					ETST_Int16.encode(sesId, bb);
				ETSParsingUtil.encodeLenOrEID(5, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_Mid.id, bb);
					ETST_Int16.encode(ETS_MID.REQ_InquireContracts.id, bb);
				ETSParsingUtil.encodeLenOrEID(7, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_UserLoginId.id, bb);
					ETST_Int32.encode(userLoginId, bb);
			if (pagingBookmark != null) {
				// The bookmark sits inside the header group, between the login id and the sequence
				// number.
				ETSParsingUtil.encodeLenOrEID(pagingBookmarkLenDiff, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_PagingBookmark.id, bb);
					// Copies limit bytes, starting at the bookmark buffer's pos.
					System.arraycopy(pagingBookmark.bb.buff, pagingBookmark.bb.pos, bb.buff, bb.pos, pagingBookmark.bb.limit);
					bb.pos += pagingBookmark.bb.limit;
			}
				ETSParsingUtil.encodeLenOrEID(7, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ReqSeqNo.id, bb);
					ETST_Int32.encode(reqSeqNo, bb);
				// 11 = 3 + 8 for the request, which is 3 + 5 for the product id field.
				ETSParsingUtil.encodeLenOrEID(11, bb);
				ETSParsingUtil.encodeLenOrEID(ETS_EID.ARR.id + ETS_EID.AS_ApplReq.id, bb);
					ETSParsingUtil.encodeLenOrEID(8, bb);
					ETSParsingUtil.encodeLenOrEID(ETS_EID.AM_REQ_InquireContracts.id, bb);
						ETSParsingUtil.encodeLenOrEID(5, bb);
							ETSParsingUtil.encodeLenOrEID(ETS_EID.F_ProductId.id, bb);
							ETST_Int16.encode(productId, bb);
						
		bb.limit = bb.pos;		
	}
	
}
