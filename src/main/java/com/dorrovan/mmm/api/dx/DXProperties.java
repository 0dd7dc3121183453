/*
 * Holds feed settings read from DX.properties in the working directory, exposed through one shared
 * instance created when the class loads. Each public getter asks the private string get for a key
 * with a fallback default, and the typed overloads parse that string.
 */
package com.dorrovan.mmm.api.dx;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class DXProperties {
	private final static Logger log = Logger.getLogger(DXProperties.class);
	
	public static final DXProperties instance = new DXProperties();
	
	private final Properties properties = new Properties();
	private final Map<String, String> cachedProperties = new HashMap<>();
	
	/**
	 * If the file can't be read, the error is logged and every lookup falls back to its default.
	 */
	private DXProperties() {
		try {
			properties.load(new FileReader("./DX.properties"));
		} catch (IOException e) {
            log.error("error in reading the properties file in DX Properties", e);
		}
	}
	
	/**
	 * The resolved value is cached on the first lookup, default included. Later calls for the same
	 * key return it even if they pass a different default.
	 */
	private String get(String prop, String defaultValue) {
		String value = cachedProperties.get(prop);
		if (value == null) {
			value = properties.getProperty(prop);
			if (value == null) {
				value = defaultValue;
			}
			cachedProperties.put(prop, value);
		}
		return value;
	}
	
	@SuppressWarnings("unused")
	private boolean get(String prop, boolean defaultValue) {
		// Any value other than true, ignoring case, yields false. The numeric overloads throw
		// NumberFormatException on text that doesn't parse.
		return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
	}
	
	@SuppressWarnings("unused")
	private int get(String prop, int defaultValue) {
		return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
	}
	
	@SuppressWarnings("unused")
	private long get(String prop, long defaultValue) {
		return Long.valueOf(get(prop, Long.toString(defaultValue)));
	}
	
	@SuppressWarnings("unused")
	private float get(String prop, float defaultValue) {
		return Float.valueOf(get(prop, Float.toString(defaultValue)));
	}
	
	@SuppressWarnings("unused")
	private double get(String prop, double defaultValue) {
		return Double.valueOf(get(prop, Double.toString(defaultValue)));
	}
	
	public String getAddress() {
		return get("address", "203.0.113.23:7404");
	}
	
	public String getSymbolsFixDataFileName() {
		return get("symbolsFixDataFileName", "./symbols.ipf");
	}
}
