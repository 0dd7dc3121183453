package com.dorrovan.mmm.api.korea.oms.messages.outgoing;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class KoreaOMSOutgoingMessageTest {

	@Test
	public void heartbeatIsHeaderWithInnerHeaderCountSizeThenStar() {
		KoreaOutgoingHeartbeatMessage heartbeat = new KoreaOutgoingHeartbeatMessage("M001", "U123", 0, 'Z');
		heartbeat.updateMessage(42);
		byte[] bytes = heartbeat.createMessage();

		// SOH(1) msgId(4) uid(4) cid(1) kind(4) seq(7) enc(1) time(10) count(1) size(3) = 36, then '*'
		assertEquals(37, bytes.length);
		assertEquals(1, bytes[0]);
		assertEquals("M001U123ZG0030000042" + "0", new String(bytes, 1, 21, StandardCharsets.US_ASCII));
		assertEquals(0, bytes[32]);
		assertEquals(0, bytes[33]);
		assertEquals(0, bytes[34]);
		assertEquals(1, bytes[35]);
		assertEquals('*', bytes[36]);
	}

	@Test
	public void loginCarriesPaddedCredentialsAfterG001Header() {
		byte[] bytes = new KoreaLoginMessage("M001", "trader", "secret", "3008767", "pw", "U123", 0, 'Z').createMessage();

		assertEquals(36 + 52, bytes.length);
		assertEquals("G001", new String(bytes, 10, 4, StandardCharsets.US_ASCII));
		assertEquals(1, bytes[32]); // one data block
		assertEquals(52, bytes[35]); // body size, low byte
		assertEquals("trader          secret          000003008767pw      ", new String(bytes, 36, 52, StandardCharsets.US_ASCII));
	}
}
