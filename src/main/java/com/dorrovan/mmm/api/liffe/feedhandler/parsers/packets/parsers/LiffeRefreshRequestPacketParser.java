/*
 * Encodes refresh requests and decodes their source id. write builds the whole packet in one
 * reused buffer, the header followed by a fixed-width ASCII source id, and sends it in one channel
 * write. read expects the header to be consumed already.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers;

import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketHeader;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketType;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeRefreshRequestPacket;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Arrays;

public class LiffeRefreshRequestPacketParser {
	protected LiffePacketHeaderParser headerParser = new LiffePacketHeaderParser();
	// 16 byte header + 20 byte source id
	protected ByteBuffer buffer = ByteBuffer.allocate(LiffeRefreshRequestPacket.LENGTH); 

	/**
	 * One stream read of exactly SRC_ID_LENGTH bytes. A short count returns null. Zero padding in
	 * the bytes stays in the decoded string as NUL characters.
	 */
	public LiffeRefreshRequestPacket read(InputStream stream, LiffePacketHeader header) throws IOException {
		byte[] srcIdBytes = new byte[LiffeRefreshRequestPacket.SRC_ID_LENGTH];
		int read = stream.read(srcIdBytes);
		if (read < LiffeRefreshRequestPacket.SRC_ID_LENGTH) {
			return null;
		}
		return new LiffeRefreshRequestPacket(header, new String(srcIdBytes, Charset.forName("ascii")));
	}
	
	public void write(SocketChannel stream, int streamId, String srcId) throws IOException {
		LiffePacketHeader header = new LiffePacketHeader(LiffeRefreshRequestPacket.LENGTH, LiffePacketType.refresh_request, 0, 0, streamId, 0, 1);
		buffer.clear();
		headerParser.write(buffer, header);
		// copyOf sets the width to SRC_ID_LENGTH. A shorter id such as "ABC" is padded with zero
		// bytes, and a longer one is cut off.
		buffer.put(ByteBuffer.wrap(Arrays.copyOf(srcId.getBytes(Charset.forName("ascii")), LiffeRefreshRequestPacket.SRC_ID_LENGTH)));
		buffer.flip();
		stream.write(buffer);
	}
}
