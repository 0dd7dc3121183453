/*
 * Reads a single signed byte, either recording it for decode or converting at once, and writes one
 * back. Its static decodeInner is the byte reader used by the date, time and decimal types.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_Int8 extends ETST_SimpleType
{
    public int value;

    public void read( CByteBuffer input )
    {
        bb.buff = input.buff;
        bb.pos = input.pos;
        bb.limit = 1;
        input.pos += 1;
        isNull = false;
        decoded = false;
    }
    
    public void decode()
    {
        if ( decoded )
            return;
        value = decodeInner( bb.buff, bb.pos );
        decoded = true;
    }

    public void readAndDecode( CByteBuffer input )
    {
        value = decodeInner( input.buff, input.pos );
        input.pos += 1;
        isNull = false;
        decoded = true;
    }

    public static int decodeInner( byte[] input, int pos )
    {
        int uvalue = ( ( (int) input[ pos ] ) & 0xff );
        // Bytes above 127 become negative, so 0x80 gives -128 and 0xFF gives -1.
        return uvalue > Byte.MAX_VALUE ? uvalue - 0xff - 1 : uvalue;
    }

    public static void encode( int value, CByteBuffer output )
    {
        int mask = 0xff;
        // A negative value is moved into 0 to 255, so -2 becomes 254 and is written as 0xFE.
        int uvalue = ( value < 0 ) ? (value + 0xff + 1) : value;
        output.buff[ output.pos++ ] =  (byte) (0 |  ( uvalue & mask ) );
    }
}
