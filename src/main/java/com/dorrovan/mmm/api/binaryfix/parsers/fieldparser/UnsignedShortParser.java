/*
 * Maps unsigned 16-bit values 0..65535, held in an int, onto a 2-byte short and back again.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class UnsignedShortParser implements FieldParserIfc<Integer>{

	protected static final int _2POW15 = 32768;
	protected static final int _2POW16 = 65536;

	static public boolean encode(ByteBuffer buffer, int i) {

		// 40000 is at least 2^15, so 2^16 is subtracted to give -25536, which has the same 16
		// bits.
		Short s =(short) (_2POW15 <= i ? i-_2POW16 : i);
		buffer.putShort(s);
		return true;
	}

	static public int decode(ByteBuffer buffer) {
		short s = buffer.getShort();
		if(s<0) {
			
			// Adding 2^16 reverses the shift, so -25536 reads back as 40000. Non-negative shorts
			// pass through unchanged.
			return s+_2POW16;
		}
		return s;
	}

	@Override
	public boolean encodeGen(ByteBuffer buffer, Integer value, int length) {
		return encode(buffer, value);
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
