package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

/**
 * Presence flag: value stays false until read() sees the field, and nothing resets it.
 */
@SuppressWarnings("javadoc")
public class ETST_Flag
{
    public boolean value = false;

    public void read( CByteBuffer input )
    {
        value = true; // the flag is set whenever its field is present
        // The content of the byte is skipped; only its presence counts.
        input.pos += 1;
    }
}
