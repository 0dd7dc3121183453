/*
 * Lazily created singleton that reads Korea settings through GeneralProperties. Each getter looks
 * up one key and falls back to a fixed default when the key is absent. The keys cover the market
 * and fix multicast feeds, reconnect policy, recorder shutdown timing, the cache server, and the
 * OMS connection, identity and order id range.
 */
package com.dorrovan.mmm.utils;

import com.dalrolio.capital.util.DateUtils;

import java.util.Date;

/**
 * The Korea exchange settings, read from their own properties file in the manner of
 * GlobalProperties.
 */
public class KoreaGlobalProperties extends GeneralProperties {

    /**
     * Relative path, so it is resolved against the process's working directory.
     */
    public static final String KOREA_PROPERTIES_PATH = "./KoreaGlobalProperties.properties";

    private static KoreaGlobalProperties instance;

    private KoreaGlobalProperties() {
        super(KOREA_PROPERTIES_PATH);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized KoreaGlobalProperties getInstance() {
        if (instance == null) {
            instance = new KoreaGlobalProperties();
        }
        return instance;
    }

    /**
     * Long lookup built on the string lookup: the default is turned into text and parsed back. For
     * example, get("delayBetweenReconnects", 1000L) with no key yields "1000" and then 1000. A
     * value that is not a long throws NumberFormatException.
     */
    private long get(String prop, long defaultValue) {
        return Long.valueOf(get(prop, Long.toString(defaultValue)));
    }

    /** ';'-separated "address/port" multicast groups of the market data. */
    public String getMarketDataIPAndPorts() {
        // The empty default means no groups are configured.
        return get("marketDataIPAndPorts", "");
    }

    /** ';'-separated "address/port" multicast groups of the fix data. */
    public String getFixDataIPAndPorts() {
        return get("fixDataIPAndPorts", "");
    }

    public String getNetworkInterfaceIP() {
        return get("networkInterfaceIP", "127.0.0.1");
    }

    public int getKoreaUnicastPortOffset() {
        return get("koreaUnicastPortOffset", 0);
    }

    public int getFeedVersion() {
        return get("feedVersion", 1);
    }

    public boolean isBusanFeed() {
        return get("busanFeed", false);
    }

    public int getNoOfReconnects() {
        return get("noOfReconnects", 3);
    }

    public long getDelayBetweenReconnects() {
        return get("delayBetweenReconnects", 1000L);
    }

    /** Millis from scheduling until the fix data groups close. */
    public long getRecorderRefGroupsTimeToLive() {
        // The default of 3,600,000 ms is one hour.
        return get("recorderRefGroupsTimeToLive", 3600000L);
    }

    /** The "h:mm:ss" time of today when the market data groups close, or null if unreadable. */
    public Date getRecorderGroupsTimeToShutdown() {
        // Any exception while parsing, including a malformed time string, gives null, so callers
        // must handle null. The current date is taken at each call, so calls on either side of
        // midnight give different days.
        try {
            return DateUtils.timeStrToTargetDate(get("recorderGroupsTimeToShutdown", "16:00:00"), new Date());
        } catch (Exception ex) {
            return null;
        }
    }

    public String getCachedServerIp() {
        return get("cachedServerIp", "127.0.0.1");
    }

    public int getCachedServerPort() {
        return get("cachedServerPort", 0);
    }

    public int getKoreaCacheServerMaxClients() {
        return get("koreaCacheServerMaxClients", 10);
    }

    public boolean isOmsHFT() {
        return get("omsHFT", false);
    }

    public String getOMSIp() {
        return get("omsIp", "");
    }

    public int getOMSPort() {
        return get("omsPort", 0);
    }

    public int getOMSHFTOrderPort() {
        return get("omsHFTOrderPort", 0);
    }

    public int getOMSHFTExecutionPort() {
        return get("omsHFTExecutionPort", 0);
    }

    public String getMessageId() {
        return get("messageId", "");
    }

    public String getOMSClientId() {
        return get("omsClientId", "");
    }

    public String getOMSUser() {
        return get("omsUser", "");
    }

    public String getOMSPassword() {
        return get("omsPassword", "");
    }

    public String getOMSAccount() {
        return get("omsAccount", "");
    }

    public String getOMSAccountPassword() {
        return get("omsAccountPassword", "");
    }

    public int getOMSHeartbeatSeconds() {
        return get("omsHeartbeatSeconds", 30);
    }

    public String getOMSMemberNum() {
        return get("omsMemberNum", "");
    }

    public String getOMSBranchNum() {
        return get("omsBranchNum", "");
    }

    public String getOMSCountryCode() {
        return get("omsCountryCode", "");
    }

    public String getOMSInvestorTypeCode() {
        return get("omsInvestorTypeCode", "");
    }

    public String getOMSForeignInvestorTypeCode() {
        return get("omsForeignInvestorTypeCode", "");
    }

    public String getOMSAccountTypeCode() {
        return get("omsAccountTypeCode", "");
    }

    public String getOMSAccountMarginTypeCode() {
        return get("omsAccountMarginTypeCode", "");
    }

    /**
     * Together with getOMSLastOrderId, the default range spans every id from 0 to Long.MAX_VALUE.
     */
    public long getOMSFirstOrderId() {
        return get("omsFirstOrderId", 0L);
    }

    public long getOMSLastOrderId() {
        return get("omsLastOrderId", Long.MAX_VALUE);
    }
}
