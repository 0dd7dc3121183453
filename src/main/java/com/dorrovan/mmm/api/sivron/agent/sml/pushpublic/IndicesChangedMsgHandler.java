/*
 * Callback for indices-changed notifications, with a no-op default used until one is assigned.
 */
package com.dorrovan.mmm.api.sivron.agent.sml.pushpublic;

public interface IndicesChangedMsgHandler {
  void handle();

  public static class EmptyIndicesChangedMsgHandler implements IndicesChangedMsgHandler {
    @Override
    public void handle() {
      // do nothing
    }
  }
}
