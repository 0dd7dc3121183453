/*
 * Reads the body of a market packet once its header has been read. The delivery flag picks one of
 * two layouts. When the flag is 1, the body is a fixed 8-byte refresh block, decoded into the
 * returned packet. For any other flag, the raw body is copied into the public body buffer and the
 * packet keeps only the header. Callers must read body before the next read call, because both
 * read methods reuse the same buffer.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers;

import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeMarketPacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketHeader;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeSnapshotType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class LiffeMarketPacketParser {
	/**
	 * The refresh block is a length short, a snapshot-type short and a last-sequence int: 2 + 2 +
	 * 4 = 8 bytes.
	 */
	private static final int REFRESH_BODY = 8;
	public static final int MAX_UDP_PACKET = 1464;
	protected ByteBuffer refreshBuffer = ByteBuffer.allocate(REFRESH_BODY);
	// Seems like the max UDP packet size is 1464
	public ByteBuffer body = ByteBuffer.allocate(MAX_UDP_PACKET);
	
	private final Logger log = Logger.getLogger(LiffeMarketPacketParser.class);

	public LiffeMarketPacket read(SocketChannel stream, LiffePacketHeader header) throws IOException {
		LiffeMarketPacket packet = new LiffeMarketPacket(header);
		// A delivery flag of 1 marks the fixed refresh layout. Every other value is handled as a
		// variable-length market body.
		if (1 == header.deliveryFlag) {
			refreshBuffer.clear();
			stream.read(refreshBuffer);
			// A short read of the 8 bytes returns null. The bytes that did arrive stay in
			// refreshBuffer, and the next call clears them away.
			if (refreshBuffer.hasRemaining()) {
				return null;
			}
			refreshBuffer.flip();
			refreshBuffer.getShort(); // We don't care that the body length is only 8 bytes
			packet.type = LiffeSnapshotType.valueOf(refreshBuffer.getShort());
			packet.lastSeqNum = refreshBuffer.getInt();
		} else {
			body.clear();
			// Checks the length before setting the limit. A header length below 16 would make the
			// limit negative, and one above 1480 would go past capacity, and either would throw.
			if (!isValidBodyLength(header.length)) {
				return null;
			}
			// the header (16 bytes) is already consumed
			body.limit(header.length - LiffePacketHeader.LENGTH);
			stream.read(body);
			// After the channel read, position is the number of bytes received. For example,
			// header.length 116 sets the limit to 100, so any position other than 100 logs an
			// error and returns null.
			if (body.position() + LiffePacketHeader.LENGTH != header.length) {
				log.error("Market data packet: expecting " + header.length + " but received only " + (body.position() + LiffePacketHeader.LENGTH));
				return null; 
			}
			// Flips the buffer so the caller reads from 0 up to the received length.
			body.flip();
		}
		return packet;
	}
	
	/**
	 * Does the same as the channel version, but uses one read call on the stream straight into the
	 * backing arrays.
	 */
	public LiffeMarketPacket read(InputStream stream, LiffePacketHeader header) throws IOException {
		LiffeMarketPacket packet = new LiffeMarketPacket(header);
		if (1 == header.deliveryFlag) {
			int read = stream.read(refreshBuffer.array());
			if (read < REFRESH_BODY) {
				return null;
			}
			// The bytes were written into the array, so the buffer position is still unchanged.
			// clear resets it to 0 so the getters start at the first byte.
			refreshBuffer.clear();
			refreshBuffer.getShort(); // We don't care that the body length is only 8 bytes
			packet.type = LiffeSnapshotType.valueOf(refreshBuffer.getShort());
			packet.lastSeqNum = refreshBuffer.getInt();
		} else {
			body.clear();
			if (!isValidBodyLength(header.length)) {
				return null;
			}
			int read = stream.read(body.array(), 0, header.length - LiffePacketHeader.LENGTH);
			if (read + LiffePacketHeader.LENGTH != header.length) {
				log.error("Market data packet: expecting " + header.length + " but received only " + (read + LiffePacketHeader.LENGTH));
				return null; 
			}
			// Position is already 0 after clear, so setting the limit to the bytes read makes the
			// body readable without a flip.
			body.limit(read);
		}
		return packet;
	}
	
	public void write(OutputStream stream) throws IOException {
	}
	
	/**
	 * The body length must be between 0 and body's capacity of 1464. For example, 10 gives -6 and
	 * fails, 1480 gives 1464 and passes, and 1481 fails.
	 */
	private boolean isValidBodyLength(int packetLength) {
		int bodyLength = packetLength - LiffePacketHeader.LENGTH;
		if (bodyLength < 0 || bodyLength > body.capacity()) {
			log.error("Market data packet: invalid packet length " + packetLength);
			return false;
		}
		return true;
	}
}
