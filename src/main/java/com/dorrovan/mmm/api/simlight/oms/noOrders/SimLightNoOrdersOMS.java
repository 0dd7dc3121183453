/*
 * A simulated order-management system built on a feed handler, with no connection of its own:
 * connect and disconnect do nothing and isConnected always answers true. On construction it
 * registers itself as the feed handler's connection listener, so the feed's connected callback
 * becomes this system's notifyConnected.
 */
package com.dorrovan.mmm.api.simlight.oms.noOrders;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

public class SimLightNoOrdersOMS extends OMS<FeedHandler> implements ConnectionListener {

    /**
     * Created once per instance and returned for every account, so all accounts share this
     * executor and any state it keeps.
     */
    private final SimLightNoOrdersExecutor executor = new SimLightNoOrdersExecutor();

    public SimLightNoOrdersOMS(FeedHandler feedHandler) {
        super(feedHandler);
        feedHandler.registerConnectionListener(this);
        // Marks the instance as simulated through the inherited flag.
        isSim=true;
    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.SimNoOrders;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        return executor;
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void connected() {
        notifyConnected();
    }

    @Override
    public void orderDeleted(Order order, OMSAccount omsAccount) {
        super.orderDeleted(order, omsAccount);
    }

    @Override
    public void orderRejected(Order order, OMSAccount omsAccount) {
        super.orderRejected(order, omsAccount);
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
    }


}
