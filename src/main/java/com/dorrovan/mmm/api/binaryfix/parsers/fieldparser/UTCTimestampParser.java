/*
 * Decodes an 8-byte count of nanoseconds into a Date, and createField wraps it in a DateField.
 * Encoding is not supported.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.DateField;
import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class UTCTimestampParser implements FieldParserIfc<Date>{


	@Override
	public boolean encodeGen(ByteBuffer buffer, Date value, int length) {
		// Nothing is written, and callers get false for every value.
		return false;
	}

	@Override
	public Date decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		// Conversion to milliseconds truncates, so 1,999,999 nanoseconds become 1 ms. The long is
		// read through UnsignedLongParser with no sign adjustment.
		return new Date(TimeUnit.NANOSECONDS.toMillis(UnsignedLongParser.decode(buffer)));
	}

	@Override
	public Field<Date> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new DateField(fieldSchema.key, length, decodeGen(buffer, length, fieldSchema), 0l);
	}
	
}
