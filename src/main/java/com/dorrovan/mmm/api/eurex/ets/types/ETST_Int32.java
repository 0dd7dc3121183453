/*
 * Reads a signed little-endian integer of up to four bytes, either recording its slice for decode
 * or converting at once, and writes one back as four bytes. The decimal type reuses decodeInner
 * and encode for its mantissa.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_Int32 extends ETST_SimpleType
{
    public int value;
    
    public void read( CByteBuffer input, int len )
    {
        bb.buff = input.buff;
        bb.pos = input.pos;
        bb.limit = len;
        input.pos += len;
        isNull = false;
        decoded = false;
    }
    
    public void decode()
    {
        if ( decoded )
            return;
        value = decodeInner( bb.buff, bb.pos, bb.limit );
        decoded = true;
    }

    public void readAndDecode( CByteBuffer input, int len )
    {
        value = decodeInner( input.buff, input.pos, len );
        input.pos += len;
        isNull = false;
        decoded = true;
    }

    public static int decodeInner( byte[] input, int pos, int len )
    {
        // A long accumulator keeps four-byte values above the int range unsigned until the sign
        // step. Bytes are taken from the highest one present down to pos, which is why the data is
        // little-endian.
        long uvalue = 0L;
        if ( len > 3 )
            uvalue |= ( (long) input[ pos + 3 ]  ) & 0xff;
        if ( len > 2 )
            uvalue =  (uvalue << 8) | (((long) input[ pos + 2 ]) & 0xff);
        if ( len > 1 )
            uvalue =  (uvalue << 8) | (((long) input[ pos + 1 ]) & 0xff);
        uvalue =  (uvalue << 8) | (((long) input[ pos + 0 ]) & 0xff);
        // Only a value above 2147483647 turns negative, which needs all four bytes. With len 2,
        // bytes 0xFF, 0xFF give 65535 rather than -1.
        return (int) ( uvalue > Integer.MAX_VALUE ? uvalue - 0xffffffffL - 1L : uvalue );
    }

    public static void encode( int value, CByteBuffer output )
    {
        int mask = 0xff;
        // Adding 2^32 to a negative value gives its unsigned pattern, so -2 becomes 0xFFFFFFFE and
        // writes 0xFE, 0xFF, 0xFF, 0xFF.
        long uvalue = ( value < 0 ) ? (value + 0xffffffffL + 1L) : value;

        output.buff[ output.pos ] =     (byte) (0 | ( ( uvalue ) & mask ) );
        output.buff[ output.pos + 1 ] = (byte) (0 | ( ( uvalue >> 8 ) & mask ) );
        output.buff[ output.pos + 2 ] = (byte) (0 | ( ( uvalue >> 16 ) & mask ) );
        output.buff[ output.pos + 3 ] = (byte) (0 | ( ( uvalue >> 24 ) & mask ) );
        output.pos += 4;
    }
}
