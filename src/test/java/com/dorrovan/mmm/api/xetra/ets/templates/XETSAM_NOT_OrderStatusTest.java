package com.dorrovan.mmm.api.xetra.ets.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;
import com.dorrovan.mmm.api.xetra.ets.util.XETS_EID;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XETSAM_NOT_OrderStatusTest {

	@Test
	public void fieldAfterAnArrayOfAnotherGroupIsRead() {
		// an array of one mid group (not an execution group), then the client order id "A1"
		CByteBuffer bb = new CByteBuffer(256);
		// An array's EID is ARR plus the EID of the group it holds.
		int arrayStart = begin(bb, XETS_EID.ARR.id + XETS_EID.S_MidGrp.id);
		int elementStart = begin(bb, XETS_EID.S_MidGrp.id);
		// Ten bytes of element content that the reader has to step over.
		bb.pos += 10;
		end(bb, elementStart);
		end(bb, arrayStart);
		int fieldStart = begin(bb, XETS_EID.F_ClientOrderId.id);
		bb.buff[bb.pos++] = 'A';
		bb.buff[bb.pos++] = '1';
		end(bb, fieldStart);
		int contentLen = bb.pos;

		bb.pos = 0;
		XETSAM_NOT_OrderStatus orderStatus = new XETSAM_NOT_OrderStatus();
		orderStatus.read(bb, contentLen);

		assertFalse(orderStatus.clientOrderId.isNull);
		CByteBuffer id = orderStatus.clientOrderId.bb;
		assertEquals("A1", new String(id.buff, id.pos, id.limit, StandardCharsets.US_ASCII));
		// The reader must end exactly at the content's end, having passed over the whole array.
		assertEquals(contentLen, bb.pos);
	}

	/** Writes the element's EID after one byte kept for its length (elements here are shorter than 128). */
	private static int begin(CByteBuffer bb, int eid) {
		// A single length byte only holds lengths under 128, so longer elements would not fit.
		int lengthPos = bb.pos++;
		ETSParsingUtil.encodeLenOrEID(eid, bb);
		return lengthPos;
	}

	private static void end(CByteBuffer bb, int lengthPos) {
		// The length counts from the length byte itself up to the element's end.
		bb.buff[lengthPos] = (byte) (bb.pos - lengthPos);
	}
}
