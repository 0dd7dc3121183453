/*
 * Supplies the MEFF in-day trades server's properties by pointing the base loader at a file in the
 * working directory and prefixing the default RPC queue name with MEFF.
 */
package com.dorrovan.mmm.api.meff.tradecapture;

import com.dorrovan.mmm.api.gen.trades.InDayTradesServerProperties;

public class MEFFInDayTradesServerProperties extends InDayTradesServerProperties {

    private final static String PropertiesFile = "./MEFFInDayTradesServer.properties";

    //the single instance to be used by the program
    public static MEFFInDayTradesServerProperties instance = new MEFFInDayTradesServerProperties(PropertiesFile);

    protected MEFFInDayTradesServerProperties(String fileName) {
        super(fileName);
    }

    @Override
    protected String getRPCQueueNameDefaultValue() {
        return "MEFF" + super.getRPCQueueNameDefaultValue();
    }


}
