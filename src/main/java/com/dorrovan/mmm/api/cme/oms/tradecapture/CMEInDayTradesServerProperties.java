/*
 * Supplies the CME in-day trades server's settings as one shared instance read from
 * CMEInDayTradesServer.properties in the working directory, and prefixes the parent's default RPC
 * queue name with CME.
 */
package com.dorrovan.mmm.api.cme.oms.tradecapture;

import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;

public class CMEInDayTradesServerProperties extends InDayTradesServerProperties {
    private static final String PropertiesFile = "./" + "CMEInDayTradesServer.properties";

    public static CMEInDayTradesServerProperties instance = new CMEInDayTradesServerProperties(PropertiesFile);

    protected CMEInDayTradesServerProperties(String fileName) {
        super(fileName);
    }

    @Override
    protected String getRPCQueueNameDefaultValue() {
        return "CME" + super.getRPCQueueNameDefaultValue();
    }
}
