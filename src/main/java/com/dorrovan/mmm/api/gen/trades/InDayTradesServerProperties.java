/*
 * Reads a properties file once and serves typed settings for reaching the in-day trades server:
 * the RPC queue name, the broker host and port, and a daily shutdown time. Each typed getter goes
 * through the string lookup. That lookup checks a per-instance cache, then the loaded file, then
 * the caller's default, and caches the result. Subclasses can replace the default queue name
 * through an overridable hook.
 */
package com.dorrovan.mmm.api.gen.trades;

import com.dalrolio.capital.util.DateUtils;

import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class InDayTradesServerProperties {

    private static final Logger log = Logger.getLogger(InDayTradesServerProperties.class);

    private final Properties properties = new Properties();
    private final Map<String, String> cachedProperties = new HashMap<>();

    /**
     * If the file can't be read, the error is logged and the object is still built with no
     * entries, so every getter returns its default.
     */
    protected InDayTradesServerProperties(String fileName) {
        try (FileReader reader = new FileReader(fileName)) {
            properties.load(reader);
        } catch (IOException e) {
            log.error("error in reading the properties file " + fileName, e);
        }
    }

    /**
     * The chosen default is cached too, so a later call for the same key gets the first default
     * even if it passes a different one.
     */
    private String get(String prop, String defaultValue) {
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

    private Boolean get(String prop, boolean defaultValue) {
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    /**
     * Parses on every call. For a missing Port the lookup returns "1434" and Integer.valueOf gives
     * 1434. A non-numeric entry throws NumberFormatException.
     */
    private Integer get(String prop, int defaultValue) {
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }

    private Long get(String prop, long defaultValue) {
        return Long.valueOf(get(prop, Long.toString(defaultValue)));
    }

    private Float get(String prop, float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }

    private Double get(String prop, double defaultValue) {
        return Double.valueOf(get(prop, Double.toString(defaultValue)));
    }

    public String getRPCQueueName() {
        return get("RPCQueueName", getRPCQueueNameDefaultValue());
    }

    // subclasses may override this to supply their own default queue name
    protected String getRPCQueueNameDefaultValue() {
        return "InDayTradesServerRPCQueueName";
    }

    public String getHost() {
        return get("Host", "10.11.44.251");
    }

    public int getPort() {
        return get("Port", 1434);
    }


    public Date getTimeToShutdown() {
        try {
            // Any exception while reading or parsing the time string makes this return null.
            String timeToShutdownStr = get("timeToShutdown", "1:30:00");
            return DateUtils.timeStrToTargetDate(timeToShutdownStr, new Date());
        } catch (Exception ex) {
            return null;
        }
    }
}
