/*
 * Holds the private-notification callbacks that NewSivronMessageListener calls for message 1029
 * (orders, deals, position) and 1030 (server errors). Each public field starts as a no-op
 * implementation, so unset callbacks are skipped quietly, and callers assign their own handler to
 * receive that event.
 */
package com.dorrovan.mmm.api.sivron.agent.sml;

import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.DealsChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.OrdersChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.PositionChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.ServerErrorsMsgHandler;

public class PushPrivateMsgsHandler {
  public OrdersChangedMsgHandler ordersChangedMsgHandler = new OrdersChangedMsgHandler.EmptyOrdersChangedMsgHandler();
  public DealsChangedMsgHandler dealsChangedMsgHandler = new DealsChangedMsgHandler.EmptyDealsChangedMsgHandler();
  public PositionChangedMsgHandler positionChangedMsgHandler = new PositionChangedMsgHandler.EmptyPositionChangedMsgHandler();
  public ServerErrorsMsgHandler serverErrorsMsgHandler = new ServerErrorsMsgHandler.EmptyDealsChangedMsgHandler();
}
