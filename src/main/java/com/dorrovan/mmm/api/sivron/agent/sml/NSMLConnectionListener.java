package com.dorrovan.mmm.api.sivron.agent.sml;

import com.jniwrapper.win32.ui.Wnd;

public interface NSMLConnectionListener {

  /**
   * Wnd can be used for connecting to SIVRON
   * @param hw
   */
  void readyForConnection(Wnd hw);

  /**
   * probably the window handle value used for connection attempt is incorrect
   * @param messageWindowHandle
   */
  void badConnectionAttempt(Wnd messageWindowHandle);

  /**
   * Called from the 1028 message handler; the listener is marked initialized even if this throws.
   */
  void connected();
}
