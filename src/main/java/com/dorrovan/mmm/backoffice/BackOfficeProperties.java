/*
 * Reads key/value settings from a properties file once at construction and serves them through
 * typed getters that fall back to built-in defaults. Each lookup goes through the String get,
 * which keeps the first resolved value per key, so the boolean, int and float overloads and the
 * named accessors all share that cache.
 */
package com.dorrovan.mmm.backoffice;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BackOfficeProperties {
    protected static final Logger log = Logger.getLogger(FeedProperties.class);



    public String getBarakFTPDomain(){
        return get("BarakFTPDomain","203.0.113.10");
    }

    public String getBarakFTPUser(){
        return get("BarakFTPUser","trader");
    }

    public String getBarakFTPPassword(){
        return get("BarakFTPPassword","<BARAK_FTP_PASSWORD>");
    }


    public String getNewedgeFTPDomain() { return get("NewedgeFTPDomain","ftp.broker.example"); }

    public String getNewedgeFTPUser() { return get("NewedgeFTPUser","USER01@LDN"); }

    public String getNewedgeFTPPassword() { return get("NewedgeFTPPassword","<NEWEDGE_FTP_PASSWORD>"); }

    public String getNewedgeFTPDirectory(){ return get("NewedgeFTPDirectory","BARAKOP"); }


    /**
     * Port for the XLLoop function server; a non-numeric value in the file makes Integer.valueOf
     * throw NumberFormatException.
     */
    public int excelSupportPort(){
        return get("excelSupportPort",5454);
    }



    protected final Properties properties = new Properties();
    protected final Map<String, String> cachedProperties = new HashMap<>();

    /**
     * A missing or unreadable file is only logged, which leaves properties empty so that every
     * getter returns its default.
     */
    protected BackOfficeProperties(final String filePath) {
        try {
            properties.load(new FileReader(filePath));
        } catch (FileNotFoundException e) {
            log.error("Could not find file " + filePath);
        } catch (IOException e) {
            log.error("error in reading the properties file in " + filePath, e);
        }

    }

    /**
     * The cache is checked first. On a miss, the value from the file, or else the default, is
     * stored. A later call for the same key with a different default still gets the first stored
     * value.
     */
    protected String get(String prop, final String defaultValue) {
        String value = cachedProperties.get(prop);
        if (value == null) {
            value = properties.getProperty(prop);
            if (value == null)
                value = defaultValue;
            cachedProperties.put(prop, value);
        }
        return value;
    }

    protected boolean get(String prop, final boolean defaultValue) {
        return Boolean.valueOf(get(prop, Boolean.toString(defaultValue)));
    }

    protected int get(String prop, final int defaultValue) {
        return Integer.valueOf(get(prop, Integer.toString(defaultValue)));
    }


    protected float get(String prop, final float defaultValue) {
        return Float.valueOf(get(prop, Float.toString(defaultValue)));
    }

    /**
     * Accounts are a semicolon-separated list under the key getNewEdgeAccounts, so "A1;B2" gives
     * ["A1","B2"]; when the key is absent the single entry "./" is returned.
     */
    public String[] getAccountsForNewEdge(){
        return get("getNewEdgeAccounts","./").split(";");
    }

}
