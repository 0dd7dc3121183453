package com.fmr.util;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the FMR API's GeneralUtils.
 */
public class GeneralUtils {

	public static String createStringFromAscii(byte[] data) {
		return new String(data, StandardCharsets.US_ASCII);
	}
}
