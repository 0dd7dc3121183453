package com.dorrovan.mmm.api.eurex.eti.util;

import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.parsers.BinaryFixMessageEncoder;
import com.dorrovan.mmm.api.binaryfix.schema.Dictionary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * Writes ETI messages to a socket: the message header (BodyLen counting the whole message,
 * TemplateID) followed by the body encoded by the dictionary. Requests (sent to the exchange) carry
 * the 16 byte header with NetworkMsgID and padding, responses (sent by a gateway) the 8 byte one.
 */
public class ETIBinaryFixMessageEncoder extends BinaryFixMessageEncoder {
	public static final int REQUEST_HEADER_LENGTH = 16;
	public static final int RESPONSE_HEADER_LENGTH = 8;

	/**
	 * Used in logs.
	 */
	public String name;
	private SocketChannel socket;
	private final int headerLength;

	public ETIBinaryFixMessageEncoder(String name, Dictionary dictionary, SocketChannel socket) {
		this(name, dictionary, socket, ByteOrder.LITTLE_ENDIAN, true);
	}

	/**
	 * @param toExchange true when sending requests to the exchange, false when sending responses as
	 *                   a gateway
	 */
	public ETIBinaryFixMessageEncoder(String name, Dictionary dictionary, SocketChannel socket, ByteOrder byteOrder, boolean toExchange) {
		super(dictionary, byteOrder);
		this.name = name;
		this.socket = socket;
		this.headerLength = toExchange ? REQUEST_HEADER_LENGTH : RESPONSE_HEADER_LENGTH;
	}

	/**
	 * Synchronized as heartbeats and other messages may be sent from different threads.
	 */
	public synchronized void send(Group message) throws IOException {
		// The buffer comes from the superclass and is reused for every message. Clearing it puts
		// the header at offset 0, and that shared buffer is why send is synchronized.
		ByteBuffer buffer = getBuffer();
		buffer.clear();
		// the header's NetworkMsgID and padding stay zero
		for (int i = 0; i < headerLength; i++)
			buffer.put((byte) 0);
		// encode must append the body at the current position, after the zeroed header.
		if (!encode(message))
			throw new IOException(name + " couldn't encode message " + message);
		// BodyLen is the position after encoding, so it counts header plus body. For example, a 16
		// byte header and a 40 byte body give 56. Absolute puts leave the position unchanged.
		buffer.putInt(0, buffer.position());
		buffer.putShort(4, (short) message.getKey());
		// Flip limits the write to the bytes just filled.
		buffer.flip();
		// A single write may send only part of the buffer, so keep writing until nothing remains.
		while (buffer.hasRemaining())
			socket.write(buffer);
	}

	public SocketChannel getSocket() {
		return socket;
	}

	public void setSocket(SocketChannel socket) {
		this.socket = socket;
	}
}
