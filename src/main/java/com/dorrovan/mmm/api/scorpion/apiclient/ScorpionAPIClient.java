/*
 * Adapts the Scorpion API client to the platform's order and market-data calls. The constructor
 * initialises the library client from ScorpionProperties, and login opens a session with this
 * object as session listener, then attaches the trade, market-data and query listeners. Session
 * responses notify the registered connection listeners on a successful login. Query responses fill
 * the account-to-serial map that the order methods use to pick the trading account. Each request
 * method catches its own exceptions and reports failure by logging and returning false or null
 * instead of throwing.
 */
package com.dorrovan.mmm.api.scorpion.apiclient;

import com.dalrolio.capital.model.entity.Stock;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.dorrovan.mmm.api.gen.util.LoginHelper;
import com.dorrovan.mmm.api.scorpion.feedhandler.parsers.ScorpionTickerAndTCChangedProcessor;
import com.dorrovan.mmm.api.scorpion.oms.parsers.ScorpionTradeParser;
import com.dorrovan.mmm.modules.ui.LoginData;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrderType;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import ivory.Scorpion2API.client.ST_APIClient;
import ivory.Scorpion2API.client.message.CancelOrderMessage;
import ivory.Scorpion2API.client.message.NewOrderMessage;
import ivory.Scorpion2API.client.message.UpdateOrderMessage;
import ivory.Scorpion2API.shared.ST_API_Consts;
import ivory.Scorpion2API.shared.ST_Account;
import ivory.Scorpion2API.shared.exception.AccountNotValidException;
import ivory.Scorpion2API.shared.exception.ClientInitializationException;
import ivory.Scorpion2API.shared.listener.ST_APIClientQueryListener;
import ivory.Scorpion2API.shared.listener.ST_APIClientSessionListener;
import ivory.Scorpion2API.shared.message.ST_APIMessage;
import ivory.Scorpion2API.shared.message.ST_APISessionMessage;
import ivory.Scorpion2API.shared.message.datafeed.PriceUpdate;
import ivory.Scorpion2API.shared.message.datafeed.SymbolDataStreamRequestMessage;
import ivory.Scorpion2API.shared.message.datafeed.SymbolDataStreamResponseMessage;
import ivory.Scorpion2API.shared.message.datafeed.SymbolFundamentalsResponseMessage;
import ivory.Scorpion2API.shared.message.session.AccountsListResponseMessage;
import ivory.Scorpion2API.shared.message.session.AdminNotificationMessage;
import ivory.Scorpion2API.shared.message.session.ChannelStatusMessage;
import ivory.Scorpion2API.shared.message.session.LoginResponseMessage;
import ivory.Scorpion2API.shared.message.trade.AccountItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ScorpionAPIClient implements ST_APIClientSessionListener, ST_APIClientQueryListener {
    private static final Logger log = Logger.getLogger(ScorpionAPIClient.class);

    /**
     * Stays null if initialisation throws; later calls then fail inside their own catch blocks, so
     * login just leaves connected false.
     */
    private ST_APIClient client = null;
    private final LoginData loginData;
    private final LoginHelper loginHelper;
    /**
     * Guards against starting a second session and against stopping one that was never started.
     */
    private boolean connected = false;

    /**
     * Handed to the library as the trade listener on each successful login.
     */
    public ScorpionTradeParser clientTradeListener = new ScorpionTradeParser();

    /**
     * Walked from the header's next node until the walk comes back to a header node, calling each
     * listener once per successful login.
     */
    public final Header<ScorpionClientConnectionListener> connListeners = new Header<ScorpionClientConnectionListener>();

    /**
     * Maps account numbers to the serial numbers that getAccountBySerial needs. It is filled only
     * by accounts-list query responses, and a repeated account number keeps the latest serial.
     */
    public Map<Integer, Integer> accountNumToSerialMap = new HashMap<Integer, Integer>();

    public ScorpionAPIClient(LoginData loginData) {
        this.loginData = loginData;
        this.loginHelper = new LoginHelper(loginData);

        try {
            ScorpionProperties properties = ScorpionProperties.instance;
            // Initialisation errors are only logged, so construction always succeeds even with no
            // usable client.
            client = ST_APIClient.init(properties.getIpAddress(), properties.getPort(),
                    properties.getUserName(), properties.getPassword(),
                    properties.isLogActive(), "./", properties.getLogLevel(),
                    properties.getMaxSecondsWaitSyncRequest());
        } catch (ClientInitializationException e) {
            log.error("Error initializing Scorpion client: " + e.toString());
        }
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public void login(ScorpionTickerAndTCChangedProcessor tickerAndTCChangedProcessor) {
        try {
            // A failed or thrown startSession leaves connected false, and the next login tries
            // again.
            if (!connected) {
                connected = client.startSession(this);
            }
        } catch (Exception e) {
            log.error("Error starting session to Scorpion " + e.getMessage());
        }
        // Listeners are attached only when connected. A repeat call while already connected
        // attaches them again, replacing the market-data processor with the new argument.
        if (connected) {
            client.setTradeListener(clientTradeListener);
            client.setMarketDataListener(tickerAndTCChangedProcessor);
            client.setQueriesListener(this);
        }
    }

    public void logout() {
        // After stopSession the flag is cleared, so a later login starts a new session.
        if (connected) {
            client.stopSession();
            connected = false;
        }
    }

    @Override
    public void gotSessionResponse(ST_APISessionMessage message) {
        log.info("Session message = " + message.toString());
        Stuff.zzz(1000);

        // Only an OK status notifies listeners; any other status is logged by name and nobody is
        // told.
        if (message.getMessageType().equals(ST_API_Consts.EMessageTypes.LOGIN_RESPONSE)) {
            LoginResponseMessage loginResponseMessage = (LoginResponseMessage) message;
            if (loginResponseMessage.getLoginStatus().equals(ST_API_Consts.ELoginStatus.OK)) {
                for (Node<ScorpionClientConnectionListener> node = connListeners.next() ; node.isNotHeader() ; node = node.next()) {
                    node.value.scorpionClientConnected(loginHelper);
                }
            } else {
                log.error("Error connecting to Scorpion: " + loginResponseMessage.getLoginStatus().name());
            }
        } else if (message.getMessageType().equals(ST_API_Consts.EMessageTypes.CHANNEL_STATUS)) {
            ChannelStatusMessage channelStatusMessage = (ChannelStatusMessage)message;
            // Only a DOWN status is escalated, as an error-severity platform exception; other
            // channel states are ignored.
            if (channelStatusMessage.getStatus().equals(ST_API_Consts.EChannelStatus.DOWN)) {
                PlatformEnvironment.getInstance().handleException(
                        new PlatformException("Disconnected from Scorpion channel: " + channelStatusMessage.getChannelName(),
                                ExceptionSeverity.error));
            }
        } else if (message.getMessageType().equals(ST_API_Consts.EMessageTypes.LOGOUT_RESPONSE)) {
            log.info("Scorpion client logged out");
        } else if (message.getMessageType().equals(ST_API_Consts.EMessageTypes.ADMIN_NOTIFICATION)) {
            // Admin notifications are shown as fatal messages using the error text they carry.
            PlatformUIUtils.reportFatalMsg("Scorpion Error: " + ((AdminNotificationMessage)message).getError().getMessage());
        }
    }

    /**
     * Blocks until the synchronous reply comes back. The response is returned only when its error
     * code maps to no known general error. Otherwise the code and message are logged and null is
     * returned, as on any exception.
     */
    public SymbolFundamentalsResponseMessage requestFundamentals(String symbol) {
        try {
            SymbolFundamentalsResponseMessage response = client.requestSymbolFundamentalsSync(symbol);
            ST_API_Consts.EGeneralError error = ST_API_Consts.EGeneralError.getErrorByCode(response.getErrorCode());
            if (error == null) {
                return response;
            } else {
                log.error("requestSymbolFundamentalsSync error: " + response.getErrorCode() + "=" + error.getMessage());
            }
        } catch (Exception e) {
            log.error("Error requesting fundamentals " + e.getMessage());
        }
        return null;
    }

    public void requestDataStream(String symbol) {
        try {
            // Registers the symbol for streaming and returns without waiting. Updates arrive
            // through the market-data listener attached at login.
            SymbolDataStreamRequestMessage message = new SymbolDataStreamRequestMessage(
                    ST_API_Consts.EDataStreamAction.REGISTER, symbol, false);
            client.sendMarketDataRequest(message);
        } catch (Exception e) {
            log.error("Error requesting data stream " + e.getMessage());
        }
    }

    @Override
    public void gotQueryResponse(ST_APIMessage message) {
        log.info("Query response message = " + message.toString());
        // Only accounts-list responses are used; every other query response is just logged.
        if (message.getMessageType().equals(ST_API_Consts.EMessageTypes.ACCOUNTS_LIST_RESPONSE)) {
            AccountsListResponseMessage response = (AccountsListResponseMessage) message;
            List<AccountItem> list = response.getList();
            for (AccountItem accountItem : list) {
                int account = accountItem.getAccount();
                int accountSerialNumber = accountItem.getAccountSerialNumber();
                accountNumToSerialMap.put(account, accountSerialNumber);
            }
        }
    }

    /**
     * Sends a synchronous request and copies the ask and bid straight onto the stock. A side
     * missing from the reply leaves the stock's earlier values in place.
     */
    public void requestSnapshot(Stock stock) {
        try {
            SymbolDataStreamRequestMessage message = new SymbolDataStreamRequestMessage(
                    ST_API_Consts.EDataStreamAction.REGISTER, stock.getId(), true);
            SymbolDataStreamResponseMessage symbolDataStreamResponseMessage = client.requestSymbolDataStreamSync(message);
            PriceUpdate updateAsk = symbolDataStreamResponseMessage.getUpdateAsk();
            if (updateAsk != null) {
                double askPrice = updateAsk.getPrice();
                double askAmount = updateAsk.getQtty();
                // Price narrows to float and quantity truncates to int, so a quantity of 150.9
                // becomes 150.
                stock.setAsk((float) askPrice);
                stock.setAskAmount((int) askAmount);
            }
            PriceUpdate updateBid = symbolDataStreamResponseMessage.getUpdateBid();
            if (updateBid != null) {
                double bidPrice = updateBid.getPrice();
                double bidAmount = updateBid.getQtty();
                stock.setBid((float) bidPrice);
                stock.setBidAmount((int) bidAmount);
            }
        } catch (Exception e) {
            log.error("Error requesting data stream " + e.getMessage());
        }
    }

    /**
     * Returns true once the order request is handed to the client without an exception. A
     * non-numeric account or an empty account list is caught by the outer catch and gives false.
     */
    public boolean newOrder(Order order, String accountToUse, String tradableId, BuySell buySell, int amount, float price, String userReference, OrderType orderType, float step, boolean preMkt) {
        try {
            NewOrderMessage newOrderMessage;
            try {
                int accountNum = Integer.parseInt(accountToUse);
                ST_Account account = client.getAccountBySerial(accountNumToSerialMap.get(accountNum));
                // The primary path passes price and step through removeDoubleBullshit and sets the
                // client order number and pre-market algo.
                newOrderMessage = new NewOrderMessage(account, getBuySell(buySell), tradableId, amount, getOrderType(orderType), Stuff.removeDoubleBullshit(price,step));
                newOrderMessage.setClientOrderNo(userReference);
                if (preMkt) {
                    newOrderMessage.setAlgo(ST_API_Consts.EAlgoType.PRE_MKT);
                }
            } catch (AccountNotValidException e) {
                // Falls back to the first available account in the map's iteration order. This
                // message uses the raw price and has no client order number or pre-market algo.
                Map<Integer,ST_Account> mapAccounts = client.getAvailableAccounts();
                ST_Account st_account = (ST_Account)mapAccounts.values().toArray()[0];
                try {
                    newOrderMessage = new NewOrderMessage(st_account, getBuySell(buySell), tradableId, amount, getOrderType(orderType), price);
                } catch (AccountNotValidException e1) {
                    log.error("Failed sending new order. Account not valid " + e1.toString());
                    return false;
                }
            }
            client.sendTradeRequest(newOrderMessage);
            return true;
        } catch (Exception e) {
            log.error("Error sending new order " + order + " : " + e.toString());
        }
        return false;
    }

    /**
     * The primary path cancels by the id argument with the order's original amount and a
     * step-adjusted price. The fallback uses order.getId(), the current amount and the raw price.
     */
    public boolean deleteOrder(Order order, String id, String omsAccount, float step) {
        try {
            CancelOrderMessage cancelOrderMessage;
            try {
                int accountNum = Integer.parseInt(omsAccount);
                ST_Account account = client.getAccountBySerial(accountNumToSerialMap.get(accountNum));
                // Integer.parseInt on the id throws for non-numeric ids; the outer catch turns
                // that into false.
                cancelOrderMessage = new CancelOrderMessage(account, Integer.parseInt(id),
                        order.getTradableId(), getBuySell(order.getBuySell()), order.getOriginalAmount(), Stuff.removeDoubleBullshit(order.getPrice(),step));
            } catch (AccountNotValidException e) {
                Map<Integer,ST_Account> mapAccounts = client.getAvailableAccounts();
                ST_Account st_account = (ST_Account)mapAccounts.values().toArray()[0];
                try {
                    cancelOrderMessage = new CancelOrderMessage(st_account, Integer.parseInt(order.getId()),
                            order.getTradableId(), getBuySell(order.getBuySell()), order.getAmount(), order.getPrice());
                } catch (AccountNotValidException e1) {
                    log.error("Failed sending delete order. Account not valid " + e1.toString());
                    return false;
                }
            }
            client.sendTradeRequest(cancelOrderMessage);
            return true;
        } catch (Exception e) {
            log.error("Error sending delete order " + order + " : " + e.toString());
        }
        return false;
    }

    /**
     * No account is looked up: the update names the order by its numeric id. It is always sent as
     * a LIMIT update whatever the order's own type, carrying the order's user reference.
     */
    public boolean updateOrder(Order updatedOrder, String id, int newAmount, float newPrice, float step) {
        try {
            UpdateOrderMessage updateOrderMessage = new UpdateOrderMessage(Integer.parseInt(id), updatedOrder.getTradableId(), newAmount, Stuff.removeDoubleBullshit(newPrice,step));
            updateOrderMessage.setLimitType(ST_API_Consts.ELimitType.LIMIT);
            updateOrderMessage.setClientOrderNo(updatedOrder.getUserReference());
            client.sendTradeRequest(updateOrderMessage);
            return true;
        } catch (Exception e) {
            log.error("Error sending update order " + updatedOrder + " : " + e.toString());
        }
        return false;
    }

    /**
     * Sends a cancel carrying only the account, with the same account resolution and first-account
     * fallback as newOrder.
     */
    public boolean deleteAllOrders(String omsAccount) {
        try {
            CancelOrderMessage cancelOrderMessage;
            try {
                int accountNum = Integer.parseInt(omsAccount);
                ST_Account account = client.getAccountBySerial(accountNumToSerialMap.get(accountNum));
                cancelOrderMessage = new CancelOrderMessage(account);
            } catch (AccountNotValidException e) {
                Map<Integer,ST_Account> mapAccounts = client.getAvailableAccounts();
                ST_Account st_account = (ST_Account)mapAccounts.values().toArray()[0];
                try {
                    cancelOrderMessage = new CancelOrderMessage(st_account);
                } catch (AccountNotValidException e1) {
                    log.error("Failed sending delete all orders. Account not valid " + e1.toString());
                    return false;
                }
            }
            client.sendTradeRequest(cancelOrderMessage);
            return true;
        } catch (Exception e) {
            log.error("Error sending delete all orders:" + e.toString());
        }
        return false;
    }

    /**
     * Any side that is not a buy maps to SELL.
     */
    private ST_API_Consts.EBuySell getBuySell(BuySell buySell) {
        return buySell.isBuy() ? ST_API_Consts.EBuySell.BUY : ST_API_Consts.EBuySell.SELL;
    }

    /**
     * Only MARKET maps to MARKET; every other order type is sent as LIMIT.
     */
    private ST_API_Consts.ELimitType getOrderType(OrderType orderType) {
        if (orderType.equals(OrderType.MARKET)) {
            return ST_API_Consts.ELimitType.MARKET;
        } else {
            return ST_API_Consts.ELimitType.LIMIT;
        }
    }
}
