/*
 * Remote form of the service, with each method returning raw JSON text.
 */
package com.dorrovan.mmm.api.gen.trades.interfaces;

public interface InDayTradesServerServicesInternal {

    public String getInDayPosition(String user);

    public String getInDayTrades(String user);

}
