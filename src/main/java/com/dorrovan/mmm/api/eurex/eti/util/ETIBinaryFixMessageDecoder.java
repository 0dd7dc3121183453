package com.dorrovan.mmm.api.eurex.eti.util;

import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.parsers.BinaryFixMessageDecoder;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;
import com.dorrovan.mmm.api.binaryfix.schema.MessageHeader;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * Reads ETI messages from a socket: the message header (BodyLen counting the whole message,
 * TemplateID), then the rest of the message, decoded by the dictionary. Responses (read from the
 * exchange) have the 8 byte header, requests (read by a gateway) the 16 byte one.
 */
public class ETIBinaryFixMessageDecoder extends BinaryFixMessageDecoder {
	/**
	 * Used in logs.
	 */
	public String name;
	private SocketChannel socket;
	private final int headerLength;

	public ETIBinaryFixMessageDecoder(String name, Dictionary dictionary, SocketChannel socket) {
		// Defaults to little-endian and to reading responses with the 8 byte header.
		this(name, dictionary, socket, ByteOrder.LITTLE_ENDIAN, true);
	}

	/**
	 * @param fromExchange true when reading responses of the exchange, false when reading requests
	 *                     as a gateway
	 */
	public ETIBinaryFixMessageDecoder(String name, Dictionary dictionary, SocketChannel socket, ByteOrder byteOrder, boolean fromExchange) {
		super(dictionary, byteOrder);
		this.name = name;
		this.socket = socket;
		this.headerLength = fromExchange ? ETIBinaryFixMessageEncoder.RESPONSE_HEADER_LENGTH : ETIBinaryFixMessageEncoder.REQUEST_HEADER_LENGTH;
	}

	/**
	 * Reads one whole message. With block false, returns null when no byte is waiting on a
	 * non-blocking socket. A message the dictionary doesn't know is consumed and gives null.
	 *
	 * @throws EOFException when the other side closed the connection
	 */
	public synchronized Group read(boolean block) throws IOException {
		// One buffer is shared per decoder, hence synchronized; concurrent reads would mix
		// messages.
		ByteBuffer buffer = getBuffer();
		buffer.clear();
		// Only the header is read first, so the length is known before the rest.
		buffer.limit(headerLength);
		if (!fill(buffer, block))
			return null;
		int bodyLen = buffer.getInt(0);
		// TemplateID is unsigned 16 bit: 0xFFFF gives 65535, not -1.
		int templateId = buffer.getShort(4) & 0xffff;
		// A bad length throws, since the start of the next message is then unknown.
		if (bodyLen < headerLength || bodyLen > buffer.capacity())
			throw new IOException(name + " received message " + templateId + " with illegal length " + bodyLen);
		buffer.limit(bodyLen);
		// Once the header is in, the body is read blocking even when block is false, so a half
		// message is never returned.
		fill(buffer, true);
		buffer.position(headerLength);
		return decode(new MessageHeader(bodyLen, templateId), headerLength);
	}

	private boolean fill(ByteBuffer buffer, boolean block) throws IOException {
		while (buffer.hasRemaining()) {
			int read = socket.read(buffer);
			if (read < 0)
				throw new EOFException(name + " connection closed");
			// Gives up only before the first byte. After that it loops until the buffer is full,
			// even on a non-blocking socket.
			if (0 == read && !block && 0 == buffer.position())
				return false;
		}
		return true;
	}

	public SocketChannel getSocket() {
		return socket;
	}

	public void setSocket(SocketChannel socket) {
		this.socket = socket;
	}
}
