/*
 * Defines the contract each field parser fulfils. encodeGen writes a value and reports success,
 * decodeGen reads one value, and createField reads one and wraps it with the schema key and
 * length.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public interface FieldParserIfc<T> {

	public boolean encodeGen(ByteBuffer buffer, T value, int length);
	public T decodeGen(ByteBuffer buffer, int length, FieldSchema fieldSchema);
	public Field<T> createField(ByteBuffer buffer, int length, FieldSchema fieldSchema);

}
