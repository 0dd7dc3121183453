/*
 * Reads Ukraine.properties from the working directory once, when the class initializes, and
 * exposes named getters that each fall back to a default. Every lookup goes through get(String,
 * String), which caches the resolved value, default included; the typed overloads only turn the
 * default into text and parse the result back.
 */
package com.dorrovan.mmm.api.ukraine;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * Pattern: Singleton
 * Loads Ukraine.properties once and caches every looked-up value.
 *
 */

public class UkraineProperties {

	/**
	 * Declared before instance because static fields initialize in textual order, so the
	 * constructor can already log a load failure.
	 */
	private final static Logger	log			                    = Logger.getLogger(UkraineProperties.class);
	public final static UkraineProperties instance	            = new UkraineProperties();
	 
	private final Properties properties				= new Properties();
	private final Map<String, String> cachedProperties  = new HashMap<String, String>();
	
	//======================================================================
	// Ctor/Init
	//======================================================================
	
	private UkraineProperties() {
		
		// The relative path resolves against the process working directory; if loading fails the
		// error is logged and properties stays empty, so every getter returns its default.
		try {
			properties.load(new FileReader("./Ukraine.properties"));
		} catch (IOException e) {
			log.error("error in reading the properties file in Ukraine Properties", e);
		}
	}
	
	/**
	 * The first call caches whatever it resolves, so a later call for the same key with a
	 * different default still gets the first value.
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
	
	/**
	 * Boolean.valueOf is true only for "true" in any case, so a value such as "yes" reads as
	 * false.
	 */
	private boolean get(String prop, boolean defaultValue) {
		return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
	}
	
	/**
	 * A value that is not a valid int throws NumberFormatException on each call, since the cache
	 * stores the raw string.
	 */
	private int get(String prop, int defaultValue) {
		return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
	}
	
	private long get(String prop, long defaultValue) {
		return Long.valueOf(get(prop, Long.toString(defaultValue)));
	}
	
	private float get(String prop, float defaultValue) {
		return Float.valueOf(get(prop, Float.toString(defaultValue)));
	}
	
	private double get(String prop, double defaultValue) {
		return Double.valueOf(get(prop, Double.toString(defaultValue)));
	}
	
	public String getUser() {
		return get("user", "USER_PLACEHOLDER");
	}
	
	public String getPassword() {
		return get("password", "PASSWORD_PLACEHOLDER");
	}
	
	public String getJavaToCSExePath() {
		return get("javaToCSExePath", "VTrade.Pegasus.exe");
	}
	
	public int getJavaServerPort() {
		return get("javaServerPort", 4445);
	}
	
	public int getUkraineServerPort() {
		return get("ukraineServerPort", 15101);
	}
	
	public String getUkraineServerIp() {
		return get("ukraineServerIp", "203.0.113.28");
	}
	
	public String getFeedType() {
		return get("feedType", "Local");
	}
	
	/**
	 * Defaults to true when the key is absent.
	 */
	public boolean runExeFromJava() {
		return get("runExeFromJava", true);
	}
	
}
