/*
 * Checks that ETSParsingUtil.readTransportMsg collects one whole transport message when its bytes
 * trickle in through a channel giving a single byte per read, writing into the CByteBuffer's own
 * array through the ByteBuffer that wraps it.
 */
package com.dorrovan.mmm.api.eurex.ets.util;

import static org.junit.Assert.assertEquals;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.junit.Test;

public class ETSParsingUtilTest {

	@Test
	public void bodyArrivingInManySegmentsIsReadWhole() throws Exception {
		// a 12-byte message (size 10 after the first 2 bytes) that arrives one byte per read
		final ReadableByteChannel in = Channels.newChannel(new ByteArrayInputStream(new byte[] {0, 0, 10, 0, 5, 1, 2, 3, 4, 5, 6, 7}));
		// Each read takes at most one byte from the stream, so the parser must keep reading across
		// twelve partial reads.
		ReadableByteChannel oneByteAtATime = new ReadableByteChannel() {
			public int read(ByteBuffer dst) throws java.io.IOException {
				ByteBuffer one = ByteBuffer.allocate(1);
				int n = in.read(one);
				if (n > 0) dst.put(one.array()[0]);
				return n;
			}
			public boolean isOpen() { return true; }
			public void close() {}
		};
		CByteBuffer bb = new CByteBuffer(1024);
		assertEquals(5, ETSParsingUtil.readTransportMsg(oneByteAtATime, ByteBuffer.wrap(bb.buff), bb));
		// A limit of 12 means all the bytes landed in bb: the 2 leading ones plus the 10 of the
		// stated size.
		assertEquals(12, bb.limit);
	}
}
