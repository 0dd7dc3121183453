/*
 * Loads the Euronext order-connection settings once, from EuronextOMS.properties in the working
 * directory, into one shared instance. Typed getters read them and fall back to defaults. The
 * string lookup caches every key it resolves, defaults included, and the boolean, int and float
 * variants parse that cached text on each call. A missing or unreadable file is only logged, so
 * every getter then returns its default.
 */
package com.dorrovan.mmm.api.liffe.oms.euronext;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class EuronextOMSProperties {
    protected static final Logger log = Logger.getLogger(EuronextOMSProperties.class);

    /**
     * Created eagerly when the class loads, so the file is read once, before the first getInstance
     * call returns.
     */
    private static final EuronextOMSProperties inst = new EuronextOMSProperties();

    private final Properties properties;
    /**
     * Holds the resolved text for each key already asked for, including keys that fell back to a
     * default.
     */
    private final Map<String, String> cachedProperties;

    public static EuronextOMSProperties getInstance() {
        return inst;
    }

    private EuronextOMSProperties() {
        properties = new Properties();
        cachedProperties = new HashMap<>();

        try {
            properties.load(new FileReader("./EuronextOMS.properties"));

        } catch (FileNotFoundException e) {
            log.error("Could not read from properties file EuronextOMS.properties, file does not exist");
        } catch (IOException e) {
            log.error("error in reading the properties file in EuronextOMS.properties", e);
        }
    }

    /**
     * The first default passed for a key is cached, so a later call with a different default still
     * gets the first value.
     */
    protected String get(String prop, String defaultValue) {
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

    protected boolean get(String prop, boolean defaultValue) {
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    protected int get(String prop, int defaultValue) {
        // Integer.valueOf throws NumberFormatException if the stored text is not a plain integer,
        // e.g. "30s".
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }

    protected float get(String prop, float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }

    public String getOMSIp(){
        return get("OMSIp", "");
    }

    public int getOMSPort(){
        // Without an OMSPort entry this yields 0.
        return get("OMSPort", 0);
    }

    public int getHeartbeatInterval(){
        return get("HeartbeatInterval", 30);
    }

    public String getSenderSubId(){
        return get("SenderSubId", "");
    }

    public String getSenderCompId(){
        return get("SenderCompId", "");
    }

}
