/*
 * Reads EOBI packets from a multicast socket, or from a length-prefixed stream, into the shared
 * buffer of an SBE decoder and walks the messages inside them. readPacket or readPacketHeader must
 * come first: it fills the buffer, decodes the 12-byte packet header and sets bufferPosition just
 * past it. Each read then decodes one 8-byte message header and its body at bufferPosition,
 * advances by that message's msgSize and raises finishedPacketProcess at the packet's end. The
 * buffer, bufferPosition and the single messageHeader are shared across all these calls.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.util;

import com.dorrovan.mmm.api.binaryfix.data.FieldFactory;
import com.dorrovan.mmm.api.binaryfix.data.Group;
import com.dorrovan.mmm.api.binaryfix.parsers.SBEBinaryFixMessageDecoder;
import com.dorrovan.mmm.api.binaryfix.schema.SBEDictionary;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIMessageHeader;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIPacket;
import com.dorrovan.mmm.api.eurex.eobi.feedhandler.parsers.packet.EOBIPacketHeader;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

public class EOBIBinaryFixMessageDecoder
{
	private  Logger log=Logger.getLogger(EOBIBinaryFixMessageDecoder.class);
	private static final boolean isVerbose = GlobalProperties.getInstance().fixFeedHandlerIsVerbose();
	private final  SBEBinaryFixMessageDecoder decoder;
	private  FieldFactory ff;
	private  MulticastSocket socket;
	private  int bufferPosition = 0; // position of the next message within the current packet
	public boolean finishedPacketProcess = false; // true once every message of the current packet was read

	private  EOBIMessageHeader messageHeader = new EOBIMessageHeader();

	public EOBIBinaryFixMessageDecoder(SBEDictionary dictionary,
	
			MulticastSocket socket) {
		// Without an explicit order the decoder reads little-endian.
		this(dictionary, socket, ByteOrder.LITTLE_ENDIAN);
	}

	public EOBIBinaryFixMessageDecoder(SBEDictionary dictionary,MulticastSocket socket, ByteOrder order)
	{
		decoder = new SBEBinaryFixMessageDecoder(dictionary, order);
		this.socket = socket;
		ff = new FieldFactory(dictionary);
	}

	
	
	/*
	 * Reads the next message of the current packet
	 */
	public Group read() throws IOException
	{
		//message header
		ByteBuffer buffer = decoder.getBuffer();
		int headerLength = EOBIMessageHeader.LENGTH;

		// Repositions from bufferPosition rather than relying on the buffer's current position,
		// which the previous body decode may have moved.
		buffer.position(bufferPosition);
		if (!decodeHeader(headerLength)) return null;

		Group body = decoder.decode(messageHeader, headerLength);
		
		// msgSize covers the whole message, header included, since bufferPosition marks header
		// starts: a 52-byte datagram holding messages of 24 and 16 bytes moves bufferPosition 12
		// to 36 to 52, and the second read sets finishedPacketProcess because 52 equals the limit.
		bufferPosition += messageHeader.msgSize;
		finishedPacketProcess = bufferPosition == buffer.limit();
		
		return body;
	}

	/**
	 * decode the message header
	 */
	public boolean decodeHeader(int len) {
		ByteBuffer buffer = decoder.getBuffer();
		// Fewer than len bytes left means a truncated message; the buffer is cleared and read
		// returns null.
		if (buffer.remaining() < len)
		{
			log.error("Couldn't parse message header, not enough bytes read ("
					+ buffer.remaining() + " instead of " + len + ")");
			buffer.clear();
			return(false);
		}
	
		// Ends the header exactly len bytes after its start, skipping the header bytes deSerialize
		// does not consume (it reads 6 of the 8).
		int bufferedMessageLength = buffer.position() + len;
		messageHeader.deSerialize(buffer);
		
		buffer.position(bufferedMessageLength);
	
		return true;
	}

	
	/*
	 * Receives the next datagram and decodes its packet header into eobiPacket
	 */
	public boolean readPacket(EOBIPacket eobiPacket) throws IOException
	{
		ByteBuffer buffer = decoder.getBuffer();
		int headerLength = EOBIPacketHeader.LENGTH;

		// A closed socket returns false before the buffer is touched, so the previous packet's
		// bytes remain in it.
		if (socket.isClosed())		{		return(false);	}

		buffer.clear();
		// receive datagram packet
		DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
		socket.receive(packet);
		// receive does not move the buffer's position, so flip leaves position 0 and the next line
		// sets the real limit from the datagram length.
		buffer.flip();
		buffer.limit(packet.getLength()); // set length to the packet length

		// The first message starts right after the 12-byte packet header.
		bufferPosition = headerLength; // mark the position in the buffer

		int bufferedMessageLength = buffer.position() + headerLength ;
		eobiPacket.header.deSerialize(buffer);
		
		buffer.position(bufferedMessageLength);

		return true;
	}
	
	

	public Object readPacketHeader(InputStream channelIS) throws IOException
	{
		// The 4-byte length prefix is decoded big-endian, the default order of a newly allocated
		// ByteBuffer.
		ByteBuffer size = ByteBuffer.allocate(4);
		int len = channelIS.read(size.array()); 
		// A single read returning fewer than 4 bytes, including end of stream, gives null.
		if (len != 4)			return(null);
		
		ByteBuffer buffer = decoder.getBuffer(); 
		int packetLength = size.getInt();
		// Lengths that would not fit in the decoder's buffer are rejected before anything is
		// copied.
		if (packetLength < 0 || packetLength > buffer.capacity())
		{
			log.error("Invalid packet length read from stream: " + packetLength);
			return(null);
		}
		buffer.clear();
		int headerLength = EOBIPacketHeader.LENGTH;

		len = 0;
		// Loops because read may return fewer bytes than asked; end of stream mid-packet gives
		// null.
		while (len < packetLength)
		{
			int n = channelIS.read(buffer.array(), len, packetLength - len);
			if (n < 0)			return(null);
			len += n;
		}
		buffer.flip(); 
		buffer.limit(len); 

		bufferPosition = headerLength; 

		int bufferedMessageLength = buffer.position() + headerLength;
		// Unlike readPacket, a fresh header and packet are created and returned, typed as Object.
		EOBIPacketHeader header = new EOBIPacketHeader();
		header.deSerialize(buffer);
		
		buffer.position(bufferedMessageLength); // skip to the end of the header

		return(new EOBIPacket(header));
	}

}
