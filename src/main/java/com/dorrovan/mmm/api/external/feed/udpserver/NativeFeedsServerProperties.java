/*
 * Supplies the relay's settings through one shared instance backed by
 * ./NativeFeedsServer.properties, with a default for every key. The two recorder timing getters
 * override FeedProperties to turn raw values into a shutdown Date and a lifetime in milliseconds.
 */
package com.dorrovan.mmm.api.external.feed.udpserver;

import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NativeFeedsServerProperties extends FeedProperties {

    private static final NativeFeedsServerProperties instance = new NativeFeedsServerProperties();

    public static NativeFeedsServerProperties getInstance() {
        return instance;
    }

    protected NativeFeedsServerProperties() {
        super("./NativeFeedsServer.properties");
    }

    public String getNetworkInterface() {
        return get("networkInterface", "127.0.0.1");
    }

    public String getSenderNetworkInterface() {
        return get("senderNetworkInterface", "127.0.0.1");
    }

    public String getFixDataIPAndPorts() {
        return get("fixDataIPAndPorts", "");
    }

    public String getMarketDataIPAndPorts() {
        return get("marketDataIPAndPorts", "");
    }

    @Override
    public Date getRecorderGroupsTimeToShutdown() {
        try {
            // The time string, by default "23:30:00", becomes a Date through
            // DateUtils.timeStrToTargetDate relative to the current time. Any exception is
            // swallowed and null is returned.
            String timeToShutdownStr = get("recorderGroupsTimeToShutdown", "23:30:00");
            return DateUtils.timeStrToTargetDate(timeToShutdownStr, new Date());
        }
        catch (Exception ex) {
            return null;
        }
    }

    @Override
    public long getRecorderRefGroupsTimeToLive() {
        // The value is in minutes: the default "120" becomes 7,200,000 ms, and a non-numeric value
        // throws NumberFormatException.
        return TimeUnit.MINUTES.toMillis(Long.parseLong(get("recorderRefGroupsTimeToLive", "120")));
    }
}
