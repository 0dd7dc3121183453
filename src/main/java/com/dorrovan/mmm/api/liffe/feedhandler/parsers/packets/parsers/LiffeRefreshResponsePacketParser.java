/*
 * Decodes the fixed 28-byte body of a refresh response that follows the header. The fields, in
 * order, are a source sequence int, an ASCII source id of SRC_ID_LENGTH bytes, a status byte, a
 * reject-reason byte and a reserved short. The channel version reuses one buffer, and the stream
 * version allocates a new one on each call. write does nothing.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers;

import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketHeader;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeRefreshResponsePacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

public class LiffeRefreshResponsePacketParser {
	/**
	 * Holds the 28 body bytes, excluding the header.
	 */
	protected ByteBuffer buffer = ByteBuffer.allocate(28);

	public LiffeRefreshResponsePacket read(SocketChannel stream, LiffePacketHeader header) throws IOException {
		buffer.clear();
		stream.read(buffer);
		if (buffer.hasRemaining()) {
			return null;
		}
		buffer.flip();
		LiffeRefreshResponsePacket packet = new LiffeRefreshResponsePacket(header);
		packet.sourceSeqNum = buffer.getInt();
		// Builds the string straight from the backing array at the current offset. This does not
		// move the buffer, so the next line steps past the id by hand.
		packet.srcId = new String(buffer.array(), buffer.position(), LiffeRefreshResponsePacket.SRC_ID_LENGTH, Charset.forName("ascii")); 
		buffer.position(buffer.position()+LiffeRefreshResponsePacket.SRC_ID_LENGTH);
		final String statusA = new String(new byte[] {buffer.get()}, Charset.forName("ascii"));
		// Only the character 'A' counts as accepted. Any other status byte sets status to false.
		packet.status = 'A' == statusA.charAt(0);
		packet.rejectReason = LiffeRefreshResponsePacket.RejectReason.valueOf(buffer.get());
		packet.ffu = buffer.getShort();
		buffer.flip();
		return packet;
	}

	public LiffeRefreshResponsePacket read(InputStream stream, LiffePacketHeader header) throws IOException {
		// Allocated per call, so it does not share state with the field buffer that the channel
		// version uses.
		ByteBuffer buffer = ByteBuffer.allocate(28);
		int read = stream.read(buffer.array());
		if (read < 28) {
			return null;
		}
		
		LiffeRefreshResponsePacket packet = new LiffeRefreshResponsePacket(header);
		packet.sourceSeqNum = buffer.getInt();
		packet.srcId = new String(buffer.array(), buffer.position(), LiffeRefreshResponsePacket.SRC_ID_LENGTH, Charset.forName("ascii")); 
		buffer.position(buffer.position()+LiffeRefreshResponsePacket.SRC_ID_LENGTH);
		final String statusA = new String(new byte[] {buffer.get()}, Charset.forName("ascii"));
		packet.status = 'A' == statusA.charAt(0);
		packet.rejectReason = LiffeRefreshResponsePacket.RejectReason.valueOf(buffer.get());
		packet.ffu = buffer.getShort();
		buffer.flip();
		return packet;
	}
	
	public void write(OutputStream stream) throws IOException {
		// We(clients) don't implement this!
	}
}
