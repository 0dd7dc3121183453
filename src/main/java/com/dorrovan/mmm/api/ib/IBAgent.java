/*
 * Connects the platform to a broker's socket API in both directions. IBAgent is the EWrapper
 * callback target handed to its own EClientSocket, so socket callbacks land here; prices, depth,
 * orders, executions, portfolio rows and contract details are written into Tradable objects or
 * turned into TradingConnection notifications. Outbound calls resolve platform tradable ids to
 * IBContract objects and ticker ids through the IBDataCollector, then forward to the socket. The
 * flow is: connectTODA opens the socket, and the handshake's nextValidId runs postInitialize,
 * which starts a background thread. That thread requests contract details for unknown portfolio
 * contracts and waits on a counter that contractDetails and error decrement.
 */
package com.dorrovan.mmm.api.ib;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.entity.StockTradableIdentifier;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Account;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.ThreadUtils;
import com.dorrovan.mmm.api.AccountConnection;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.ib.api.ContractDetails;
import com.dorrovan.mmm.api.ib.api.EClientSocket;
import com.dorrovan.mmm.api.ib.api.EWrapper;
import com.dorrovan.mmm.api.ib.api.EWrapperMsgGenerator;
import com.dorrovan.mmm.api.ib.api.Execution;
import com.dorrovan.mmm.api.ib.api.ExecutionFilter;
import com.dorrovan.mmm.api.ib.api.IBBuySell;
import com.dorrovan.mmm.api.ib.api.IBContract;
import com.dorrovan.mmm.api.ib.api.IBOrder;
import com.dorrovan.mmm.api.ib.api.IBOrderState;
import com.dorrovan.mmm.api.ib.api.IBSide;
import com.dorrovan.mmm.api.ib.api.ScannerSubscription;
import com.dorrovan.mmm.api.ib.api.UnderComp;
import com.dorrovan.mmm.api.ib.api.Util;
import com.dorrovan.mmm.api.sivron.agent.MultiToSingleThreadSynchronizator;
import com.dorrovan.mmm.modules.ui.LoginDataExt;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderRegistry;
import com.dorrovan.mmm.orders.OrderStatus;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.exception.IBException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

public class IBAgent implements EWrapper {
    private static final Logger log = Logger.getLogger(IBAgent.class);
    /**
     * Only stored and returned by its accessors; nothing in this class reads it.
     */
    private boolean toDispose;
    /**
     * Only stored through its setter; no method here reads it.
     */
    private MultiToSingleThreadSynchronizator threadSynchronizator;
    private final IBTradingConnection tradingConnection;

    /**
     * Last server time delivered by the currentTime callback after onReqCurrentTime; kept as
     * received.
     */
    private long currentTime;

    private static final int NOT_AN_FA_ACCOUNT_ERROR = 321;
    private final int faErrorCodes[] = new int[] { 503, 504, 505, 522, 1100, NOT_AN_FA_ACCOUNT_ERROR }; //$NON-NLS-1$

    private static final String ALL_GENERIC_TICK_TAGS = "100,101,104,106,162,165,221,225,236"; //$NON-NLS-1$

    /**
     * Set to true by postInitialize and never reset here.
     */
    private boolean initialized;
    /**
     * Built with this agent as its wrapper, so every callback from the socket is dispatched to the
     * EWrapper methods of this instance.
     */
    private final EClientSocket m_client;
    /**
     * Filled by managedAccounts; duplicates are filtered with List.contains, so they depend on how
     * IBAccount defines equality.
     */
    private final List<Account> allAccounts;
    /**
     * Set by disConnectFromDA and never cleared, so any Exception callback after a disconnect
     * request is no longer reported to PlatformEnvironment.
     */
    private boolean m_disconnectInProgress;
    private LoginDataExt loginData;
    private String timeStamp;
    /**
     * Last ticker id handed out by getTickerId; it starts at 0, so the first new tradable gets 1.
     */
    private int tickerId;
    private final IBDataCollector dataCollector;
    /**
     * Shared instance from RequestIdManager.getInst; it receives the server's first valid id and
     * supplies order ids to newOrder.
     */
    private final RequestIdManager requestIdManager;
    private final ErrorCodes errorCodes;
    /**
     * Number of outstanding contract-detail requests: reqContractDetails increments it, and
     * contractDetails or an error for a pending request id decrements it.
     * isFinishedRegisterAllContracts treats zero or less as done.
     */
    private int registerContactsCount;
    /**
     * Written by contractDetails with each summary's symbol and contract id; a later detail for
     * the same symbol replaces the earlier id.
     */
    private final Map<String, Integer> symbolToId;
    /**
     * Contracts seen in portfolio updates with no known tradable, keyed by symbol, so repeated
     * updates for one symbol queue a single entry and the latest contract wins.
     */
    private final ConcurrentMap<String, IBContract> symbolsNeedToBeRegistered;
    /**
     * Request id to contract for contract-detail requests still awaiting an answer; used to tell
     * whether an error callback belongs to such a request.
     */
    private final ConcurrentMap<Integer, IBContract> pendingContractRequests;
    /**
     * Created once by postInitialize and kept so later handshake callbacks do not start a second
     * thread.
     */
    private Thread registrationThread;
    /**
     * Constant true, so the registration thread's loop runs for the life of the process.
     */
    private final boolean registerNewTradables = true;
    /**
     * Read once at construction; decides whether executions go to the trading connection or to the
     * local deal listeners.
     */
    private final boolean driverMode;
    private final List<DealHappenedListener> dealHappenedListeners;
    private final List<IBCallBackListener> IBCallBackListeners;

