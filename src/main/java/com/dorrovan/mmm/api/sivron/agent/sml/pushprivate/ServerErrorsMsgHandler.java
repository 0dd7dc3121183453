/*
 * Callback that receives a server error code as a long, plus a no-op default implementation.
 */
package com.dorrovan.mmm.api.sivron.agent.sml.pushprivate;

public interface ServerErrorsMsgHandler {
  void handle(long longCode);

  public static class EmptyDealsChangedMsgHandler implements ServerErrorsMsgHandler {
    @Override
    public void handle(long longCode) {
      // do nothing
    }
  }
}
