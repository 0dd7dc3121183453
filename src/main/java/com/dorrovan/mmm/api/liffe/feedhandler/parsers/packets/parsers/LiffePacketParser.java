/*
 * Reads one complete packet. It decodes the header first, then hands the rest of the stream to the
 * body parser that matches the header type: sequence reset, heartbeat, refresh response or market.
 * A null header or null type, and any type outside those four, gives null. Each body parser
 * returns null on a short read, and that null is passed on. A market packet's body is not stored
 * in the returned packet; it lives in the market parser's buffer, which is reached through
 * getMarketParser.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers;

import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacket;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketHeader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public class LiffePacketParser {

	protected static final  Logger log = Logger.getLogger(LiffePacketParser.class); 
	
	private final LiffePacketHeaderParser headerParser = new LiffePacketHeaderParser();

	private final LiffeSeqNumResetPacketParser      resetParser     = new LiffeSeqNumResetPacketParser();
	private final LiffeHeartbeatPacketParser        heartbeatParser = new LiffeHeartbeatPacketParser();
	private final LiffeRefreshResponsePacketParser  refreshParser   = new LiffeRefreshResponsePacketParser();
	private final LiffeMarketPacketParser           marketParser    = new LiffeMarketPacketParser();
	
	public LiffePacket read(SocketChannel channel) throws IOException {
		LiffePacketHeader header = headerParser.read(channel);
		// A null type means the header parser met an unknown type code and has already logged it.
		// A null header means too few bytes arrived.
		if (null  == header || null == header.type) {
			return null;
		}
		switch (header.type) {
		case seq_num_reset:
			return resetParser.read(channel, header);
		case heartbeat:
			return heartbeatParser.read(channel, header);
		case refresh_response:
			return refreshParser.read(channel, header);
		case market:
			return marketParser.read(channel, header);
		// Reached for a type that was recognised but has no body parser here.
		default:
			log.error("Failed reading Liffe packet, unexpected type "+header.type);
			return null;
		}
	}
	
	public LiffePacket read(InputStream stream) throws IOException {
		LiffePacketHeader header = headerParser.read(stream);
		if (null  == header || null == header.type) {
			log.error("Header was null - skipping");
			return null;
		}
		switch (header.type) {
		case seq_num_reset:
			return resetParser.read(stream, header);
		case heartbeat:
			return heartbeatParser.read(stream, header);
		case refresh_response:
			return refreshParser.read(stream, header);
		case market:
			return marketParser.read(stream, header);
		default:
			log.error("Failed reading Liffe packet, unexpected type "+header.type);
			return null;
		}
	}


	/**
	 * Gives access to the shared body buffer, which holds the raw body of the last market packet
	 * read without a refresh flag.
	 */
	public LiffeMarketPacketParser getMarketParser() {
		return marketParser;
	}
}
