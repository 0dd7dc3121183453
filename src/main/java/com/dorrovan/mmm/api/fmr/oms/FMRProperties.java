/*
 * Lazily creates one shared instance that loads ./FMR.properties, relative to the working
 * directory, and serves typed settings with built-in defaults. Each lookup is resolved once and
 * cached: a missing key takes the caller's default, and that value is kept for later calls. Typed
 * getters go through the string lookup and parse its result. A missing or unreadable file is only
 * logged, so every setting then falls back to its default.
 */
package com.dorrovan.mmm.api.fmr.oms;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FMRProperties {
    private static final Logger log = Logger.getLogger(FMRProperties.class);
    
    private static final String propertiesFileName = "./FMR.properties";

    private static FMRProperties instance = null;
    
    private final Properties properties = new Properties();
    private final Map<String, String> cachedProperties = new HashMap<String, String>();
    
    public static FMRProperties getInstance() {
        if( instance == null ) {
            instance = new FMRProperties();
        }

        return instance;
    }
    
    private FMRProperties() {
        try {
            properties.load(new FileReader(propertiesFileName));
        }
        catch (IOException e) {
            log.error("error in reading the properties file " + propertiesFileName, e);
        }
    }
    
    private String get(String prop, String defaultValue) {
        String value = cachedProperties.get(prop);
        
        // The default is cached too, so a later call for the same key with a different default
        // still gets the first value.
        if (value == null) {
            value = properties.getProperty(prop);
            if (value == null) {
                value = defaultValue;
            }
            cachedProperties.put(prop, value);
        }
        
        return value;
    }

    @SuppressWarnings("unused")
	private Boolean get(String prop, boolean defaultValue) {
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }
    
    @SuppressWarnings("unused")
	private Integer get(String prop, int defaultValue) {
        // The default makes a round trip through its string form. A non-integer value in the file
        // throws NumberFormatException instead of falling back to the default.
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }
    
    @SuppressWarnings("unused")
	private Long get(String prop, long defaultValue) {
        return Long.valueOf(get(prop, Long.toString(defaultValue)));
    }
    
    @SuppressWarnings("unused")
	private Float get(String prop, float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }
    
    @SuppressWarnings("unused")
	private Double get(String prop, double defaultValue) {
        return Double.valueOf(get(prop, Double.toString(defaultValue)));
    }
    
    public String getServerIP() {
        return get("serverIP", "172.25.151.11");
    }
    
    public int getServerPort() {
        // The int literal selects the int overload, whose Integer result unboxes to the int return
        // type.
        return get("serverPort", 14211);
    }
    
    public String getUserName() {
        return get("userName", "DEMOUSER01");
    }
    
    public String getPassword() {
        return get("password", "PASSWORD_PLACEHOLDER");
    }
    
    public String getAppName() {
        return get("appName", "PEGASUS");
    }
    
    public String getAppVersion() {
        return get("appVersion", "2.1");
    }
    
    public int getAccount() {
        return get("account", 62237);
    }
    
    public int getSug() {
        return get("sug", 63);
    }
}
