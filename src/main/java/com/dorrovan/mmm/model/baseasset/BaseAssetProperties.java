/*
 * Holds a lazily created singleton over a properties file whose path comes from GlobalProperties.
 * Keys are lower-cased on load and on every get or set, so lookups ignore case. Reads go through a
 * cache that also remembers the default for a missing key. Setters update both the cache and the
 * properties, and saveProperties writes them back to the same file. Typed accessors parse a
 * comma-separated list of pegasus ids and two NAME(value);NAME(value); strings, resolving each
 * NAME through BaseAssetUtils.
 */
package com.dorrovan.mmm.model.baseasset;

import com.dorrovan.mmm.utils.GlobalProperties;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class BaseAssetProperties {

    Logger log = Logger.getLogger(com.dorrovan.mmm.model.baseasset.BaseAssetProperties.class);

    private Properties properties;

    private final Map<String, String> cachedProperties = new HashMap<String, String>();
    private static BaseAssetProperties instance;

    private static final String propertiesFilePath = GlobalProperties.getInstance().getBaseAssetPropertiesFilePath();

    /**
     * The first call reads the file; every later call returns that same instance.
     */
    public static BaseAssetProperties getInstance() {
        if (instance == null) {
            instance = new BaseAssetProperties();
        }
        return instance;
    }

    private BaseAssetProperties() {
        try {
            // If the load fails, the error is only logged and properties stays as the empty set
            // created before the read, so every get returns its default.
            getProperties(propertiesFilePath);
        } catch (IOException e) {
            log.error("error in reading the properties file in BaseAssetProperties, file path=" + propertiesFilePath, e);
        }
    }

    private void getProperties(String path) throws IOException {
        properties = new Properties();
        Properties origProperties = new Properties();
        origProperties.load(new FileReader(path));
        for (Map.Entry<Object, Object> entry : origProperties.entrySet()) {
            // Lower-casing here matches the lower-casing in get and setProperty; when two keys in
            // the file differ only in case, the one iterated last wins.
            properties.put(((String) entry.getKey()).toLowerCase(), entry.getValue());
        }
    }

    /**
     * The file is written with lower-cased keys, and defaults that were only cached by get are not
     * written.
     */
    public void saveProperties() throws Exception {
        FileOutputStream fileOutputStream = new FileOutputStream(propertiesFilePath);
        properties.store(fileOutputStream, "Save");
        fileOutputStream.close();
    }

    /**
     * The first lookup caches either the stored value or the given default, so a later call with a
     * different default returns the first one: with x absent, get("x","a") then get("x","b") both
     * give "a".
     */
    public String get(String prop, String defaultValue) {
        prop = prop.toLowerCase();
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
     * Overwrites the cache as well, replacing a default that get may have cached for this key
     * earlier.
     */
    public void setProperty(String key, String value) {
        cachedProperties.put(key.toLowerCase(), value);
        properties.put(key.toLowerCase(), value);
    }

    public int[] getBaseAssets() {
        // A missing key falls back to "1", giving the array {1}; a non-numeric entry makes
        // Integer.valueOf throw NumberFormatException.
        String baseAssetsStr = get("baseAssets", "1").trim();
        return getNumbersFromString(baseAssetsStr);
    }

    public void setBaseAssets(Collection<BaseAsset> baseAssets) {
        StringBuffer baseAssetsStr = new StringBuffer();
        for (BaseAsset baseAsset : baseAssets) {
            baseAssetsStr.append(baseAsset.getPegasusId()).append(",");
        }
        // Joins the pegasus ids with commas and drops the trailing one, so ids 3 and 7 give "3,7".
        // An empty collection stores the empty string, which getBaseAssets then reads as an empty
        // array.
        setProperty("baseAssets", baseAssetsStr.length() == 0 ? "" : baseAssetsStr.substring(0, baseAssetsStr.length() - 1));
    }

    private int[] getNumbersFromString(String baseAssetsStr) {
        // StringTokenizer skips empty tokens, so "3,,7" gives {3, 7}, and countTokens sizes the
        // array to exactly that many entries.
        StringTokenizer st = new StringTokenizer(baseAssetsStr, ",");
        final int size = st.countTokens();
        int[] baseAssets = new int[size];
        int index = 0;

        while (st.hasMoreTokens()) {
            final String baseAssetStr = st.nextToken().trim();
            baseAssets[index] = Integer.valueOf(baseAssetStr);
            index++;
        }
        return baseAssets;
    }

    public Map<BaseAsset, List<Integer>> getOptionMonths() {
        // The default string yields the asset named TA25 with months 0, 1 and 2.
        String monthsStr = get("optionMonths", "TA25(0-2);");

        return buildBaseAssetsMap(monthsStr);
    }

    public Map<BaseAsset, String> getOptionMonthsAsStr() {
        String monthsStr = get("optionMonths", "TA25(0-2);");
        return buildBaseAssetsMapStr(monthsStr);
    }

    public void setOptionMonthsAsStr(Map<BaseAsset, String> optionsMonthsAsStr) {
        // format: NAME(months);NAME(months);...
        StringBuffer monthsStr = new StringBuffer();
        // The map's iteration order decides the entry order in the string. Names are written as
        // getName returns them and are upper-cased again when read back.
        for (BaseAsset baseAsset : optionsMonthsAsStr.keySet()) {
            String optionMonths = optionsMonthsAsStr.get(baseAsset);
            monthsStr.append(baseAsset.getName()).append("(").append(optionMonths).append(");");
        }
        setProperty("optionMonths", monthsStr.toString());
    }

    /**
     * Each ;-separated entry is NAME(list), where each list item is a single month or an inclusive
     * range. For example, "TA25(0-2,5)" gives [0, 1, 2, 5]. Entries without "(" are skipped, and
     * an unknown name is stored under a null key.
     */
    private Map<BaseAsset, List<Integer>> buildBaseAssetsMap(String monthsStr) {
        Map<BaseAsset, List<Integer>> baseAssets = new HashMap<BaseAsset, List<Integer>>();

        // A single try wraps the whole loop, so the first malformed entry (a missing ")" or a
        // non-number) stops parsing, and the entries built so far are returned.
        try {
            String[] baseAssetsStr = monthsStr.split(";");

            for (String s : baseAssetsStr) {
                int openIndex = s.indexOf("(");
                int closeIndex = s.indexOf(")");

                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, openIndex).trim().toUpperCase());
                    List<Integer> months = new ArrayList<Integer>();

                    for (String part : s.substring(openIndex + 1, closeIndex).split(",")) {

                        int sepInd = part.indexOf("-");
                        // A reversed range such as "3-1" adds no months, because the loop never
                        // runs.
                        if (sepInd > -1) {
                            int from = Integer.parseInt(part.substring(0, sepInd));
                            int to = Integer.parseInt(part.substring(sepInd + 1));
                            for (int i = from; i <= to; i++) {
                                months.add(i);
                            }
                        } else {
                            months.add(Integer.valueOf(part));
                        }
                    }

                    baseAssets.put(baseAsset, months);
                }
            }
        } catch (Exception e) {
            log.error("error in reading months from GlobalProperties", e);
        }
        return baseAssets;
    }

    /**
     * Parses entries the same way as buildBaseAssetsMap but keeps the text inside the parentheses
     * as is, for example "0-2". This is the form setOptionMonthsAsStr writes back.
     */
    private Map<BaseAsset, String> buildBaseAssetsMapStr(String monthsStr) {
        Map<BaseAsset, String> baseAssets = new HashMap<BaseAsset, String>();

        try {
            String[] baseAssetsStr = monthsStr.split(";");

            for (String s : baseAssetsStr) {
                int openIndex = s.indexOf("(");
                int closeIndex = s.indexOf(")");

                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, openIndex).trim().toUpperCase());
                    String baseAssetMonthsStr = s.substring(openIndex + 1, closeIndex);
                    baseAssets.put(baseAsset, baseAssetMonthsStr);
                }
            }
        } catch (Exception e) {
            log.error("error in reading months from GlobalProperties", e);
        }
        return baseAssets;
    }

    public Map<BaseAsset, Boolean> useWeeklyOptions() {
        // The empty default contains no "(", so a missing key yields an empty map.
        String gpStr = get("useWeeklyOptions", "");

        Map<BaseAsset, Boolean> baseAssets = new HashMap<BaseAsset, Boolean>();

        try {
            String[] baseAssetsStr = gpStr.split(";");

            for (String s : baseAssetsStr) {
                int openIndex = s.indexOf("(");
                int closeIndex = s.indexOf(")");

                if (openIndex > -1) {
                    BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(s.substring(0, openIndex).trim().toUpperCase());
                    // Boolean.valueOf is true only for "true", ignoring case; any other text reads
                    // as false.
                    Boolean useWeekly = Boolean.valueOf(s.substring(openIndex + 1, closeIndex));
                    baseAssets.put(baseAsset, useWeekly);
                }
            }
        } catch (Exception e) {
            log.error("error in reading useWeeklyOptions from GlobalProperties", e);
        }
        return baseAssets;
    }

    public void setUseWeeklyOptions(Map<BaseAsset, Boolean> useWeeklyOptionsMap) {
        // format: NAME(true|false);NAME(true|false);...
        StringBuffer weeklyOptionsStr = new StringBuffer();
        for (BaseAsset baseAsset : useWeeklyOptionsMap.keySet()) {
            Boolean useWeeklyOptions = useWeeklyOptionsMap.get(baseAsset);
            // Writes each flag as true or false inside the parentheses, which useWeeklyOptions
            // parses back.
            weeklyOptionsStr.append(baseAsset.getName()).append("(").append(useWeeklyOptions).append(");");
        }
        setProperty("useWeeklyOptions", weeklyOptionsStr.toString());
    }

}
