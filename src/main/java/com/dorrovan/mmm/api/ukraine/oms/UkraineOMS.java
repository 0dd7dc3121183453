/*
 * Connects the generic OMS to a Ukrainian feed handler and supplies an order registry and an
 * orders executor, each wired back to this instance. When the handler reports a connection, it
 * subscribes to order and own-trade updates for the handler's instrument list, sets the connected
 * flag and notifies listeners. It also keeps position amounts filled by addPosition, keyed by
 * Tradable when one is known and by raw instrument id otherwise. The connected flag is set only by
 * the connection callback and cleared by disconnect, while connect itself does nothing.
 */
package com.dorrovan.mmm.api.ukraine.oms;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dorrovan.mmm.api.gen.ConnectionListener;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.ukraine.feed.UkraineFeed;
import com.dorrovan.mmm.api.ukraine.feed.UkraineFeedHandler;
import com.dorrovan.mmm.api.ukraine.model.UAInstrumentInfo;
import com.dorrovan.mmm.api.ukraine.model.UAMarketInformationType;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.RealOrdersExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UkraineOMS extends OMS<UkraineFeedHandler> {

    /**
     * Reflects the last feed connection event, not a call to connect, because only the handler's
     * callback sets it to true.
     */
    private boolean connected = false;
    private Map<Tradable, UkrainePosition> positionMap = new HashMap<>();
    /**
     * Holds positions whose instrument id could not be resolved to a Tradable, keyed by that id so
     * they are still tracked.
     */
    private Map<String, UkrainePosition> unknownPositionMap = new HashMap<>();

    public UkraineOMS(UkraineFeedHandler feedHandler) {

        super(feedHandler);
        // Runs on every connected event, so a reconnect subscribes again. The flag is set after
        // subscribe returns, so isConnected already returns true when notifyConnected runs.
        feedHandler.registerConnectionListener(new ConnectionListener() {
                    public void connected() {

                        subscribe();
                        connected = true;
                        notifyConnected();
                    }
                });
    }

    protected OrderRegistry createOrdersRegistry(OMSAccount omsAccount) {

        return new UkraineOrderRegistry(this, omsAccount.getAccount(), marketsManager);
    }

    public OMSType getOMSType() {

        return OMSType.OMSTypeEnum.Ukraine;
    }

    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {

        // The account argument is unused here; the executor gets its account later through
        // setOMSAccount.
        return new UkraineOrdersExecutor(this);
    }

    @Override
    public boolean isConnected() {

        return connected;
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {

        connected = false;
    }

    @SuppressWarnings("unchecked")
    public UkraineFeed getFeed() {

        return feedHandler.getFeed();
    }

    private void subscribe() {

        List<UAInstrumentInfo> instrumentsToSubscribeToList = feedHandler.getInstrumentsToSubscribeToList();


        // subscribe to market information
        UATradesAndPortfoliosParser listener = new UATradesAndPortfoliosParser(feedHandler.getMarketsManager(), this);
        // One parser instance receives both order updates and own-trade updates for the same
        // instrument list, so order state and fills reach the same object.
        getFeed().subscribe(UAMarketInformationType.Orders, instrumentsToSubscribeToList, listener);
        getFeed().subscribe(UAMarketInformationType.MyTrades, instrumentsToSubscribeToList, listener);
    }



    public Map<Tradable, UkrainePosition> getPositionMap () {

        return positionMap;
    }

        public Map<String, UkrainePosition> getUnknownPositionMap () {

        return unknownPositionMap;
    }

    /**
     * Finds or creates the entry, then overwrites both amounts, so repeated calls for the same key
     * replace the values rather than add to them. A null tradable sends the entry to the unknown
     * map under instrumentId. Math.round(float) rounds half up to an int: 2.5f becomes 3 and -2.5f
     * becomes -2.
     */
    public void addPosition (String instrumentId, Tradable tradable, float beginValue, float currentValue) {

        UkrainePosition ukrainePosition;
        if (tradable != null) {
            ukrainePosition = positionMap.get(tradable);
            if (ukrainePosition == null) {
                ukrainePosition = new UkrainePosition();
                positionMap.put(tradable, ukrainePosition);
            }
        } else {
            ukrainePosition = unknownPositionMap.get(instrumentId);
            if (ukrainePosition == null) {
                ukrainePosition = new UkrainePosition();
                unknownPositionMap.put(instrumentId, ukrainePosition);
            }
        }

        ukrainePosition.morningAmount = Math.round(beginValue);
        ukrainePosition.currentAmount = Math.round(currentValue);
    }

    /**
     * Mutable holder for the rounded begin and current values last passed to addPosition.
     */
    static public class UkrainePosition {
        public int morningAmount;
        public int currentAmount;
    }
}
