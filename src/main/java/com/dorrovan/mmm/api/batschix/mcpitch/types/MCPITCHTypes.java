/*
 * Static decoders that read little-endian unsigned integers, scaled decimals and fixed-width ASCII
 * from a ByteBuffer and move its position past what they read. The integer readers index the
 * backing array directly from position(), so the buffer must be array-backed and hold enough
 * bytes. The decimal readers build on the uint16 and uint64 readers. main walks a sample frame
 * field by field in wire order.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.types;

import java.nio.ByteBuffer;

public class MCPITCHTypes
{
	public static int uint8_readAndDecode(ByteBuffer bb)
	{
		// The mask turns a signed byte into 0 to 255, e.g. 0xEF gives 239 rather than -17.
		int val = bb.get() & 0x000000FF;
		return val;
	}
	
	public static int uint16_readAndDecode(ByteBuffer bb)
	{
		byte[] ba = bb.array();
		final int pos = bb.position();
		
		// The byte at pos+1 is the high byte: bytes 0x02, 0x01 give 0x0102 = 258.
		int val = ba[pos+1] & 0x000000FF;
		val = (val << 8) | (ba[pos] & 0x000000FF);

		// Position is set by hand because the bytes were read from the array and not through
		// get().
		bb.position(pos + 2);
		return val;
	}
	
	public static long uint32_readAndDecode(ByteBuffer bb)
	{
		byte[] ba = bb.array();
		final int pos = bb.position();
		
		// Built from the highest byte down: bytes 06 20 80 70 give 0x70802006 = 1887444998, which
		// fits in a long without sign trouble.
		long val = ba[pos + 3] & 0x000000FF;
		val = (val << 8) | (ba[pos + 2] & 0x000000FF);
		val = (val << 8) | (ba[pos + 1] & 0x000000FF);
		val = (val << 8) | (ba[pos] & 0x000000FF);

		bb.position(pos + 4);
		return val;
	}
	
	public static long uint64_readAndDecode(ByteBuffer bb)
	{
		byte[] ba = bb.array();
		final int pos = bb.position();
		
		// If the byte at pos+7 has its top bit set, the long comes out negative, since Java has no
		// unsigned 64-bit type.
		long val = (ba[pos + 7] & 0x000000FF);
		val = (val << 8) | (ba[pos + 6] & 0x000000FF);
		val = (val << 8) | (ba[pos + 5] & 0x000000FF);
		val = (val << 8) | (ba[pos + 4] & 0x000000FF);
		val = (val << 8) | (ba[pos + 3] & 0x000000FF);
		val = (val << 8) | (ba[pos + 2] & 0x000000FF);
		val = (val << 8) | (ba[pos + 1] & 0x000000FF);
		val = (val << 8) | (ba[pos] & 0x000000FF);

		bb.position(pos + 8);
		return val;
	}
	
	public static float shortDec_readAndDecode(ByteBuffer bb)
	{
		int intval = uint16_readAndDecode(bb);
		// Two implied decimal places: a raw value of 12345 gives 123.45.
		float val = intval/100f;
		
		return val;
	}	
	
	public static double longDec_readAndDecode(ByteBuffer bb)
	{
		long longval = uint64_readAndDecode(bb);
		// Four implied decimal places: a raw value of 1234567 gives 123.4567.
		double val = longval/10000.0;
		
		return val;
	}
	
	public static String ascii_readAndDecode(ByteBuffer bb, int len)
	{
		byte[] ba = bb.array();
		final int pos = bb.position();
		// Decodes len bytes with the platform default charset, then trims padding, so a padded
		// six-byte field such as "GAZl  " comes back as "GAZl".
		String val = new String(ba, pos, len);
		bb.position(pos + len);
		return val.trim();
	}
	
	/**
	 * Results are discarded; each call only moves the buffer on, and the final println prints an
	 * empty line.
	 */
	public static void main(String[] args)
	{
		byte[] arr = new byte[1];
		arr[0] = (byte) 0xEF;
				
		ByteBuffer bb = ByteBuffer.wrap(arr);
		MCPITCHTypes.uint8_readAndDecode(bb);
		
		byte[] arr2 = new byte[2];
		arr2[0] = 0x02;
		arr2[1] = 0x01;
				
		ByteBuffer bb2 = ByteBuffer.wrap(arr2);
		MCPITCHTypes.uint16_readAndDecode(bb2);
		
		byte[] arr4 = new byte[4];
		arr4[0] = 0x06;
		arr4[1] = 0x20;
		arr4[2] = (byte) 0x80;
		arr4[3] = 0x70;
				
		ByteBuffer bb4 = ByteBuffer.wrap(arr4);
		MCPITCHTypes.uint32_readAndDecode(bb4);
		
		byte[] arrSample = new byte[] { (byte)0xEF, 0x00, 0x0A, 0x01, 0x01, 0x00, 0x00, 0x00, 0x06, 0x20, (byte)0x80, 0x70, 0x00, 0x00, 
				0x19, 0x22, 0x78, 0x42, (byte)0xA4, 0x05, (byte)0x8F, 0x50, 0x4A, (byte)0xE9, 0x25, 0x31, 0x56,
		  		0x02, 0x42, (byte)0xF4, 0x01, 0x47, 0x41, 0x5A, 0x6C, 0x20, 0x20, 0x09, 0x09,
		  		0x19, 0x22, (byte)0xA0, 0x02, 0x70, 0x06, (byte)0x90, 0x50, 0x4A, (byte)0xE9, 0x25, 0x31 };
		ByteBuffer bbSample = ByteBuffer.wrap(arrSample);
		
		// Reads follow the frame layout: a header of length, protocol, count and sequence number,
		// then per message an id and length byte followed by its fields.
		uint16_readAndDecode(bbSample);	//	uint16 len
		uint8_readAndDecode(bbSample);		//	uint8 protocol
		uint8_readAndDecode(bbSample);		//	uint8 msg_cnt
		uint32_readAndDecode(bbSample);	//	uint32 seq
		uint8_readAndDecode(bbSample);		//	uint8 id
		uint8_readAndDecode(bbSample);		//	uint8 len
		uint32_readAndDecode(bbSample);	//	uint32 timestamp
		uint8_readAndDecode(bbSample);		//	uint8 id
		uint8_readAndDecode(bbSample);		//	uint8 len
		uint32_readAndDecode(bbSample);	//	uint32 ftimestamp
		uint64_readAndDecode(bbSample);	//	uint64 order_id
		ascii_readAndDecode(bbSample, 1);	//	String side
		uint16_readAndDecode(bbSample);	//	uint16 quantity
		ascii_readAndDecode(bbSample, 6);	//	String symbol
		shortDec_readAndDecode(bbSample);	//	ShortDec price
		
		System.out.println();

	}
}
