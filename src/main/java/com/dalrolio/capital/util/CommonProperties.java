/*
 * Keeps process-wide settings: the first getInstance call reads the properties once, and every
 * later call returns that instance whatever path it passes. Keys are lower-cased on load and on
 * lookup, so reads ignore key case. A missing key falls back to the caller's default and is warned
 * about once per key spelling. When ./Academy.properties exists, the path argument is ignored, and
 * the classpath InternalGlobalProperties file is merged with the academy file instead.
 */
package com.dalrolio.capital.util;

import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CommonProperties {

    private Logger log = Logger.getLogger(CommonProperties.class);

    private static CommonProperties inst;
    Properties properties;
    Map<String, Boolean> errorReported = new HashMap<String, Boolean>();
    public static final String GLOBAL_PROPERTIES_PATH = "./GlobalProperties.properties";
    private static final String GUARDS_FACTOR_DATE = "GuardsFactorDate";


    public static final String SIM_MODE = "SimMode";
    private boolean simlight;
    private boolean simFull;

    public static final String ACADEMY_PROPERTIES_PATH = "./Academy.properties";

    private CommonProperties(String path) {

        if (path == null) {
            path = GLOBAL_PROPERTIES_PATH;
        }

        // Must run first, because both init methods read the loaded properties.
        getProperties(path);
        initSimFull();
        initSimLight();

    }

    private void getProperties(String path) {
        properties = new Properties();
        Properties origProperties = new Properties();
        File academyFile = new File(ACADEMY_PROPERTIES_PATH);
        try {
            if (!academyFile.exists()) {
                origProperties.load(new FileReader(path));
            } else {
                Properties globalProperties = new Properties();
                InputStream is = getClass().getResourceAsStream("/InternalGlobalProperties.properties");
                globalProperties.load(is);

                Properties academyProperties = new Properties();
                academyProperties.load(new FileReader(academyFile));
                // The single "source" key expands into several settings. Live sets the K300 feed
                // source to Live and sim mode to light; Manager sets it to Manager, fastData to
                // True and sim mode to full; any other value is simply dropped.
                if (academyProperties.containsKey("source")) {
                    String source = (String) academyProperties.get("source");
                    academyProperties.remove("source");
                    if (source.equalsIgnoreCase("Live")) {
                        academyProperties.put("K300FeedSource", "Live");
                        academyProperties.put("simmode", "light");
                    } else if (source.equalsIgnoreCase("Manager")) {
                        academyProperties.put("K300FeedSource", "Manager");
                        academyProperties.put("fastData", "True");
                        academyProperties.put("simmode", "full");
                    }
                }

                origProperties.putAll(globalProperties);
                // Academy values are put last, so they override global ones with the same key.
                origProperties.putAll(academyProperties);
            }
            // Copying happens only after every load succeeds; after an IOException the map stays
            // empty and every getter returns its default.
            for (Map.Entry<Object, Object> entry : origProperties.entrySet()) {
                properties.put(((String) entry.getKey()).toLowerCase(), (String) entry.getValue());
            }
        } catch (IOException e) {
            log.error("error in reading the properties file in CommonProperties", e);
        }
    }

    public static CommonProperties getInstance() {
        return getInstance(null);
    }


    public static CommonProperties getInstance(String path) {
        if (inst == null) {
            inst = new CommonProperties(path);
            return inst;
        } else {
            return inst;
        }
    }

    public boolean timeActivated(String key) {
        // Boolean.valueOf gives true only for "true" in any case; any other text, or a missing
        // key, gives false.
        String s = getProperty(key, "false");
        return Boolean.valueOf(s);
    }

    public String getProperty(String prop, String defaultValue) {
        String value = properties.getProperty(prop.toLowerCase());
        if (value != null) {
            return value;
        } else {
            // The warn-once map is keyed by the key as passed, so "SimMode" and "simmode" each
            // warn once.
            if (!errorReported.containsKey(prop)) {
                log.warn("property: " + prop + " - is null. using default value \"" + defaultValue + "\"");
                errorReported.put(prop, true);
            }
            return defaultValue;
        }
    }

    public Float get(String prop, float defaultValue) {
        // A stored value that is not a valid float makes Float.valueOf throw
        // NumberFormatException.
        return Float.valueOf(getProperty(prop, Float.toString(defaultValue)));
    }

    public Boolean get(String prop, boolean defaultValue) {
        return Boolean.valueOf(getProperty(prop, Boolean.toString(defaultValue)));
    }

    public void setProperty(String key, String value) {
        // Stores the key lower-cased, so getProperty finds it in any casing; the error is
        // logged when the key was new.
        if (properties.setProperty(key.toLowerCase(), value) == null) {
            log.error("Error in properties settings key: " + key + " value:" + value);
        }
    }

    public float getGuardsFactor() {
        float factor = 1F;
        if (isGuardsFactorDate()) {
            // Triples the factor only on the day whose yyyyMMdd form equals GuardsFactorDate; an
            // empty or missing date keeps 1.
            factor = 3F;
        }
        return factor;
    }

    public boolean isGuardsFactorDate() {
        boolean sameDay = false;
        String factorDate = getProperty(GUARDS_FACTOR_DATE, "");
        if (!factorDate.equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Formats the market clock's current time, not the system clock's.
            sameDay = sdf.format(MarketTimeManager.instance.getMarketTime()).equals(factorDate);
        }
        return sameDay;
    }

    public boolean isSimLight() {
        return simlight;
    }

    public boolean isSimFull() {
        return simFull;
    }

    public void initSimLight() {
        // Computed once at construction; a later setProperty of SimMode changes this flag only if
        // this method is called again.
        simlight = ("light".equalsIgnoreCase(getProperty(SIM_MODE,
                "none")));
    }

    public void initSimFull() {
        simFull = ("full".equalsIgnoreCase(getProperty(SIM_MODE,
                "none")));
    }

}
