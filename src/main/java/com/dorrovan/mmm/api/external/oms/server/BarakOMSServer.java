/*
 * Runs a trading module that forwards platform order and deal events to client sessions through
 * BarakOMSFixManager, and answers client queries for orders, positions and volume. connected()
 * builds and connects the manager, and every order or deal callback dereferences it, so those
 * callbacks rely on connected() having run first. The gateway guard is shared global state: in
 * feed mode connected() deactivates the guard and opens the gateway itself, while otherwise a
 * listener registered in the constructor pushes gateway changes to the manager. Account and order
 * lookups walk the trading connection's OMS list from the node after its header until they reach a
 * header again.
 */
package com.dorrovan.mmm.api.external.oms.server;

import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.external.oms.server.fix.BarakOMSFixManager;
import com.dorrovan.mmm.api.external.oms.server.positions.BarakOMSPosition;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSCoverInformation;
import com.dorrovan.mmm.api.external.oms.server.util.BarakOMSErrorCode;
import com.dorrovan.mmm.api.gen.fh.FeedHandler;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.api.gen.positions.client.DealsContainer;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.IDCustomStockGroup;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDBaseAssetExt;
import com.dorrovan.mmm.api.interactivedata.feedhandler.util.baseassets.IDStockExt;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetProperties;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.tradablegroups.CustomStocksIdGroup;
import com.dorrovan.mmm.model.tradablegroups.FutureGroup;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.modules.api.context.NewStockModuleContext;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.guards.GWStateChangeListener;
import com.dorrovan.mmm.utils.guards.GuardManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import quickfix.SessionID;

public class BarakOMSServer extends ModuleImpl<Tradable, NewStockModuleContext> {
    private static final Logger log = Logger.getLogger(BarakOMSServer.class);

    /**
     * Created in connected() and null until then, which is why the gateway listener checks it
     * before forwarding.
     */
    private BarakOMSFixManager omsFixManager;
    /**
     * Read once per instance at construction: true means this module opens the gateway itself,
     * false means it follows gateway changes reported by the guard.
     */
    private boolean isFeedForOMSServer = GlobalProperties.getInstance().isFeedForOMSServer();


    public BarakOMSServer(NewStockModuleContext moduleContext) {
        super(moduleContext);

        // The listener exists only in non-feed mode and can fire before connected() has created
        // the manager, hence the null check inside it.
        if(!isFeedForOMSServer) {
            GuardManager.getInstance().registerGWListener(new GWStateChangeListener() {
                @Override
                public void gatewayStateChanged(boolean gwOpen) {
                    if(omsFixManager != null) {
                        omsFixManager.gatewayStateChanged(gwOpen);
                    }
                }
            });
        }
    }

    @Override
    public void connected() {
        super.connected();
        on();

        try{
            omsFixManager = new BarakOMSFixManager(this);
            omsFixManager.connect();;

            if (isFeedForOMSServer) {
                // Feed mode has no gateway listener, so the guard is switched off and openGW()
                // opens the gateway only if it is not already open.
                GuardManager.getInstance().setActive(false);
                openGW();
            }
        } catch (Exception ex ){
            // Any failure while creating or connecting the manager or opening the gateway is
            // rethrown as a fatal PlatformException that wraps the cause.
            throw new PlatformException("Error trying to start FeedsServer.", ExceptionSeverity.fatal, ex);
        }

    }

