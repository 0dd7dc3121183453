/*
 * Plain mutable holder of a byte array with a position and limit, both starting at zero.
 */
package com.dorrovan.mmm.api.gen.util.feed;

public class CByteBuffer {
	public int pos;
	public int limit;
	public byte[] buff;

	public CByteBuffer() {
		pos = 0;
		limit = 0;
		buff = null;
	}

	public CByteBuffer(final int size) {
		pos = 0;
		limit = 0;
		buff = new byte[size];
	}
}
