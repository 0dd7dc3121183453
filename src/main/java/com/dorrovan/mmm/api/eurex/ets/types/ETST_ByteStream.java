/*
 * Notes where a raw byte field starts in the shared input array, keeping its length in limit, and
 * moves the input past it without copying any bytes.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_ByteStream extends ETST_SimpleType
{
    public void read( CByteBuffer input, int len )
    {
        bb.buff = input.buff;
        bb.pos = input.pos;
        bb.limit = len;
        input.pos += len;
        isNull = false;
        decoded = true;
    }
}
