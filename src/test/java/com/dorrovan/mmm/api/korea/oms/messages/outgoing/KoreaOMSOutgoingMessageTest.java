/*
 * Checks the bytes of a Korea OMS login message: the G001 code in the header, one data block, and
 * a 52-byte body of padded credentials.
 */
package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class KoreaOMSOutgoingMessageTest {

	@Test
	public void loginCarriesPaddedCredentialsAfterG001Header() {
		byte[] bytes = new KoreaLoginMessage("M001", "trader", "secret", "3008767", "pw", "U123", 0, 'Z').createMessage();

		// 36 header bytes plus a 52-byte body.
		assertEquals(36 + 52, bytes.length);
		assertEquals("G001", new String(bytes, 10, 4, StandardCharsets.US_ASCII));
		assertEquals(1, bytes[32]); // one data block
		assertEquals(52, bytes[35]); // body size, low byte
		// 16 + 16 + 12 + 8 = 52: user and password space-padded to 16, the number zero-padded to
		// 12, "pw" space-padded to 8.
		assertEquals("trader          secret          000003008767pw      ", new String(bytes, 36, 52, StandardCharsets.US_ASCII));
	}
}
