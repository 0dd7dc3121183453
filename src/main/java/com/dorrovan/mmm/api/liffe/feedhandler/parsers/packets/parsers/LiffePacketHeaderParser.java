/*
 * Decodes and encodes the 16-byte header that starts each packet. The fields, in big-endian order,
 * are: length short, type short, sequence int, send time int, stream id short, delivery flag byte
 * and message-count byte. Every instance keeps one private buffer and reuses it for each read and
 * write. The first header that any instance decodes, through either read method, passes its send
 * time to MarketTimeManager and reports the clock delta. After that the static flag suppresses it,
 * until the process restarts, for every instance.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.parsers;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketHeader;
import com.dorrovan.mmm.api.liffe.feedhandler.parsers.packets.LiffePacketType;
import com.dorrovan.mmm.api.liffe.feedhandler.util.LiffeTimeUtils;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Date;

import org.apache.log4j.Logger;

public class LiffePacketHeaderParser {
	protected static final  Logger log = Logger.getLogger(LiffePacketHeaderParser.class); 
	
	/**
	 * Reused scratch space for every read and write on this instance. Its contents are overwritten
	 * on each call.
	 */
	private ByteBuffer buffer = ByteBuffer.allocate(LiffePacketHeader.LENGTH);
	
	// Only the first header read sets the market time; later send times are ignored.
	protected static boolean timeWasInitialized = false;
	
	/**
	 * Returns null if fewer than 16 bytes arrive. It logs only when some bytes were read, so a
	 * read that returns nothing passes silently.
	 */
	public LiffePacketHeader read(SocketChannel stream) throws IOException {
		buffer.clear();
		stream.read(buffer);
		if (buffer.hasRemaining()) {
			if (0 < buffer.position()) {
				log.error("Failed reading Liffe packet header, read only " + buffer.position() + " bytes");
			}
			return null;
		} 
		// flip switches the buffer from filling to reading, so the getters start at byte 0.
		buffer.flip();
		LiffePacketHeader header = new LiffePacketHeader();
		header.length        = buffer.getShort();
		final short typeShort = buffer.getShort();
		header.type          = LiffePacketType.valueOf(typeShort);
		// An unknown type is logged but the header is still returned with a null type.
		// LiffePacketParser checks for this and drops the packet.
		if (null == header.type) {
			log.error("Failed reading Liffe packet, unknown type "+typeShort);
		}
		header.sequenceNum   = buffer.getInt();
		header.sendTime      = buffer.getInt();
		header.streamId      = buffer.getShort();
		header.deliveryFlag  = buffer.get();
		header.numOfMessages = buffer.get();
		
		// The delta is local time minus the converted send time in milliseconds. A positive value
		// means the local clock is ahead of the exchange time.
		if (!timeWasInitialized) {   
			final long liffeTime = LiffeTimeUtils.convertToMillis(header.sendTime);
			MarketTimeManager.instance.marketTimeChanged(liffeTime);
			
			final long currTime = System.currentTimeMillis();
			PlatformUIUtils.reportInfoMsg("Current time: "+DateUtils.dateToString(new Date(currTime), "HH:mm:ss.SSS") +
					" Liffe time: "+DateUtils.dateToString(new Date(liffeTime), "HH:mm:ss.SSS") + " delta: "+(currTime-liffeTime));
			timeWasInitialized = true;
		}
		
		return header;
	}
	
	/**
	 * A single read call into the backing array. A result of -1 at end of stream, or any short
	 * count, returns null.
	 */
	public LiffePacketHeader read(InputStream stream) throws IOException {
		int read = stream.read(buffer.array());
		if (read < LiffePacketHeader.LENGTH) {
			if (0 < read) {
				log.error("Failed reading Liffe packet header, read only " + read + " bytes");
			}
			return null;
		}			
		// The bytes were written to the array without moving the position, so clear rewinds the
		// buffer to 0 for decoding.
		buffer.clear();
		LiffePacketHeader header = new LiffePacketHeader();
		header.length        = buffer.getShort();
		final short typeShort = buffer.getShort();
		header.type          = LiffePacketType.valueOf(typeShort);
		if (null == header.type) {
			log.error("Failed reading Liffe packet, unknown type "+typeShort);
		}
		header.sequenceNum   = buffer.getInt();
		header.sendTime      = buffer.getInt();
		header.streamId      = buffer.getShort();
		header.deliveryFlag  = buffer.get();
		header.numOfMessages = buffer.get();
		
		if (!timeWasInitialized) {   
			final long liffeTime = LiffeTimeUtils.convertToMillis(header.sendTime);
			MarketTimeManager.instance.marketTimeChanged(liffeTime);
			
			final long currTime = System.currentTimeMillis();
			PlatformUIUtils.reportInfoMsg("Liffe time: " + DateUtils.dateToString(new Date(liffeTime), "HH:mm:ss.SSS")+ ""+
										  ", local time: "+DateUtils.dateToString(new Date(currTime), "HH:mm:ss.SSS") + ", "+
										  "delta: "       + (currTime-liffeTime));
			timeWasInitialized = true;
		}
		
		return header;
	}

	/**
	 * Narrows each int field to its wire width. Values that do not fit are truncated and are not
	 * checked.
	 */
	public void write(SocketChannel stream, LiffePacketHeader header) throws IOException {
		buffer.clear();
		buffer.putShort((short) header.length);
		buffer.putShort((short) header.type.getId());
		buffer.putInt(header.sequenceNum);
		buffer.putInt(header.sendTime);
		buffer.putShort((short) header.streamId);
		buffer.put((byte) header.deliveryFlag);
		buffer.put((byte) header.numOfMessages);
		buffer.flip();
		stream.write(buffer);
	}

	/**
	 * Same encoding as the channel write, but appends to out. out must have at least 16 bytes
	 * remaining, or put throws BufferOverflowException.
	 */
	public void write(ByteBuffer out, LiffePacketHeader header) {
		buffer.clear();
		buffer.putShort((short) header.length);
		buffer.putShort((short) header.type.getId());
		buffer.putInt(header.sequenceNum);
		buffer.putInt(header.sendTime);
		buffer.putShort((short) header.streamId);
		buffer.put((byte) header.deliveryFlag);
		buffer.put((byte) header.numOfMessages);
		buffer.flip();
		out.put(buffer);
	}

	/**
	 * Marks the market time as already set, so no later header read updates MarketTimeManager or
	 * reports the delta.
	 */
	public static void setTimeInitiated() {
		timeWasInitialized = true;
	}
}
