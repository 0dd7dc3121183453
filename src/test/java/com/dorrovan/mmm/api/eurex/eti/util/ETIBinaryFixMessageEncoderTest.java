/*
 * Connects a client and a server SocketChannel over loopback and sends a UserLoginRequest, built
 * from an inline schema, with ETIBinaryFixMessageEncoder. It compares the 64 bytes on the wire
 * with a hand-built image: a 16 byte header, the request header, Username, a space-padded Password
 * and a zero-filled Pad4. It then decodes a second copy with ETIBinaryFixMessageDecoder to check
 * the round trip, and checks that an over-long Password is cut to its 32 bytes.
 */
package com.dorrovan.mmm.api.eurex.eti.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ETIBinaryFixMessageEncoderTest {
	private static final String DICTIONARY = "<Model version=\"2.5\" buildNumber=\"100\">"
			+ "<ApplicationMessages><ApplicationMessage name=\"UserLoginRequest\" numericID=\"10018\">"
			+ "<Group name=\"MessageHeaderIn\" type=\"MessageHeaderInComp\"/>"
			+ "<Group name=\"RequestHeader\" type=\"RequestHeaderComp\">"
			+ "<Member name=\"MsgSeqNum\" usage=\"mandatory\"/><Member name=\"SenderSubID\" usage=\"optional\"/></Group>"
			+ "<Member name=\"Username\" usage=\"mandatory\"/><Member name=\"Password\" usage=\"mandatory\"/>"
			+ "<Member name=\"Pad4\" usage=\"optional\"/></ApplicationMessage></ApplicationMessages>"
			+ "<DataTypes>"
			+ "<DataType name=\"MsgSeqNum\" numericID=\"34\" type=\"int\" size=\"4\" minValue=\"0\"/>"
			+ "<DataType name=\"SenderSubID\" numericID=\"50\" type=\"int\" size=\"4\" minValue=\"0\"/>"
			+ "<DataType name=\"Username\" numericID=\"553\" type=\"int\" size=\"4\" minValue=\"0\"/>"
			+ "<DataType name=\"Password\" numericID=\"554\" type=\"String\" size=\"32\"/>"
			+ "<DataType name=\"Pad4\" numericID=\"39999\" type=\"String\" size=\"4\"/>"
			+ "</DataTypes></Model>";

	private Dictionary dictionary;
	private FieldFactory ff;
	private SocketChannel client;
	private SocketChannel server;

	@Before
	public void connect() throws Exception {
		dictionary = new Dictionary(new ByteArrayInputStream(DICTIONARY.getBytes("UTF-8")));
		ff = new FieldFactory(dictionary);
		ServerSocketChannel listener = ServerSocketChannel.open();
		listener.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		client = SocketChannel.open(listener.socket().getLocalSocketAddress());
		server = listener.accept();
		// The listener is closed once its single connection is accepted; the client and server
		// channels stay open.
		listener.close();
	}

	@After
	public void close() throws Exception {
		client.close();
		server.close();
	}

	private Group userLogon() {
		Group logon = ff.createMessage("UserLoginRequest");
		logon.add(ff.create("MsgSeqNum", 2L));
		logon.add(ff.create("Username", 1234L));
		logon.add(ff.create("Password", "pw"));
		return logon;
	}

	/**
	 * Loops because one read may return fewer bytes than asked for; it blocks until length bytes
	 * have arrived.
	 */
	private byte[] receive(int length) throws Exception {
		ByteBuffer bytes = ByteBuffer.allocate(length);
		while (bytes.hasRemaining())
			server.read(bytes);
		return bytes.array();
	}

	@Test
	public void requestIsWrittenWithSixteenByteHeaderAndReadBackByGateway() throws Exception {
		new ETIBinaryFixMessageEncoder("out", dictionary, client).send(userLogon());

		// 64 = 16 header + 4 MsgSeqNum + 4 SenderSubID + 4 Username + 32 Password + 4 Pad4, which
		// puts Username at byte 24, Password at 28 and Pad4 at 60.
		byte[] expected = new byte[64];
		// header: BodyLen 64, TemplateID 10018 = 0x2722, NetworkMsgID and Pad2 zero
		expected[0] = 64;
		// 10018 is 0x2722, written low byte first.
		expected[4] = 0x22;
		expected[5] = 0x27;
		// MsgSeqNum 2, absent SenderSubID all ones, Username 1234 = 0x04D2
		expected[16] = 2;
		// The absent optional SenderSubID is sent as four 0xff bytes.
		Arrays.fill(expected, 20, 24, (byte) 0xff);
		expected[24] = (byte) 0xd2;
		expected[25] = 0x04;
		// Password padded with spaces to 32 bytes, then the absent Pad4 as zeros
		Arrays.fill(expected, 30, 60, (byte) ' ');
		// "pw" fills bytes 28 and 29, and the spaces run from 30 through 59.
		expected[28] = 'p';
		expected[29] = 'w';
		byte[] sent = receive(64);
		assertArrayEquals(expected, sent);

		// the gateway side reads the same bytes back
		new ETIBinaryFixMessageEncoder("replay", dictionary, client).send(userLogon());
		Group read = new ETIBinaryFixMessageDecoder("in", dictionary, server, ByteOrder.LITTLE_ENDIAN, false).read(true);
		assertEquals(10018, read.getKey());
		assertEquals(Long.valueOf(2), ff.getLong(read, "MsgSeqNum"));
		assertEquals(Long.valueOf(1234), ff.getLong(read, "Username"));
		assertEquals("pw", ff.getString(read, "Password"));
		// The all-ones SenderSubID is read back as null.
		assertNull(ff.getLong(read, "SenderSubID"));
	}

	@Test
	public void tooLongStringIsCutToItsFieldLength() throws Exception {
		Group logon = userLogon();
		logon.add(ff.create("Password", "p234567890123456789012345678901234"));
		new ETIBinaryFixMessageEncoder("out", dictionary, client).send(logon);

		byte[] sent = receive(64);
		// Byte 59 is the 32nd Password byte, and the 32nd character of the 34 character value is
		// '2'; the "34" after it is not sent.
		assertEquals('2', sent[59]);
		// the absent Pad4 after the 32 byte Password
		assertEquals(0, sent[60]);
	}
}
