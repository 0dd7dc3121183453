/*
 * Loads a properties file into one shared instance and serves typed Scorpion connection and
 * logging settings, each with its own default. Every lookup goes through the string get, which
 * caches the first value resolved for each key, whether from the file or from the default. The
 * boolean, int and float overloads turn their default into text and parse the cached string back.
 * If loading fails, the error is logged and Properties stays empty, so every getter returns its
 * default.
 */
package com.dorrovan.mmm.api.scorpion.apiclient;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.log4j.Logger;

public class ScorpionProperties {

    protected static final Logger log = Logger.getLogger(FeedProperties.class);

    /**
     * The path is relative, so it resolves against the process working directory, and the file is
     * read while the class is initialised.
     */
    public final static ScorpionProperties instance = new ScorpionProperties("./Scorpion.properties");
    protected final Properties properties = new Properties();
    protected final Map<String,String> cachedProperties = new HashMap<>();

    protected ScorpionProperties(String filePath) {
        try {
            properties.load(new FileReader(filePath));
        }
        catch ( FileNotFoundException e ) {
            log.error("Could not find file " + filePath );
        }
        catch ( IOException e ) {
            log.error("error in reading the properties file in " + filePath , e );
        }
    }

    /**
     * The first call for a key fixes its value: a later call with a different default returns the
     * cached one. For example, if the file has no port, get("port","0") and then get("port","5")
     * both return "0".
     */
    protected String get(String prop, String defaultValue){
        String value = cachedProperties.get(prop);
        if ( value == null ) {
            value = properties.getProperty(prop);
            if ( value == null ) {
                value = defaultValue;
            }
            cachedProperties.put(prop, value);
        }
        return value;
    }

    protected boolean get(String prop, boolean defaultValue){
        // Boolean.valueOf gives true only for "true" in any letter case, so any other text, such
        // as "yes", gives false.
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    protected int get(String prop, int defaultValue){
        // Integer.valueOf throws NumberFormatException if the file holds text that isn't an
        // integer; a default always parses back to itself.
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }

    protected float get(String prop, float defaultValue){
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }

    public String getIpAddress() {
        return get("IpAddress", "");
    }

    public Integer getPort() {
        return get("port", 0);
    }

    public String getUserName() {
        return get("userName", "");
    }

    public String getPassword() {
        return get("password", "");
    }

    public boolean isLogActive() {
        return get("logActive", true);
    }

    public Level getLogLevel() {
        String logLevel = get("logLevel", "Info");
        // Only the exact text "Severe" maps to SEVERE; any other text, including "severe", gives
        // INFO.
        return logLevel.equals("Severe") ? Level.SEVERE : Level.INFO;
    }

    public int getMaxSecondsWaitSyncRequest() {
        return get("maxSecondsWaitSyncRequest", 30);
    }
}
