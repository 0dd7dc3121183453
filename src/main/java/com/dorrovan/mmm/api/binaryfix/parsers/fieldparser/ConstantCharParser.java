/*
 * Decoding leaves the buffer untouched and returns the schema's constantValue as a Character.
 * Encoding is inherited from CharParser and still writes one byte, so encode and decode consume
 * different amounts.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class ConstantCharParser extends CharParser {

	@Override
	public Character decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return (Character)fieldSchema.constantValue;	
	}
	
	@Override
	public Field<Character> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		// constantValue must be a Character or null, or the cast throws ClassCastException.
		return new Field<Character>(fieldSchema.key, length, (Character)fieldSchema.constantValue);
	}

}
