/*
 * Checks the MX HSV readers against hand-framed messages. framed wraps text in STX (2) and ETX
 * (3). The text is a 9-digit sequence number, a two-character type and the body. The multicast
 * reader reads framed messages directly, and the tests cover reads that return a few bytes at a
 * time and a stray byte before the first message. The player reader expects an 8-byte timestamp
 * before each framed message.
 */
package com.dorrovan.mmm.api.mx.feedHandler.parsers.feedReader;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessage;
import com.dorrovan.mmm.api.mx.feedHandler.parsers.message.MXHSVMessageType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MXHSVFeedReaderTest {

	private static byte[] framed(String headerAndBody) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		byte[] text = headerAndBody.getBytes(StandardCharsets.US_ASCII);
		out.write(text, 0, text.length);
		out.write(3);
		return out.toByteArray();
	}

	@Test
	public void multicastReaderSplitsSequenceTypeAndBody() throws Exception {
		// "000000042" is sequence 42, "V " is the type, which must map to Heartbeat, and "093015"
		// is the body.
		byte[] wire = framed("000000042V 093015");
		MXHSVMessage message = new MXHSVFeedMulticastReader(new ByteArrayInputStream(wire)).readMessage(true);

		assertEquals(42, message.getSeqNumber());
		assertEquals(MXHSVMessageType.Heartbeat, message.getMessageType());
		assertEquals("093015", message.getMessageBody());
	}

	@Test
	public void playerReaderTakesTheRecordedTimeStamp() throws Exception {
		byte[] message = framed("000000007V 101500");
		ByteBuffer recording = ByteBuffer.allocate(8 + message.length);
		// The long 1500 goes before the frame and must come back as the message's timestamp, not
		// as body text.
		recording.putLong(1500L).put(message);

		MXHSVMessage read = new MXHSVPlayerFeedReader(new ByteArrayInputStream(recording.array())).readMessage(true);

		assertEquals(7, read.getSeqNumber());
		assertEquals(1500L, read.getTimeStamp());
		assertEquals("101500", read.getMessageBody());
	}

	@Test
	public void multicastReaderJoinsAMessageArrivingInChunks() throws Exception {
		byte[] wire = framed("000000042V 093015");
		// Each read returns at most three bytes, as a slow link may.
		MXHSVMessage message = new MXHSVFeedMulticastReader(new FilterInputStream(new ByteArrayInputStream(wire)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Capping each read at 3 bytes makes the reader join several partial reads into
				// one message.
				return super.read(b, off, Math.min(len, 3));
			}
		}).readMessage(true);

		assertEquals(42, message.getSeqNumber());
		assertEquals("093015", message.getMessageBody());
	}

	/**
	 * The timeout fails the test if the reader keeps looping on the stray byte instead of finding
	 * the STX.
	 */
	@Test(timeout = 10000)
	public void multicastReaderSkipsStrayBytesBeforeTheMessage() throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		// The 'x' comes before the first STX and must be discarded.
		wire.write('x');
		wire.write(framed("000000042V 093015"));
		wire.write(framed("000000043V 093016"));
		MXHSVFeedMulticastReader reader = new MXHSVFeedMulticastReader(new ByteArrayInputStream(wire.toByteArray()));

		assertEquals(42, reader.readMessage(true).getSeqNumber());
		// Reading 43 next shows the first read stopped right at the first message's ETX.
		assertEquals(43, reader.readMessage(true).getSeqNumber());
	}
}
