/*
 * Inherits the byte-stream slice reading unchanged and adds no members of its own.
 */
package com.dorrovan.mmm.api.eurex.ets.types;

@SuppressWarnings("javadoc")
public class ETST_AsciiString extends ETST_ByteStream
{
}
