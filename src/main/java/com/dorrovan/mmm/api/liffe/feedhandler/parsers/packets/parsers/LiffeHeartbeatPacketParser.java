/*
 * Builds heartbeat packets from a header that has already been read and writes them back out as a
 * bare header. A heartbeat has no body, so both read methods take nothing from the stream and only
 * wrap the header.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers;

import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffeHeartbeatPacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketHeader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;

public class LiffeHeartbeatPacketParser {
	protected LiffePacketHeaderParser headerParser = new LiffePacketHeaderParser();
	
	public LiffeHeartbeatPacket read(SocketChannel stream, LiffePacketHeader header) throws IOException {
		return new LiffeHeartbeatPacket(header); 
	}
	public LiffeHeartbeatPacket read(InputStream stream, LiffePacketHeader header) throws IOException {
		return new LiffeHeartbeatPacket(header);		
	}
	/**
	 * Sends just the header, encoded by the header parser. The header's type must not be null,
	 * because the encoder calls getId on it.
	 */
	public void write(SocketChannel stream, LiffeHeartbeatPacket packet) throws IOException {
		headerParser.write(stream, packet.header);
	}
}
