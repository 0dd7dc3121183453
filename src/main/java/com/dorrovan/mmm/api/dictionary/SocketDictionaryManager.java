/*
 * Connects a playback-driven market simulation to remote clients over TCP, using a text protocol
 * of key=value pairs. A background thread accepts client connection pairs and wraps each pair in a
 * DictionaryConversation that reports back here. Each listener callback (market value changes, day
 * starts, deals, order approvals and deletions, end of run) builds one message and broadcasts it
 * to every registered conversation. Incoming client messages are parsed into a map and dispatched
 * by type to start playback, release acknowledgement throttling, place limit orders or cancel
 * orders through the playback's module context. A conversation failure removes that conversation,
 * stops the accepting of new clients and resets the shared playback.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.entity.StockOption;
import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.util.ThreadUtils;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.ExecutionType;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.orders.OrdersExecutor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

public class SocketDictionaryManager implements DictionaryListener, ConversationListener {
    public static Logger log = Logger.getLogger(SocketDictionaryManager.class);

    /**
     * Top-level separator between key=value pairs; LEVEL_1 separates the fields nested inside one
     * event or instrument entry. Both are passed to String.split as regular expressions, which
     * works because they contain no regex metacharacters.
     */
    public static final String LEVEL_0 = "@@00@@";
    public static final String LEVEL_1 = "@@11@@";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String VALUE = "value";
    public static final String INSTRUMENT = "instrument";
    public static final String INSTRUMENT_ID = "instrumentId";
    public static final String EVENT_TYPE = "eventType";
    public static final String EVENT_FIELD = "eventField";
    public static final String PRICE = "price";
    public static final String BUY_SELL = "buySell";
    public static final String AMOUNT = "amount";
    public static final String INSTRUMENT_TYPE = "instrumentType";
    public static final String MESSAGE = "message";
    public static final String OPTION_TYPE = "optionType";
    public static final String STRIKE = "strike";
    public static final String EXPIRATION_DATE = "expirationDate";
    public static final String MONTH = "month";
    public static final String INSTRUMENT_NAME = "name";
    public static final String BASE_ASSET = "baseAsset";
    public static final String EVENTS = "events";
    public static final String INSTRUMENTS = "instruments";
    public static final String EVENT = "event";
    public static final String XML_STR = "xmlStr";
    public static final String ORDER_ID = "orderId";
    public static final String USER_REF = "userRef";


    /**
     * Hold the most recently accepted pair; each new client overwrites them, so only the
     * conversation keeps lasting references to its own sockets.
     */
    private Socket writeSocket;
    private Socket readSocket;

    /**
     * Copy-on-write lets the broadcast loops iterate while the accept thread adds conversations
     * and handleException removes them.
     */
    private List<DictionaryConversation> conversations = new CopyOnWriteArrayList<DictionaryConversation>();

    private SequentialPlayBack sequentialPlayBack;

    /**
     * Checked by the accept loop before each pair of accepts; once handleException clears it, the
     * loop exits after completing the pair it is already waiting for.
     */
    private boolean active = true;

    /**
     * Binds the listening socket and starts the accept thread; if binding fails the stack trace is
     * printed and no thread is started, so the instance never receives clients. The backlog of 50
     * bounds connections queued but not yet accepted.
     */
    public SocketDictionaryManager(String serverIp, int serverPort, final SequentialPlayBack sequentialPlayBack) {
        this.sequentialPlayBack = sequentialPlayBack;
        try {
            // A null bind address makes ServerSocket listen on all local addresses, so a blank or
            // missing IP means any interface.
            InetAddress bindAddress = (serverIp == null || serverIp.trim().isEmpty()) ? null : InetAddress.getByName(serverIp.trim());
            final ServerSocket serverSocket = new ServerSocket(serverPort, 50, bindAddress);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any failure while accepting or setting up a conversation is caught
                        // inside the loop and followed by a pause, so one bad client does not end
                        // the accept thread.
                        while (active) {
                            try {
                                // each client opens a write connection first, then a read connection
                                writeSocket = serverSocket.accept();
                                readSocket = serverSocket.accept();

                                // The second accepted socket is passed as the read socket and the
                                // first as the write socket.
                                DictionaryConversation conversation = new DictionaryConversation(readSocket, writeSocket, sequentialPlayBack);
                                conversation.addConversationListener(SocketDictionaryManager.this);
                                conversation.start();

                                sequentialPlayBack.registerThread(conversation);

                                // From here on every listener callback also sends to this client;
                                // messages broadcast before this point are not replayed to it.
                                conversations.add(conversation);
                            } catch (Exception e) {
                                // The one-second pause keeps a repeatedly failing accept from
                                // spinning the CPU.
                                ThreadUtils.sleep(1000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "SocketDictionaryChild");
            thread.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void valueChanged(List<DictionaryEvent> events, String id, Object object, long timeStamp, long uniqueEvent) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(MESSAGE_TYPE + "=" + MessageType.market + LEVEL_0);
        for (int i = 0; i < events.size(); i++) {
            stringBuffer.append("event" + i + "=");
            DictionaryEvent event = events.get(i);
            stringBuffer.append(EVENT_TYPE + "=" + event.getEventType() + LEVEL_1);
            stringBuffer.append(EVENT_FIELD + "=" + event.getFieldType() + LEVEL_1);
            stringBuffer.append(INSTRUMENT_ID + "=" + id + LEVEL_1);
            stringBuffer.append(VALUE + "=" + event.getValue());
            // Only the last entry ends with LEVEL_0 alone; every earlier entry ends with LEVEL_1
            // followed by LEVEL_0. An empty list sends just the header.
            if (i == events.size() - 1) {
                stringBuffer.append(LEVEL_0);
            } else {
                stringBuffer.append(LEVEL_1 + LEVEL_0);
            }
        }
        for (DictionaryConversation conversation : conversations) {
            conversation.sendMessage(stringBuffer.toString());
        }
    }

    /**
     * Announces a new day with one instrumentN entry per tradable, numbered from 0 in list order;
     * each field ends with LEVEL_1 and each entry with LEVEL_0. An empty list sends only the
     * startDay header.
     */
    @Override
    public void dayChanged(ArrayList<Tradable> tradables) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(MESSAGE_TYPE + "=" + MessageType.startDay + LEVEL_0);
        for (int i = 0; i < tradables.size(); i++) {
            stringBuffer.append(INSTRUMENT + i + "=");
            Tradable tradable = tradables.get(i);
            stringBuffer.append(INSTRUMENT_TYPE + "=" + tradable.getType() + LEVEL_1);
            stringBuffer.append(INSTRUMENT_NAME + "=" + tradable.getName() + LEVEL_1);
            stringBuffer.append(INSTRUMENT_ID + "=" + tradable.getId() + LEVEL_1);
            // Options additionally carry call or put, strike value, base asset and expiration
            // date, in that order.
            if (tradable instanceof StockOption) {
                String callPut = ((StockOption) tradable).isCall() ? "call" : "put";
                stringBuffer.append(OPTION_TYPE + "=" + callPut + LEVEL_1);
                stringBuffer.append(STRIKE + "=" + ((StockOption) tradable).getStrike().getStrikeValue() + LEVEL_1);
                stringBuffer.append(BASE_ASSET + "=" + ((StockOption) tradable).getBaseAsset() + LEVEL_1);
                stringBuffer.append(EXPIRATION_DATE + "=" + ((StockOption) tradable).getStrikeGroup().getExpirationDate() + LEVEL_1);
            }
            stringBuffer.append(LEVEL_0);
        }
        for (DictionaryConversation conversation : conversations) {
            conversation.sendMessage(stringBuffer.toString());
        }

    }

    /**
     * The end message carries the supplied text as its last pair, with no trailing separator.
     */
    @Override
    public void finished(String message) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(MESSAGE_TYPE + "=" + MessageType.end + LEVEL_0);
        stringBuffer.append(MESSAGE + "=" + message);
        for (DictionaryConversation conversation : conversations) {
            conversation.sendMessage(stringBuffer.toString());
        }
    }

    /**
     * Deal fields are flat key=value pairs, each terminated by LEVEL_0, unlike market and startDay
     * messages, which nest their fields with LEVEL_1.
     */
    @Override
    public void dealHappened(Deal deal) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(MESSAGE_TYPE + "=" + MessageType.deal + LEVEL_0);
        stringBuffer.append(INSTRUMENT_ID + "=" + deal.getTradableId() + LEVEL_0);
        stringBuffer.append(AMOUNT + "=" + deal.getAmount() + LEVEL_0);
        stringBuffer.append(PRICE + "=" + deal.getPrice() + LEVEL_0);
        stringBuffer.append(BUY_SELL + "=" + deal.getBuySell() + LEVEL_0);
        // A deal without an originating order omits orderId and userRef, so clients must treat
        // those keys as optional.
        if (deal.getOriginalOrder() != null) {
            stringBuffer.append(ORDER_ID + "=" + deal.getOriginalOrder().getId() + LEVEL_0);
            stringBuffer.append(USER_REF + "=" + deal.getOriginalOrder().getUserReference() + LEVEL_0);
        }
        for (DictionaryConversation conversation : conversations) {
            conversation.sendMessage(stringBuffer.toString());
        }
    }

    /**
     * orderApproved and orderDeleted produce the same layout and differ only in the messageType
     * value.
     */
    @Override
    public void orderApproved(Order order) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(MESSAGE_TYPE + "=" + MessageType.orderApproved + LEVEL_0);
        stringBuffer.append(INSTRUMENT_ID + "=" + order.getTradableId() + LEVEL_0);
        stringBuffer.append(AMOUNT + "=" + order.getAmount() + LEVEL_0);
        stringBuffer.append(PRICE + "=" + order.getPrice() + LEVEL_0);
        stringBuffer.append(BUY_SELL + "=" + order.getBuySell() + LEVEL_0);
        stringBuffer.append(ORDER_ID + "=" + order.getId() + LEVEL_0);
        stringBuffer.append(USER_REF + "=" + order.getUserReference() + LEVEL_0);
        for (DictionaryConversation conversation : conversations) {
            conversation.sendMessage(stringBuffer.toString());
        }
    }

    /**
     * Same six fields, in the same order, as orderApproved.
     */
    @Override
    public void orderDeleted(Order order) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(MESSAGE_TYPE + "=" + MessageType.orderDeleted + LEVEL_0);
        stringBuffer.append(INSTRUMENT_ID + "=" + order.getTradableId() + LEVEL_0);
        stringBuffer.append(AMOUNT + "=" + order.getAmount() + LEVEL_0);
        stringBuffer.append(PRICE + "=" + order.getPrice() + LEVEL_0);
        stringBuffer.append(BUY_SELL + "=" + order.getBuySell() + LEVEL_0);
        stringBuffer.append(ORDER_ID + "=" + order.getId() + LEVEL_0);
        stringBuffer.append(USER_REF + "=" + order.getUserReference() + LEVEL_0);
        for (DictionaryConversation conversation : conversations) {
            conversation.sendMessage(stringBuffer.toString());
        }
    }

    /**
     * Dispatches a client message by its messageType; the play and ack handlers receive the raw
     * text, while the order handlers receive the parsed map.
     */
    @Override
    public void messageArrived(String message) {
        Map<String, String> map = fillMessageMap(message, LEVEL_0, "=");

        // Enum.valueOf throws if messageType is absent or is not a MessageType constant; the
        // exception propagates to the caller.
        MessageType messageType = MessageType.valueOf(map.get(MESSAGE_TYPE));

        // Types with no case here, including outgoing ones such as market or deal, are ignored.
        switch (messageType) {
            case play:
                handlePlayMessage(message);
                break;
            case ack:
                handleAckMessage(message);
                break;
            case buy:
                handleBuyMessage(map);
                break;
            case sell:
                handleSellMessage(map);
                break;
            case cancelOrder:
                handleCancelOrderMessage(map);
                break;
            default:
                break;
        }
    }

    /**
     * A failure in any single conversation affects the whole server side: the accept loop stops
     * taking clients and the shared playback is reset.
     */
    @Override
    public void handleException(DictionaryConversation conversation, Exception e) {
        active = false;
        conversations.remove(conversation);
        sequentialPlayBack.reset();
    }

    /**
     * Places a sell limit order on the executor's default account, looking the instrument up by
     * id. Amount is parsed as an int and price as a float, so a missing or non-numeric value makes
     * the parse throw before any order is created. Example: amount=10 and price=12.5 give a
     * 10-unit sell at 12.5.
     */
    private void handleSellMessage(Map<String, String> map) {
        String instrumentId = map.get(INSTRUMENT_ID);
        String price = map.get(PRICE);
        String amount = map.get(AMOUNT);
        String userRef = map.get(USER_REF);
        Tradable tradable = sequentialPlayBack.getModuleContext().getMarketsManager().getTradable(instrumentId);
        OrdersExecutor oe = sequentialPlayBack.getModuleContext().getOrdersExecutor();
        Order order = new Order(tradable, Integer.parseInt(amount), Float.parseFloat(price), BuySell.sell, oe.getDefaultAccount(), ExecutionType.LMT, userRef);
        oe.newOrder(order);
        System.out.println("#############################");
        System.out.println("handleSellMessage userRef=" + userRef);
        System.out.println("#############################");
    }

    /**
     * Mirrors handleSellMessage with BuySell.buy; the same parsing rules apply.
     */
    private void handleBuyMessage(Map<String, String> map) {
        String instrumentId = map.get(INSTRUMENT_ID);
        String price = map.get(PRICE);
        String amount = map.get(AMOUNT);
        String userRef = map.get(USER_REF);
        Tradable tradable = sequentialPlayBack.getModuleContext().getMarketsManager().getTradable(instrumentId);
        OrdersExecutor oe = sequentialPlayBack.getModuleContext().getOrdersExecutor();
        Order order = new Order(tradable, Integer.parseInt(amount), Float.parseFloat(price), BuySell.buy, oe.getDefaultAccount(), ExecutionType.LMT, userRef);
        oe.newOrder(order);
        System.out.println("#############################");
        System.out.println("handleBuyMessage userRef=" + userRef);
        System.out.println("#############################");
    }

    /**
     * Looks the order up by id in the registry; an unknown id is ignored, although the id is still
     * printed.
     */
    private void handleCancelOrderMessage(Map<String, String> map) {
        String orderId = map.get(ORDER_ID);
        Order order = sequentialPlayBack.getModuleContext().getOrderRegistry().getOrderByID(orderId);
        if (order != null) {
            sequentialPlayBack.getModuleContext().getOrdersExecutor().deleteOrder(order);
        }
        System.out.println("#############################");
        System.out.println("handleCancelOrderMessage orderId=" + orderId);
        System.out.println("#############################");
    }

    private void handlePlayMessage(String message) {
        String[] split = message.split(LEVEL_0);
        String xmlStr = "";
        // Only the first segment starting with xmlStr is used; any later ones are ignored.
        for (String s : split) {
            if (s.startsWith(XML_STR)) {
                // the xml itself contains '=', so only the first one separates key and value
                int index = s.indexOf("=");
                xmlStr = s.substring(index + 1);
                break;
            }
        }

        // Only the first recording's metadata from the parsed properties is used to start the
        // playback.
        SimulationRunnerProperties properties = SimulationRunnerProperties.createFromString(xmlStr);
        sequentialPlayBack.start(properties.getRecordingsMetaData().get(0));
    }

    private void handleAckMessage(String message) {
        PlayBackMetaData pbmd = sequentialPlayBack.getRecordingsMetaData();
        // When there is no metadata or sync with acks is disabled, acks are ignored.
        if(pbmd !=null && pbmd.isSyncMsgsWithAcks()) {
            // the ack arrives on the reader thread of the conversation that sent it
            ((DictionaryConversation) Thread.currentThread()).getMsgsRegulator().release();
        }
    }

    /**
     * Splits the message into segments on level and each segment on separator; a later duplicate
     * key overwrites an earlier one. Only the part at index 1 is stored, so a value that itself
     * contains the separator is cut at it, which is why play messages are parsed from the raw
     * text.
     */
    private Map<String, String> fillMessageMap(String message, String level, String separator) {
        // String.split drops trailing empty strings, so a message ending in LEVEL_0 does not
        // produce an empty final segment.
        String[] split = message.split(level);
        Map<String, String> map = new HashMap<String, String>();
        for (String subMessage : split) {
            // A limit of -1 keeps an empty value, so "key=" maps key to "" instead of leaving no
            // element at index 1.
            String[] keyValue = subMessage.split(separator, -1);
            map.put(keyValue[0], keyValue[1]);
        }
        return map;
    }
}
