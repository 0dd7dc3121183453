/*
 * Keeps a from/to strike range for each base asset, month name and year in a three-level map
 * (asset, then month, then year), and every insert, lookup, save and removal walks those levels in
 * that order. The private constructor runs once through getInstance and loads
 * ./derivatives.properties into the map. save writes the whole map back in the same text format,
 * so a saved file loads into the same entries. Setters create missing entries as they go, while
 * lookups by Month fall back to the ALL month when the given month has no entry for the year.
 */
package com.dorrovan.mmm.properties;

import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.enums.Month;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Manages properties of derivatives.
 */
public class DerivativesProperties {

    private static final Logger log = Logger.getLogger(DerivativesProperties.class);

    /**
     * The key of an entry is its asset, month name and year; only getOrCreateDerivativesSettings
     * inserts entries, so each key holds at most one DerivativesSettings.
     */
    private Map<BaseAsset, Map<String, Map<String, DerivativesSettings>>> derivativesPropertiesMap = new HashMap<>();
    /**
     * Stays null until the first getAllSettings call; nothing in this class resets it.
     */
    private List<DerivativesSettings> derivativesList = null;
    /**
     * The path is relative to the process working directory, so which file is read and written
     * depends on where the application starts.
     */
    private static final String PATH = "./derivatives.properties";
    /**
     * One saved record has the form AssetName#Month#Year=from;to$, for example
     * "AssetA#All#Y=95.5;110.0$".
     */
    private static final String DELIM = "$";
    private static final String SEP = "=";
    private static final String KEY_SEP = "#";
    private static final String VAL_SEP = ";";
    private static DerivativesProperties instance;
    /**
     * A month key meaning any month; getDerivativesSettings uses it when the requested month has
     * no entry for the year.
     */
    public static final String ALL = "All";

