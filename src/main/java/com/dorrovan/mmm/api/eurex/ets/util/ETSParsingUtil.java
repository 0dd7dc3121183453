/*
 * Frames transport messages read from a channel, and encodes or decodes the one- or two-byte
 * length and element-id prefixes that start each element. readTransportMsg leaves the CByteBuffer
 * positioned just after the 4-byte header. The other methods then walk the elements by advancing
 * its shared pos.
 */
package com.dorrovan.mmm.api.eurex.ets.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

public class ETSParsingUtil {
	
	/**
	 * headerLen counts both prefixes (2 to 4 bytes), and the element length includes them. For
	 * example, bytes 10,5 give eid 5, headerLen 2 and contentLen 8.
	 */
	public static void readLenAndEID(CByteBuffer input , ETSLenAndEID output) {
		int initPos = input.pos;
		int elmLen = readLenOrEID(input);
		output.eid = readLenOrEID(input);
		output.headerLen = input.pos - initPos;
		output.contentLen = elmLen - output.headerLen;
	}
	
	/**
	 * bbw must wrap bb.buff, because bytes are read through bbw but the size is decoded from
	 * bb.buff.
	 */
	public static int readTransportMsg( ReadableByteChannel channel , ByteBuffer bbw , CByteBuffer bb ) throws IOException {
		bbw.clear();
		bbw.limit(4);
		int size;
		int trys=0;
		
		// read header
		do {
			size = channel.read(bbw); // channel.read reads at most bbw.remaining() bytes
			if ( size <= 0 )
				throw new PlatformException("ETS Feed : EOF Disconnect - Error trying to read TM msg size", ExceptionSeverity.error);
			trys++;
		} while(bbw.hasRemaining() && trys < 5);
		
		if ( bbw.hasRemaining() )
			throw new PlatformException("ETS Feed : Error could not read full TM Msg size", ExceptionSeverity.error);

		// calc size
		int elmLen = ETST_Int16.decodeInner(bb.buff, 2, 2);
		if ( elmLen+2 <= bbw.position() || elmLen+2 > bbw.capacity() )
			throw new PlatformException("ETS Feed : Error invalid TM Msg size " + elmLen, ExceptionSeverity.error);
		bbw.limit(elmLen+2);

		// read body
		trys=0;
		do {
			size = channel.read(bbw); // channel.read reads at most bbw.remaining() bytes
			if ( size <= 0 )
				throw new PlatformException("ETS Feed : EOF Disconnect - Error trying to read TM msg body", ExceptionSeverity.error);
			trys++;
		} while(bbw.hasRemaining());
		
		if ( bbw.hasRemaining() )
			throw new PlatformException("ETS Feed : Error could not read full TM Msg body", ExceptionSeverity.error);

		bb.pos = 4;
		bb.limit = elmLen+2;
		
		return readLenOrEID(bb);
	}
	
	/**
	 * For example, bytes 172,2 decode to (172-128)+2*128 = 300, and encodeLenOrEID(300) writes
	 * them back. Two bytes cover 0 to 32767.
	 */
	public static int readLenOrEID( CByteBuffer input ) {
		int lenV1 = input.buff[input.pos++] & 0xff;
		int len;
		if ( lenV1 <= 127 ) {
			len = lenV1;
		} else {
			int lenV2 = input.buff[input.pos++] & 0xff;
			len = (lenV1-128)+(lenV2*128);
		}
		return len;
	}
	
	public static void encodeLenOrEID( int value , CByteBuffer output ) {
		if ( value < 128 ) 
			output.buff[output.pos++] = (byte)value;
		else {
			output.buff[output.pos++] = (byte)((value%128)+128);
			output.buff[output.pos++] = (byte)(value/128);
		}
	}
	
}
