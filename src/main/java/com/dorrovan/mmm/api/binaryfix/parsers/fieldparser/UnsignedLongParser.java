/*
 * Reads and writes 8 bytes as a Java long in the buffer's byte order. The interface methods pass
 * through to the static encode and decode and ignore length.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class UnsignedLongParser implements FieldParserIfc<Long>{


	static public boolean encode(ByteBuffer buffer, long field) {
		// The bits are written and read unchanged. A stored value with the top bit set reads back
		// as a negative long.
		buffer.putLong(field);
		return true;
	}

	static public long decode(ByteBuffer buffer) {
		return buffer.getLong();
	}

	/**
	 * the length field is ignored in this parser
	 */
	@Override
	public boolean encodeGen(ByteBuffer buffer, Long value, int length) {
		return encode(buffer, value);
	}

	@Override
	public Long decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return decode(buffer);
	}

	@Override
	public Field<Long> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new Field<Long>(fieldSchema.key, length, decode(buffer));
	}
}
