/*
 * Lenient parsing helpers. An empty string becomes 0, commas are stripped before integer and long
 * parsing, and text that is not numeric raises a PlatformException. The array overloads read
 * digits right to left from a char or byte slice without building a String.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

public class ParseUtil {
	private static final int DOT = '.';
	private static final int ZERO = '0';

	public static float myFloatParse(String str) {
		if (str.length() == 0)
			return 0;
		return Float.parseFloat(str);
	}

	public static double myDoubleParse(String str) {
		if (str.length() == 0)
			return 0;
		return Double.parseDouble(str);
	}

	public static int myIntParse(String bidString) {
		if (bidString.contains(",")) {
			// Removes thousands separators, so "1,250" becomes "1250".
			bidString = bidString.replaceAll("[,]", "");
		}		
		if (bidString.length() == 0)
			return 0;
		// A trailing dot, as in "42.", fails isNumber, which needs a digit after any dot, so the
		// dot is dropped first.
		if (bidString.endsWith(".")) {
			bidString = bidString.substring(0, bidString.length() - 1);
		}
		if (isNumber(bidString)) {
			// The text is parsed as a double and then truncated toward zero, so "3.9" gives 3 and
			// "-3.9" gives -3.
			return (int) Double.parseDouble(bidString);			
		}else{
			String message = "parse ERROR for value " + bidString;
			throw new PlatformException(message, ExceptionSeverity.error, new Exception(message));
		}
	}	
	public static boolean isNumber(String text)
	{
		// The pattern must end in a digit; it accepts ".5" and "-12" but rejects "1e3" and "5.".
		return text.matches("[-+]?\\d*\\.?\\d+");
	}

	public static long myLongParse(String bidString) {
		if (bidString.contains(",")) {
			bidString = bidString.replaceAll("[,]", "");
		}		
		if (bidString.length() == 0)
			return 0;		
		if (isNumber(bidString)) {
			return (long) Double.parseDouble(bidString);			
		}else{
			String message = "parse ERROR";
			throw new PlatformException(message, ExceptionSeverity.error, new Exception(message));	
		}
	
	}

	public static int myIntParse(char[] bytes, int start, int count) {
		int num = 0;
		int pow = 1;
		int lastBeforeZero = -1;

		// Scans right to left, multiplying the place value by ten for each digit; a dot resets the
		// total, leaving the integer part. Characters below '0' are skipped without shifting the
		// place value. For "12.50" the fraction builds 50, the dot resets it, then 2 and 1 give
		// 12.
		for (int i = count; i > 0; i--) {
			char aChar = bytes[start + i - 1];
			if (aChar == DOT) {
				num = 0;
				pow = 1;
			}
			else {
				if (aChar >= ZERO) {
					num += (aChar - ZERO) * pow;
					pow *= 10;
					if (aChar> ZERO) {
						lastBeforeZero = num;
					}
				}
			}
		}
		// The result is the smaller of the integer part and the total recorded at the last nonzero
		// digit scanned; for "12.50" both are 12.
		return Math.min(num, lastBeforeZero);
	}
	/**
	 * The same scan as the char overload, applied to bytes, which are compared with the same
	 * character codes.
	 */
	public static int myIntParse(byte[] bytes, int start, int count) {
		int num = 0;
		int pow = 1;
		int lastBeforeZero = -1;

		for (int i = count; i > 0; i--) {
			byte aChar = bytes[start + i - 1];
			if (aChar == DOT) {
				num = 0;
				pow = 1;
			}
			else {
				if (aChar >= ZERO) {
					num += (aChar - ZERO) * pow;
					pow *= 10;
					if (aChar> ZERO) {
						lastBeforeZero = num;
					}
				}
			}
		}
		return Math.min(num, lastBeforeZero);
	}

	 public static String myStringParse(int i){
	  return new Integer(i).toString(); 
	 }

	 public static String myStringParse(float f){
		  return new Float(f).toString(); 
	 }

}
