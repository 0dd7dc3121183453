/*
 * Provides settings read once from MCPITCH.properties through a single shared instance. Typed
 * getters turn keys and defaults into strings for one lookup method, which caches each result per
 * key, and then parse the string back to the requested type.
 */
package com.dorrovan.mmm.api.batschix.mcpitch.util;

import com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.ENBSFeedSource;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class MCPITCHProperties
{

	private static final Logger log = Logger.getLogger(MCPITCHProperties.class);
	/**
	 * Created eagerly when the class loads, so the file is read before the first getter runs.
	 */
	public static final MCPITCHProperties instance = new MCPITCHProperties();
	
	private final Properties properties = new Properties();
	private final Map<String, String> cachedProperties = new HashMap<>();
	
	private MCPITCHProperties()
	{
		try
		{
			// The path is resolved against the process working directory.
			properties.load(new FileReader("./MCPITCH.properties"));
		}
		catch (IOException e)
		{
			// If loading fails, properties stays empty, so every getter returns its default.
			log.error("error in reading the properties file in EnBS Properties", e);
		}
	}
	
	private String get(String prop, String defaultValue)
	{
		// The first lookup of a key fixes its cached value, default included, so a later call
		// passing a different default still gets the first result.
		String value = cachedProperties.get(prop);
		if (value == null)
		{
			value = properties.getProperty(prop);
			if (value == null)
			{
				value = defaultValue;
			}
			cachedProperties.put(prop, value);
		}

		return value;
	}
	
	public String[] getDelimitedProperty(String prop, String defaultValue, String delimited)
	{
		String propValue = get(prop, defaultValue);
		if (propValue != null)
		{
			return propValue.split(delimited);
		}
		return defaultValue.split(delimited);
	}
	
	private boolean get(String prop, boolean defaultValue)
	{
		// Boolean.valueOf gives true only for "true" in any letter case; any other text gives
		// false.
		return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
	}

	private int get(String prop, int defaultValue)
	{
		// A value that is not an integer throws NumberFormatException to the caller.
		return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
	}
	
	private long get(String prop, long defaultValue)
	{
		return Long.valueOf(get(prop, Long.toString(defaultValue)));
	}
	
	private float get(String prop, float defaultValue)
	{
		return Float.valueOf(get(prop, Float.toString(defaultValue)));
	}
	
	private double get(String prop, double defaultValue)
	{
		return Double.valueOf(get(prop, Double.toString(defaultValue)));
	}
	
	public ENBSFeedSource getENBSFeedSource()
	{
		String feedSourceStr = get("ENBSFeedSource", ENBSFeedSource.LiveMulticast.name());
		try
		{
			// An unknown name in the file falls back to LiveMulticast rather than failing.
			return ENBSFeedSource.valueOf(feedSourceStr);
		}
		catch (Exception ex)
		{
			return ENBSFeedSource.LiveMulticast;
		}
	}
	
	public String getNetworkInterfaceIP()
	{
		return get("networkInterfaceIP", "10.128.81.53");
	}
	
	public int getNoOfReconnects()
	{
		return get("noOfReconnects", 2000);
	}
	
	public long getDelayBetweenReconnects()
	{
		// 1000 is an int literal, so the int overload parses the setting, which must therefore fit
		// in an int before widening to long.
		return get("delayBetweenReconnects", 1000);
	}
	
	public long getRecorderRefGroupsTimeToLive()
	{
		// The setting is in minutes: the default 120 becomes 7200000 milliseconds.
		return TimeUnit.MINUTES.toMillis(get("recorderRefGroupsTimeToLive", 120));
	}
	
	public String getFixDataCacheAddress()
	{
		return get("fixDataCacheAddress", "203.0.113.23");
	}
	
	public int getFixDataCachePort()
	{
		return get("fixDataCachePort", 50599);
	}
	
	public String[] getProductsForFixData()
	{
		// A comma-separated list; the default yields a one-element array.
		return get("productsForFixData", "FDAX").split(",");
	}
	
	public String getUDPMultiCastGroups()
	{
		// An empty default means no groups unless the file names some.
		return get("UDPMultiCastGroups", "");
	}
	
	public String getUDPUniCastGroups()
	{
		return get("UDPUniCastGroups", "");
	}
	
	
}
