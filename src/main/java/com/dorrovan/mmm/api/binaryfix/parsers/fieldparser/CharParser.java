/*
 * Stores a character as a single byte. The interface methods pass through to the static encode and
 * decode and ignore length.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class CharParser implements FieldParserIfc<Character>{

	static public boolean encode(ByteBuffer buffer, char field) {
		// The cast keeps only the low 8 bits, so char values above 255 lose their high bits.
		buffer.put((byte)field);
		return true;
	}

	static public char decode(ByteBuffer buffer) {
		// The byte is sign-extended, so stored bytes 0x80 to 0xFF decode to char values 65408 to
		// 65535.
		return (char) buffer.get();
	}

	/**
	 * the length field is ignored in this parser
	 */
	@Override
	public boolean encodeGen(ByteBuffer buffer, Character value, int length) {
		return encode(buffer, value);
	}

	@Override
	public Character decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return decode(buffer);
	}

	@Override
	public Field<Character> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new Field<Character>(fieldSchema.key, length, decode(buffer));
	}
}
