/*
 * Connects the Omnet order management side. It opens one native session per configured user,
 * subscribes to trading broadcasts, marks each session ready to trade and starts polling, then
 * routes each polled broadcast by type to the order and trade parsers. Open and inactive orders
 * are loaded only once both this OMS and its feed handler are connected, with whichever comes
 * second triggering the load. The last session opened is kept as sgxState and is used for the
 * subscription, polling, order queries and logout.
 */
package com.dorrovan.mmm.api.omnet.oms;

import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.exception.PlatformException;
import com.jniwrapper.Int;
import com.jniwrapper.Pointer;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.oms.OMSType;
import com.dorrovan.mmm.api.omnet.OmnetProperties;
import com.dorrovan.mmm.api.omnet.common.OmnetBroadcastParser;
import com.dorrovan.mmm.api.omnet.common.OmnetCommonUtils;
import com.dorrovan.mmm.api.omnet.common.OmnetPollingHelper;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetAnswerTotalOrderItem;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBlockOrderResponse;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetBroadcastType;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetDirectedTrade;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetGeneralMessage;
import com.dorrovan.mmm.api.omnet.common.structs.OmnetPollingResult;
import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIFunctions;
import com.dorrovan.mmm.api.omnet.omnetapi.OmnetAPIServices;
import com.dorrovan.mmm.api.omnet.oms.parsers.OmnetOrderChangedParser;
import com.dorrovan.mmm.orders.RealOrdersExecutor;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class OmnetOMS extends OMS<FeedHandler> implements OmnetBroadcastParser, OmnetPollingHelper.IsConnectedIfc {

    private static final Logger log = Logger.getLogger(OmnetOMS.class);

    /**
     * Session handle of the last user logged in by connect. It is null until connect opens a
     * session.
     */
    private Pointer.Void sgxState;
    /**
     * Each session is keyed by a fresh lock, so entries never collide. A HashMap gives no
     * iteration order, so readyToTrade runs over the sessions in no set order.
     */
    private Map<ReentrantLock, Pointer.Void> omsUserToStateMap = new HashMap<>();
    private boolean connected = false;
    private boolean feedHandlerConnected = false;

    /**
     * These public collections are created empty and are not read or written anywhere in this
     * class.
     */
    public final List<String> newOrdersUserRefAcked = new ArrayList<>();
    public final List<String> updatedOrderUserRefAcked = new ArrayList<>();
    public final List<String> deletedOrderIdAcked = new ArrayList<>();
    public final List<String> iocOrderIdsDeleted = new ArrayList<>();
    public final Map<String, Integer> orderUpdateWithFill = new HashMap<>();

    public OmnetOMS(FeedHandler feedHandler) {
        super(feedHandler);

        // Loads the native routines before any session call. Later constructions reuse the
        // functions that are already bound.
        OmnetAPIFunctions.init();

        // When the feed handler connects, the open-order load is retried, so it still runs if the
        // OMS connected first.
        feedHandler.registerConnectionListener(() -> {
            feedHandlerConnected = true;
            queryOpenTrades();
        });
    }

    @Override
    public OMSType getOMSType() {
        return OMSType.OMSTypeEnum.Omnet;
    }

    @Override
    protected RealOrdersExecutor createRealOrdersExecutor(Account account) {
        return new OmnetOrdersExecutor(this);
    }

    @Override
    public String getName() {
        return "OMS";
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void reconnect() {
        connect();
    }

    @Override
    public void connect() {
        log.info("Logging in Omnet oms...");

        // User names and passwords are paired by index, so both arrays must have the same length.
        String omsUserName[] = OmnetProperties.getInstance().getOMSUserName();
        String omsPasswords[] = OmnetProperties.getInstance().getOMSPassword();

        // On a mismatch no session is opened, and connected keeps its previous value.
        if (omsUserName.length != omsPasswords.length) {
            log.error("Error connecting to Omnet OMS. Users don't match passwords");
            return;
        }

        // Drops the handles from any earlier connect so that reconnect starts from an empty set.
        // The old sessions are not logged out here.
        omsUserToStateMap.clear();

        for (int i = 0; i < omsUserName.length; i++) {
            Pointer.Void state = new Pointer.Void();
            OmnetAPIFunctions.createSessionFunction.invoke(state, new Int(0));

            String userName = omsUserName[i];
            if (!OmnetAPIServices.loginOmnet(state, userName, omsPasswords[i],
                    OmnetProperties.getInstance().getOMSServerAddress(),
                    OmnetProperties.getInstance().getOMSServerPort())) {
                // A failed login aborts the whole connect, and the sessions opened for earlier
                // users stay in the map.
                throw new PlatformException("Could not connect to Omnet OMS user " + userName);
            }
            PlatformUIUtils.reportInfoMsg("Omnet oms connected to user " + userName);

            ReentrantLock lock = new ReentrantLock();
            omsUserToStateMap.put(lock, state);

            // This is overwritten on each pass, so after the loop it holds the last user's
            // session. With no users configured it keeps its previous value.
            sgxState = state;
        }

        // Broadcasts are subscribed on one session only, the one held in sgxState.
        if (!OmnetAPIServices.subscribeForTradingBroadcasts(sgxState)) {
            throw new PlatformException("Could not subscribe to Omnet OMS broadcasts");
        }

        for (Pointer.Void state : omsUserToStateMap.values()) {
            log.info("Sending UI1 - application readiness...");
            if (!OmnetAPIServices.readyToTrade(state)) {
                throw new PlatformException("Could not start trading ");
            }
            log.info("Ready to trade");
        }

        startPollingThread();

        connected = true;

        // Runs after connected is set to true; if the feed handler is not up yet it returns at
        // once and the feed handler listener repeats it later.
        queryOpenTrades();

        notifyConnected();
    }

    /**
     * Loads the open orders and then the inactive orders for every account, querying on the
     * sgxState session.
     */
    private void queryOpenTrades() {
        // Both flags are needed. connect and the feed handler listener each call this method, and
        // only the second of the two gets past this check.
        if (!connected || !feedHandlerConnected) {
            return;
        }

        log.info("Query total orders MQ8");
        for (OMSAccount omsAccount : getAccounts()) {
            List<OmnetAnswerTotalOrderItem> orders = OmnetAPIServices.queryTotalOrders(sgxState, omsAccount.getAccount().getAccountNumber());
            for (OmnetAnswerTotalOrderItem order : orders) {
                OmnetOrderChangedParser.parseAnswerTotalOrder(order, getMarketsManager(), this);
            }
        }

        log.info("Query total inactive orders MQ9");
        for (OMSAccount omsAccount : getAccounts()) {
            List<OmnetAnswerTotalOrderItem> orders = OmnetAPIServices.queryInactiveOrders(sgxState, omsAccount.getAccount().getAccountNumber());
            for (OmnetAnswerTotalOrderItem order : orders) {
                List<String> omsUserId = OmnetProperties.getInstance().getOMSUserId();
                // Only inactive orders entered under one of the configured user ids are parsed and
                // then deleted. All others are left alone.
                if (omsUserId.contains(order.order.tradingCode.userId.getValue())) {
                    OmnetOrderChangedParser.parseAnswerTotalOrder(order, getMarketsManager(), this);

                    // Each order is deleted right after parsing, using the order number, series,
                    // account and buy/sell side taken from the answer item.
                    OmnetAPIServices.deleteInactiveOrder(sgxState, String.valueOf(order.orderNumber.quadWord),
                            order.order.series,
                            omsAccount.getAccount().getAccountNumber(),
                            OmnetCommonUtils.getBuySell(order.order.orderVar.bidOrAsk));
                }
            }
        }
    }

    @Override
    public void disconnect() {
        // Only the sgxState session is logged out, and connected becomes false even when logout
        // reports failure.
        if (!OmnetAPIServices.logoutOmnet(sgxState)) {
            log.error("Omnet OMS could not log out");
        }
        connected = false;
    }

    public Pointer.Void getSgxState() {
        return sgxState;
    }

    private void startPollingThread() {
        // Runs the polling helper as a timer task with zero delay, passing this object as both the
        // broadcast parser and the connection check.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                OmnetPollingHelper.startPollingOMS(sgxState, OmnetOMS.this, OmnetOMS.this);
            }
        }, 0);
    }

    /**
     * These pointers are created once and reused for every broadcast. Each branch casts the same
     * native result onto the struct it needs.
     */
    private Pointer broadcastTypePointer = new Pointer(OmnetBroadcastType.class);
    private Pointer directTradePointer = new Pointer(OmnetDirectedTrade.class);
    private Pointer generalMessagePointer = new Pointer(OmnetGeneralMessage.class);
    private Pointer blockOrderResponsePointer = new Pointer(OmnetBlockOrderResponse.class);

    @Override
    public void parseBroadcast(OmnetPollingResult result) {
        // The result is first read as the common broadcast header to get its type name, then
        // recast below according to that type.
        result.resultStruct.castTo(broadcastTypePointer);
        OmnetBroadcastType broadcastType = (OmnetBroadcastType)broadcastTypePointer.getReferencedObject();

        String broadcastTypeName = broadcastType.getName();

        // BO5 and BD6 pass the raw result to the parser. BD4, BI8 and BO99 are decoded here into
        // their own structs first, and BI8 is only logged.
        if (broadcastTypeName.equals("BO5")) {
            OmnetOrderChangedParser.handleOrderChanged(result, getMarketsManager(), this);
        } else if (broadcastTypeName.equals("BD6")) {
            OmnetOrderChangedParser.parseMyTrade(result, this);
        } else if (broadcastTypeName.equals("BD4")) {
            result.resultStruct.castTo(directTradePointer);
            OmnetDirectedTrade directTrade = (OmnetDirectedTrade)directTradePointer.getReferencedObject();
            OmnetOrderChangedParser.parseMyTrade(directTrade);
        } else if (broadcastTypeName.equals("BI8")) {
            result.resultStruct.castTo(generalMessagePointer);
            OmnetGeneralMessage generalMessage = (OmnetGeneralMessage)generalMessagePointer.getReferencedObject();
            log.info("Received BI8 with struct: " + generalMessage);
        } else if (broadcastTypeName.equals("BO99")) {
            result.resultStruct.castTo(blockOrderResponsePointer);
            OmnetBlockOrderResponse blockOrderResponse = (OmnetBlockOrderResponse)blockOrderResponsePointer.getReferencedObject();
            OmnetOrderChangedParser.handleBlockOrderResponse(blockOrderResponse, getMarketsManager(), this);
        } else {
            log.info("OMS received broadcast type " + broadcastType + ", will not handle");
        }
    }

    @Override
    public void handleError(String error) {
        // Polling errors are reported as fatal in the UI, and connected is not changed here.
        PlatformUIUtils.reportFatalMsg("Could not poll Omnet oms, error is: " + error);
    }

}
