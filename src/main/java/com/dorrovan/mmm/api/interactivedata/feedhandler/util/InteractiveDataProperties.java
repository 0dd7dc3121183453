/*
 * Reads connection settings from a Java properties file. One instance is kept per file name in a
 * static map, and getInstance uses the default file in the working directory. Each public getter
 * reads one key with a built-in default. The first read of a key stores the resolved string in
 * cachedProperties, so later reads skip the Properties lookup.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.util;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class InteractiveDataProperties
{
	private static final Logger log = Logger.getLogger(InteractiveDataProperties.class);

	private static final String DefaultPropertiesFile = "./InteractiveData.properties";

	private static final Map<String, InteractiveDataProperties> instanceMap = new HashMap<String, InteractiveDataProperties>();

	private final Properties properties = new Properties();
	private final Map<String, String> cachedProperties = new HashMap<String, String>();

	public static InteractiveDataProperties getInstance()
	{
		InteractiveDataProperties properties = instanceMap.get(DefaultPropertiesFile);
		if (properties == null)
		{
			properties = new InteractiveDataProperties(DefaultPropertiesFile);
			instanceMap.put(DefaultPropertiesFile, properties);
		}
		return properties;
	}

	public static InteractiveDataProperties getInstanceByFileName(String fileName)
	{
		InteractiveDataProperties properties = instanceMap.get(fileName);
		if (properties == null)
		{
			properties = new InteractiveDataProperties(fileName);
			instanceMap.put(fileName, properties);
		}
		return properties;
	}

	private InteractiveDataProperties(String fileName)
	{
		try
		{
			// A missing or unreadable file is only logged. The properties stay empty, so every
			// getter returns its default.
			properties.load(new FileReader(fileName));
		}
		catch (IOException e)
		{
			log.error("error in reading the properties file " + fileName, e);
		}
	}

	private String get(String prop, String defaultValue)
	{
		// The cache is keyed by property name only, and it also stores defaults. For an absent key
		// x, get("x","a") followed by get("x","b") returns "a" both times.
		String value = cachedProperties.get(prop);
		if (value == null)
		{
			value = properties.getProperty(prop);
			if (value == null)
				value = defaultValue;
			cachedProperties.put(prop, value);
		}
		return value;
	}

	private Boolean get(String prop, boolean defaultValue)
	{
		// Each typed overload turns its default into a string and parses the cached string on
		// every call. Boolean.valueOf yields false for any text other than "true", ignoring case.
		return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
	}

	private Integer get(String prop, int defaultValue)
	{
		// A present but non-numeric value throws NumberFormatException here on every call.
		return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
	}

	private Long get(String prop, long defaultValue)
	{
		return Long.valueOf(get(prop, Long.toString(defaultValue)));
	}

	private Float get(String prop, float defaultValue)
	{
		return Float.valueOf(get(prop, Float.toString(defaultValue)));
	}

	private Double get(String prop, double defaultValue)
	{
		return Double.valueOf(get(prop, Double.toString(defaultValue)));
	}

	public String getServerAddress()
	{
		return get("serverAddress", "canned.interactivedata-rts.com");
	}

	public int getServerPort()
	{
		return get("serverPort", 4001);
	}

	public String getUsername()
	{
		return get("username", "USERNAME_PLACEHOLDER");
	}

	public String getPassword()
	{
		return get("password", "PASSWORD_PLACEHOLDER");
	}

	public int getNoOfReconnects()
	{
		return get("NoOfReconnects", 2000);
	}

	public long getDelayBetweenReconnects()
	{
		// The int literal 1000 selects the Integer overload, and the result is widened to long. A
		// file value outside int range therefore throws NumberFormatException.
		return get("DelayBetweenReconnects", 1000);
	}

	public boolean useCompressedData()
	{
		return get("CompressedData", false);
	}

	public int getProxyPort()
	{
		return get("proxyPort", 51069);
	}

	public String getProxyIP()
	{
		return get("proxyIP", "192.168.170.107");
	}
}
