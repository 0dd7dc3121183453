/*
 * InputStream that serves bytes from one multicast datagram at a time. It receives the next
 * datagram only when the buffer is used up, and returns -1 once the socket is closed.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.feed.live.multicast;

import com.dorrovan.mmm.api.xetra.enbs.util.fixdata.cache.XENBSInstrFixedDataCacheProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;

public class PegasusMulticastInputStream extends InputStream {

	private static final int BUFFER_SIZE = 1024 * 256; // 256 K
	private MulticastSocket socket;
	private final boolean special;
	private ByteBuffer buffer;

	public PegasusMulticastInputStream(MulticastSocket socket) {
		this(socket, BUFFER_SIZE, false);
	}
	
	public PegasusMulticastInputStream(MulticastSocket socket, int bufferSize, boolean special) {
		this.socket = socket;
		this.special = special;
		buffer = ByteBuffer.allocate(bufferSize);
		// Flipping the empty buffer leaves nothing remaining, so the first read receives a packet.
		buffer.flip();
	}

	@Override
	public int read() throws IOException {
		if (socket.isClosed()) {
			return -1;
		}

		if (!buffer.hasRemaining()) {
			buffer.clear();
			DatagramPacket packet = new DatagramPacket(buffer.array(),
					buffer.capacity());
			if (special) {
				// When special is set, the packet is handed to the cache processor before it is
				// filled.
				XENBSInstrFixedDataCacheProcessor.setCurrPacket(packet);
			}
			socket.receive(packet);
			buffer.flip();
			buffer.limit(packet.getLength());
		}
		// Masking with 255 keeps byte values in the range 0 to 255, so a 0xFF byte is not read as
		// end of stream.
		return buffer.get() & 255;
	}
}
