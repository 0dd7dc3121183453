/*
 * Supplies feeds-server settings from ./FeedsServer.properties in the working directory through
 * one shared instance, with a default for each key. It presents the server as a single feed named
 * A whose A and B network interfaces are the same configured interface.
 */
package com.dorrovan.mmm.api.external.feed.server;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class FeedsServerProperties extends FeedProperties {

    public static final FeedsServerProperties instance = new FeedsServerProperties();

    protected FeedsServerProperties() {
        super("./FeedsServer.properties");
    }

    public String getNetworkInterface() {
        return get("networkInterface", "127.0.0.1");
    }

    public String getSnapshotAddress() {
        return get("snapshotAddress", "127.0.0.1");
    }

    public int getSnapshotPort() {
        return get("snapshotPort", 50001);
    }

    public String getMarketAddress() {
        return get("marketAddress", "127.0.0.1");
    }

    public int getMarketPort() {
        return get("marketPort", 50002);
    }

    public String getTemplatesFilePath() {
        return get("templatesFilePath", "./BarakFastTemplates.xml");
    }

    public boolean useMulticast() {
        return get("useMulticast", true);
    }

    /**
     * These overrides fix the feed layout in code instead of reading it from the file, so
     * getNetworkInterfaceA and getNetworkInterfaceB always return the same value.
     */
    @Override
    public String getMainFeed()
    {
        return "A";
    }

    @Override
    public boolean isSingleFeed()
    {
        return true;
    }

    @Override
    public String getNetworkInterfaceA()
    {
        return getNetworkInterface();
    }

    @Override
    public String getNetworkInterfaceB()
    {
        return getNetworkInterface();
    }

    /**
     * The multicast TTL defaults to 1 when the key is absent.
     */
    public int getTTL() {
        return get("TTL",1);
    }
}
