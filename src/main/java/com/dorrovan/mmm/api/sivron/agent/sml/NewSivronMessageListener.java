/*
 * Routes window messages for one message window to the right callbacks, based on message id and
 * wParam. Connection messages go to the NSMLConnectionListener, while data notifications go to the
 * handler fields of the two public holder objects, which callers swap for their own.
 * WM_MESSAGE_IN_QUEUE hands wParam to the thread synchronizator. Three flags set the order of
 * events: the first WM_SHOWWINDOW reports the window ready, 1028 sets initialized so data messages
 * are delivered, and disconnect() makes every later call to handle do nothing.
 */
package com.dorrovan.mmm.api.sivron.agent.sml;

import com.jniwrapper.win32.ui.Wnd;
import com.dorrovan.mmm.api.sivron.agent.MultiToSingleThreadSynchronizator;

public class NewSivronMessageListener {
  private static final int WM_CREATE = 0x0001;
  private static final int WM_SHOWWINDOW = 0x0018;
  private static final int NEW_DATA = 0x0400;

  public static final int WM_MESSAGE_IN_QUEUE = 0x0800;

  public final PushPublicMsgsHandler pushPublicMsgsHandler = new PushPublicMsgsHandler();
  public final PushPrivateMsgsHandler pushPrivateMsgsHandler = new PushPrivateMsgsHandler();

  private final NSMLConnectionListener connListener;

  private MultiToSingleThreadSynchronizator threadSynchronizator;

  /**
   * Makes readyForConnection fire only once, even if WM_SHOWWINDOW arrives several times.
   */
  private boolean created = false;
  /**
   * Set only by message 1028. Until then, NEW_DATA, 1029 and 1030 are dropped, and 1026 is
   * reported as a bad attempt.
   */
  private boolean initialized = false;
  /**
   * Set only by disconnect() and never cleared, so from then on every message is ignored, queue
   * messages included.
   */
  private boolean toDispose = false;

  public NewSivronMessageListener(NSMLConnectionListener connListener) {
    this.connListener = connListener;
  }

  /**
   * Must be set before any WM_MESSAGE_IN_QUEUE arrives, because that branch calls it without a
   * null check.
   */
  public void setThreadSynchronizator(MultiToSingleThreadSynchronizator threadSynchronizator) {
    this.threadSynchronizator = threadSynchronizator;
  }

  public boolean isToDispose() {
    return toDispose;
  }

  public boolean isInitialized() {
    return initialized;
  }

  public void handle(Wnd hw, int message, int wParam, long lParam) {
    if (toDispose) {
      return;
    }

    switch (message) {
      case NEW_DATA:
        if (!initialized) {
          return;
        }

        // Public
        if (wParam == 0) {
          pushPublicMsgsHandler.tradableChangedMsgHandler.handle((int)lParam);
        }
        if (wParam == 10) { // 10 States changed
          pushPublicMsgsHandler.indicesChangedMsgHandler.handle();
        }
        if (wParam == 8) { // 8 Phase changed
          pushPublicMsgsHandler.phaseChangedMsgHandler.handle();
        }
        break;

      case 1029: // private message
        if (!initialized) {
          return;
        }
        // Unlisted wParam values are ignored, and the ticker handler here sits in the public
        // holder.
        switch (wParam) {
          case 1: // 1 Orders changed
            pushPrivateMsgsHandler.ordersChangedMsgHandler.handle();
            break;
          case 2: // 2 Deals changed
            pushPrivateMsgsHandler.dealsChangedMsgHandler.handle();
            break;
          case 3: // 3 Position changed
            pushPrivateMsgsHandler.positionChangedMsgHandler.handle();
            break;
          case 4: // 4 Ticker changed
            pushPublicMsgsHandler.tickerChangedMsgHandler.handle();
            break;
          default:
            break;
        }
        break;

      case 1030: // additional private message
        if (!initialized) {
          return;
        }
        switch (wParam) {
          case 16: // 0x10 Server Errors
            // Passes the full 64-bit lParam as the error code.
            pushPrivateMsgsHandler.serverErrorsMsgHandler.handle(lParam);
            break;
          default:
            break;
        }
        break;

      case WM_MESSAGE_IN_QUEUE:
        // Not gated on initialized, so queued work runs even before connection.
        threadSynchronizator.invokeFunctionsInThread(wParam);
        break;

      case WM_CREATE:
        break;

      case WM_SHOWWINDOW:
        if (!created) {
          connListener.readyForConnection(hw);
          created = true;
        }
        break;

      case 1026:
        if (!initialized) {
          connListener.badConnectionAttempt(hw);
        }
        break;

      case 1027:
        connListener.badConnectionAttempt(hw);
        break;

      case 1028:
        // The finally block sets initialized even if connected() throws, though the exception
        // still leaves handle.
        try {
          connListener.connected();
        } finally {
          initialized = true;
        }
        break;

      default:
    }
  }

  public void disconnect() {
    // Only raises the flag. The window itself is not touched here.
    toDispose = true;
  }
}
