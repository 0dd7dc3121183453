/*
 * Reads CME feed settings through one shared instance loaded from ./CME.properties, a path
 * resolved against the process working directory. Each getter passes a key and a default to the
 * inherited get. List-valued keys are split on semicolons into String arrays.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class CMEProperties extends FeedProperties {

    private CMEProperties(String propertiesPath){
        super(propertiesPath);
    }

    public static final CMEProperties instance = new CMEProperties("./CME.properties");

    public String getFASTTemplatesFile() {
        return get("fastTemplatesFile", "./CmeMdpFastTemplate.xml");
    }

    public Boolean shouldAlwaysRefreshFromSnapshot() {
        return get("alwaysRefreshFromSnapshot",false);
    }

    /**
     * A missing key yields the default "", which split turns into a one-element array holding an
     * empty string rather than an empty array. Trailing empty entries, as in "1;2;", are dropped.
     */
    public String[] getChannelIds() {
        return get("ChannelIds", "").split(";");
    }

    public String[] getMarketSnapshotAddressA() {
        return get("MarketSnapshotAddressA", "").split(";");
    }

    public String[] getMarketSnapshotPortA() {
        return get("MarketSnapshotPortA", "").split(";");
    }

    public String[] getMarketSnapshotAddressB() {
        return get("MarketSnapshotAddressB", "").split(";");
    }

    public String[] getMarketSnapshotPortB() {
        return get("MarketSnapshotPortB", "").split(";");
    }

    public String[] getMarketAddressA() {
        return get("MarketAddressA", "").split(";");
    }

    public String[] getMarketPortA() {
        return get("MarketPortA", "").split(";");
    }

    public String[] getMarketAddressB() {
        return get("MarketAddressB", "").split(";");
    }

    public String[] getMarketPortB() {
        return get("MarketPortB", "").split(";");
    }

}
