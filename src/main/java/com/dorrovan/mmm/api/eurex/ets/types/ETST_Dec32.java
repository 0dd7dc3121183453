/*
 * Reads a decimal made of a little-endian integer mantissa followed by a one-byte power-of-ten
 * exponent, either recorded for a later decode or converted at once. It also encodes a float back
 * into that five-byte form.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_Dec32 extends ETST_SimpleType
{
    public float value;
    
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

    public static float decodeInner( byte input[], int pos, int len )
    {
        // The mantissa fills the first len minus one bytes and the exponent the last, so mantissa
        // 12345 with exponent -2 decodes to 123.45. The product is computed in double before
        // narrowing to float.
        int mantissa = ETST_Int32.decodeInner( input, pos, len - 1 );
        int exponent = ETST_Int8.decodeInner( input, pos + len - 1 );
        return (float) ( mantissa * Math.pow( 10, exponent ) );
    }

    public static void encode( float value, int precision, CByteBuffer output )
    {
        // Scaling by the precision and rounding sets the mantissa, so 1.5 at precision 2 writes
        // mantissa 150 and exponent -2.
        int mantissa = (int) Math.round( value * Math.pow( 10, precision ) );
        int exponent = - precision;
        ETST_Int32.encode( mantissa, output );
        ETST_Int8.encode( exponent, output );
    }
}
