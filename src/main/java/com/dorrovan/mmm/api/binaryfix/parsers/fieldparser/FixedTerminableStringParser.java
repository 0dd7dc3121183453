/*
 * Handles zero-terminated text in a fixed field of length bytes. Encoding and decoding always
 * consume exactly length bytes, and decodeGen and createField trim the result.
 */
package com.dorrovan.mmm.api.binaryfix.parsers.fieldparser;

import com.dorrovan.mmm.api.binaryfix.data.Field;
import com.dorrovan.mmm.api.binaryfix.schema.FieldSchema;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FixedTerminableStringParser implements FieldParserIfc<String>{

	public static boolean encode(ByteBuffer buffer, String str, int length) {
		// copyOf pads with zero bytes or cuts the text. "ABC" with length 5 writes A B C 0 0, and
		// with length 2 writes A B.
		buffer.put(Arrays.copyOf(str.getBytes(), length));
		return true;
	}

	public static String decode(ByteBuffer buffer, int length) {
		byte[] receiveArr = new byte[length];
		buffer.get(receiveArr, 0, length);
		int i=0;
		// All length bytes are consumed even when the zero comes early. If no zero is found, the
		// whole field is the text.
		while(i<length && 
				0 != receiveArr[i]) {
			//search for the first 0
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
			// Surrounding whitespace is stripped, so " AB " becomes "AB".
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
