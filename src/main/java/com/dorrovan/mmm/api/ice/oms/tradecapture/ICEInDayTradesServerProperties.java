/*
 * Supplies the ICE server's settings from a properties file in the working directory through a
 * shared instance, and prefixes the inherited default RPC queue name with "ICE".
 */
package com.dorrovan.mmm.api.ice.oms.tradecapture;

import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;

public class ICEInDayTradesServerProperties extends InDayTradesServerProperties {

    private static final String PropertiesFile = "./ICEInDayTradesServer.properties";

    public static ICEInDayTradesServerProperties instance = new ICEInDayTradesServerProperties(PropertiesFile);

    protected ICEInDayTradesServerProperties(String fileName) {
        super(fileName);
    }

    @Override
    protected String getRPCQueueNameDefaultValue() {
        return "ICE"+super.getRPCQueueNameDefaultValue();
    }

}
