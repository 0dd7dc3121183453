/*
 * Loads one properties file in the constructor and serves typed settings with defaults, caching
 * each resolved string so that later reads skip the Properties lookup. When the file is missing or
 * unreadable, the error is logged and the properties stay empty, so every getter returns its
 * default. The typed get overloads all go through the string get, which means the cache holds text
 * and the boolean, int and float overloads parse it again on each call.
 */
package com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util;

import com.dalrolio.capital.util.DateUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class FeedProperties {

    protected static final Logger log = Logger.getLogger(FeedProperties.class);

    protected final Properties properties = new Properties();

    protected final Map<String, String> cachedProperties = new HashMap<String, String>();


    protected FeedProperties(String filePath) {
        try (FileReader reader = new FileReader(filePath)) {
            properties.load(reader);
        } catch (FileNotFoundException e) {
            log.error("Could not find file " + filePath);
        } catch (IOException e) {
            log.error("error in reading the properties file in " + filePath, e);
        }
    }

    /**
     * The resolved value, default included, is cached under the key, so the first default used for
     * a key wins and later calls passing a different default get the cached one.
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

    /**
     * Boolean.valueOf gives true only for "true" in any letter case and false for any other text.
     */
    protected boolean get(String prop, boolean defaultValue) {
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    /**
     * A stored value that is not an integer makes Integer.valueOf throw NumberFormatException on
     * every call, because the bad string stays cached.
     */
    protected int get(String prop, int defaultValue) {
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }

    protected float get(String prop, float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }

    public String getMainFeed() {
        return get("mainFeed", "B");
    }

    public boolean isSingleFeed() {
        return get("singleFeed", false);
    }

    public float getVersion() {
        return get("version", 1.0f);
    }


    public String getNetworkInterfaceA() {
        return get("networkInterfaceA", "10.226.61.68");
    }

    public String getNetworkInterfaceB() {
        return get("networkInterfaceB", "10.226.61.4");
    }

    /**
     * Each of these four getters splits a semicolon-separated value into an array; the A and B
     * getters read separate keys.
     */
    public String[] getFixedDataAddressA() {
        return get("FixedDataAddressA", "").split(";");
    }

    public String[] getFixedDataPortA() {
        return get("FixedDataPortA", "").split(";");
    }

    public String[] getFixedDataAddressB() {
        return get("FixedDataAddressB", "").split(";");
    }

    public String[] getFixedDataPortB() {
        return get("FixedDataPortB", "").split(";");
    }

    /**
     * A name that matches no FeedSource constant falls back to Live instead of throwing.
     */
    public FeedSource getFeedSource() {
        String feedSourceStr = get("FeedSource", FeedSource.Live.name());
        try {
            return FeedSource.valueOf(feedSourceStr);
        } catch (Exception ex) {
            return FeedSource.Live;
        }
    }

    public int getNoOfReconnects() {
        return get("NoOfReconnects", 2000);
    }

    /**
     * Uses the int overload, so the stored value must fit in an int before it is widened to long.
     */
    public long getDelayBetweenReconnects() {
        return get("DelayBetweenReconnects", 1000);
    }

    public String getRecorderGroups() {
        return get("recorderGroups", "");
    }


    public String getRecorderRefGroups() {
        return get("recorderRefGroups", "");
    }

    /**
     * Any exception while reading or converting the time makes this return null, so callers must
     * handle null.
     */
    public Date getRecorderGroupsTimeToShutdown() {
        try {
            String timeToShutdownStr = get("recorderGroupsTimeToShutdown", "23:30:00");

            return DateUtils.timeStrToTargetDate(timeToShutdownStr, new Date());
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean useSeparateThreadForMessageParsing() {
        return get("useSeparateThreadForMessageParsing", true);
    }

    /**
     * The stored value is in minutes; with the default of 120 the result is 120 × 60,000 =
     * 7,200,000 milliseconds.
     */
    public long getRecorderRefGroupsTimeToLive() {
        return TimeUnit.MINUTES.toMillis(get("recorderRefGroupsTimeToLive", 120));
    }

    public int getBufferSize() {
        return get("bufferSize", 2097152);
    }
}
