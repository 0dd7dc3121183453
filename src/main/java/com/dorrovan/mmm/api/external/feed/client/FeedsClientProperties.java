/*
 * Singleton that loads ./Feeds.properties, relative to the working directory, once when the class
 * initialises. It serves typed lookups with defaults and caches each resolved value.
 */
package com.dorrovan.mmm.api.external.feed.client;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FeedsClientProperties {
    private static final Logger log = Logger.getLogger(FeedsClientProperties.class);

    public static final FeedsClientProperties instance = new FeedsClientProperties();
    
    private final Properties properties = new Properties();
    private final Map<String, String> cachedProperties = new HashMap<String, String>();
    
    private FeedsClientProperties() {
        final String filePath = "./Feeds.properties";
        
        try {
            properties.load(new FileReader(filePath));
        }
        catch (FileNotFoundException e) {
            // A missing or unreadable file is only logged; the properties stay empty, so every
            // lookup returns its default.
            log.error("Could not find file " + filePath);
        }
        catch (IOException e) {
            log.error("error in reading the properties file in " + filePath, e);
        }
    }

    
    private String get(String prop, String defaultValue) {
        // The first resolved value, default included, is cached. A later call with another default
        // still gets it: get("x","a") then get("x","b") gives "a".
        String value = cachedProperties.get(prop);
        if(value == null) {
            value = properties.getProperty(prop);
            if(value == null) {
                value = defaultValue;
            }
            cachedProperties.put(prop, value);
        }
        
        return value;
    }
    
    private boolean get(String prop, boolean defaultValue) {
        // Only "true", in any letter case, gives true; any other text gives false.
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    
    private int get(String prop, int defaultValue) {
        // A non-numeric value makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }


}
