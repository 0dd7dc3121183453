/*
 * Carries a run of unsigned bytes as a short array, one byte per element, using UnsignedByteParser
 * for each element. length is the element count and must match the array on encode. createField
 * wraps the result in a ShortArrayField.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.data.ShortArrayField;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class DataParser implements FieldParserIfc<short[]>{

	static public boolean encode(ByteBuffer buffer, short[] arr, int length) {
		// On a mismatch nothing is written and false is returned, so callers must check the
		// result.
		if(length != arr.length) {
			return false;
		}
		for (short i : arr) {
			// Each element should lie in 0..255, as set by UnsignedByteParser's wrap rule.
			UnsignedByteParser.encode(buffer,i);
		}
		return true;


	}

	static public short[] decode(ByteBuffer buffer, int length) {
		short[] ret = new short[length];

		for(int i=0;i<ret.length;++i) {
			// Example: bytes 0x05 0xFF decode to {5, 255}. A length of 0 gives an empty array and
			// reads nothing.
			Object temp = UnsignedByteParser.decode(buffer);
			ret[i]=(Short) temp;
		}
		return ret;
	}

	@Override
	public boolean encodeGen(ByteBuffer buffer, short[] value, int length) {
		return encode(buffer, value,length);
	}

	@Override
	public short[] decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return decode(buffer, length);
	}

	@Override
	public Field<short[]> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new ShortArrayField(fieldSchema.key, length, decode(buffer, length));
	}

}
