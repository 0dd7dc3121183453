/*
 * Maps unsigned values 0..255, held in a short, onto one signed byte and back again.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class UnsignedByteParser implements FieldParserIfc<Short>{

	protected static final int _2POW7 = 128;
	protected static final int _2POW8 = 256;

	static public boolean encode(ByteBuffer buffer, short s) {

		// Values of 128 and above are shifted down by 256 so the cast keeps the bit pattern. For
		// example, 200 becomes -56, which is byte 0xC8.
		Byte b =(byte) (_2POW7 <= s ? s-_2POW8 : s);
		buffer.put(b);

		return true;
	}

	static public short decode(ByteBuffer buffer) {
		byte b = buffer.get();
		if(b<0) {
			// Negative bytes are moved back up, so -56 + 256 = 200. Results therefore always fall
			// in 0..255.
			return (short)(b +  _2POW8);
		}
		return (short)b;

	}

	@Override
	public boolean encodeGen(ByteBuffer buffer, Short value, int length) {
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
