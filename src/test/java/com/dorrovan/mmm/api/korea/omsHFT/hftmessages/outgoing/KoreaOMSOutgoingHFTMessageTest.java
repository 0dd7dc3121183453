/*
 * Checks the full text of an HFT login message, header and body.
 */
package com.dorrovan.mmm.api.korea.omsHFT.hftmessages.outgoing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KoreaOMSOutgoingHFTMessageTest {

	@Test
	public void loginHeaderGivesBodyLengthTypeCodeSequenceAndCount() {
		String wire = new String(new KoreaLoginHFTMessage("trader", "secret", "081218032200", "7").createMessage());

		// "0044" counts only the 16 + 16 + 12 body characters. L, the 14-digit sequence 7 and the
		// count 1 come before the body.
		assertEquals("0044L00000000000007" + "1" + "trader          secret          081218032200", wire);
	}
}
