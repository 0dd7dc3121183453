/*
 * Holds the state every field type shares: a view onto the field's bytes, set by read, plus flags
 * that start as null and not decoded.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

@SuppressWarnings("javadoc")
public class ETST_SimpleType
{
    public final CByteBuffer bb = new CByteBuffer();
    public boolean isNull = true;
    public boolean decoded = false;
}
