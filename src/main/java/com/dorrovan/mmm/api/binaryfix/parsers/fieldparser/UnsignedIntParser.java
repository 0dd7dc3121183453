/*
 * Maps unsigned 32-bit values 0..4294967295, held in a long, onto a 4-byte int and back again.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class UnsignedIntParser implements FieldParserIfc<Long>{

	protected static final long _2POW31 = 2147483648L;
	protected static final long _2POW32 = 4294967296L;

	static public boolean encode(ByteBuffer buffer, long l) {

		// 3000000000 is at least 2^31, so 2^32 is subtracted to give -1294967296, which has the
		// same 32 bits.
		Integer i =(int) (_2POW31 <= l ? l-_2POW32 : l);
		buffer.putInt(i);
		return true;
	}

	static public long decode(ByteBuffer buffer) {
		int i = buffer.getInt();
		if(i<0) {
			
			// Adding 2^32 reverses the shift, so -1294967296 reads back as 3000000000.
			// Non-negative ints pass through unchanged.
			return i+_2POW32;
		}
		return i;
	}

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
