/*
 * Names shared by the position-server messaging: a Gson switch read once from GlobalProperties at
 * class load, queue and exchange names, and a routing-key builder.
 */
package com.dorrovan.mmm.api.gen.positions.utils;

import com.dorrovan.mmm.utils.GlobalProperties;

public class PositionServerConstants {

    /**
     * Use Gson library for json parsing.
     * Will affect in all Position Server related tasks.
     */
    public static final boolean useGson = GlobalProperties.getInstance().positionServerUseGson();

    public static final String REPORTING_DEALS_QUEUE_NAME = "ReportingDealsQueue";
    public static final String REPORTING_DEALS_EXCHANGE = "Position_Exchange";
	public static final String REPORTING_DEALS_EXCHANGE_OLD = "Postion_Exchange";
    private static final String ROUTING_KEY_PORTFOLIO_PREFIX = "Portfolio:";

    /**
     * For the portfolio "Alpha" this returns "Portfolio:Alpha"; a null name gives
     * "Portfolio:null".
     */
    public static String getRoutingKey(String portfolioName) {
        return ROUTING_KEY_PORTFOLIO_PREFIX + portfolioName;
    }
}
