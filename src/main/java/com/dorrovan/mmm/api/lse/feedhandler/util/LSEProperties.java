/*
 * Reads LSE feed-handler settings from one properties file, with a default for each key. Per-type
 * keys are built from the tradable type's name followed by a fixed suffix.
 */
package com.dorrovan.mmm.api.lse.feedhandler.util;

import com.dalrolio.capital.model.enums.TradableType;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class LSEProperties extends FeedProperties {

    /**
     * Eagerly created singleton; the relative path resolves against the process working directory,
     * and the private constructor prevents other instances.
     */
    public static final LSEProperties instance = new LSEProperties("./LSE.properties");

    private LSEProperties(String filePath) {
        super(filePath);
    }


    public String getUser() {
        return get("user", "");
    }

    public String getPassword() {
        return get("password", "");
    }

    public String getProtocol() {
        return get("protocol", "D3");
    }

    @Override
    public String getMainFeed() {
        return super.getMainFeed();
    }

    /**
     * Semicolon-separated values yield one array entry per address or port; a value without ';'
     * gives a one-element array.
     */
    @Override
    public String[] getFixedDataAddressA() {
        return get("RetransmitMarketAddressA", "203.0.113.10").split(";");
    }

    @Override
    public String[] getFixedDataAddressB() {
        return get("RetransmitMarketAddressB", "203.0.113.20").split(";");
    }

    @Override
    public String[] getFixedDataPortA() {
        return get("RetransmitMarketPortA", "28340").split(";");

    }

    @Override
    public String[] getFixedDataPortB() {
        return get("RetransmitMarketPortB", "28340").split(";");
    }

    /**
     * The key is name + "MarketLevel" + level + "Address" + service, so level 2 gives
     * <name>MarketLevel2Address<service>; a missing key returns an empty string.
     */
    public String getAddress(TradableType type, int level, String feedService) {
        return get(type.getTheName() + "MarketLevel" + level + "Address" + feedService, "");
    }

    public String getPort(TradableType type, int level, String feedService) {
        return get(type.getTheName() + "MarketLevel" + level + "Port" + feedService, "");
    }

    /**
     * The fixed-data parser reads the second character of this value as the data level.
     */
    public String getFeed(TradableType type) {
        return get(type.getTheName() + "Feed", "");
    }

    public String getDefaultLine() {
        return (get("DefaultLine", "F2"));
    }

    /**
     * A non-numeric setting throws NumberFormatException.
     */
    public int getDefaultDataLevel() {
        return Integer.valueOf(get("DefaultDataLevel", "2"));
    }

    /**
     * True only when both the IP and the port for the type are non-empty.
     */
    public boolean shouldConnectToSnapshotServer(TradableType type) {
        if (getSnapshotServerIP(type).isEmpty() || getSnapshotServerPort(type).isEmpty()) {
            return false;
        }

        return true;
    }

    public TradableType getDefaultTradableType() {
        return TradableType.future;
    }

    public String getSnapshotServerIP(TradableType type) {
        return get(type.getTheName() + "SnapshotServerIP", "");
    }

    public String getSnapshotServerPort(TradableType type) {
        return get(type.getTheName() + "SnapshotServerPort", "");
    }

    public boolean isSnapshotServer() {
        return get("isSnapshotServer", false);
    }

    public boolean reportErrors() {
        return get("reportErrors", true);
    }
}
