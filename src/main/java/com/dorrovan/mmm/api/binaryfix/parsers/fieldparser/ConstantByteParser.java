/*
 * Decoding reads nothing from the buffer and returns the schema's constantValue as a Byte.
 * Encoding is inherited from ByteParser and still writes one byte.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class ConstantByteParser extends ByteParser {

	@Override
	public Byte decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		// constantValue must hold a Byte or null, otherwise the cast throws ClassCastException.
		return (Byte)fieldSchema.constantValue;	
	}
	
	@Override
	public Field<Byte> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new Field<Byte>(fieldSchema.key, length, (Byte)fieldSchema.constantValue);
	}

}
