/*
 * Uses the same decimal layout as the 32-bit form, but with a long mantissa and a double result.
 * Encoding writes the mantissa through the 64-bit integer encoder, then the exponent byte.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_Dec64 extends ETST_SimpleType
{
    public double value;
    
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

    public static double decodeInner( byte input[], int pos, int len )
    {
        // The mantissa takes len minus one bytes and is sign-extended by the 64-bit decoder, so
        // mantissa -250 with exponent -1 gives -25.0.
        long mantissa = ETST_Int64.decodeInner( input, pos, len - 1 );
        int exponent = ETST_Int8.decodeInner( input, pos + len - 1 );
        return mantissa * Math.pow( 10, exponent );
    }

    public static void encode( double value, int precision, CByteBuffer output )
    {
        // Rounding 2.5 at precision 1 gives mantissa 25 and exponent -1. The 64-bit encoder writes
        // the mantissa in only as many bytes as it needs, here one.
        long mantissa = Math.round( value * Math.pow( 10, precision ) );
        int exponent = - precision;
        ETST_Int64.encode( mantissa, output );
        ETST_Int8.encode( exponent, output );
    }
}