    /**
     * Builds the socket client, data collector and collections; no connection is opened until
     * connectTODA.
     */
    public IBAgent(IBTradingConnection tradingConnection) {
        this.tradingConnection = tradingConnection;
        m_client = new EClientSocket(this);
        requestIdManager = RequestIdManager.getInst();
        dataCollector = new IBDataCollector(this, tradingConnection);
        errorCodes = new ErrorCodes();
        allAccounts = new ArrayList<Account>();
        symbolToId = new HashMap<String, Integer>();
        symbolsNeedToBeRegistered = new ConcurrentHashMap<String, IBContract>();
        pendingContractRequests = new ConcurrentHashMap<Integer, IBContract>();
        driverMode = GlobalProperties.getInstance().getDriverMode();
        dealHappenedListeners = new LinkedList<DealHappenedListener>();
        IBCallBackListeners = new LinkedList<IBCallBackListener>();
    }

    private void fetchTradingPhase() {
    }

    private void fetchIndexes() {
    }

    /**
     * Keeps the login data so tryToConnect can reconnect with the same address, port and client
     * id; returns whatever eConnect reports.
     */
    public boolean connectTODA(LoginDataExt loginData) {

        this.loginData = loginData;

        return m_client.eConnect(loginData.getIpAddress(), loginData.getPort(), loginData.getClientId());
    }

    public boolean disConnectFromDA() {
        // Raised before the socket is closed so exceptions thrown while it shuts down are not
        // reported as platform errors.
        m_disconnectInProgress = true;
        return m_client.eDisconnect();
    }

    /**
     * Only logs the outcome; success also reads the server version through getAgentVersion,
     * failure adds the connection time from getTimeStamp.
     */
    public void run(LoginDataExt loginDataExt) {

        if (connectTODA(loginDataExt)) {
            log.info("Connected to IB server:" + getAgentVersion());
        } else {
            log.fatal("CAN NOT connect to IB server:" + getAgentVersion() + " at " + getTimeStamp());
        }
    }

    /**
     * Reuses the data stored by the last connectTODA call; if none was made, loginData is null and
     * connectTODA throws a NullPointerException.
     */
    private void tryToConnect() {
        connectTODA(loginData);
    }

    /**
     * Called from nextValidId on each handshake; the markets manager is handed to the data
     * collector every time, but the null check starts the registration thread only once.
     */
    public void postInitialize() {
        initialized = true;
        dataCollector.setMarketsManager(tradingConnection.getMarketsManager());
        if (registrationThread == null) {
            registrationThread = registerTradableForPosition();
        }
    }

    public boolean isToDispose() {
        return toDispose;
    }

    public void setToDispose(boolean toDispose) {
        this.toDispose = toDispose;
    }

    public boolean isInitialized() {

        return initialized;
    }

    public void setThreadSynchronizator(MultiToSingleThreadSynchronizator threadSynchronizator) {
        this.threadSynchronizator = threadSynchronizator;
    }

    ////////////////////////////////////////////////////////////////
    // Implementation of EWrapper
    ////////////////////////////////////////////////////////////////

    @Override
    public void tickPrice(int tickerId, int field, double price, int canAutoExecute) {
        // Prices arrive as doubles and are stored as floats; ticks for tickers the collector does
        // not map are dropped.
        log.debug("tickPrice:");
        Tradable tradable = dataCollector.getTradableFromTicker(tickerId);
        if (tradable == null) {
            return;
        }

        // Fields 1, 2, 4 and 9 update the tradable and notify the connection, with a bid or ask
        // change only for fields 1 and 2; field 7 is ignored and any other field is only logged.
        switch (field) {
            case 1: //bid
                tradable.setBid((float) price);

                tradingConnection.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
                break;
            case 2: //ask
                tradable.setAsk((float) price);
                tradingConnection.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
                break;
            case 4: //lastDealPrice
                // The last deal price is stored against the tradable's current trading phase.
                tradable.setLastDealPrice(tradable.getTradingPhase(), (float) price);
                tradingConnection.tradableChanged(tradable, BidAskChange.none, BarakTimestamp.now());
                break;
            case 7: //low
                break;
            case 9: //closing
                tradable.setBasePrice((float) price);
                tradingConnection.tradableChanged(tradable, BidAskChange.none, BarakTimestamp.now());
                break;
            default:
                log.debug("tickerId:" + tickerId + " field:" + field + "  price:" + price + "canAutoExecute:" + canAutoExecute);

        }
    }

