/*
 * Callback for position-changed notifications, with a no-op default used until one is assigned.
 */
package com.dorrovan.mmm.api.sivron.agent.sml.pushprivate;

public interface PositionChangedMsgHandler {
  void handle();

  public static class EmptyPositionChangedMsgHandler implements PositionChangedMsgHandler {
    @Override
    public void handle() {
      // do nothing
    }
  }
}
