package com.dorrovan.mmm.api.korea.oms.messages;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class KoreaOMSHeaderMessageTest {

	@Test
	public void orderAckOf14BytesGivesItsSize() {
		// F101 with a 10-character order id and a 4-character result code: size bytes 0x00 0x00 0x0E
		byte[] header = ("\u0001KRX1BRK1ZF1010000001 093000.000\u0001\u0000\u0000\u000E").getBytes(StandardCharsets.ISO_8859_1);
		KoreaOMSHeaderMessage headerMessage = new KoreaOMSHeaderMessage();

		assertEquals(KoreaOMSHeaderMessage.head_length, headerMessage.setHeaderMessage(header));
		assertEquals(14, headerMessage.getDataSize());
	}
}
