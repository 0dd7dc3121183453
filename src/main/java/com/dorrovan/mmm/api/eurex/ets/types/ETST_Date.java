/*
 * Reads a date field either by recording its slice for decode to convert later or by converting at
 * once in readAndDecode. Both paths advance the input by len and end in decodeInner, which fills
 * year, month and day.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_Date extends ETST_SimpleType
{
    public int year;
    public int month;
    public int day;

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
        // Each part is one signed byte and the year byte is an offset from 2000, so bytes 24, 3,
        // 15 give 2024-03-15. The len argument is not used.
        year =  2000 + ETST_Int8.decodeInner( input, pos + 0 );
        month =        ETST_Int8.decodeInner( input, pos + 1 );
        day =          ETST_Int8.decodeInner( input, pos + 2 );        
    }
}
