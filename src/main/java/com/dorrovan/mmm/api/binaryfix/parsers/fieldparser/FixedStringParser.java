/*
 * Handles space-padded text fields of exactly length bytes. encode pads or cuts the text to
 * length. decode reads the whole field and keeps the text before the first space, and decodeGen
 * and createField also trim that result.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

import org.apache.commons.lang.StringUtils;

public class FixedStringParser implements FieldParserIfc<String>{

	public static boolean encode(ByteBuffer buffer, String str, int length) {
		// A string longer than length is cut to the field length.
		buffer.put(StringUtils.rightPad(str, length).getBytes(), 0, length);
		return true;
	}

	public static String decode(ByteBuffer buffer, int length) {
		byte[] receiveArr = new byte[length];
		buffer.get(receiveArr, 0, length);
		// length must be at least 1 here, because the first byte is inspected. A leading zero byte
		// marks an unset field.
		if(0 == receiveArr[0]) {
			//the field contains no string 
			return "";
		}
		int i = 0;

		// Text stops at the first space, so "AB CD" in the field decodes to "AB". If there is no
		// space, all length bytes are kept.
		while(i<length &&
				//search for the first space
				' ' != receiveArr[i]) {
			++i;
		}
		return new String(receiveArr, 0, i);
	}

	@Override
	public boolean encodeGen(ByteBuffer buffer, String value, int length) {
		return encode(buffer, value, length);
	}

	@Override
	public String decodeGen(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		String decode = decode(buffer, length);
		if(decode!=null) {
			// trim also drops trailing characters at or below the space character, so "AB"
			// followed by zero bytes becomes "AB".
			decode = decode.trim();
		}
		return decode;
	}

	@Override
	public Field<String> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		return new Field<String>(fieldSchema.key, length, decodeGen(buffer, length, fieldSchema));
	}
}
