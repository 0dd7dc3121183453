/*
 * Reads and writes a signed 2-byte short in the buffer's byte order. The interface methods pass
 * through to the static encode and decode and ignore length.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class ShortParser implements FieldParserIfc<Short>{

	static public boolean encode(ByteBuffer buffer, short field) {
		buffer.putShort(field);
		return true;
	}

	static public short decode(ByteBuffer buffer) {
		return buffer.getShort();
	}

	/**
	 * the length field is ignored in this parser
	 */
	@Override
	public boolean encodeGen(ByteBuffer buffer, Short value, int length) {
		// Unboxing a null value throws NullPointerException before anything is written.
		return encode(buffer, value);
	}

	@Override
	public Short decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return decode(buffer);
	}

	@Override
	public Field<Short> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new Field<Short>(fieldSchema.key, length, decode(buffer));
	}
}