    @Override
    public void tickOptionComputation(int tickerId, int field, double impliedVol, double delta, double modelPrice, double pvDividend) {
    }

    /**
     * Sizes follow the same pattern as tickPrice: unknown tickers are dropped, fields 0, 3 and 5
     * update and notify, field 8 and any other field are ignored.
     */
    @Override
    public void tickSize(int tickerId, int field, int size) {
        Tradable tradable = dataCollector.getTradableFromTicker(tickerId);
        if (tradable == null) {
            return;
        }
        log.debug("tickSize:");
        switch (field) {
            case 0: //BID_SIZE
                tradable.setBidAmount(size);
                tradingConnection.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
                break;
            case 3: //ASK_SIZE
                tradable.setAskAmount(size);
                tradingConnection.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
                break;
            case 5: //LAST_SIZE
                tradable.setLastDealVolume(size);
                tradingConnection.tradableChanged(tradable, BidAskChange.none, BarakTimestamp.now());
                break;
            case 8: //VOLUME
                break;
            default:

        }
    }

    @Override
    public void tickGeneric(int tickerId, int tickType, double value) {
        log.debug(EWrapperMsgGenerator.tickGeneric(tickerId, tickType, value));

    }

    @Override
    public void tickString(int tickerId, int tickType, String value) {
        log.debug(EWrapperMsgGenerator.tickString(tickerId, tickType, value));

    }

    @Override
    public void tickEFP(int tickerId, int tickType, double basisPoints, String formattedBasisPoints, double impliedFuture, int holdDays,
            String futureExpiry, double dividendImpact, double dividendsToExpiry) {
        // Only the formatted message is logged; no tradable is updated.
        String msg = EWrapperMsgGenerator.tickEFP(tickerId, tickType, basisPoints, formattedBasisPoints, impliedFuture, holdDays,
                futureExpiry, dividendImpact, dividendsToExpiry);

        log.debug(msg);
    }

    @Override
    public void orderStatus(int orderId, String status, int filled, int remaining, double avgFillPrice, int permId, int parentId,
            double lastFillPrice, int clientId, String whyHeld) {
        // Status updates are only logged here; order state changes reach the platform through
        // openOrder instead.
        String msg = EWrapperMsgGenerator.orderStatus(orderId, status, filled, remaining, avgFillPrice, permId, parentId, lastFillPrice,
                clientId, whyHeld);
        log.debug(msg);

    }

    @Override
    public void openOrder(int orderId, IBContract contract, IBOrder order, IBOrderState orderState) {
        // The status is taken from the order state before any other check, and nothing happens
        // unless both the order and its status are present.
        OrderStatus orderStatus = orderState.getOrderStatus();
        if (order == null || orderStatus == null) {
            return;
        }
        // Orders are matched to a platform account by the broker's account string; an unknown
        // account ends the call before the registry is touched.
        AccountConnection accountConnection = tradingConnection.getAccountConnectionByString(order.getAccountString());

        Tradable tradable = dataCollector.getTradableById(String.valueOf(contract.getM_conId()));
        if (accountConnection == null) {
            return;
        }

        OrderRegistry orderRegistry = accountConnection.getOrderRegistry();
        // The existing order is looked up before the sent branch below runs, so orderByID reflects
        // the registry's state before any new registration.
        Order orderByID = orderRegistry.getOrderByID(order.getId());

        // A sent status on a known tradable builds a fresh Order from the broker's data and registers it. That
        // happens whether or not the registry already knows the id.
        if (orderStatus.isSent() && tradable != null) {
            Order tempOrder = new Order(tradable.getId(), tradable, order.getTimeInMillis(), order.getAmount(), order.getPrice(),
                    orderStatus, order.getBuySell(), order.getAccount(), order.getExecutionType(), order.getUserReference(),
                    order.getOrderType());
            orderRegistry.orderSent(tempOrder);
            tradingConnection.orderSent(tempOrder);
        }

        // Exactly one notification is sent per call: the branches are tested in order and the
        // first matching status predicate wins; a status that matches none of them sends nothing.
        if (orderByID != null) {
            if (orderStatus.isApproved()) {
                tradingConnection.orderApproved(orderByID);

            } else if (orderStatus.isRegistered()) {
                tradingConnection.orderRegistered(orderByID);

            } else if (orderStatus.isPreApproved()) {
                tradingConnection.orderPreApproved(orderByID);
            } else if (orderStatus.isApproved()) {
                tradingConnection.orderApproved(orderByID);

            } else if (orderStatus.isRejected()) {
                tradingConnection.orderRejected(orderByID);

            } else if (orderStatus.isCanceled()) {
                tradingConnection.orderDeleted(orderByID);
            }

        } else {
            // Status events for ids the registry does not know are only logged.
            log.info("order event on " + order);

        }
    }

