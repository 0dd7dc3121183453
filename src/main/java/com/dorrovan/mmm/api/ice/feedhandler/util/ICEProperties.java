/*
 * Reads ICE feed settings from ./ICE.properties through the inherited get lookups, each given a
 * fallback default. List settings are stored as semicolon-separated strings and split into arrays.
 * A single shared instance is built when the class loads.
 */
package com.dorrovan.mmm.api.ice.feedhandler.util;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class ICEProperties extends FeedProperties
{
    static final public ICEProperties instance = new ICEProperties("./ICE.properties");

    protected ICEProperties(String fileName) {
        super(fileName);
    }

    public String getTCPUserName() {
        return get("TCPUserName", "");
    }

    public String getTCPPassword() {
        return get("TCPPassword", "");
    }

    /**
     * An unset key gives the empty default, and splitting that yields a one-element array holding
     * an empty string, not an empty array. Trailing empty entries are dropped, so "a;b;" gives two
     * elements.
     */
    public String[] getMarketTypes() { return get("MarketTypes", "").split(";"); }

    public String[] getSnapshotAddress() { return get("SnapshotAddress", "").split(";"); }

    public String[] getSnapshotPort() { return get("SnapshotPort", "").split(";"); }

    public String[] getMarketAddress() { return get("MarketAddress", "").split(";"); }

    public String[] getMarketPort() { return get("MarketPort", "").split(";"); }

    public boolean isFullDepth() { return get("FullDepth", false); }
    public boolean isFullDepthVerbose() { return get("FullDepthVerbose", false); }

    public boolean shouldCalculateImplied() { return get("CalculateImplied", false); }

    /**
     * Defaults to 100 when the key is not set.
     */
    public int getFullImpliedMonths() { return get("FullImpliedMonths", 100); }

    public boolean useImpliedForImplied() { return get("useImpliedForImplied", false); }
}
