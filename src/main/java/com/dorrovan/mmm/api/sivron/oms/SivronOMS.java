/*
 * Plugs the generic OMS into the Sivron agent. The constructor installs this OMS's handlers on the
 * agent's push-private message handler and forwards feed-handler connect events as OMS connect
 * events. Global properties and the self-managed-position setting decide whether deal and position
 * messages are handled or routed to empty handlers. Executors are built per account, wrapped in a
 * socket executor when configured, and those socket executors are shut down in disconnect.
 * Reloading positions copies saved fields from a backup map, which is also passed to the
 * position-changed handler, into each tradable's online position.
 */
package com.dorrovan.mmm.api.sivron.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.sivron.agent.SivronAgent;
import com.dorrovan.mmm.api.sivron.agent.sml.PushPrivateMsgsHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.DealsChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.agent.sml.pushprivate.PositionChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.SivronFeedHandler;
import com.dorrovan.mmm.api.sivron.oms.oe.SivronOrdersExecutor;
import com.dorrovan.mmm.api.sivron.oms.oe.SivronSocketOrdersExecutor;
import com.dorrovan.mmm.api.sivron.oms.sml.OMSDealsChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.oms.sml.OMSOrdersChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.oms.sml.SivronOMSPositionChangedMsgHandler;
import com.dorrovan.mmm.api.sivron.oms.sml.SivronServerErrorsMsgHandler;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SivronOMS extends OMS<SivronFeedHandler> {

    private static final Logger log = Logger.getLogger(SivronOMS.class);

    private final SivronAgent sivronAgent;


    public SivronOMS(SivronAgent sivronAgent, SivronFeedHandler feedHandler) {
        super(feedHandler);
        this.sivronAgent = sivronAgent;

        // The OMS has no connection of its own, so it reports connected whenever the feed handler
        // does.
        feedHandler.registerConnectionListener(new ConnectionListener() {
            @Override public void connected() {
                notifyConnected();
            }
        });

        // The handlers are assigned as fields on the agent's shared handler, replacing earlier
        // ones. A second SivronOMS built on the same agent would take over these messages.
        PushPrivateMsgsHandler pushPrivate = sivronAgent.sivronMessageListener.pushPrivateMsgsHandler;

        boolean notifyOnDeals = GlobalProperties.getInstance().sivronMsgListenerShouldNotifyOnDeals();
        boolean selfManagedPosition = isSelfManagedPosition();

        pushPrivate.ordersChangedMsgHandler = new OMSOrdersChangedMsgHandler(sivronAgent, getMarketsManager(), this);
        // With deal notification off, deal messages go to a handler that does nothing.
        pushPrivate.dealsChangedMsgHandler = notifyOnDeals ?
            new OMSDealsChangedMsgHandler(sivronAgent, getMarketsManager(), this) :
            new DealsChangedMsgHandler.EmptyDealsChangedMsgHandler();
        // Position messages are processed only when positions are not self-managed. The handler
        // gets the backup map that refreshPositionsFromRealConnection reads.
        pushPrivate.positionChangedMsgHandler = !selfManagedPosition ?
            new SivronOMSPositionChangedMsgHandler(sivronAgent, getMarketsManager(), this, getSimplePositionsBackupMap()) :
            new PositionChangedMsgHandler.EmptyPositionChangedMsgHandler();
        pushPrivate.serverErrorsMsgHandler = new SivronServerErrorsMsgHandler(this);

    }

    public SivronAgent getSivronAgent() {
        return sivronAgent;
    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.Sivron;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        // The plain executor is always built. In socket mode it is wrapped, together with the
        // agent's login data, by the socket executor that is returned.
        SivronOrdersExecutor sivronOrdersExecuter = new SivronOrdersExecutor(sivronAgent, account);

        if (GlobalProperties.getInstance().shouldSivronUseSocketOrderExecuter()) {
            return new SivronSocketOrdersExecutor(sivronAgent.getLoginData(), sivronOrdersExecuter);
        }

        return sivronOrdersExecuter;
    }

    @Override
    public boolean isConnected() {
        // Always true, matching the empty connect below.
        return true;
    }

    @Override
    public void connect() {
        // nothing to connect here; isConnected() always reports true
    }

    @Override
    public void disconnect() {
        // Only socket executors need explicit shutdown. The property is read again here, and each
        // account has its own try so one failure does not stop the rest.
        if (GlobalProperties.getInstance().shouldSivronUseSocketOrderExecuter()) {
            log.error("STARTING TO SHUT DOWN SIVRON SOCKET ORDERS EXECUTER - IGNORE EXCEPTIONS BEYOND THIS POINT");

            for (OMSAccount omsAccount : getAccounts()) {
                try {
                    RealOrdersExecutor realOrdersExecutor = omsAccount.getRealOrdersExecutor();
                    if (realOrdersExecutor instanceof SivronSocketOrdersExecutor) {
                        ((SivronSocketOrdersExecutor) realOrdersExecutor).disconnectAll();
                    }
                } catch (Exception ex) {
                    log.error(ex, ex);
                }
            }
        }
    }

    /**
     * These callbacks only log, and only when info logging is enabled.
     */
    public void orderSent(Order order) {
        if (log.isInfoEnabled()) {
            log.info("order : userRef = " + order.getUserReference() + " was Sent");
        }
    }

    public void orderRegistered(Order order) {
        if (log.isInfoEnabled()) {
            log.info("order :  userRef = " + order.getUserReference() + " was Registered");
        }
    }

    public void orderPreApproved(Order order) {
        if (log.isInfoEnabled()) {
            log.info("order :  userRef = " + order.getUserReference() + " was PreApproved");
        }
    }

    /**
     * Backup copies of position fields, keyed by tradable id.
     * Copied back into the online positions by {@link #refreshPositionsFromRealConnection()}.
     */
    private Map<String,SimplePosition> simplePositionsBackupMap = new HashMap<String,SimplePosition>();

    /**
     * Returns the map itself, so entries written through it are seen by the next refresh.
     */
    public Map<String,SimplePosition> getSimplePositionsBackupMap() {
        return simplePositionsBackupMap;
    }

    /**
     * Copies the backup fields from {@link #simplePositionsBackupMap}
     * to the online position of each matching tradable and notifies the position change.
     *
     * @see #simplePositionsBackupMap
     */
    public void refreshPositionsFromRealConnection() {
        // Every tradable is checked by its id, and those without a backup entry are left
        // unchanged.
        for (Tradable tradable : getMarketsManager().getMasterOfTradables().getAllTradables()) {
            String tradableId = tradable.getId();
            if (this.simplePositionsBackupMap.containsKey(tradableId)) {
                SimplePosition savedSimplePosition = this.simplePositionsBackupMap.get(tradableId);
                SimplePosition realPosition = tradable.getPosition().getOnlinePosition();

                // amounts
                realPosition.setStartAmount(savedSimplePosition.getStartAmount());
                realPosition.setAmountDoneToday(savedSimplePosition.getAmountDoneToday());
                realPosition.setAmounts(savedSimplePosition.getStartAmount(), savedSimplePosition.getAmountDoneToday());

                // activity sum
                realPosition.setTotalActivitySum(savedSimplePosition.getTotalActivitySum());

                // open orders
                realPosition.setCurrentBuyOpenOrderAmount(savedSimplePosition.getCurrentBuyOpenOrderAmount());
                realPosition.setCurrentSellOpenOrderAmount(savedSimplePosition.getCurrentSellOpenOrderAmount());

                // changed event
                positionChanged(tradable.getPosition());
            }
        }
    }

    @Override
    protected void actualReloadPosition() {
        // A reload here only copies from the backup map and sends nothing to the server.
        refreshPositionsFromRealConnection();
    }
}
