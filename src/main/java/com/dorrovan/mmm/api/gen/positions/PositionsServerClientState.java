/*
 * Singleton holding whether this client reports its positions to the positions server and whether
 * it listens to it. Both flags start from GlobalProperties. Each setter notifies every registered
 * listener, but only when the flag actually flips. The notification also passes the active
 * portfolio name or the names of the portfolios being listened to, fetched from
 * PositionsServerSubscriptionManager at that moment.
 */
package com.dorrovan.mmm.api.gen.positions;

import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.positions.ui.PSSubscriptionManagerUI;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.List;

public class PositionsServerClientState {
  /**
   * Created eagerly when the class loads; getInstance always returns this one object.
   */
  private static PositionsServerClientState instance = new PositionsServerClientState();

  public static PositionsServerClientState getInstance() {
    return instance;
  }

  private final boolean positionServerAttach;
  private boolean reportingToPositionsServer;
  private boolean listeningToPositionsServer;
  /**
   * Linked list walked from next() until isNotHeader() is false; listeners are called in the order
   * they were added.
   */
  private final Header<PositionServerStatusChangeListener> positionServerStatusChangeListeners =
      new Header<PositionServerStatusChangeListener>();
  public PSSubscriptionManagerUI subscriptionManagerUI = null;

  public PositionsServerClientState() {
    // The listener list is built by its field initializer before this body runs, so these calls
    // find it empty and notify no one. Because the flags start false, only a true property changes
    // anything here.
    setReportingToPositionsServer(GlobalProperties.getInstance().shouldReportOnConnect());
    setListeningToPositionsServer(GlobalProperties.getInstance().shouldListenToPositionsServer());
    // True if any one of the four properties asks for a connection to the positions server; fixed
    // for the life of the object.
    positionServerAttach = GlobalProperties.getInstance().shouldListenToPositionsServer() ||
        GlobalProperties.getInstance().shouldReportOnConnect() ||
        GlobalProperties.getInstance().shouldReportOnPositionLoad() ||
        GlobalProperties.getInstance().positionServerAttach();
  }

  public boolean isPositionServerAttach() {
    return positionServerAttach;
  }

  public boolean isReportingToPositionsServer() {
    return reportingToPositionsServer;
  }

  public void setReportingToPositionsServer(boolean reportingToPositionsServer) {
    // An unchanged value returns at once, so listeners hear only real transitions.
    if (this.reportingToPositionsServer != reportingToPositionsServer) {
      this.reportingToPositionsServer = reportingToPositionsServer;
      if (!positionServerStatusChangeListeners.isEmpty()) {
        PortfolioBean activePortfolio =
            PositionsServerSubscriptionManager.getInstance().getActivePortfolio();
        // Listeners receive null as the portfolio name when there is no active portfolio.
        String activePortfolioName = activePortfolio != null ? activePortfolio.getPortfolioName() : null;
        for (Node<PositionServerStatusChangeListener> node =
                 positionServerStatusChangeListeners.next();
             node.isNotHeader();
             node = node.next()) {
          node.value.reportingToPositionServerChanged(reportingToPositionsServer, activePortfolioName);
        }
      }
    }
  }

  public boolean isListeningToPositionsServer() {
    return listeningToPositionsServer;
  }

  public void setListeningToPositionsServer(boolean listeningToPositionsServer) {
    if (this.listeningToPositionsServer != listeningToPositionsServer) {
      this.listeningToPositionsServer = listeningToPositionsServer;
      if (!positionServerStatusChangeListeners.isEmpty()) {
        List<String> activePortfolios =
            PositionsServerSubscriptionManager.getInstance().getListeningToPortfolioNames();
        for (Node<PositionServerStatusChangeListener> node =
                 positionServerStatusChangeListeners.next();
             node.isNotHeader();
             node = node.next()) {
          node.value.listeningToPositionServerChanged(listeningToPositionsServer, activePortfolios);
        }
      }
    }
  }

  public synchronized void addPositionServerStatusChangeListener(
      PositionServerStatusChangeListener listener) {
    positionServerStatusChangeListeners.addLast(listener);
  }
}
