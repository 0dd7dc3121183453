/*
 * Loads ./jpmfeed.properties once into an eagerly built singleton and serves JPM feed settings,
 * each with a default. Each typed get turns its default into a string, resolves the key through
 * the string get, and parses the result back; resolved strings are cached per key.
 */
package com.dorrovan.mmm.api.fixnetix.oms.jpm.util;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class JPMProperties {
	
	private static final Logger log = Logger.getLogger(JPMProperties.class);
	
	public static final JPMProperties instance = new JPMProperties();
	private final Properties properties;
	private final Map<String,String> cachedProperties;
	
	private JPMProperties(){
		properties = new Properties();
		cachedProperties = new HashMap<String, String>();
		try {
			// The path is relative to the process working directory; if reading fails the error is
			// only logged and properties stays empty, so every getter falls back to its default.
			properties.load(new FileReader("./jpmfeed.properties"));
		} catch (IOException e) {
			log.error("error in reading the properties file in CSProperties", e);
		}
	}
	
	private String get(final String prop, final String defaultValue){
		String value = cachedProperties.get(prop);
		if (value == null){
			value = properties.getProperty(prop);
			if (value == null){
				value = defaultValue;
			}
			// The first call for a key caches either the file value or this call's default, so a
			// later call with a different default still gets the first cached value.
			cachedProperties.put(prop, value);
		}
		return value;
	}
	
	public String[] getDelimitedProperty(final String prop, final String defaultValue, final String delimited){
		final String propValue = get(prop, defaultValue);
		if (propValue != null){
			return propValue.split(delimited);
		} else {
			return defaultValue.split(delimited);
		}
	}
	
	private boolean get(final String prop, final boolean defaultValue){
		// Boolean.valueOf yields true only for "true" in any letter case; any other text, such as
		// "yes", reads as false.
		return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
	}
	
	private int get(final String prop, final int defaultValue){
		return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
	}
	
	@SuppressWarnings("unused")
	private long get(final String prop, final long defaultValue){
		return Long.valueOf(get(prop, Long.toString(defaultValue)));
	}
	
	@SuppressWarnings("unused")
	private float get(final String prop, final float defaultValue){
		return Float.valueOf(get(prop, Float.toString(defaultValue)));
	}
	
	@SuppressWarnings("unused")
	private double get(final String prop, final double defaultValue){
		return Double.valueOf(get(prop, Double.toString(defaultValue)));
	}
	
	public String getServerAddress(){
		return get("serverAddress", "canned.interactivedata-rts.com");
	}
	
	public int getServerPort(){
		return get("serverPort", 4001);
	}
	
	public String getSenderCompID(){
		return get("SenderCompID", "SENDERCO");
	}
	
	public String getSenderSubID(){
		return get("SenderSubID", "5551");
	}
	
	public String getTargetCompID(){
		return get("TargetCompID", "JPM");
	}

	public int getHeartBtInt(){
		return get("HeartBtInt", 30);
	}

	public boolean isResetOnLogon(){
		return get("ResetOnLogon", true);
	}

	public String getAccount(){
		return get("Account", "ACCOUNT_ID");
	}
	
	public int getNoOfReconnects(){
		return get("NoOfReconnects", 2000);
	}
	
	public long getDelayBetweenReconnects(){
		// The int literal 1000 picks the int overload, so the value is parsed as an int and then
		// widened to long.
		return get("DelayBetweenReconnects", 1000);
	}

}
