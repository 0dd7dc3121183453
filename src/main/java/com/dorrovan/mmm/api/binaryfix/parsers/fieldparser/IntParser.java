/*
 * Reads and writes a signed 4-byte int in the buffer's byte order. The interface methods pass
 * through to the static encode and decode.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class IntParser implements FieldParserIfc<Integer>{

	static public boolean encode(ByteBuffer buffer, int field) {
		buffer.putInt(field);
		return true;
	}

	static public int decode(ByteBuffer buffer) {
		return buffer.getInt();
	}

	/**
	 * the length field is ignored in this parser
	 */
	@Override
	public boolean encodeGen(ByteBuffer buffer, Integer value, int length) {
		// When value is null, length is written in its place, so encodeGen(buf, null, 12) writes
		// 12. Otherwise length is not used.
		return encode(buffer, null == value ? length : value);
	}

	@Override
	public Integer decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return decode(buffer);
	}

	@Override
	public Field<Integer> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new Field<Integer>(fieldSchema.key, length, decode(buffer));
	}
}
