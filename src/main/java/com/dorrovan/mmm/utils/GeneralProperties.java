/*
 * Base for property holders: loads one properties file in the constructor and serves values
 * through typed get overloads that parse a cached string or the given default.
 */
package com.dorrovan.mmm.utils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class GeneralProperties {
    protected static final Logger log = Logger.getLogger(GeneralProperties.class);
    protected final Properties properties = new Properties();
    protected final Map<String, String> cachedProperties = new HashMap<String, String>();

    protected GeneralProperties(String filePath) {
        try {
            // A missing or unreadable file is only logged, leaving properties empty, so every get
            // returns its default.
            properties.load(new FileReader(filePath));
        } catch (FileNotFoundException e) {
            log.error("Could not find file " + filePath);
        } catch (IOException e) {
            log.error("error in reading the properties file in " + filePath, e);
        }
    }

    protected String get(String prop, String defaultValue) {
        String value = cachedProperties.get(prop);
        if (value == null) {
            value = properties.getProperty(prop);
            if (value == null) {
                value = defaultValue;
            }
            // The default is cached too, so a later call for the same key with another default
            // still gets the first one.
            cachedProperties.put(prop, value);
        }
        return value;
    }

    protected boolean get(String prop, boolean defaultValue) {
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    protected int get(String prop, int defaultValue) {
        // A non-numeric value makes Integer.valueOf throw NumberFormatException; the boolean
        // overload gives false for anything but "true" in any case.
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }

    protected float get(String prop, float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }
}
