/*
 * Loads ClientServer.properties once into a single shared instance and serves typed settings with
 * defaults. Every lookup goes through the string get, which checks the cache, then the file, then
 * the default, and caches whichever it found. The typed overloads convert that string, so a stored
 * value that does not parse throws from the conversion. A missing or unreadable file is only
 * logged, which leaves every setting at its default.
 */
package com.dorrovan.mmm.api.clientserver.protocol;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CSProperties {

	private final static Logger log = Logger.getLogger(CSProperties.class);

	public final static CSProperties instance = new CSProperties();

	private final Properties properties = new Properties();
	/**
	 * Caches the resolved string per key, defaults included, so a later call with a different
	 * default still gets the first value cached.
	 */
	private final Map<String, String> cachedProperties = new HashMap<String, String>();

	private CSProperties() {
		try {
			// The relative path is resolved against the process working directory.
			properties.load(new FileReader("./ClientServer.properties"));
		} catch ( IOException e ) {
			log.error("error in reading the properties file in CSProperties", e);
		}
	}

	private String get(final String prop, final String defaultValue) {
		String value = cachedProperties.get(prop);
		if ( value == null ) {
			value = properties.getProperty(prop);
			if ( value == null )
				value = defaultValue;

			cachedProperties.put(prop, value);
		}
		return value;
	}

	/**
	 * String.split treats the delimiter as a regular expression; an empty value yields a
	 * one-element array holding an empty string, not an empty array.
	 */
	public String[] getDelimitedProperty(final String prop, final String defaultValue, final String delimited) {
		final String propValue = get(prop, defaultValue);

		if ( propValue != null ) {
			return propValue.split(delimited);
		}
		return defaultValue.split(delimited);
	}

	private boolean get(final String prop, final boolean defaultValue) {
		return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
	}

	private int get(final String prop, final int defaultValue) {
		return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
	}

	private long get(final String prop, final long defaultValue) {
		return Long.valueOf(get(prop, Long.toString(defaultValue)));
	}

	private float get(final String prop, final float defaultValue) {
		return Float.valueOf(get(prop, Float.toString(defaultValue)));
	}
	private double get(final String prop, final double defaultValue) {
		return Double.valueOf(get(prop, Double.toString(defaultValue)));
	}

	public String getServerAddress() {
		return get("serverAddress", "canned.interactivedata-rts.com");
	}

	public int getServerPort() {
		return get("serverPort", 4001);
	}

	public String getUsername() {
		return get("username", "USERNAME_PLACEHOLDER");
	}

	public String getPassword() {
		return get("password", "PASSWORD_PLACEHOLDER");
	}

	public int getNoOfReconnects() {
		return get("NoOfReconnects", 2000);
	}

	public long getDelayBetweenReconnects() {
		// The literal 1000 selects the int overload, so the stored value is parsed with
		// Integer.valueOf and then widened; a value beyond int range throws.
		return get("DelayBetweenReconnects", 1000);
	}

	public boolean shouldUseIDFixData() {
		return get("shouldUseIDFixData", false);
	}

	public String[] getFixedDataFuturesSymbols() {
		return getDelimitedProperty("fixedDataFuturesSymbols", "", ",");
	}

	public String[] getFixedDataFuturesExpirys() {
		return getDelimitedProperty("fixedDataFuturesExpirys", "", ",");
	}

	public BaseAsset[] getFixedDataFuturesBaseAssets() {
		final String[] baseAssetNames;
		baseAssetNames = getDelimitedProperty("fixedDataFuturesBaseAssets", "", ",");

		// With the empty default the name array is [""], so the result has length one; a name
		// whose lookup throws leaves null at its index, so each entry keeps the index of its name.
		BaseAsset[] baseAssets = new TABaseAsset[baseAssetNames.length];

		final int baseAssetNamesLength = baseAssetNames.length;
		for ( int i = 0; i < baseAssetNamesLength; i++ ) {
			final String baseAssetName = baseAssetNames[i];
			try {
				baseAssets[i] = BaseAssetUtils.getBaseAssetByName(baseAssetName);
			} catch ( Exception ex ) {
				baseAssets[i] = null;
			}
		}

		return baseAssets;
	}

}
