/*
 * Reads and writes one signed byte at the buffer's current position, which moves the position on
 * by one. The static encode and decode do the work. The interface methods pass through to them,
 * and createField wraps the decoded byte with the schema key.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class ByteParser implements FieldParserIfc<Byte>{

	static public boolean encode(ByteBuffer buffer, byte field) {
		buffer.put(field);
		return true;
	}

	static public byte decode(ByteBuffer buffer) {
		return buffer.get();
	}

	/**
	 * the length field is ignored in this parser
	 */
	@Override
	public boolean encodeGen(ByteBuffer buffer, Byte value, int length) {
		// Unboxing a null value throws NullPointerException before anything is written.
		return encode(buffer, value);
	}

	@Override
	public Byte decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return decode(buffer);
	}

	@Override
	public Field<Byte> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new Field<Byte>(fieldSchema.key, length, decode(buffer));
	}
}
