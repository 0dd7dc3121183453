/*
 * Typed view of the in-day trades service, giving position and trade lists for one user.
 */
package com.dorrovan.mmm.api.gen.trades.interfaces;

import com.dorrovan.mmm.api.gen.trades.model.InDayPosition;
import com.dorrovan.mmm.api.gen.trades.model.InDayTrade;

import java.util.List;

public interface InDayTradesServerServicesIfc {

    public List<InDayPosition> getInDayPosition(String user);

    public List<InDayTrade> getInDayTrades(String user);

}
