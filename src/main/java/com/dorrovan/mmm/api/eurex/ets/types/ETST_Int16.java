/*
 * Reads a signed little-endian 16-bit integer, either recording its slice for decode or converting
 * at once, and writes one back as two bytes. Its static decodeInner also reads the milliseconds of
 * the time type.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_Int16 extends ETST_SimpleType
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
        int uvalue = 0;
        // With len 1 only the low byte is read, so the result stays between 0 and 255 and is never
        // negative.
        if ( len > 1 )
            uvalue |= ( (int) input[ pos + 1 ]) & 0xff;
        uvalue =  (uvalue << 8) | (((int) input[ pos ]) & 0xff);
        // Values above 32767 become negative by subtracting 65536, so bytes 0xFF, 0xFF give 65535
        // and then -1.
        return uvalue > Short.MAX_VALUE ? uvalue - 0xffff - 1 : uvalue;
    }

    public static void encode( int value, CByteBuffer output )
    {
        int mask = 0xff;
        // A negative value is shifted into 0 to 65535 first, so -1 becomes 65535 and writes 0xFF,
        // 0xFF, low byte first.
        int uvalue = ( value < 0 ) ? (value + 0xffff + 1) : value;

        output.buff[ output.pos ] =     (byte) (0 | ( ( uvalue ) & mask ) );
        output.buff[ output.pos + 1 ] = (byte) (0 | ( ( uvalue >> 8 ) & mask ) );
        output.pos += 2;
    }

    
    
    /**
     * Prints the decode of bytes 0x93, 0x26, which read low byte first give 0x2693, that is 9875.
     */
    public static void main( String args[] )
    {
        byte input[] = new byte[2];
        input[0] = (byte) 0x93;
        input[1] = (byte) 0x26;
        int value = ETST_Int16.decodeInner( input, 0, 2 );
        System.out.println( "value: " + value );
    }
}
