/*
 * Loads ./ETS.properties, relative to the working directory, once when the class initialises, and
 * serves typed settings through the shared instance. If the file can't be read, the error is
 * logged and every getter returns its default. Each name's string value is cached on its first
 * lookup, default included, so a later call with a different default still gets the first value.
 */
package com.dorrovan.mmm.api.eurex.ets.util;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ETSProperties {
	private static final Logger log = Logger.getLogger(ETSProperties.class);
	public static final ETSProperties instance = new ETSProperties();
	
	private final Properties properties = new Properties();
	private final Map<String, String> cachedProperties = new HashMap<String, String>();
	
	private ETSProperties() { 
		try {
			properties.load(new FileReader("./ETS.properties"));
		} catch (IOException e) {
			log.error("error in reading the properties file in ETSProperties" , e);
		}
	}
	
	private String get(String prop,String defaultValue) {
		String value=cachedProperties.get(prop);
		if (value==null) {
			value=properties.getProperty(prop);
			if (value==null)
				value=defaultValue;
			cachedProperties.put(prop, value);
		}
		return value;
	}

	/**
	 * The delimiter is a regular expression, as with String.split.
	 */
	public String[] getDelimitedProperty(String prop,String defaultValue,String delimited){
		String propValue=get(prop,defaultValue);
		if (propValue!=null)
			return propValue.split(delimited);
		else
			return defaultValue.split(delimited);
	}

	/**
	 * Any value other than a case-insensitive true yields false. The numeric overloads throw
	 * NumberFormatException on malformed text.
	 */
	private boolean get(String prop, boolean defaultValue) {
		return Boolean.valueOf(get(prop,Boolean.toString(defaultValue)));
	}
	private int get(String prop, int defaultValue) {
		return Integer.valueOf(get(prop,Integer.toString(defaultValue)));
	}
	private long get(String prop, long defaultValue) {
		return Long.valueOf(get(prop,Long.toString(defaultValue)));
	}
	private float get(String prop, float defaultValue) {
		return Float.valueOf(get(prop,Float.toString(defaultValue)));
	}
	private double get(String prop, double defaultValue) {
		return Double.valueOf(get(prop,Double.toString(defaultValue)));
	}
	
	public String getGatewayAddress(){
		return get("gatewayAddress", "192.168.100.89");
	}
	public int getGatewayPort(){
		return get("gatewayPort", 56000);
	}

	public int getSesId(){
		return get("sesId",1);
	}
	public String getMemberId(){
		return get("memberId","EXMPL");
	}
	public String getUserApplId(){
		return get("userApplId","EXMPL");
	}
	public String getUsername(){
		return get("username","EXMPLUSR001");
	}
	public String getPassword(){
		return get("password","PASSWORD_PLACEHOLDER");
	}
	public int getHeartbeatIntvl(){
		return get("heartbeatIntvl",60000);
	}
	public boolean shouldDelOrdersOnDisconnect(){
		return get("delOrdersOnDisconnect",true);
	}
	public int getNoOfReconnects(){
		return get("NoOfReconnects",2000);
	}
	public long getDelayBetweenReconnects(){
		// The int literal selects the int overload, so the value is parsed as an int and only then
		// widened to long.
		return get("DelayBetweenReconnects",1000);
	}
	public String getClearingAccount(){
		return get("clearingAccount","000EXM00");
	}

}