    @Override
    public void openOrderEnd() {
    }

    @Override
    public void updateAccountValue(String key, String value, String currency, String accountName) {
    }

    @Override
    public void updatePortfolio(IBContract contract, int position, double marketPrice, double marketValue, double averageCost,
            double unrealizedPNL, double realizedPNL, String accountName) {

        // Rows for accounts without a platform connection are ignored.
        AccountConnection accountConnection = tradingConnection.getAccountConnectionByString(accountName);
        if (accountConnection == null) {
            return;
        }
        String tradableId = contract.getStringM_conId();
        Tradable tradable = tradingConnection.getMarketsManager().getTradable(tradableId);
        if (tradable == null) {
            // unknown contract: queued for registration by the background thread
            symbolsNeedToBeRegistered.put(contract.getM_symbol(), contract);
            return;
        }
        // The broker's position replaces the online position as a whole: for position 300,
        // amountDoneToday becomes 300 and start amount and both open-order amounts become 0.
        SimplePosition simplePosition = tradable.getPosition().getOnlinePosition();
        simplePosition.setAmountDoneToday(position);
        simplePosition.setStartAmount(0);
        simplePosition.setCurrentBuyOpenOrderAmount(0);
        simplePosition.setCurrentSellOpenOrderAmount(0);

        tradingConnection.positionChanged(tradable.getPosition());
    }

    private Thread registerTradableForPosition() {
        // The loop requests details for one queued contract at a time and blocks until every
        // outstanding request is answered or failed, polling every 200 ms, before dropping that
        // symbol from the queue. Iterating the ConcurrentHashMap while removing from it is
        // permitted, and each pass ends with a one-second pause.
        Thread connection = new Thread() {
            @Override
            public void run() {
                while (isRegisterNewTradables()) {
                    if (symbolsNeedToBeRegistered != null) {
                        for (IBContract contract : symbolsNeedToBeRegistered.values()) { //TODO: continue: to register tradable for update portfolio
                            tradingConnection.reqContractDetails(contract);
                            while (!tradingConnection.getIbAgent().isFinishedRegisterAllContracts()) {
                                ThreadUtils.sleep(200);
                            }
                            // Removal is by symbol, so an entry re-queued under the same symbol
                            // during the wait is removed as well.
                            symbolsNeedToBeRegistered.remove(contract.getM_symbol());
                        }
                        ThreadUtils.sleep(1000);
                    }
                }
            }
        };
        connection.start();
        return connection;
    }

    /**
     * Adds to the same queue that updatePortfolio fills, for the registration thread to pick up.
     */
    public void addSymbolsNeedToBeRegistered(IBContract contract) {
        symbolsNeedToBeRegistered.put(contract.getM_symbol(), contract);
    }

    private boolean isRegisterNewTradables() {
        return registerNewTradables;
    }

