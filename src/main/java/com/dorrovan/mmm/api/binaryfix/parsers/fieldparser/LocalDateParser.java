/*
 * Stores a calendar date as a 4-byte int whose decimal digits follow DATE_FORMAT, with -1 marking
 * a missing date. encode formats the date and parses the digits as an int. decode turns the int
 * back into digits and parses them with the same pattern.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;
import java.util.Date;

public class LocalDateParser implements FieldParserIfc<Date>{


	/**
	 * Both encode and decode use this, so the two sides share the same digit layout.
	 */
	static protected final String DATE_FORMAT = "yyyyMMdd";

	static public boolean encode(ByteBuffer buffer, Date field) {
		if(null == field) {
			// -1 is the null marker, and decode matches it.
			buffer.putInt(-1);
		}
		else {
			// yyyymmdd
			buffer.putInt(Integer.parseInt(DateUtils.dateToString(field, DATE_FORMAT)));
		}
		return true;
	}

	static public Date decode(ByteBuffer buffer) {
		int dateInt = buffer.getInt();
		if(-1 	== dateInt) {
			return null;
		}

		// The int's decimal text is parsed with the same pattern that encode used to produce it.
		return DateUtils.stringToDate(DATE_FORMAT,  ""+dateInt);
	}

	/**
	 * the length field is ignored in this parser
	 */
	@Override
	public boolean encodeGen(ByteBuffer buffer, Date value, int length) {
		return encode(buffer, value);
	}

	@Override
	public Date decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return decode(buffer);
	}

	@Override
	public Field<Date> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new Field<Date>(fieldSchema.key, length, decode(buffer));
	}
	
}
