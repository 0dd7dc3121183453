/*
 * Callback told when reporting to, or listening to, the positions server switches on or off.
 */
package com.dorrovan.mmm.api.gen.positions;

import java.util.List;

public interface PositionServerStatusChangeListener {
  void reportingToPositionServerChanged(boolean reporting, String primaryPortfolioName);

  void listeningToPositionServerChanged(boolean listening, List<String> listeningTo);
}