    @Override
    public void updateAccountTime(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public void accountDownloadEnd(String accountName) {
        // Listeners are those added through registerForExecDetailsEnd, called in the order they
        // were registered.
        for (IBCallBackListener ibCallBackListener : IBCallBackListeners) {
            ibCallBackListener.accountDownloadEnd(accountName);
        }
    }

    @Override
    public void contractDetails(int reqId, ContractDetails contractDetails) {
        String msg = EWrapperMsgGenerator.contractDetails(reqId, contractDetails);
        // Every detail records its symbol-to-id mapping, whatever the security type.
        IBContract summary = contractDetails.getM_summary();
        String tradableType = summary.getM_secType();
        String id = String.valueOf(summary.getM_conId());
        symbolToId.put(summary.getM_symbol(), summary.getM_conId());

        // Security types STK, CASH and FUT become a Stock identified by the contract id, carrying
        // the minimum tick and the summary's data applied through updateTradable; OPT is
        // registered as an option; any other type is only logged.
        if (tradableType.equals("STK") || tradableType.equals("CASH") || tradableType.equals("FUT")) {
            Stock stock = new Stock(new StockTradableIdentifier(String.valueOf(summary.getM_conId())));
            stock.setMinTick(contractDetails.getM_minTick());
            summary.updateTradable(stock);
            dataCollector.registerTradable(id, stock);
            dataCollector.registerContract(id, contractDetails);
        } else if (tradableType.equals("OPT")) {

            dataCollector.registerOption(id, contractDetails);
            dataCollector.registerContract(id, contractDetails);
        } else if (tradableType.equals("FUT")) {
        }

        log.info(msg);
        // Clearing the pending entry and decrementing the counter is what lets the registration
        // thread continue; this runs once per contractDetails callback.
        pendingContractRequests.remove(reqId);
        registerContactsCount--;
    }

    /**
     * Returns null for a symbol no contract detail has reported yet.
     */
    public Integer getSymbolToId(String symbol) {
        return symbolToId.get(symbol);
    }

    @Override
    public void contractDetailsEnd(int reqId) {
        String msg = EWrapperMsgGenerator.contractDetailsEnd(reqId);

        log.debug(msg);
    }

    @Override
    public void scannerData(int reqId, int rank, ContractDetails contractDetails, String distance, String benchmark, String projection,
            String legsStr) {
        String msg = EWrapperMsgGenerator.scannerData(reqId, rank, contractDetails, distance, benchmark, projection, legsStr);

        log.debug(msg);
    }

    @Override
    public void scannerDataEnd(int reqId) {
        String msg = EWrapperMsgGenerator.scannerDataEnd(reqId);

        log.debug(msg);
    }

    @Override
    public void realtimeBar(int reqId, long time, double open, double high, double low, double close, long volume, double wap, int count) {
    }

    @Override
    public void currentTime(long time) {
        // Stored as received.
        currentTime = time;
    }

    @Override
    public void fundamentalData(int reqId, String data) {
    }

    @Override
    public void deltaNeutralValidation(int reqId, UnderComp underComp) {
    }

    @Override
    public void tickSnapshotEnd(int reqId) {
    }

    @Override
    public void bondContractDetails(int reqId, ContractDetails contractDetails) {
        String msg = EWrapperMsgGenerator.contractDetails(reqId, contractDetails);

        log.debug(msg);
    }

    @Override
    public void execDetails(int orderId, IBContract contract, Execution execution) {
        // The broker's order id becomes the deal id as a string, the execution price is narrowed
        // to float, and the deal always carries Approved status and a null original order.
        String id = String.valueOf(orderId);
        String tradableId = contract.getStringM_conId();
        int amount = execution.getM_shares();
        float price = (float) execution.getM_price();
        String account = execution.getM_acctNumber();
        String m_time = execution.getM_time();
        Order originalOrder = null;
        BuySell action;
        // The side is compared case-insensitively with the BOT value; any other side, including an
        // unexpected one, is treated as a sell.
        if (execution.getM_side().equalsIgnoreCase(IBSide.BOT.getValue())) {
            action = BuySell.buy;
        } else {
            action = BuySell.sell;
        }
        Deal deal = new Deal(id, tradableId, amount, price, action, OrderStatus.Approved, account, m_time, originalOrder);
        // Outside driver mode the deal goes to the trading connection; in driver mode a tradable
        // is built from the contract and the deal goes to the listeners from
        // registerForDealHappened.
        if (!isDriverMode()) {
            tradingConnection.dealHappened(deal);
        } else {
            deal.setTradable(contract.createTradable());
            updateModulesOnDealHappened(deal);
        }

        String msg = EWrapperMsgGenerator.execDetails(orderId, contract, execution);

        log.debug(msg);
    }

    @Override
    public void execDetailsEnd(int reqId) {
        // The same listener list as accountDownloadEnd, so each registered listener receives both
        // callbacks.
        for (IBCallBackListener ibCallBackListener : IBCallBackListeners) {
            ibCallBackListener.ExecDetailsEnd(reqId);
        }

    }

    @Override
    public void updateMktDepth(int tickerId, int position, int operation, int side, double price, int size) {

        log.debug("tickPrice:");
        Tradable tradable = dataCollector.getTradableFromTicker(tickerId);
        if (tradable == null) {
            return;
        }

        // operations 0 and 1 insert/update a level, anything else clears it
        if (operation == 0 || operation == 1) {
            // Side 0 writes the ask ladder and any other side the bid ladder; position selects the
            // level. For example, operation 2 on side 1 at position 3 sets bid level 3 to price
            // 0.0 and amount 0 and notifies a bid change.
            if (side == 0) {
                tradable.setAsk(position, (float) price);
                tradable.setAskAmount(position, size);
                tradingConnection.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
            } else {
                tradable.setBid(position, (float) price);
                tradable.setBidAmount(position, size);
                tradingConnection.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
            }
        } else {
            if (side == 0) {
                tradable.setAsk(position, 0.0F);
                tradable.setAskAmount(position, 0);
                tradingConnection.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
            } else {
                tradable.setBid(position, 0.0F);
                tradable.setBidAmount(position, 0);
                tradingConnection.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
            }
        }
    }

    @Override
    public void updateMktDepthL2(int tickerId, int position, String marketMaker, int operation, int side, double price, int size) {

        log.debug("tickPrice:");
        Tradable tradable = dataCollector.getTradableFromTicker(tickerId);
        if (tradable == null) {
            return;
        }
        // Handled exactly like updateMktDepth; the market maker name is ignored, so levels from
        // different makers share one position index.
        if (operation == 0 || operation == 1) {
            if (side == 0) {
                tradable.setAsk(position, (float) price);
                tradable.setAskAmount(position, size);
                tradingConnection.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
            } else {
                tradable.setBid(position, (float) price);
                tradable.setBidAmount(position, size);
                tradingConnection.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
            }
        } else {
            if (side == 0) {
                tradable.setAsk(position, 0.0F);
                tradable.setAskAmount(position, 0);
                tradingConnection.tradableChanged(tradable, BidAskChange.ask, BarakTimestamp.now());
            } else {
                tradable.setBid(position, 0.0F);
                tradable.setBidAmount(position, 0);
                tradingConnection.tradableChanged(tradable, BidAskChange.bid, BarakTimestamp.now());
            }
        }

    }

    @Override
    public void updateNewsBulletin(int msgId, int msgType, String message, String origExchange) {
    }

    @Override
    public void managedAccounts(String newAccountsList) {
        // The list is split on commas with no trimming, so "A1,A2" yields two accounts while "A1,
        // A2" keeps a leading space on the second name.
        String accounts[] = newAccountsList.split(",");
        for (String account : accounts) {
            IBAccount account1 = new IBAccount(account);
            if (!allAccounts.contains(account1)) {
                allAccounts.add(account1);
            }
        }
    }

    @Override
    public void receiveFA(int faDataType, String xml) {
    }

    ////////////////////////////////////////////////////////////////
    // Unused
    ////////////////////////////////////////////////////////////////
    @Override
    public void historicalData(int reqId, String date, double open, double high, double low, double close, int volume, int count,
            double WAP, boolean hasGaps) {
    }

    @Override
    public void scannerParameters(String xml) {
    }

    ////////////////////////////////////////////////////////////////
    // Event Handlers
    // will be invoked as a consequence of handshaking with the server
    // during connection
    ////////////////////////////////////////////////////////////////

    @Override
    public void nextValidId(int orderId) {
        // The server sends the first valid order id during the connection handshake. Receiving it
        // marks the agent initialized and starts the registration thread through postInitialize on
        // the first call only; further calls reuse that thread.
        requestIdManager.nextValidId(orderId);
        postInitialize();
        String msg = EWrapperMsgGenerator.nextValidId(orderId);

        log.debug(msg);
    }

    @Override
    public void error(Exception ex) {
        // Wraps the exception at error severity; suppressed once a disconnect has been requested.
        if (!m_disconnectInProgress) {
            PlatformEnvironment.getInstance().handleException(new IBException(ex.getMessage(), ExceptionSeverity.error, ex));
        }
    }

    @Override
    public void error(String errorMessage) {
        // Routed through the coded handler with id 0 and code 0, so the reaction configured in
        // ErrorCodes for code 0 decides what happens.
        error(0, 0, errorMessage);

    }

    @Override
    public void error(int id, int errorCode, String errorMsg) {
        ErrorCodeReaction errorReaction = errorCodes.getErrorReaction(errorCode);
        String msg = EWrapperMsgGenerator.error(id, errorCode, errorMsg);
        // The pending contract request is released before the reaction is applied, so even a
        // thrown reaction cannot leave the registration thread waiting for that request.
        if (pendingContractRequests.remove(id) != null) {
            registerContactsCount--;
        }

        // ERROR and WARNING are reported to PlatformEnvironment, INFO is only logged, RELOGIN asks
        // the trading connection to log in again, and FATAL and LOGIN throw an IBException to
        // whichever thread delivered the callback; any other reaction is ignored.
        switch (errorReaction) {
            case ERROR:
                PlatformEnvironment.getInstance().handleException(new IBException(msg, ExceptionSeverity.error));
                break;
            case FATAL:
                throw new IBException(msg, ExceptionSeverity.fatal); //TODO: implement it good way
            case INFO:
                log.info(msg);
                break;
            case LOGIN:
                throw new IBException(msg, ExceptionSeverity.warning);
            case RELOGIN:
                log.warn(msg + " attempting re-login.");
                tradingConnection.reLogin();
                break;
            case WARNING:
                PlatformEnvironment.getInstance().handleException(new IBException(msg, ExceptionSeverity.warning));
                break;
            default:
        }

    }

    @Override
    public void connectionClosed() {

        // Only logged; this callback does not reconnect.
        String msg = EWrapperMsgGenerator.connectionClosed();
        log.error(msg);
    }

    //Additional Methods
    public String getAgentVersion() {
        // Reports the server version while connected, otherwise the literal "NoAGENT".
        if (m_client.isConnected()) {
            return String.valueOf(m_client.serverVersion());
        }
        return "NoAGENT";
    }

    /**
     * Always returns false.
     */
    public boolean cleanBatch() {
        return false;
    }

    /**
     * Always returns false.
     */
    public boolean sendOrdersInBatch() {
        return false;
    }

    public List<Account> getAllAccounts() {
        return allAccounts;
    }

    public boolean newOrder(String securityID, BuySell actionType, Account account, int amount, float limit,
            ExecutionType executionType, String userRef, OrderType orderType) {
        boolean whatIf = false;
        // The contract comes from the collector by the platform security id; execution type and
        // user reference are not passed into the IBOrder.
        IBContract contract = dataCollector.getIBContractById(securityID);
        String now = DateUtils.getTimeDate("yyyyMMdd HH:mm:ss");
        // The order's second timestamp is computed by DateUtils.getTimeDateIn(1, 0, 0, ...) in the
        // same yyyyMMdd HH:mm:ss format as the first.
        String nowPlus = DateUtils.getTimeDateIn(1, 0, 0, "yyyyMMdd HH:mm:ss");

        IBOrder order;
        // Only the direction differs between the two branches; the order type's toString value
        // becomes the type, limit becomes the price, and the auxiliary price is 0.0.
        if (actionType.isBuy()) {
            order = new IBOrder(account, IBBuySell.BUY.getValue(), amount, orderType.toString(), limit, 0.0, now, nowPlus, null);
        } else {
            order = new IBOrder(account, IBBuySell.SELL.getValue(), amount, orderType.toString(), limit, 0.0, now, nowPlus, null);
        }

        // A new order id is taken from the request id manager on each call; the socket's
        // placeOrder result is returned.
        return m_client.placeOrder(requestIdManager.getOrderId(), contract, order);
    }

    public String getTimeStamp() {
        // Returns the connection time kept by the socket client, not the value stored by
        // updateAccountTime.
        return m_client.TwsConnectionTime();
    }

    //AdditionalMethods from ApiCalls
    public boolean reqMktData(String contractId, String genericTickList, boolean snapshot) {
        // The ticker id comes from getTickerId, so repeated requests for one tradable reuse its
        // ticker; an unknown id is reported at error severity and returns false without contacting
        // the socket.
        IBContract contract = dataCollector.getIBContractById(contractId);
        if (contract != null) {
            return m_client.reqMktData(getTickerId(contractId), contract, genericTickList, snapshot);
        }
        String message = "could not register for market data on tradableid:" + contractId;
        PlatformEnvironment.getInstance().handleException(new PlatformException(message, ExceptionSeverity.error));
        return false;

    }

    public void reqRealTimeBars(int tickerId, IBContract contract, int barSize, String whatToShow, boolean useRTH) {
        m_client.reqRealTimeBars(tickerId, contract, barSize, whatToShow, useRTH);

    }

    public void cancelRealTimeBars(int tickerId) {
        m_client.cancelRealTimeBars(tickerId);

    }

    public void subscribeScanner(int tickerId, ScannerSubscription subscription) {
        m_client.reqScannerSubscription(tickerId, subscription);
    }

    public boolean unSubscribeScanner(int tickerId) {
        return m_client.cancelScannerSubscription(tickerId);

    }

    public boolean reqScannerParameters() {
        return m_client.reqScannerParameters();
    }

    public boolean onReqCurrentTime() {
        return m_client.reqCurrentTime();
    }

    public void historicalData(String m_whatToShow, int reqId, String reportType, int tickerId, IBContract contract,
            String endDateTime, String durationStr, String barSizeSetting, String whatToShow, int useRTH, int formatDate) {

        // fundamental report types go to the fundamental data request, everything else to historical data
        if (Util.StringCompare(m_whatToShow, "estimates") == 0 || Util.StringCompare(m_whatToShow, "finstat") == 0
                || Util.StringCompare(m_whatToShow, "snapshot") == 0) {
            // Fundamental requests use reqId and report type; historical requests use tickerId,
            // and reqId is not used.
            m_client.reqFundamentalData(reqId, contract, reportType);
        } else {
            m_client.reqHistoricalData(tickerId, contract, endDateTime, durationStr, barSizeSetting, whatToShow, useRTH, formatDate);
        }
    }

    public void cancelHistoricalData(String m_whatToShow, int reqId, int tickerId) {
        // Uses the same three names as historicalData, so passing the m_whatToShow used for the
        // request cancels through the matching branch.
        if (Util.StringCompare(m_whatToShow, "estimates") == 0 || Util.StringCompare(m_whatToShow, "finstat") == 0
                || Util.StringCompare(m_whatToShow, "snapshot") == 0) {
            m_client.cancelFundamentalData(reqId);
        } else {
            m_client.cancelHistoricalData(tickerId);
        }

    }

    public void reqContractDetails(int reqId, IBContract contract) {
        // The request is recorded as pending before it is sent, so an error or answer arriving for
        // this id can be matched; each call must be balanced by one contractDetails or error
        // callback for the counter to return to zero.
        pendingContractRequests.put(reqId, contract);
        m_client.reqContractDetails(reqId, contract);
        registerContactsCount++;

    }

    public boolean reqMktDepth(int tickerId, IBContract contract, int numRows) {
        return m_client.reqMktDepth(tickerId, contract, numRows);

    }

    public boolean cancelMktData(int tickerId) {
        return m_client.cancelMktData(tickerId);

    }

    public boolean cancelMktDepth(int tickerId) {
        return m_client.cancelMktDepth(tickerId);

    }

    public boolean reqOpenOrders() {
        return m_client.reqOpenOrders();

    }

    public void placewhatIfOrder(int id, IBContract contract, IBOrder order) {
        // Sends the order as a what-if request without changing the caller's stored flag.
        placeOrder(true, id, contract, order);
    }

    public void placeOrder(boolean whatIf, int id, IBContract contract, IBOrder order) {
        // The flag is forced for this send only and then restored: an order with whatIf false sent
        // through placewhatIfOrder goes out with true and comes back with false.
        boolean savedWhatIf = order.isM_whatIf();
        order.setM_whatIf(whatIf);
        m_client.placeOrder(id, contract, order);
        order.setM_whatIf(savedWhatIf);
    }

    public void exerciseOptions(int tickerId, IBContract contract, int exerciseAction, int exerciseQuantity, String account, int override) {
        m_client.exerciseOptions(tickerId, contract, exerciseAction, exerciseQuantity, account, override);

    }

    public boolean cancelOrder(int id) {
        return m_client.cancelOrder(id);

    }

    public void reqAccountUpdates(boolean subscribe, String acctCode) {
        m_client.reqAccountUpdates(subscribe, acctCode);
        // Sends the request first, then logs subscribe or unsubscribe with the account code.
        if (subscribe) {
            log.info("subscribe to account updates account number:" + acctCode);
        } else {
            log.info("unSubscribe to account updates account number:" + acctCode);

        }

    }

    public void financialAdvisor() {
        // Three requests in turn; their replies arrive at receiveFA, which does nothing with them.
        m_client.requestFA(1);
        m_client.requestFA(2);
        m_client.requestFA(3);
    }

    public void setServerLogLevel(int logLevel) {
        m_client.setServerLogLevel(logLevel);
    }

    public void reqAllOpenOrders() {
        m_client.reqAllOpenOrders();

    }

    public void reqAutoOpenOrders() {
        // Always passes true.
        m_client.reqAutoOpenOrders(true);

    }

    public void reqManagedAccts() {
        m_client.reqManagedAccts();

    }

    public void reqExecutions(int reqId, ExecutionFilter filter) {
        m_client.reqExecutions(reqId, filter);

    }

    public void reqNewsBulletins(boolean allMsgs) {
        m_client.reqNewsBulletins(allMsgs);

    }

    public void cancelNewsBulletins() {
        m_client.cancelNewsBulletins();

    }

    public int getTickerId(String tradableid) {
        // Ticker ids are kept both ways in the collector: tradable id to ticker here, ticker to
        // tradable id in the second map. For example, a first tradable "1234" gets 1, a second
        // call with "1234" returns 1 again, and the next new tradable gets 2.
        Map<String, Integer> map = dataCollector.getTickersMap();
        if (map.containsKey(tradableid)) {
            return map.get(tradableid);
        } else {
            this.tickerId++;
            map.put(tradableid, this.tickerId);
            dataCollector.getTickerToTradableIdMap().put(this.tickerId, tradableid);
            return this.tickerId;
        }
    }

    public IBDataCollector getDataCollector() {
        return dataCollector;
    }

    public boolean isFinishedRegisterAllContracts() {
        // Also true before any request has been sent, since the counter starts at 0.
        return registerContactsCount <= 0;
    }

    public boolean isDriverMode() {
        return driverMode;
    }

    public void registerForDealHappened(DealHappenedListener dealHappenedListener) {
        // A listener already in the list is not added twice; listeners are called in registration
        // order.
        if (!dealHappenedListeners.contains(dealHappenedListener)) {
            dealHappenedListeners.add(dealHappenedListener);
        }
    }

    public void updateModulesOnDealHappened(Deal deal) {
        // Called by execDetails in driver mode; each listener receives the same Deal object.
        for (DealHappenedListener dealHappenedListener : dealHappenedListeners) {
            dealHappenedListener.dealHappened(deal);
        }
    }

    public void registerForExecDetailsEnd(IBCallBackListener IBCallBackListener) {
        // A listener already in the list is not added twice; registered listeners receive both
        // execDetailsEnd and accountDownloadEnd.
        if (!IBCallBackListeners.contains(IBCallBackListener)) {
            IBCallBackListeners.add(IBCallBackListener);
        }
    }

}
