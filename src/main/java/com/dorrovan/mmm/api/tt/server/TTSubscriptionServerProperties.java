/*
 * Loads key-value settings for the subscription server from a properties file in the working
 * directory and serves them through typed getters that have built-in defaults. One lazily created
 * instance holds the loaded Properties and a cache. Each typed getter turns its default into text,
 * looks it up through the string lookup, then parses the result back.
 */
package com.dorrovan.mmm.api.tt.server;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class TTSubscriptionServerProperties {

	private static final Logger log = Logger.getLogger(TTSubscriptionServerProperties.class); 
	private static final String DefaultPropertiesFile = "./TTSubscriptionServer.properties";
	
	private final Properties properties = new Properties();
	/**
	 * Keeps the final answer for each key, including a default that was used, so each key is
	 * resolved against the file data at most once.
	 */
	private final Map<String,String> cachedProperties = new HashMap<String,String>();
	
	private static TTSubscriptionServerProperties instance = null; 
	public static TTSubscriptionServerProperties getInstance(){
		if (instance == null){
			instance = new TTSubscriptionServerProperties( DefaultPropertiesFile );
		}
		return instance;
	}
	
	/**
	 * If the file is missing or unreadable the error is only logged. The Properties then stay
	 * empty and every getter returns its default.
	 */
	private TTSubscriptionServerProperties(final String fileName) {
		try {
			properties.load(new FileReader(fileName));
		} catch (IOException e) {
			log.error("error in reading the properties file " + fileName, e);
		}
	}

	/**
	 * A cache hit returns at once. On a miss the file value is used, or the default if the key is
	 * absent, and that answer is cached for later calls.
	 */
	private String get(final String prop, final String defaultValue) {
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
		
	private Boolean get(final String prop, final boolean defaultValue) {
		return Boolean.valueOf(get(prop, Boolean.toString(defaultValue))) ;
	}

	/**
	 * The default is used only when the key is absent. A file value that is not a valid integer
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	private Integer get(final String prop, final int defaultValue) {
		return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
	}

	private Long get(final String prop, final long defaultValue) {
		return Long.valueOf(get(prop, Long.toString(defaultValue)));
	}

	private Float get(final String prop, final float defaultValue) {
		return Float.valueOf(get(prop, Float.toString(defaultValue)));
	}

	private Double get(final String prop, final double defaultValue) {
		return Double.valueOf(get(prop, Double.toString(defaultValue)));
	}
	
	
	public String getServerAddress()  {
		return get("serverAddress", "192.168.170.107");
	}

	public int getServerPort(){
		return get("serverPort", 51077);		
	}

	public int getMaxNoOfReconnects(){
		return get("maxNoOfReconnects", 10);
	}
	/**
	 * The int literal 10000 selects the int overload. The value is therefore parsed with
	 * Integer.valueOf and then widened to long, and a file value outside int range throws.
	 */
	public long getDelayBetweenReconnects(){
		return get("delayBetweenReconnects", 10000);
	}
	
	public int getTTServerMaxBufferSize() {
		return get("TTServerMaxBufferSize", 200000);
	}
}
