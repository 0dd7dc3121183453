/*
 * Reads a five-byte time field, either recording its slice for decode or converting at once, and
 * fills hour, minute, second and milliseconds through decodeInner.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_Time extends ETST_SimpleType
{
    public int hour;
    public int min;
    public int sec;
    public int milis;
    
    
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
        decodeInner( bb.buff, bb.pos, bb.limit );
        decoded = true;
    }

    public void readAndDecode( CByteBuffer input, int len )
    {
        decodeInner( input.buff, input.pos, len );
        input.pos += len;
        isNull = false;
        decoded = true;
    }
    
    public void decodeInner( byte input[], int pos, int len )
    {
        // Hour, minute and second take one signed byte each and the milliseconds two little-endian
        // bytes, so 13, 45, 30, 0xF4, 0x01 give 13:45:30.500. The len argument is not used.
        hour =  ETST_Int8.decodeInner( input, pos + 0 );
        min =   ETST_Int8.decodeInner( input, pos + 1 );
        sec =   ETST_Int8.decodeInner( input, pos + 2 );
        milis = ETST_Int16.decodeInner( input, pos + 3, 2 );
    }

}
