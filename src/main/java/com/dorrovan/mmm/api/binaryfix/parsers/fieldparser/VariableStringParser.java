/*
 * Handles text whose byte count is given by length. encode writes the string's bytes only when its
 * char count equals length. decode reads length bytes and gives "" for an empty or zero-led field,
 * and null if a zero byte appears later. decodeGen and createField trim non-null results.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;

public class VariableStringParser implements FieldParserIfc<String>{

	public static boolean encode(ByteBuffer buffer, String str, int length) {
		// On a mismatch nothing is written and false is returned.
		if(length!=str.length())
			return false;
		
		if(0==length) {
			//this is an empty string
			return true;
		}
		buffer.put(str.getBytes());
		return true;
	}

	public static String decode(ByteBuffer buffer, int length) {
		// A length of zero reads nothing from the buffer.
		if(length==0) {
			// this is an empty string
			return "";
		}
		byte[] receiveArr = new byte[length];
		buffer.get(receiveArr, 0, length);
		if(0 == receiveArr[0]) {
			//the field contains no string 
			return "";
		}
		int i = 0;


		while(i<length &&
				0 != receiveArr[i]) {
			++i;
		}
		// A zero byte after the start means the text fell short of length, so bytes A B 0 with
		// length 3 give null. The bytes are still consumed.
		if(i!=length) {
			return null;
		}
		return new String(receiveArr, 0, length);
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
			decode = decode.trim();
		}
		return decode;
	}

	@Override
	public Field<String> createField(ByteBuffer buffer, int length,
			FieldSchema fieldSchema) {
		// The stored value can be null when decode rejected the field.
		return new Field<String>(fieldSchema.key, length, decodeGen(buffer, length, fieldSchema));
	}
}
