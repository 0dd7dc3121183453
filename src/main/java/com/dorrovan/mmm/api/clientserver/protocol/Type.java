/*
 * Pairs each supported value class with a parser that turns wire text into an object of that
 * class. translate picks a Type from a class, and parse delegates to that constant's parser.
 */
package com.dorrovan.mmm.api.clientserver.protocol;

import javolution.text.TypeFormat;

public enum Type {

	/**
	 * Inside this enum the bare names Integer, Long, Float, Boolean and String used as values mean
	 * these constants, while class literals such as Integer.class still name the java.lang types.
	 */
	Integer(Integer.class, Parser.integerParser),
	Long(Long.class, Parser.longParser),
	Float(Float.class, Parser.floatParser),
	Boolean(Boolean.class, Parser.booleanParser),
	String(String.class, Parser.stringParser);

	public final Class realClass;
	public final Parser parser;

	private Type(Class realClass, Parser parser) {
		this.realClass = realClass;
		this.parser = parser;
	}

	public Object parse(String str) {
		return parser.parse(str);
	}

	/**
	 * A class not listed, such as Double, falls back to String, so its text comes back unparsed;
	 * only null gives null.
	 */
	public static Type translate(Class aClass) {

		if ( aClass == null )
			return null;

		if ( aClass.equals(Integer.class) )
			return Integer;

		if ( aClass.equals(Long.class) )
			return Long;

		if ( aClass.equals(Float.class) )
			return Float;

		if ( aClass.equals(Boolean.class) )
			return Boolean;

		if ( aClass.equals(String.class) )
			return String;

		return String;
	}

	private static interface Parser {
		public Object parse(String str);

		/**
		 * Each numeric or boolean parser boxes the primitive that TypeFormat returns, so parse
		 * yields an Integer, Long, Float or Boolean object.
		 */
		public static Parser integerParser = new Parser() {
			@Override
			public Object parse(String str) {
				return TypeFormat.parseInt(str);
			}
		};

		public static Parser longParser = new Parser() {
			@Override
			public Object parse(String str) {
				return TypeFormat.parseLong(str);
			}
		};

		public static Parser floatParser = new Parser() {
			@Override
			public Object parse(String str) {
				return TypeFormat.parseFloat(str);
			}
		};

		public static Parser booleanParser = new Parser() {
			@Override
			public Object parse(String str) {
				return TypeFormat.parseBoolean(str);
			}
		};

		public static Parser stringParser = new Parser() {
			@Override
			public Object parse(String str) {
				return str;
			}
		};
	}

}
