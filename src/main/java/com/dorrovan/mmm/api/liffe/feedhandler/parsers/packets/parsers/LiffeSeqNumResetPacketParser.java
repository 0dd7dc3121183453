/*
 * Decodes the body of a sequence-number-reset packet, which is a single int giving the next
 * expected sequence number, once the header has been read. Both read methods return null if fewer
 * than 4 bytes arrive.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers;

import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketHeader;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeSeqNumResetPacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class LiffeSeqNumResetPacketParser {
	protected ByteBuffer buffer = ByteBuffer.allocate(4); 
	
	public LiffeSeqNumResetPacket read(SocketChannel stream, LiffePacketHeader header) throws IOException {
		buffer.clear();
		stream.read(buffer);
		// A partial read leaves bytes in the buffer. The next call's clear throws them away, so
		// those bytes are lost from the stream.
		if (buffer.hasRemaining()) {
			return null;
		}
		LiffeSeqNumResetPacket packet = new LiffeSeqNumResetPacket(header);
		buffer.flip();
		packet.nextSeqNum = buffer.getInt();				
		return packet;
	}
	
	public LiffeSeqNumResetPacket read(InputStream stream, LiffePacketHeader header) throws IOException {
		int read = stream.read(buffer.array());
		if (read < 4) {
			return null;
		}
		LiffeSeqNumResetPacket packet = new LiffeSeqNumResetPacket(header);
		// The stream read filled the backing array without moving the position. clear rewinds to 0
		// so getInt reads those 4 bytes.
		buffer.clear();
		packet.nextSeqNum = buffer.getInt();
		return packet;
	}
	
	public static void write(OutputStream stream, LiffeSeqNumResetPacket packet) throws IOException {
		// We don't use that!
	}
}
