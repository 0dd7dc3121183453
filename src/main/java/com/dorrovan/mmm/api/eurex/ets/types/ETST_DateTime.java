/*
 * Combines a date and a time read back to back from the input, handing reading and decoding to the
 * two parts while keeping its own null and decoded flags in step with them.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_DateTime
{
    public final ETST_Date date = new ETST_Date();
    public final ETST_Time time = new ETST_Time();
    public boolean isNull = true;
    public boolean decoded = false;
    
    public void read( CByteBuffer input, int len )
    {
        // The len argument is ignored: the field always takes three date bytes, then five time
        // bytes, in that order.
        date.read( input, 3 );
        time.read( input, 5 );
        isNull = false;
        decoded = false;
    }
    
    public void decode()
    {
        if ( decoded )
            return;
        date.decode();
        time.decode();
        decoded = true;
    }

    public void readAndDecode( CByteBuffer input, int len )
    {
        date.readAndDecode( input, 3 );
        time.readAndDecode( input, 5 );
        isNull = false;
        decoded = true;
    }
}
