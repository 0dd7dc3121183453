/*
 * Reads a signed little-endian integer of any length into a long by way of BigInteger, either
 * recorded for decode or converted at once. It also writes a long back in the same byte order.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

import java.math.BigInteger;

@SuppressWarnings("javadoc")
public class ETST_Int64 extends ETST_SimpleType
{
    public long value;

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

    public static long decodeInner( byte[] input, int pos, int len )
    {
        // Reversing the bytes lets BigInteger read them as big-endian two's complement, so the top
        // byte sets the sign at any length: a single 0xFF gives -1. A len of zero makes BigInteger
        // throw NumberFormatException. Beyond eight bytes, longValue keeps only the low 64 bits.
        byte bigEndian[] = new byte[len];
        for ( int i = 0; i < len; i++ )
            bigEndian[ len - 1 - i ] = input[ pos + i ];
        BigInteger bigIntValue = new BigInteger(bigEndian);
        return bigIntValue.longValue();
    }

    public static void encode( long value, CByteBuffer output )
    {
        // toByteArray gives the shortest two's complement form, so the number of bytes written
        // varies with the value: 300 writes 0x2C, 0x01, while -1 writes a single 0xFF.
        BigInteger bigIntValue = BigInteger.valueOf( value );
        byte bigEndian[] = bigIntValue.toByteArray();
        for ( int i = bigEndian.length - 1; i >= 0; i-- )
            output.buff[ output.pos++ ] = bigEndian[ i ];
    }
}