    /**
     * Creates the shared instance on the first call, which is also when the file is read; later
     * calls return the same object and never re-read the file.
     */
    public static DerivativesProperties getInstance() {
        if(instance == null) {
            instance = new DerivativesProperties();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Gives the year of the group's expiration date as a string, the same form that the year keys
     * use.
     */
    public static String getYear(StrikeGroup strikeGroup) {
        return getYear(strikeGroup.getMonthSettings().getExpirationDate());
    }

    /**
     * Joda's DateTime reads the Date in the JVM default time zone, so a date close to a year
     * boundary can give a different year than it would in UTC.
     */
    public static String getYear(Date expirationDate) {
        return String.valueOf(new DateTime(expirationDate).getYear());
    }

    /**
     * Splits the file on "$" into records, then each record on "=" into key and value, the key on
     * "#" into asset name, month and year, and the value on ";" into from and to. Any exception,
     * such as a missing part or a bad number, is logged and ends the load, but records read before
     * it stay in the map. If the file is missing, the map stays empty.
     */
    private DerivativesProperties() {
        final File file = new File(PATH);
        if(file.exists()) {
            try {
                // Without a charset argument this overload reads the file in the platform default
                // encoding.
                String snapshot = FileUtils.readFileToString(file);
                // StringTokenizer skips empty tokens, so the trailing "$" that save writes does
                // not produce an empty record.
                StringTokenizer tokenizer = new StringTokenizer(snapshot, DELIM);
                while(tokenizer.hasMoreElements()) {
                    String entry = tokenizer.nextToken();
                    String[] keyVal = entry.split(SEP);
                    String[] key = keyVal[0].split("#");
                    String[] val = keyVal[1].split(";");
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(key[0]);
                    String month = key[1];
                    String year = key[2];
                    // Float.parseFloat rejects "null", so a strike saved unset as "null" is
                    // left unset on the loaded entry.
                    getOrCreateDerivativesSettings(baseAsset, month, year);
                    // Before this line the entry already exists, so a record whose strikes are
                    // both "null" still loads as an entry with no range.
                    if(!"null".equals(val[0])) setFromStrike(baseAsset, month, year, Float.parseFloat(val[0]));
                    if(!"null".equals(val[1])) setToStrike(baseAsset, month, year, Float.parseFloat(val[1]));
                }
            } catch(Exception e) {
                log.error("error in reading the properties file in DerivativesProperties", e);
            }
        }
    }

    /**
     * Flattens the map in hash-map iteration order, so rows have no defined order. The list is
     * built on the first call only, and later calls return that same list, so entries created
     * after the first call are missing from it.
     */
    public List<DerivativesSettings> getAllSettings() {
        if(derivativesList == null) {
            derivativesList = new ArrayList<>();
            for(BaseAsset baseAsset : derivativesPropertiesMap.keySet()) {
                Map<String, Map<String, DerivativesSettings>> baseAssetMap = derivativesPropertiesMap.get(baseAsset);
                for(String month : baseAssetMap.keySet()) {
                    Map<String, DerivativesSettings> monthMap = baseAssetMap.get(month);
                    for(String year : monthMap.keySet()) {
                        DerivativesSettings derivativesSettings = monthMap.get(year);
                        derivativesList.add(derivativesSettings);
                    }
                }
            }
        }
        return derivativesList;
    }

    /**
     * Holds one key (asset, month, year) and an optional strike range, where null means unset. The
     * fields are public and are written directly. equals is not overridden, so two settings
     * compare equal only when they are the same object.
     */
    public static class DerivativesSettings {
        public BaseAsset baseAsset;
        public String month;
        public String year;
        public Float fromStrike = null;
        public Float toStrike = null;

        public DerivativesSettings(BaseAsset baseAsset, String month, String year) {
            this.baseAsset = baseAsset;
            this.month = month;
            this.year = year;
        }

        /**
         * Returns the asset's name rather than the BaseAsset, so a bean property named "baseAsset"
         * reads as text.
         */
        public String getBaseAsset() {
            return baseAsset.getName();
        }

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }

        public Float getFromStrike() {
            return fromStrike;
        }

        public Float getToStrike() {
            return toStrike;
        }

        public void setFromStrike(Float fromStrike) {
            this.fromStrike = fromStrike;
        }

        public void setToStrike(Float toStrike) {
            this.toStrike = toStrike;
        }
    }

    /**
     * Creates the entry when the key is new, so setting a strike is also how new keys are added;
     * the float is boxed into the Float field.
     */
    public void setFromStrike(BaseAsset baseAsset, String month, String year, float fromStrike){
        DerivativesSettings derivativesSettings = getOrCreateDerivativesSettings(baseAsset, month, year);
        derivativesSettings.fromStrike = fromStrike;
    }

    public void setToStrike(BaseAsset baseAsset, String month, String year, float toStrike){
        DerivativesSettings derivativesSettings = getOrCreateDerivativesSettings(baseAsset, month, year);
        derivativesSettings.toStrike = toStrike;
    }


    /**
     * Returns null when the asset is unknown, when neither the month nor ALL has the year, or when
     * the found strike is unset. For example, with only AssetA/All/Y set to from 95.5, a query for
     * AssetA, a month with no map, and year Y falls back to All and returns 95.5.
     */
    public Float getFromStrike(BaseAsset baseAsset, Month month, String year){
        DerivativesSettings derivativesSettings = getDerivativesSettings(baseAsset, month, year);
        return derivativesSettings != null ? derivativesSettings.getFromStrike() : null;
    }

    public Float getToStrike(BaseAsset baseAsset, Month month, String year){
        DerivativesSettings derivativesSettings = getDerivativesSettings(baseAsset, month, year);
        return derivativesSettings != null ? derivativesSettings.getToStrike() : null;
    }

    /**
     * Rebuilds the whole file text from the map and overwrites the file. An unset strike is
     * written as the text "null", because appending a null Float to a StringBuffer produces
     * "null", and the loader reads that back as unset. Failures are only logged, so callers get no
     * signal.
     */
    public void save() {
        try {
            StringBuffer sb = new StringBuffer();
            for(BaseAsset baseAsset : derivativesPropertiesMap.keySet()) {
                Map<String, Map<String, DerivativesSettings>> baseAssetMap = derivativesPropertiesMap.get(baseAsset);
                for(String month : baseAssetMap.keySet()) {
                    Map<String, DerivativesSettings> monthMap = baseAssetMap.get(month);
                    for(String year : monthMap.keySet()) {
                        DerivativesSettings derivativesSettings = monthMap.get(year);
                        // Parts are written without escaping, so an asset name, month or year
                        // containing #, =, ; or $ would not split back into the same parts on
                        // load.
                        sb.append(baseAsset.getName()).append(KEY_SEP).append(month).append(KEY_SEP)
                                .append(year).append(SEP).append(derivativesSettings.fromStrike)
                                .append(VAL_SEP).append(derivativesSettings.toStrike).append(DELIM);
                    }
                }
            }
            FileUtils.writeStringToFile(new File(PATH), sb.toString());
        } catch(Exception e) {
            log.error("error in saving the properties file in DerivativesProperties.", e);
        }
    }

    /**
     * Creates each missing level and finally the entry, so the object returned is always the one
     * stored in the map, and repeated calls with the same key return that same object.
     */
    private DerivativesSettings getOrCreateDerivativesSettings(final BaseAsset baseAsset, final String month, final String year) {
        Map<String, Map<String, DerivativesSettings>> baseAssetMap = derivativesPropertiesMap.get(baseAsset);
        if(baseAssetMap == null) {
            baseAssetMap = new HashMap<>();
            derivativesPropertiesMap.put(baseAsset, baseAssetMap);
        }
        Map<String, DerivativesSettings> monthMap = baseAssetMap.get(month);
        if(monthMap == null) {
            monthMap = new HashMap<>();
            baseAssetMap.put(month, monthMap);
        }
        DerivativesSettings derivativesSettings = monthMap.get(year);
        if(derivativesSettings == null) {
            derivativesSettings = new DerivativesSettings(baseAsset, month, year);
            monthMap.put(year, derivativesSettings);
        }
        return derivativesSettings;
    }

    /**
     * Falls back to ALL when the specific month has no entry for the year, including when its
     * month map is missing or was emptied by removals.
     */
    private DerivativesSettings getDerivativesSettings(final BaseAsset baseAsset, Month month, final String year) {
        Map<String, Map<String, DerivativesSettings>> baseAssetMap = derivativesPropertiesMap.get(baseAsset);
        if(baseAssetMap != null) {
            // The Month is looked up by getName(), so the stored month strings must match those
            // names, as the ALL and month-name keys do.
            Map<String, DerivativesSettings> monthMap = baseAssetMap.get(month.getName());
            if(monthMap == null || !monthMap.containsKey(year)) {
                monthMap = baseAssetMap.get(ALL);
            }
            if(monthMap != null) {
                return monthMap.get(year);
            }
        }
        return null;
    }

    /**
     * Removes an entry only when the object stored under its key is this same instance; a
     * different object with an equal key is left in place. Month and asset maps emptied this way
     * stay in the map, and the list from getAllSettings is not updated.
     */
    public void removeDerivativesSettings(DerivativesSettings settingsToRemove) {
        if(settingsToRemove != null) {
            Map<String, Map<String, DerivativesSettings>> baseAssetMap = derivativesPropertiesMap.get(settingsToRemove.baseAsset);
            if(baseAssetMap != null) {
                Map<String, DerivativesSettings> monthMap = baseAssetMap.get(settingsToRemove.month);
                if(monthMap != null) {
                    if(monthMap.containsKey(settingsToRemove.year) && monthMap.get(settingsToRemove.year).equals(settingsToRemove)) {
                        monthMap.remove(settingsToRemove.year);
                    }
                }
            }
        }
    }

}