    @Override
    public void prepareForModuleOff() {
        // Notifies the client of a general error and deletes all open orders on the trading
        // connection; failures are only logged, so the re-enable task below is still scheduled.
        try {
            omsFixManager.notifyUser(BarakOMSErrorCode.GeneralError, "Error on Northwind application, please contact us for details");
            getModuleContext().getTradingConnection().deleteAllOpenOrders();
            log.error("prepareForModuleOff - cancel all open orders");
        } catch (Exception ex) {
            log.error("Error on prepareForModuleOff", ex);
        }

        // discard the error and reenable the module
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            // Runs once after a delay of 100 in GlobalTimer's units and turns the module back on
            // only if it is still disabled, so a module already re-enabled is left untouched.
            public void onTimer() {
                if (!BarakOMSServer.this.isEnabled()) on(); //restart this module, discarding the error cause
            }
        }, 100);

    }

    @Override
    public void onAppShutdown() {
        // The shutdown notice is best effort: an exception from it is logged and disconnect()
        // still runs afterwards.
        try {
            omsFixManager.notifyUser(BarakOMSErrorCode.Shutdown, "Server is shutting down");
        } catch (Exception ex) {
            log.error("Error trying to stop OMSServer on onAppShutdown",ex);
        };
        omsFixManager.disconnect();
    }

    @Override
    public Set<TradableGroup> createTradableGroups() {
        // For each configured base asset, adds one stock group if the asset is a stock, one
        // OptionsGroup per option month index and one FutureGroup per future month index. Each
        // group is tagged with the feed handler type resolved for its tradable type. A base asset
        // missing from the option or future month map simply gets no groups of that kind.
        Set<TradableGroup> assets = new HashSet<TradableGroup>();
        GlobalProperties gp = GlobalProperties.getInstance();

        int[] baseAssets = gp.getBaseAssets();

        for (int baseAssetNum : baseAssets) {
            BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByPegasusId(baseAssetNum);

            FeedHandlerType stockFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.stock, baseAsset, baseAsset.getExchange());
            FeedHandlerType optionFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.option, baseAsset, baseAsset.getExchange());
            FeedHandlerType futureFeedHandlerType = FeedHandler.getFeedHandlerType(TradableType.future, baseAsset, baseAsset.getExchange());

            if (baseAsset.getBaseAssetType().isStock()) {
                CustomStocksIdGroup csig;
                if (stockFeedHandlerType == FeedHandlerType.FeedHandlerTypeEnum.InteractiveData) {
                    // The InteractiveData stock group needs the stock extension held in idExt, so
                    // the asset is cast to TABaseAsset and idExt to IDBaseAssetExt; any other
                    // asset class here throws ClassCastException.
                    IDStockExt idStockExt = ((IDBaseAssetExt) ((TABaseAsset) baseAsset).idExt).stocksExt;
                    csig = new IDCustomStockGroup(idStockExt, baseAsset.getUnderlyingStockId());
                } else
                    csig = new CustomStocksIdGroup(baseAsset.getUnderlyingStockId());
                csig.setFeedHandlerType(stockFeedHandlerType);
                assets.add(csig);
            }

            // Option months come from BaseAssetProperties when GlobalProperties enables that
            // source, and from GlobalProperties otherwise; future months below are always read
            // from GlobalProperties.
            Map<BaseAsset, List<Integer>> optionsMonths = gp.useBaseAssetProperties() ? BaseAssetProperties.getInstance().getOptionMonths() : gp.getOptionMonths();

            List<Integer> monthsInd = optionsMonths.get(baseAsset);
            if (monthsInd != null)
                for (Integer monthInd : monthsInd) {
                    // Only a month index above zero marks the group as far: index 0 gives far =
                    // false, index 2 gives far = true, and a negative index also gives false.
                    boolean far = monthInd > 0;
                    OptionsGroup optionsGroup = new OptionsGroup(baseAsset, new MonthSettingsImpl(monthInd), far);
                    optionsGroup.setFeedHandlerType(optionFeedHandlerType);
                    assets.add(optionsGroup);
                }

            List<Integer> futuresMonthInds = gp.getFutureMonths().get(baseAsset);
            if(futuresMonthInds != null)
            for (Integer monthInd : futuresMonthInds) {
                FutureGroup futureGroup = new FutureGroup(baseAsset, new MonthSettingsImpl(monthInd));
                futureGroup.setFeedHandlerType(futureFeedHandlerType);
                assets.add(futureGroup);
            }
        }
        return assets;
    }

    public Tradable getTradable(String tradableId) {
        // Looks the id up only in the master of tradables of this module's feed handler.
        return getModuleContext().getFeedHandler().getMarketsManager().getMasterOfTradables().getById(tradableId);
    }

    public BaseAsset getBaseAsset(Tradable tradable) {
        return Tradable.getBaseAssetByTradable(tradable);
    }

    /**
     * Deals and orders are always accepted so that their callbacks reach the manager; tradable and
     * position updates are always declined.
     */
    @Override
    public boolean isInterested(Deal deal) {
        return true;
    }

    @Override
    public boolean isInterested(Order order) {
        return true;
    }

    @Override
    public boolean isInterested(Tradable tradable) {
        return false;
    }

    @Override
    public boolean isInterested(Position position) {
        return false;
    }

    @Override
    public void orderApproved(Order order) {
        // Each order and deal callback is passed unchanged to the manager, which exists only after
        // connected() has run.
        omsFixManager.orderApproved(order);
    }

    @Override
    public void orderModified(Order order) {
        omsFixManager.orderModified(order);
    }

    @Override
    public void orderDeleted(Order order) {
        omsFixManager.orderDeleted(order);
    }

    @Override
    public void orderCancledFailure(Order order) {
        omsFixManager.orderCancledFailure(order);
    }

    @Override
    public void dealHappened(Deal deal) {
        omsFixManager.dealHappened(deal);
    }

    /**
     * Returns true only when this call opened the gateway; false means it was already open and
     * nothing was done.
     */
    public boolean openGW() {
        if (!GuardManager.getInstance().isGwOpen()) {
            GuardManager.getInstance().openGW();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when this call closed the gateway; false means it was already closed.
     */
    public boolean closeGW() {
        if (GuardManager.getInstance().isGwOpen()) {
            GuardManager.getInstance().closeGW();
            return true;
        }
        return false;
    }

    public void onClientLogout(SessionID sessionId) {
        // Cancels a logged-out client's open orders in every account of every OMS. The orders come
        // from getOpenOrdersBySessionId, so orders with no session and orders without Barak cover
        // information are cancelled as well. An order awaiting an update is not deleted directly;
        // instead its pending replacement, when one exists, is marked for deletion in the
        // account's registry.
        Node<OMS> node = getModuleContext().getTradingConnection().getOmsList().next();
        while (node.isNotHeader()) {
            OMS<?> oms = node.value;

            for (OMSAccount account : oms.getAccounts()) {
                Collection<Order> openOrders = getOpenOrdersBySessionId(account.getAccount().getAccountNumber(), sessionId);

                for (Order order : openOrders) {
                    if (!order.isUpdatePending()) {
                        account.getOrdersExecutor().deleteOrder(order);
                    }
                    else {
                        // The order is in update pending state, so mark its pending replacement for deletion
                        if (order.orderToBeReplacedWith != null)
                            account.getOrdersExecutor().getOrderRegistry().markForDeletion(order.orderToBeReplacedWith);
                    }
                }
            }

            node = node.next();
        }

        // The report is raised once per logout, even when no order was found.
        PlatformUIUtils.reportErrorMsg("Client logged out - cancel all open orders was called");
    }

    public Map<Tradable, List<BarakOMSPosition>> getPositions(BarakOMSPosition.PositionType positionType) {
        // Groups positions by tradable: StartOfDay adds one entry per tradable with a nonzero
        // start amount, InDayTrade adds one entry per deal with its signed amount and price, and
        // Both adds both. Example: a tradable starting at 10 plus a deal of 3 whose buy/sell
        // multiplier is -1 gives entries 10 and -3 at the deal price. A tradable with neither gets
        // no key.
        Map<Tradable, List<BarakOMSPosition>> map = new HashMap<Tradable, List<BarakOMSPosition>>();

        // Start amounts come from this module's markets manager while deals come from the global
        // DealsContainer, so a deal's tradable can be a key the first loop never added.
        for(Tradable tradable : getModuleContext().getMarketsManager().getAllTradablesFromMasterOfTradables()) {
            // Start of day
            if(positionType == BarakOMSPosition.PositionType.StartOfDay || positionType == BarakOMSPosition.PositionType.Both) {
                int startAmount = tradable.getPosition().getStartAmount();
                if(startAmount != 0) {
                    List<BarakOMSPosition> tradablePositions = getTradablePositions(map, tradable);
                    tradablePositions.add(new BarakOMSPosition(BarakOMSPosition.PositionType.StartOfDay, startAmount));
                }
            }
        }
        // Deals
        if(positionType == BarakOMSPosition.PositionType.InDayTrade || positionType == BarakOMSPosition.PositionType.Both) {
            for(Deal deal : DealsContainer.getInstance().getAllDeals()) {
                List<BarakOMSPosition> tradablePositions = getTradablePositions(map, deal.getTradable());
                tradablePositions.add(new BarakOMSPosition(BarakOMSPosition.PositionType.InDayTrade, deal.getAmount()*deal.getBuySell().getMult(), deal.getPrice()));
            }
        }

        return map;
    }

    private List<BarakOMSPosition> getTradablePositions(Map<Tradable, List<BarakOMSPosition>> map, Tradable tradable) {
        // Returns the stored list, creating and storing an empty one on first use so that callers
        // can append to it directly.
        List<BarakOMSPosition> tradablePositions = map.get(tradable);
        if(tradablePositions == null) {
            tradablePositions = new ArrayList<BarakOMSPosition>();
            map.put(tradable, tradablePositions);
        }
        return tradablePositions;
    }

    public Order getOrder(String account, String orderId) {
        // Returns null when no OMS knows the account; otherwise returns whatever the account's
        // registry gives for the id.
        OMSAccount omsAccount = getAccount(account);
        if(omsAccount != null) {
            return omsAccount.getOrderRegistry().getOrderByID(orderId);
        }

        return null;
    }

    public Collection<Order> getOpenOrdersBySessionId(String account, SessionID sessionID) {
        // Keeps an open order whose cover information is BarakOMSCoverInformation with a null or
        // matching session id. It also keeps every order with any other cover information,
        // including none, because instanceof fails on null. An unknown account yields an empty
        // list.
        OMSAccount omsAccount = getAccount(account);
        List<Order> ordersForSession = new ArrayList<Order>();

        if(omsAccount != null) {
            Collection<Order> openOrders = omsAccount.getOrderRegistry().getOpenOrders();

            for(Order order : openOrders) {
                if(order.getCoverInformation() instanceof BarakOMSCoverInformation) {
                    BarakOMSCoverInformation coverInformation = (BarakOMSCoverInformation)order.getCoverInformation();
                    if(coverInformation.sessionID == null || coverInformation.sessionID.equals(sessionID)) {
                        ordersForSession.add(order);
                    }
                } else {
                    ordersForSession.add(order);

                }
            }
        }

        return ordersForSession;
    }

    private OMSAccount getAccount(String account) {
        // Returns the account from the first OMS in list order that knows the number, or null
        // after the walk reaches the header without a match.
        Node<OMS> node = getModuleContext().getTradingConnection().getOmsList().next();
        while (node.isNotHeader()) {
            OMS<?> oms = node.value;
            OMSAccount omsAccount = oms.getAccount(account);
            if(omsAccount != null) {
                return omsAccount;
            }
            node = node.next();
        }

        return null;
    }


    public long getMyVolume() {
        // Sums position volume over every tradable of every feed handler on the trading
        // connection, casting each value to long before adding it.
        long volume = 0;
        Node<FeedHandler> node = getModuleContext().getTradingConnection().getFeedHandlers().next();
        while (node.isNotHeader()) {
            FeedHandler feed = node.value;

            for(Tradable tradable : feed.getMarketsManager().getAllTradablesFromMasterOfTradables()) {
                volume += (long) tradable.getPosition().getVolume();
            }

            node = node.next();
        }

        return volume;
    }


    @Override
    public void alertFromRabbit(String message) {
        // The incoming message text is ignored; the client always gets the same FigureAlert
        // notice, and any failure is only logged.
        try {
            omsFixManager.notifyUser(BarakOMSErrorCode.FigureAlert, "One Minute Before Alert");
        } catch (Exception ex) {
            log.error("Error trying to stop OMSServer on onAppShutdown",ex);
        };
    }

}
