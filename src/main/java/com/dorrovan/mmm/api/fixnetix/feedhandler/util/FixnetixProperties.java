/*
 * Process-wide Fixnetix feed settings, read from Fixnetix.properties in the working directory when
 * the class is first used. Every getter goes through the string get, which memoises each key's
 * resolved value, whether from the file or the default. Typed getters turn their default into text
 * and parse the result back, and list getters split on commas, one of them then resolving the
 * names to base assets.
 */
package com.dorrovan.mmm.api.fixnetix.feedhandler.util;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FixnetixProperties {
    private static final Logger log = Logger.getLogger( FixnetixProperties.class );

    public static final FixnetixProperties instance = new FixnetixProperties();

    private final Properties properties = new Properties();
    private final Map<String, String> cachedProperties = new HashMap<String, String>();

    /**
     * A missing or unreadable file is only logged. The instance is still built with empty
     * properties, so every getter returns its default.
     */
    private FixnetixProperties() {
        try {
            properties.load(new FileReader("./Fixnetix.properties"));
        } catch (IOException e) {
            log.error("error in reading the properties file in InteractiveDataProperties", e);
        }
    }

    /**
     * The first call for a key caches its result, default included. A later call for that key with
     * a different default still returns the first value.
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

    /**
     * The delimiter is a regular expression, as String.split treats it.
     */
    public String[] getDelimitedProperty(final String prop, final String defaultValue, final String delimited) {
        String propValue = get(prop, defaultValue);
        if (propValue != null) {
            return propValue.split(delimited);
        } else {
            return defaultValue.split(delimited);
        }
    };

    /**
     * Boolean.valueOf yields true only for the text true in any letter case, so any other value, a
     * typo included, reads as false.
     */
    private boolean get(final String prop, final boolean defaultValue) {
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    /**
     * valueOf throws NumberFormatException on a malformed value here and in the long, float and
     * double overloads, and the result is unboxed.
     */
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

    public String getServerAddress() { return get("serverAddress", "canned.interactivedata-rts.com"); }

    public int getServerPort() { return get("serverPort", 4001); }

    public String getUsername() { return get("username", "feed_user"); }
    public String getPassword() { return get("password", "PASSWORD_PLACEHOLDER"); }

    public int getNoOfReconnects() { return get("NoOfReconnects", 2000); }
    /**
     * 1000 is an int literal, so the int overload parses the value and its result widens to long;
     * a file value beyond int range throws.
     */
    public long getDelayBetweenReconnects() { return get("DelayBetweenReconnects", 1000); }

    public boolean shouldUseIDFixData() { return get("shouldUseIDFixData", false); }
    // Future fixdata:
    public String[] getFixedDataFuturesSymbols() { return getDelimitedProperty("fixedDataFuturesSymbols", "", ","); }
    public String[] getFixedDataFuturesExpirys() { return getDelimitedProperty("fixedDataFuturesExpirys", "", ","); }
    /**
     * The result has the same length and order as the names, with null where resolution failed.
     * The array's runtime type is TABaseAsset[], so storing any other BaseAsset type throws
     * ArrayStoreException, which the same catch also turns into null.
     */
    public BaseAsset[] getFixedDataFuturesBaseAssets() {
        String[] baseAssets = getDelimitedProperty("fixedDataFuturesBaseAssets", "", ",");
        BaseAsset[] assets = new TABaseAsset[baseAssets.length];
        int baseAssetNamesLength = baseAssets.length;
        for (int i = 0; i < baseAssetNamesLength; i++) {
            String baseAssetName = baseAssets[i];
            try {
                assets[i] = BaseAssetUtils.getBaseAssetByName(baseAssetName);
            }
            catch (Exception e) {
                assets[i] = null;
            }
        }

        return assets;
    }



}
