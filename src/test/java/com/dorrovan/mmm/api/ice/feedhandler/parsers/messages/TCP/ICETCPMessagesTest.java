/*
 * Checks the byte layouts of two ICE TCP messages. A product definition request serializes to a
 * type byte, a length, a sequence id, a market type and a security type. A futures strategy
 * definition is read from a hand-built body whose first leg carries more bytes than the parser
 * reads, so the field after the legs comes out right only if each leg is skipped by its own
 * length.
 */
package com.dorrovan.mmm.api.ice.feedhandler.parsers.messages.TCP;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ICETCPMessagesTest {

	@Test
	public void productDefinitionRequestIsTypeLengthSeqMarketTypeSecurityType() {
		ICEProductDefinitionRequest request = new ICEProductDefinitionRequest();
		request.requestSeqID = 5;
		request.MarketType = 9;
		request.SecurityType = 'F';

		ByteBuffer bytes = request.serialize();

		// 10 bytes are 1 type, 2 length, 4 sequence, 2 market type and 1 security type; the length
		// of 7 counts only the 4 + 2 + 1 bytes after the type and the length.
		assertEquals(10, bytes.remaining());
		assertEquals('2', bytes.get());
		assertEquals(7, bytes.getShort());
		assertEquals(5, bytes.getInt());
		assertEquals(9, bytes.getShort());
		assertEquals('F', bytes.get());
	}

	@Test
	public void strategyLegsAreReadAndTheirExtraBytesSkipped() {
		ByteBuffer body = ByteBuffer.allocate(200);
		body.putInt(3).putShort((short) 4).putShort((short) 1).putInt(777);
		for (int i = 0; i < 70; i++) body.put((byte) 'X');
		body.put((byte) 'A').put((byte) '2').putInt(5).putInt(1).putInt(1);
		// Leg count: two legs follow.
		body.put((byte) 2);
		// Each leg opens with a length byte that counts itself. The second leg's 8 is 1 + 4 + 2 +
		// 1 bytes read, and this leg's 12 leaves 4 bytes that the parser must skip.
		body.put((byte) 12).putInt(1001).putShort((short) 1).put((byte) '1').putInt(-1); // 4 extra bytes
		body.put((byte) 8).putInt(1002).putShort((short) 2).put((byte) '2');
		body.putShort((short) 3);
		body.flip();

		// The constructor is given the body length, taken from the flipped buffer's limit.
		ICEFuturesStrategyDefinition definition = new ICEFuturesStrategyDefinition((short) body.limit());
		definition.deSerialize(body);

		assertEquals(2, definition.legDefinitions.size());
		assertEquals(1001, definition.legDefinitions.get(0).legMarketID);
		assertEquals('1', definition.legDefinitions.get(0).legSide);
		assertEquals(1002, definition.legDefinitions.get(1).legMarketID);
		assertEquals(2, definition.legDefinitions.get(1).legRatio);
		// This short comes after the 4 skipped bytes, so reading it as 3 shows the parser skipped
		// by the leg length.
		assertEquals(3, definition.securitySubType);
	}
}
