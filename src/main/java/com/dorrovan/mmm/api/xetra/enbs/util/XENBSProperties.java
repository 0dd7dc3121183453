/*
 * Reads XEnBS settings once from a properties file in the working directory, when the single
 * shared instance is built, and serves typed values through public getters. Each getter passes a
 * key and a default to the string lookup, which caches the first answer per key; the typed
 * overloads then parse that string. If the file cannot be read, the error is logged and every
 * getter returns its default. Time settings become a Date built with the current date, and
 * delimited settings become string arrays.
 */
package com.dorrovan.mmm.api.xetra.enbs.util;

import com.dalrolio.capital.util.DateUtils;

import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class XENBSProperties {
	private static final Logger log = Logger.getLogger(XENBSProperties.class);
	
	public static final XENBSProperties instance = new XENBSProperties ();   // singleton pattern
	
	private final Properties properties = new Properties();	
	/**
	 * Holds the value first resolved for each key, default included, so a later call with a
	 * different default for the same key still gets the cached value.
	 */
	private final Map<String, String> cachedProperties = new HashMap<String, String>();

	private XENBSProperties () {
		try {
			properties.load(new FileReader("./XEnBS.properties"));

		} catch (IOException e) {
			log.error("error in reading the properties file in EnBS Properties",e);
		}
	}
		
	private String get(String prop, String defaultValue) {	
		String value = cachedProperties.get(prop);
		if (value == null) {
			value = properties.getProperty(prop);
			if (value == null)
				value = defaultValue;
			
			cachedProperties.put(prop, value);
		}
		return value;
	}
	
	public String[] getDelimitedProperty(String prop, String defaultValue, String delimited) {
		String propValue = get(prop, defaultValue);
		// Splits using String.split regex rules, so delimiters such as '|' or '.' must be escaped;
		// e.g. "A,B" with "," gives [A, B], and an empty value gives one empty string.
		return propValue != null ? propValue.split(delimited) : defaultValue.split(delimited);
	}
	
	private boolean get(String prop, boolean defaultValue) {
		// Boolean.valueOf is true only for "true" in any letter case; any other text, such as
		// "yes", gives false.
		return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
	}	
	
	private int get(String prop, int defaultValue) {
		// Integer.valueOf throws NumberFormatException on text that is not an int, and nothing
		// here catches it.
		return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
	}
	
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
	
	private Date getTimePropInTodaysDate(String prop, String defaultValue) {
		Date ret = null;
		try {
			String timeToShutdownStr = get(prop, defaultValue);
			// The value is handed to DateUtils along with the current date; any exception is
			// swallowed and the result stays null.
			ret = DateUtils.timeStrToTargetDate(timeToShutdownStr, new Date());
		} catch (Exception e) { }
		return ret;
	}

	public XENBSFeedSource getENBSFeedSource() {
		String feedSourceStr = get("ENBSFeedSource", XENBSFeedSource.LiveMulticast.name());
		try {
			// valueOf is case-sensitive and throws on an unknown name, so "Multicast" or
			// "livemulticast" both fall back to LiveMulticast.
			return XENBSFeedSource.valueOf(feedSourceStr);
		
		} catch (Exception e) {
			return XENBSFeedSource.LiveMulticast;
		}
	}
	
	public String getServiceARefInfoStreamAddress() 	{
		return get("serviceARefInfoStreamAddress", "224.0.29.255");
	}
	
	public int getServiceARefInfoStreamPort() {
		return get("serviceARefInfoStreamPort", 50099);
	}

	public String getServiceBRefInfoStreamAddress()	{	
		return get("serviceBRefInfoStreamAddress", "224.0.30.255");
	}
	
	public int getServiceBRefInfoStreamPort() {
		return get("serviceBRefInfoStreamPort", 50099);
	}
	
	public String getNetworkInterfaceIP() {
		return get("networkInterfaceIP", "10.128.81.53");
	}
	
	public String getFASTTemplatesFile() {
		return get("fastTemplatesFile", "./E130_X0008002_FINAL.xml");
	}
	
	public boolean useUnicastForReferenceStream() {
		return get("useUnicastForReferenceStream", false);
	}
	
	public boolean useUnicastAnyLocalPort() {
		return get("unicastAnyLocalPort", false);
	}
	
	public boolean useUnicastSpecificLocalPort() {
		return get("useUnicastSpecificLocalPort", false);
	}
	
	public int getUnicastSpecificLocalPort() {
		return get("unicastSpecificLocalPort", 50123);
	}
	
	public int getNoOfReconnects() {
		return get("NoOfReconnects", 2000);
	}

	public long getDelayBetweenReconnects() {
		// The int default 1000 selects the int overload, so the value is parsed as an int and then
		// widened to long; text beyond int range throws.
		return get("DelayBetweenReconnects", 1000);
	}
	
	public String getEnBSRecordingSplitterFilename() {	
		return get("EnBSRecordingSplitterFilename", "");
	}
	
	public boolean notUsingSnapshotStreams() {
		return get("notUsingSnapshotStreams", false);
	}
	
	public String getRecorderGroups() {
		return get("recorderGroups", "");
	}
	
	public String getRecorderRefGroups() {
		return get("recorderRefGroups", "");
	}

	public Date getRecorderGroupsTimeToShutdown() {
		return getTimePropInTodaysDate("recorderGroupsTimeToShutdown", "23:30:00");
	}
	
	public long getRecorderRefGroupsTimeToLive() {
		// Converts minutes to milliseconds; the default 120 gives 7,200,000 ms.
		return TimeUnit.MINUTES.toMillis(get("recorderRefGroupsTimeToLive", 120));		// 2 hours live
	}

	// FDCS Caching group extractor properties
	public String getFDCSCacheAddress() {
		return get("fdcs_cacheAddress", "10.128.81.35");
	}
	
	public int getFDCSCachePort() {
		return get("fdcs_cachePort", 50099);
	}
	
	public String getFDCSXetraAddress()	{	
		return get("fdcs_xetraAddress", "224.0.30.255");
	}
	
	public int getFDCSXetraPort() {
		return get("fdcs_xetraPort", 50099);
	}
	
	public String[] getFDCSIsins2Cache() {
		return getDelimitedProperty("fdcs_isins2Cache", "", ",");
	}
		
	public Date getFDCSTimeToShutdown() {
		return getTimePropInTodaysDate("fdcs_timeToShutdown", "23:30:00"); 
	}
}
