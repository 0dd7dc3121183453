/*
 * Singleton holding feed-handler settings, read once from EnBS.properties in the working directory
 * when the class loads. If the read fails, the error is logged and every getter falls back to its
 * default. Each typed getter turns its default into a string, resolves it through one string
 * lookup that caches the result per key, and parses it back. A malformed numeric value therefore
 * throws NumberFormatException at the call.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util;

import com.dalrolio.capital.util.DateUtils;

import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ENBSProperties {

    private static final Logger log = Logger.getLogger(ENBSProperties.class);

    public static final ENBSProperties instance = new ENBSProperties();

    private final Properties properties;
    private final Map<String, String> cachedProperties;

    private ENBSProperties() {
        properties = new Properties();
        cachedProperties = new HashMap<String, String>();
        try {
            String fileName = "./EnBS.properties";
            properties.load(new FileReader(fileName));
        } catch (IOException e) {
            log.error("error in reading the properties file in EnBS Properties", e);
        }
    }

    private String get(String prop, String defaultValue) {
        // The cache is keyed by property name only, so the first resolved value, from the file or
        // the default, is returned to later calls even if they pass a different default.
        String value = cachedProperties.get(prop);
        if (value == null) {
            value = properties.getProperty(prop);
            value = value == null ? defaultValue : value;
            // A null default with no file entry caches null, so such keys are looked up again on
            // each call.
            cachedProperties.put(prop, value);
        }
        return value;
    }

    public String[] getDelimitedProperty(String prop, String defaultValue, String delimited) {
        String propValue = get(prop, defaultValue);
        if (propValue != null) {
            // String.split treats the delimiter as a regular expression, so characters such as |
            // or . must be escaped.
            return propValue.split(delimited);
        }
        return defaultValue.split(delimited);
    }

    private boolean get(String prop, boolean defaultValue) {
        // Boolean.valueOf yields true only for "true" in any letter case; any other text reads as
        // false.
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    private int get(String prop, int defaultValue) {
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }

    private long get(String prop, long defaultValue) {
        return Long.valueOf(get(prop, Long.toString(defaultValue)));
    }

    private float get(String prop, float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }

    private double get(String prop, double defaultValue) {
        return Double.valueOf(get(prop, Double.toString(defaultValue)));
    }

    public ENBSFeedSource getENBSFeedSource() {
        final String feedSourceStr = get("ENBSFeedSource", ENBSFeedSource.LiveMulticast.name());

        ENBSFeedSource feedSource;
        try {
            // valueOf is case-sensitive, so any name that does not match a constant exactly falls
            // back to LiveMulticast.
            feedSource = ENBSFeedSource.valueOf(feedSourceStr);
        } catch (Exception ex) {
            feedSource = ENBSFeedSource.LiveMulticast;
        }
        return feedSource;
    }

    public String getServiceARefInfoStreamAddress() {
        return get("serviceARefInfoStreamAddress", "224.0.29.255");
    }

    public int getServiceARefInfoStreamPort() {
        return get("serviceARefInfoStreamPort", 50099);
    }

    public String getServiceBRefInfoStreamAddress() {
        return get("serviceBRefInfoStreamAddress", "224.0.30.255");
    }

    public int getServiceBRefInfoStreamPort() {
        return get("serviceBRefInfoStreamPort", 50099);
    }

    public String getNetworkInterfaceIP() {
        return get("networkInterfaceIP", "10.128.81.53");
    }

    public String getFASTTemplatesFile() {
        return get("fastTemplatesFile", "./E130_X0008002_FINAL.xml");
    }

    public boolean useUnicastForReferenceStream() {
        // Like the other boolean switches below, this defaults to false when the key is absent.
        return get("useUnicastForReferenceStream", false);
    }
    public boolean useUnicastAnyLocalPort() {
        return get("unicastAnyLocalPort", false);
    }

    public boolean useUnicastSpecificLocalPort() {
        return get("useUnicastSpecificLocalPort", false);
    }

    public int getUnicastSpecificLocalPort() {
        return get("unicastSpecificLocalPort", 50321);
    }


    public int getNoOfReconnects() {
        return get("NoOfReconnects", 2000);
    }


    public long getDelayBetweenReconnects() {
        // The int literal selects the int overload, so the value is parsed as an Integer and
        // widened to long; values beyond the int range throw.
        return get("DelayBetweenReconnects", 1000);
    }

    public String getEnBSRecordingSplitterFilename() {
        // An empty default is cached like any other value, so callers receive an empty string, not
        // null, when the key is absent.
        return get("EnBSRecordingSplitterFilename", "");
    }

    public boolean notUsingSnapshotStreams() {
        return get("notUsingSnapshotStreams", false);
    }

    public String getRecorderGroups() {
        return get("recorderGroups", "");
    }

    public String getRecorderRefGroups() {
        return get("recorderRefGroups", "");
    }


    public Date getRecorderGroupsTimeToShutdown() {
        try {
            final String timeToShutdownStr = get("recorderGroupsTimeToShutdown", "23:30:00"); //hh:mm:ss
            // The hh:mm:ss string is resolved against the current date; any parse or conversion
            // failure returns null, which callers must handle.
            return  DateUtils.timeStrToTargetDate(timeToShutdownStr, new Date());
        } catch (Exception ex) {
            return null;
        }
    }


    public long getRecorderRefGroupsTimeToLive() {
        // Configured in minutes and returned in milliseconds; for example, the default 120 gives
        // 7,200,000.
        return TimeUnit.MINUTES.toMillis(get("recorderRefGroupsTimeToLive", 120));
    }

    public String getFixDataCacheAddress(){return get("fixDataCacheAddress", "203.0.113.23");}
    public int getFixDataCachePort(){ return get("fixDataCachePort", 50599);}
    public String[] getProductsForFixData(){
            // Splits on commas without trimming, so spaces after commas stay in the entries.
            return get("productsForFixData", "FDAX").split(",");}

    public String getUDPMultiCastGroups() {
        return get("UDPMultiCastGroups", "");
    }
    public String getUDPUniCastGroups() {
        return get("UDPUniCastGroups", "");
    }

}
