package com.dorrovan.mmm.api.korea.feedhandler.util;

import javolution.text.TypeFormat;

public class KoreaFloat {
	
	// parse float with 'd' digits after the '.'
	// source that has no '.' - need to divide by power
	public static float getFloat(int d,String value) {
		return Float.parseFloat(value)/((float) Math.pow(10, d));
	}
	
	public static float getFloatWith2DigitsAfterPoint(String value) {
		// Example: "12345" gives 123.45.
		return TypeFormat.parseFloat(value)/100;
	}

}
