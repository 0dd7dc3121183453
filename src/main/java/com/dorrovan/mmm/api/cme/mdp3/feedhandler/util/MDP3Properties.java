/*
 * Reads MDP3 feed settings from ./MDP3.properties through the one shared instance and the
 * inherited get(key, default). Each list-valued key is split on ';'. A missing key gives
 * "".split(";"), which is an array holding one empty string, not an empty array.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class MDP3Properties extends FeedProperties {

    public static final MDP3Properties instance = new MDP3Properties("./MDP3.properties");

    private MDP3Properties(String filePath) {
        super(filePath);
    }

    /**
     * MDP3TemplatesProvider splits this value on ';', so it may list several template files.
     */
    public String getFixBinaryTemplatesFile(){
        return get("fixBinaryTemplatesFile", "./templates_FixBinary.xml");
    }


    /**
     * Each entry is one channel id from the semicolon-separated list.
     */
    public String[] getChannelIds() {
        return get("ChannelIds", "").split(";");
    }


    public String[] getDictionaryVersions() {
        return get("dictionaryVersions", "").split(";");
    }

    /**
     * Snapshot and incremental addresses and ports are kept under separate A and B keys, each
     * split on its own.
     */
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
