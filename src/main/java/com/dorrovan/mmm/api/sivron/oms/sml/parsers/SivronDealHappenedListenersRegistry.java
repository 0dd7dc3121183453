/*
 * Keeps one static chain of deal listeners for the whole process and passes each deal to every
 * listener in insertion order. The chain is built once when the class loads. A listener that adds
 * the deal to the tradable position volume always comes first. A second listener that records the
 * deal for the positions server is added only if the positions server was attached at that moment.
 * An exception in one listener is reported and does not stop the rest.
 */
package com.dorrovan.mmm.api.sivron.oms.sml.parsers;

import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.fix.symbology.InstrumentIdSymbolProvider;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.positions.PositionsServerClientState;
import com.dorrovan.mmm.api.gen.positions.client.DealsContainer;
import com.dorrovan.mmm.api.gen.positions.client.PositionsServerServicesClient;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.utils.PlatformUIUtils;

public class SivronDealHappenedListenersRegistry {
    public static final Header<DealHappenedListener> listeners = new Header<DealHappenedListener>();

    static {
        listeners.addLast(new DealHappenedListener() {
            @Override
            public void dealHappened(final Deal deal) {
                deal.addToTradablePositionVolume();
            }
        });

        // The attach state is read only once, at class loading, so a later change neither adds nor
        // removes this listener.
        if (PositionsServerClientState.getInstance().isPositionServerAttach()) {
            listeners.addLast(new DealHappenedListener() {
                @Override
                public void dealHappened(final Deal deal) {
                    final String portfolioName = PositionsServerSubscriptionManager.getInstance().getActivePortfolio().getPortfolioName();
                    final DealBean dealBean = deal.getDealBean(portfolioName, InstrumentIdSymbolProvider.provider);

                    // A deal is keyed by its full deal id when a bean was built, otherwise by its
                    // order id.
                    DealsContainer.getInstance().addDeal(deal, dealBean != null ? dealBean.getFullDealID() : deal.getOrderID());
                    if (PositionsServerClientState.getInstance().isReportingToPositionsServer()) {
                        // The reporting flag is read again on every deal, so turning it on or off
                        // takes effect at once.
                        PositionsServerServicesClient.reportDealRemoteAndLocal(dealBean);
                    }
                }
            });
        }
    }

    public static void dealHappened(final Deal deal) {
        // While listening to the positions server, every locally reported deal is skipped and no
        // listener runs.
        if (PositionsServerClientState.getInstance().isListeningToPositionsServer()) {
            return;
        }

        // Iteration starts at the node after the header and stops at the first node that is the
        // header.
        for (Node<DealHappenedListener> node = listeners.next(); node.isNotHeader(); node = node.next()) {
            try {
                node.value.dealHappened(deal);
            } catch (final Exception ex) {
                PlatformUIUtils.reportException(ex, "Sivron dealHappendListener");
            }
        }
    }
}
