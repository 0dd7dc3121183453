/*
 * Reads connection and session settings from a properties file once, through the eagerly created
 * singleton instance. Typed getters turn their default into text and look the key up through a
 * string cache. They then parse the result back, so a stored value must parse as the getter's
 * type.
 */
package com.dorrovan.mmm.api.xetra.ets.util;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class XETSProperties {
	private final static Logger log = Logger.getLogger(XETSProperties.class);
	
	public static final XETSProperties instance = new XETSProperties();
	
	private final Properties properties;
	private final Map<String, String> cachedProperties;
	
	private XETSProperties() {
		properties = new Properties();
		cachedProperties = new HashMap<String, String>();
		
		try {
			// The path is relative to the process working directory; if reading fails the error is
			// only logged, the properties stay empty and every getter returns its default.
			properties.load(new FileReader("./XETS.properties"));
		} catch (IOException e) {
			XETSProperties.log.error("error in reading the properties file in XETSProperties", e);
		}
	}
	
	/**
	 * The first lookup of a key caches the file value or, if that is absent, the given default;
	 * later calls get that cached value even when they pass a different default.
	 */
	private String get(String prop, String defaultValue) {
		String value = cachedProperties.get(prop);
		if (value == null) {
			value = this.properties.getProperty(prop);
			if (value == null) value = defaultValue;
			cachedProperties.put(prop, value);
		}
		
		return value;
	}
	
	public String[] getDelimitedProperty(String prop, String defaultValue, String delimited) {
		String propValue = this.get(prop, defaultValue);
		if (propValue != null) {
			// String.split treats the delimiter as a regular expression, so characters such as "|"
			// or "." must be escaped.
			return propValue.split(delimited);
		} else {
			return defaultValue.split(delimited);
		}
	}
	
	private boolean get(String prop, boolean defaultValue) {
		// Boolean.valueOf gives true only for "true" in any letter case and false for any other
		// text.
		return Boolean.valueOf(this.get(prop, Boolean.toString(defaultValue)));
	}
	
	private int get(String prop, int defaultValue) {
		return Integer.valueOf(this.get(prop, Integer.toString(defaultValue)));
	}
	
	private long get(String prop, long defaultValue) {
		return Long.valueOf(this.get(prop, Long.toString(defaultValue)));
	}
	
	private float get(String prop, float defaultValue) {
		return Float.valueOf(this.get(prop, Float.toString(defaultValue)));
	}
	
	private double get(String prop, double defaultValue) {
		return Double.valueOf(this.get(prop, Double.toString(defaultValue)));
	}
	
	public String getGatewayAddress() {
		return this.get("gatewayAddress", "192.168.100.89");
	}
	public int getGatewayPort() {
		return this.get("gatewayPort", 56000);
	}
	
	public int getSesId() {
		return this.get("sesId", 1);
	}
	
	public String getMemberId() {
		return this.get("memberId", "MEMBR");
	}
	public String getUserApplId() {
		return this.get("userApplId", "MEMBR");
	}
	
	public String getUsername() {
		return this.get("username", "MEMBRTRD001");
	}

	public String getPassword() {
		return this.get("password", "PASSWORD_PLACEHOLDER");
	}
	
	public int getHeartbeatIntvl() {
		return this.get("heartbeatIntvl", 60000);
	}
	
	public boolean shouldDelOrdersOnDisconnect() {
		return this.get("delOrdersOnDisconnect", true);
	}
	
	public int getNoOfReconnects() {
		return this.get("NoOfReconnects", 2000);
	}
	
	public long getDelayBetweenReconnects() {
		// The int literal selects the int overload, so the value is parsed with Integer.valueOf
		// and then widened to long.
		return this.get("DelayBetweenReconnects", 1000);
	}
	
	public String getClearingAccount() {
		return this.get("clearingAccount", "CLEARING_ACCOUNT_PLACEHOLDER");
	}
}
