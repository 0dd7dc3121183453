/*
 * Speaks the broker gateway's socket protocol. eConnect opens the socket, exchanges versions,
 * starts the API session and launches a daemon reader thread. Each request method builds a Message
 * field by field, often with addContract for the contract part, and hands it to send, which frames
 * and writes it under the instance lock. The reader thread runs readLoop, splits each frame into
 * Fields and passes them to processMsg (and readOpenOrder), which call the EWrapper. The instance
 * monitor guards socket, out and input; connected is volatile because both threads read it.
 */
package com.dorrovan.mmm.api.ib.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

/**
 * Client of the broker's gateway (TWS / IB Gateway) over its socket API, framed protocol version
 * 100: every message is a 4-byte big-endian length followed by fields, each ended by a zero byte.
 * Requests are written on the caller's thread; a reader thread decodes incoming messages and calls
 * the EWrapper. Send methods return false when not connected or when writing fails.
 */
public class EClientSocket {
    private static final Logger log = Logger.getLogger(EClientSocket.class);

    /**
     * Sent as both ends of the accepted version range in the handshake, so the gateway must
     * support exactly this version.
     */
    public static final int CLIENT_VERSION = 100;

    // outgoing message ids
    static final int REQ_MKT_DATA = 1, CANCEL_MKT_DATA = 2, PLACE_ORDER = 3, CANCEL_ORDER = 4, REQ_OPEN_ORDERS = 5,
            REQ_ACCOUNT_DATA = 6, REQ_EXECUTIONS = 7, REQ_CONTRACT_DATA = 9, REQ_MKT_DEPTH = 10, CANCEL_MKT_DEPTH = 11,
            REQ_NEWS_BULLETINS = 12, CANCEL_NEWS_BULLETINS = 13, SET_SERVER_LOGLEVEL = 14, REQ_AUTO_OPEN_ORDERS = 15,
            REQ_ALL_OPEN_ORDERS = 16, REQ_MANAGED_ACCTS = 17, REQ_FA = 18, REQ_HISTORICAL_DATA = 20, EXERCISE_OPTIONS = 21,
            REQ_SCANNER_SUBSCRIPTION = 22, CANCEL_SCANNER_SUBSCRIPTION = 23, REQ_SCANNER_PARAMETERS = 24,
            CANCEL_HISTORICAL_DATA = 25, REQ_CURRENT_TIME = 49, REQ_REAL_TIME_BARS = 50, CANCEL_REAL_TIME_BARS = 51,
            REQ_FUNDAMENTAL_DATA = 52, CANCEL_FUNDAMENTAL_DATA = 53, START_API = 71;

    private final EWrapper wrapper;
    /**
     * Set by eConnect and cleared by close; a null socket is what makes eDisconnect return false.
     */
    private Socket socket;
    private DataOutputStream out;
    /**
     * Volatile because the reader thread loops on it while other threads clear it in close.
     */
    private volatile boolean connected;
    /**
     * The stream of the current connection; readLoop compares its own stream with this one to tell
     * whether it still owns the connection.
     */
    private DataInputStream input;
    /**
     * The first handshake field; 0 until a connection succeeds.
     */
    private int serverVersion;
    /**
     * The second handshake field, kept as the gateway sent it.
     */
    private String twsTime;

    public EClientSocket(EWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public boolean isConnected() {
        return connected;
    }

    public int serverVersion() {
        return serverVersion;
    }

    public String TwsConnectionTime() {
        return twsTime;
    }

    /**
     * Connects, agrees the protocol version, starts the API session for the client id and starts
     * the reader thread; the gateway then sends the next valid order id and the managed accounts.
     */
    public synchronized boolean eConnect(String host, int port, int clientId) {
        // An open connection is kept as is; a new host, port or client id is ignored until
        // eDisconnect.
        if (connected) {
            return true;
        }
        try {
            socket = new Socket(host, port);
            out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            input = in;
            // This prefix goes out raw, without a length, and comes before the first framed
            // message.
            out.write("API\0".getBytes(StandardCharsets.US_ASCII));
            // With CLIENT_VERSION 100 the frame body is "v100..100".
            writeFrame(("v" + CLIENT_VERSION + ".." + CLIENT_VERSION).getBytes(StandardCharsets.US_ASCII));
            // The handshake reply is read here, before the reader thread exists, so the reader
            // cannot take it as an ordinary message.
            Fields handshake = new Fields(readFrame(in));
            serverVersion = handshake.readInt();
            twsTime = handshake.readStr();
            // Must be set before the START_API send, because send refuses to write while connected
            // is false.
            connected = true;
            send(new Message(START_API).add(2).add(clientId).add(""));
            // The lambda captures this connection's stream, which readLoop later compares with the
            // input field.
            Thread reader = new Thread(() -> readLoop(in), "IB EReader");
            // Daemon, so an open connection does not keep the JVM running.
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            wrapper.error(e);
            close();
            return false;
        }
    }

    /**
     * After close, the blocked reader gets an IO exception; connected is already false, so it is
     * neither reported nor followed by connectionClosed.
     */
    public synchronized boolean eDisconnect() {
        if (socket == null) {
            return false;
        }
        close();
        return true;
    }

    private void close() {
        // Cleared first, so the reader stops and treats the exception from the closed socket as
        // expected.
        connected = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            log.warn("Error closing IB socket", e);
        }
        // input is kept, since readLoop checks it to learn whether a newer connection has replaced
        // its own.
        socket = null;
        out = null;
    }

    // ---------------------------------------------------------------- requests

    public boolean reqMktData(int tickerId, IBContract contract, String genericTickList, boolean snapshot) {
        // Every request starts with its message id and a fixed number that differs per request
        // type, followed by its fields; here the contract, a literal false, the tick list, the
        // snapshot flag and a trailing empty field follow.
        Message m = new Message(REQ_MKT_DATA).add(11).add(tickerId);
        addContract(m, contract, true);
        return send(m.add(false).add(genericTickList).add(snapshot).add(""));
    }

    public boolean cancelMktData(int tickerId) {
        return send(new Message(CANCEL_MKT_DATA).add(2).add(tickerId));
    }

    public boolean reqMktDepth(int tickerId, IBContract contract, int numRows) {
        // Market depth and exercise requests carry the contract without the primary exchange.
        Message m = new Message(REQ_MKT_DEPTH).add(5).add(tickerId);
        addContract(m, contract, false);
        return send(m.add(numRows).add(""));
    }

    public boolean cancelMktDepth(int tickerId) {
        return send(new Message(CANCEL_MKT_DEPTH).add(1).add(tickerId));
    }

    /**
     * A plain single-leg order: the fields the order carries are sent, every other order option
     * goes out empty or off.
     */
    public boolean placeOrder(int id, IBContract contract, IBOrder order) {
        // Every field sits at a fixed slot; values the IBOrder does not carry go out as empty
        // strings, 0, -1 or false. Adding or removing one add() shifts every later field, so the
        // number and order of calls must stay as they are.
        Message m = new Message(PLACE_ORDER).add(45).add(id);
        addContract(m, contract, true);
        m.add("").add(""); // secIdType, secId
        m.add(order.getM_action()).add(order.getM_totalQuantity()).add(order.getM_orderType())
                .add(order.getM_lmtPrice()).add(order.getM_auxPrice()).add(order.getM_tif())
                .add("").add(order.getM_account()).add("O").add(0).add(order.getM_orderRef())
                .add(order.isM_transmit()).add(0).add(false).add(false).add(0).add(0).add(false).add(false);
        m.add("").add(0.0).add(order.getM_goodAfterTime()).add(order.getM_goodTillDate())
                .add("").add("").add("").add(""); // fa group, method, percentage, profile
        m.add(0).add("").add(-1).add(0).add("").add("").add(false).add("").add("").add(false).add(false).add("")
                .add(0).add("").add("").add("").add("").add("").add(0); // short sale slot .. override constraints
        m.add("").add("").add("").add("").add(0).add("").add("").add(""); // volatility .. trailing percent
        m.add("").add("").add(""); // scale init, subs, price increment
        m.add("").add("").add("").add("").add(false).add("").add("").add(false).add(false); // scale table .. delta neutral
        m.add("").add("").add(order.isM_whatIf()).add("").add(false).add(false).add(false); // algo strategy, algo id .. randomize price
        return send(m);
    }

    public boolean cancelOrder(int id) {
        return send(new Message(CANCEL_ORDER).add(1).add(id));
    }

    public boolean reqOpenOrders() {
        return send(new Message(REQ_OPEN_ORDERS).add(1));
    }

    public boolean reqAllOpenOrders() {
        return send(new Message(REQ_ALL_OPEN_ORDERS).add(1));
    }

    public boolean reqAutoOpenOrders(boolean bAutoBind) {
        return send(new Message(REQ_AUTO_OPEN_ORDERS).add(1).add(bAutoBind));
    }

    public boolean reqAccountUpdates(boolean subscribe, String acctCode) {
        return send(new Message(REQ_ACCOUNT_DATA).add(2).add(subscribe).add(acctCode));
    }

    public boolean reqExecutions(int reqId, ExecutionFilter filter) {
        Message m = new Message(REQ_EXECUTIONS).add(3).add(reqId);
        // A null filter is replaced by a new ExecutionFilter, so its default field values are
        // sent.
        ExecutionFilter f = filter != null ? filter : new ExecutionFilter();
        return send(m.add(f.m_clientId).add(f.m_acctCode).add(f.m_time).add(f.m_symbol).add(f.m_secType).add(f.m_exchange).add(f.m_side));
    }

    public boolean reqContractDetails(int reqId, IBContract contract) {
        // Builds the contract inline rather than with addContract: it carries the primary exchange
        // and the include-expired flag, then two trailing empty fields.
        Message m = new Message(REQ_CONTRACT_DATA).add(8).add(reqId).add(contract.getM_conId()).add(contract.getM_symbol())
                .add(contract.getM_secType()).add(contract.getM_expiry()).add(contract.getM_strike()).add(contract.getM_right())
                .add(contract.getM_multiplier()).add(contract.getM_exchange()).add(contract.getM_primaryExch())
                .add(contract.getM_currency()).add(contract.getM_localSymbol()).add(contract.getM_tradingClass())
                .add(contract.isM_includeExpired()).add("").add("");
        return send(m);
    }

    public boolean reqManagedAccts() {
        return send(new Message(REQ_MANAGED_ACCTS).add(1));
    }

    public boolean requestFA(int faDataType) {
        return send(new Message(REQ_FA).add(1).add(faDataType));
    }

    public boolean setServerLogLevel(int logLevel) {
        return send(new Message(SET_SERVER_LOGLEVEL).add(1).add(logLevel));
    }

    public boolean reqNewsBulletins(boolean allMsgs) {
        return send(new Message(REQ_NEWS_BULLETINS).add(1).add(allMsgs));
    }

    public boolean cancelNewsBulletins() {
        return send(new Message(CANCEL_NEWS_BULLETINS).add(1));
    }

    public boolean reqCurrentTime() {
        return send(new Message(REQ_CURRENT_TIME).add(1));
    }

    public boolean reqHistoricalData(int tickerId, IBContract contract, String endDateTime, String durationStr, String barSizeSetting,
                                     String whatToShow, int useRTH, int formatDate) {
        Message m = new Message(REQ_HISTORICAL_DATA).add(6).add(tickerId);
        addContract(m, contract, true);
        // On the wire the order is end time, bar size, then duration, which is not the order of
        // the parameters.
        return send(m.add(contract.isM_includeExpired()).add(endDateTime).add(barSizeSetting).add(durationStr).add(useRTH)
                .add(whatToShow).add(formatDate).add(""));
    }

    public boolean cancelHistoricalData(int tickerId) {
        return send(new Message(CANCEL_HISTORICAL_DATA).add(1).add(tickerId));
    }

    public boolean reqRealTimeBars(int tickerId, IBContract contract, int barSize, String whatToShow, boolean useRTH) {
        Message m = new Message(REQ_REAL_TIME_BARS).add(3).add(tickerId);
        addContract(m, contract, true);
        return send(m.add(barSize).add(whatToShow).add(useRTH).add(""));
    }

    public boolean cancelRealTimeBars(int tickerId) {
        return send(new Message(CANCEL_REAL_TIME_BARS).add(1).add(tickerId));
    }

    public boolean reqFundamentalData(int reqId, IBContract contract, String reportType) {
        return send(new Message(REQ_FUNDAMENTAL_DATA).add(2).add(reqId).add(contract.getM_conId()).add(contract.getM_symbol())
                .add(contract.getM_secType()).add(contract.getM_exchange()).add(contract.getM_primaryExch())
                .add(contract.getM_currency()).add(contract.getM_localSymbol()).add(reportType).add(""));
    }

    public boolean cancelFundamentalData(int reqId) {
        return send(new Message(CANCEL_FUNDAMENTAL_DATA).add(1).add(reqId));
    }

    public boolean reqScannerParameters() {
        return send(new Message(REQ_SCANNER_PARAMETERS).add(1));
    }

    /**
     * Only rows, instrument, location and scan code are given; every filter goes out empty.
     */
    public boolean reqScannerSubscription(int tickerId, ScannerSubscription subscription) {
        // A row count of -1 goes out as an empty field.
        Message m = new Message(REQ_SCANNER_SUBSCRIPTION).add(4).add(tickerId)
                .add(subscription.m_numberOfRows == -1 ? "" : String.valueOf(subscription.m_numberOfRows))
                .add(subscription.m_instrument).add(subscription.m_locationCode).add(subscription.m_scanCode);
        // Seventeen filter slots, all sent empty.
        for (int i = 0; i < 17; i++) {
            m.add(""); // price, volume, market cap, rating, maturity, coupon and option volume filters
        }
        return send(m.add("").add(""));
    }

    public boolean cancelScannerSubscription(int tickerId) {
        return send(new Message(CANCEL_SCANNER_SUBSCRIPTION).add(1).add(tickerId));
    }

    public boolean exerciseOptions(int tickerId, IBContract contract, int exerciseAction, int exerciseQuantity, String account, int override) {
        Message m = new Message(EXERCISE_OPTIONS).add(2).add(tickerId);
        addContract(m, contract, false);
        // The override value is the last field; no trailing empty field follows.
        return send(m.add(exerciseAction).add(exerciseQuantity).add(account).add(override));
    }

    /**
     * Contract fields in request order; the primary exchange goes after the exchange only where
     * the request carries it.
     */
    private static void addContract(Message m, IBContract c, boolean withPrimaryExch) {
        // Field order: con id, symbol, sec type, expiry, strike, right, multiplier, exchange, then
        // the primary exchange only when requested, then currency, local symbol and trading class.
        m.add(c.getM_conId()).add(c.getM_symbol()).add(c.getM_secType()).add(c.getM_expiry()).add(c.getM_strike())
                .add(c.getM_right()).add(c.getM_multiplier()).add(c.getM_exchange());
        if (withPrimaryExch) {
            m.add(c.getM_primaryExch());
        }
        m.add(c.getM_currency()).add(c.getM_localSymbol()).add(c.getM_tradingClass());
    }

    /**
     * Shares the instance monitor with eConnect and eDisconnect, so one frame's length and body
     * cannot interleave with another thread's frame, and out cannot be cleared mid-write. When not
     * connected it writes nothing, reports id -1 and code 504 to the wrapper, and returns false.
     */
    private synchronized boolean send(Message m) {
        if (!connected || out == null) {
            wrapper.error(-1, 504, "Not connected");
            return false;
        }
        try {
            // A write failure is reported and gives false; the connection state is left as it is.
            writeFrame(m.bytes());
            return true;
        } catch (IOException e) {
            wrapper.error(e);
            return false;
        }
    }

    /**
     * The length is the payload's byte count, written as 4 bytes big-endian by DataOutputStream;
     * the flush sends the message at once.
     */
    private void writeFrame(byte[] payload) throws IOException {
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    /**
     * readFully blocks until the whole payload has arrived and throws EOFException if the stream
     * ends first.
     */
    private static byte[] readFrame(DataInputStream in) throws IOException {
        int length = in.readInt();
        byte[] payload = new byte[length];
        in.readFully(payload);
        return payload;
    }

    // ---------------------------------------------------------------- reader

    private void readLoop(DataInputStream in) {
        try {
            // Stops once close clears connected, or when a read throws.
            while (connected) {
                byte[] frame = readFrame(in);
                try {
                    processMsg(new Fields(frame));
                } catch (RuntimeException e) {
                    // a message that cannot be decoded is reported; framing keeps the next one aligned
                    wrapper.error(e);
                }
            }
        } catch (IOException e) {
            // Only failures during a live connection are reported; the exception caused by
            // eDisconnect closing the socket is silent.
            if (connected) {
                wrapper.error(e);
            }
        }
        boolean wasConnected;
        // Checked and closed under the lock, so a concurrent eConnect cannot be half done while
        // this reader decides.
        synchronized (this) {
            // A different stream means a newer connection has been opened since; this old reader
            // leaves it alone.
            if (input != in) {
                return;
            }
            wasConnected = connected;
            close();
        }
        // connectionClosed fires only when the connection ended on the remote side or by a read
        // error, not after eDisconnect, and it runs outside the lock.
        if (wasConnected) {
            wrapper.connectionClosed();
        }
    }

    /**
     * Decodes one message as the gateway sends it at server version 100; fields after the ones
     * read are ignored, and message types not listed are skipped.
     */
    void processMsg(Fields f) {
        // Every incoming message starts with its id and its version. For example the fields "9",
        // "1", "5" give message 9 at version 1 and nextValidId(5).
        int msgId = f.readInt();
        int version = f.readInt();
        switch (msgId) {
            case 1: { // tick price, with the size of bid, ask and last following it
                int tickerId = f.readInt(), tickType = f.readInt();
                double price = f.readDouble();
                int size = f.readInt();
                // Before version 3 there is no attribute field; only the lowest bit of the mask is
                // passed on.
                int attrMask = version >= 3 ? f.readInt() : 0;
                wrapper.tickPrice(tickerId, tickType, price, attrMask & 1);
                // Tick types 1, 2 and 4 map to size tick types 0, 3 and 5; for example a tick type
                // 2 price at version 2 or above is followed by tickSize(tickerId, 3, size). Other
                // tick types give no size callback.
                int sizeTickType = tickType == 1 ? 0 : tickType == 2 ? 3 : tickType == 4 ? 5 : -1;
                if (version >= 2 && sizeTickType != -1) {
                    wrapper.tickSize(tickerId, sizeTickType, size);
                }
                break;
            }
            case 2:
                wrapper.tickSize(f.readInt(), f.readInt(), f.readInt());
                break;
            case 3:
                // Order id, status, then numbers and a final string, in the order the wrapper
                // takes them.
                wrapper.orderStatus(f.readInt(), f.readStr(), f.readInt(), f.readInt(), f.readDouble(), f.readInt(), f.readInt(),
                        f.readDouble(), f.readInt(), f.readStr());
                break;
            case 4:
                // Id, error code and message.
                wrapper.error(f.readInt(), f.readInt(), f.readStr());
                break;
            case 5:
                readOpenOrder(f, version);
                break;
            case 6:
                wrapper.updateAccountValue(f.readStr(), f.readStr(), f.readStr(), f.readStr());
                break;
            case 7: {
                // Portfolio contracts carry the primary exchange and no exchange field.
                IBContract c = new IBContract();
                c.setM_conId(f.readInt());
                c.setM_symbol(f.readStr());
                c.setM_secType(f.readStr());
                c.setM_expiry(f.readStr());
                c.setM_strike(f.readDouble());
                c.setM_right(f.readStr());
                c.setM_multiplier(f.readStr());
                c.setM_primaryExch(f.readStr());
                c.setM_currency(f.readStr());
                c.setM_localSymbol(f.readStr());
                c.setM_tradingClass(f.readStr());
                wrapper.updatePortfolio(c, f.readInt(), f.readDouble(), f.readDouble(), f.readDouble(), f.readDouble(), f.readDouble(), f.readStr());
                break;
            }
            case 8:
                wrapper.updateAccountTime(f.readStr());
                break;
            case 9:
                wrapper.nextValidId(f.readInt());
                break;
            case 10: {
                // Contract details use their own order: symbol first, and con id only after the
                // trading class.
                int reqId = f.readInt();
                ContractDetails d = new ContractDetails();
                IBContract c = d.getM_summary();
                c.setM_symbol(f.readStr());
                c.setM_secType(f.readStr());
                c.setM_expiry(f.readStr());
                c.setM_strike(f.readDouble());
                c.setM_right(f.readStr());
                c.setM_exchange(f.readStr());
                c.setM_currency(f.readStr());
                c.setM_localSymbol(f.readStr());
                d.setM_marketName(f.readStr());
                c.setM_tradingClass(f.readStr());
                c.setM_conId(f.readInt());
                d.setM_minTick(f.readDouble());
                c.setM_multiplier(f.readStr());
                f.readStr(); // order types
                f.readStr(); // valid exchanges
                f.readInt(); // price magnifier
                f.readInt(); // underlying contract id
                d.setM_longName(f.readStr());
                c.setM_primaryExch(f.readStr());
                wrapper.contractDetails(reqId, d);
                break;
            }
            case 11: {
                int reqId = f.readInt();
                Execution e = new Execution();
                // The execution's order id comes before the contract; the execution fields follow
                // the contract's.
                e.setM_orderId(f.readInt());
                IBContract c = new IBContract();
                c.setM_conId(f.readInt());
                c.setM_symbol(f.readStr());
                c.setM_secType(f.readStr());
                c.setM_expiry(f.readStr());
                c.setM_strike(f.readDouble());
                c.setM_right(f.readStr());
                c.setM_multiplier(f.readStr());
                c.setM_exchange(f.readStr());
                c.setM_currency(f.readStr());
                c.setM_localSymbol(f.readStr());
                c.setM_tradingClass(f.readStr());
                e.setM_execId(f.readStr());
                e.setM_time(f.readStr());
                e.setM_acctNumber(f.readStr());
                e.setM_exchange(f.readStr());
                e.setM_side(f.readStr());
                e.setM_shares(f.readInt());
                e.setM_price(f.readDouble());
                e.setM_permId(f.readInt());
                e.setM_clientId(f.readInt());
                wrapper.execDetails(reqId, c, e);
                break;
            }
            case 12:
                wrapper.updateMktDepth(f.readInt(), f.readInt(), f.readInt(), f.readInt(), f.readDouble(), f.readInt());
                break;
            case 13:
                wrapper.updateMktDepthL2(f.readInt(), f.readInt(), f.readStr(), f.readInt(), f.readInt(), f.readDouble(), f.readInt());
                break;
            case 14:
                wrapper.updateNewsBulletin(f.readInt(), f.readInt(), f.readStr(), f.readStr());
                break;
            case 15:
                wrapper.managedAccounts(f.readStr());
                break;
            case 16:
                wrapper.receiveFA(f.readInt(), f.readStr());
                break;
            case 17: {
                int reqId = f.readInt();
                String start = f.readStr(), end = f.readStr();
                int count = f.readInt();
                // count bars follow, each as date, open, high, low, close, volume, WAP, gaps flag
                // and bar count.
                for (int i = 0; i < count; i++) {
                    String date = f.readStr();
                    double open = f.readDouble(), high = f.readDouble(), low = f.readDouble(), close = f.readDouble();
                    int volume = f.readInt();
                    double wap = f.readDouble();
                    // Only the text "true", in any case, gives true; "1" gives false.
                    boolean hasGaps = Boolean.parseBoolean(f.readStr());
                    int barCount = f.readInt();
                    wrapper.historicalData(reqId, date, open, high, low, close, volume, barCount, wap, hasGaps);
                }
                // Closes the series with a marker bar: for start "A" and end "B" the date is
                // "finished-A-B" and every number is -1.
                wrapper.historicalData(reqId, "finished-" + start + "-" + end, -1, -1, -1, -1, -1, -1, -1, false);
                break;
            }
            case 19:
                wrapper.scannerParameters(f.readStr());
                break;
            case 20: {
                // Each of the count rows is a rank, a contract and four strings; scannerDataEnd
                // follows the last row.
                int tickerId = f.readInt(), count = f.readInt();
                for (int i = 0; i < count; i++) {
                    int rank = f.readInt();
                    ContractDetails d = new ContractDetails();
                    IBContract c = d.getM_summary();
                    c.setM_conId(f.readInt());
                    c.setM_symbol(f.readStr());
                    c.setM_secType(f.readStr());
                    c.setM_expiry(f.readStr());
                    c.setM_strike(f.readDouble());
                    c.setM_right(f.readStr());
                    c.setM_exchange(f.readStr());
                    c.setM_currency(f.readStr());
                    c.setM_localSymbol(f.readStr());
                    d.setM_marketName(f.readStr());
                    c.setM_tradingClass(f.readStr());
                    wrapper.scannerData(tickerId, rank, d, f.readStr(), f.readStr(), f.readStr(), f.readStr());
                }
                wrapper.scannerDataEnd(tickerId);
                break;
            }
            case 21:
                wrapper.tickOptionComputation(f.readInt(), f.readInt(), f.readDouble(), f.readDouble(), f.readDouble(), f.readDouble());
                break;
            case 45:
                wrapper.tickGeneric(f.readInt(), f.readInt(), f.readDouble());
                break;
            case 46:
                wrapper.tickString(f.readInt(), f.readInt(), f.readStr());
                break;
            case 47:
                wrapper.tickEFP(f.readInt(), f.readInt(), f.readDouble(), f.readStr(), f.readDouble(), f.readInt(), f.readStr(),
                        f.readDouble(), f.readDouble());
                break;
            case 49:
                // Read as long, unlike most numbers here.
                wrapper.currentTime(f.readLong());
                break;
            case 50:
                wrapper.realtimeBar(f.readInt(), f.readLong(), f.readDouble(), f.readDouble(), f.readDouble(), f.readDouble(),
                        f.readLong(), f.readDouble(), f.readInt());
                break;
            case 51:
                wrapper.fundamentalData(f.readInt(), f.readStr());
                break;
            case 52:
                wrapper.contractDetailsEnd(f.readInt());
                break;
            case 53:
                wrapper.openOrderEnd();
                break;
            case 54:
                wrapper.accountDownloadEnd(f.readStr());
                break;
            case 55:
                wrapper.execDetailsEnd(f.readInt());
                break;
            case 56: {
                int reqId = f.readInt();
                UnderComp underComp = new UnderComp();
                underComp.setM_conId(f.readInt());
                underComp.setM_delta(f.readDouble());
                underComp.setM_price(f.readDouble());
                wrapper.deltaNeutralValidation(reqId, underComp);
                break;
            }
            case 57:
                wrapper.tickSnapshotEnd(f.readInt());
                break;
            // Unknown types are only logged; the frame is already consumed, so the next message
            // still starts aligned.
            default:
                log.debug("IB message " + msgId + " not handled");
        }
    }

    /**
     * Open order at message version 34: contract, order fields, then the order state with its
     * status after the order's optional sections.
     */
    private void readOpenOrder(Fields f, int version) {
        // The reads and skips must match the gateway's field order one for one; each skip count is
        // the number of fields passed over.
        IBOrder order = new IBOrder();
        order.setM_orderId(f.readInt());
        IBContract c = new IBContract();
        c.setM_conId(f.readInt());
        c.setM_symbol(f.readStr());
        c.setM_secType(f.readStr());
        c.setM_expiry(f.readStr());
        c.setM_strike(f.readDouble());
        c.setM_right(f.readStr());
        c.setM_multiplier(f.readStr());
        c.setM_exchange(f.readStr());
        c.setM_currency(f.readStr());
        c.setM_localSymbol(f.readStr());
        c.setM_tradingClass(f.readStr());
        order.setM_action(f.readStr());
        order.setM_totalQuantity(f.readInt());
        order.setM_orderType(f.readStr());
        order.setM_lmtPrice(f.readDouble());
        order.setM_auxPrice(f.readDouble());
        order.setM_tif(f.readStr());
        f.skip(1); // oca group
        order.setM_account(f.readStr());
        f.skip(2); // open/close, origin
        order.setM_orderRef(f.readStr());
        order.setM_clientId(f.readInt());
        order.setM_permId(f.readInt());
        f.skip(3); // outside RTH, hidden, discretionary amount
        order.setM_goodAfterTime(f.readStr());
        f.skip(5); // shares allocation, FA group, method, percentage, profile
        order.setM_goodTillDate(f.readStr());
        // Twenty-five fields are passed over here in one step.
        f.skip(25); // rule 80A .. parent id, trigger method, volatility, volatility type
        String deltaNeutralOrderType = f.readStr();
        f.skip(1); // delta neutral aux price
        // The eight delta-neutral fields are present only when its order type is non-empty.
        if (!deltaNeutralOrderType.isEmpty()) {
            f.skip(8); // delta neutral con id, settling firm, clearing account/intent, open/close, short sale, slot, location
        }
        f.skip(6); // continuous update, reference price type, trail stop, trailing percent, basis points, basis points type
        f.skip(1); // combo legs description
        // Eight fields per combo leg; a count of 2 skips 16 fields.
        f.skip(8 * f.readInt()); // combo legs
        f.skip(f.readInt()); // order combo leg prices
        // Parameters come as pairs, so twice the count is skipped.
        f.skip(2 * f.readInt()); // smart combo routing params
        f.skip(2); // scale init and subs level size
        String scalePriceIncrement = f.readStr();
        // Seven more scale fields follow only when the increment is non-empty and above zero; "0"
        // or "" skips none.
        if (!scalePriceIncrement.isEmpty() && Double.parseDouble(scalePriceIncrement) > 0) {
            f.skip(7);
        }
        // A non-empty hedge type is followed by one more field.
        if (!f.readStr().isEmpty()) { // hedge type
            f.skip(1);
        }
        f.skip(4); // opt out smart routing, clearing account, clearing intent, not held
        // A non-zero flag is followed by three fields.
        if (f.readInt() != 0) { // under comp
            f.skip(3);
        }
        if (!f.readStr().isEmpty()) { // algo strategy
            // Algo parameters follow only when the strategy is non-empty, as pairs, their count
            // read first.
            f.skip(2 * f.readInt());
        }
        f.skip(1); // solicited
        // Any non-zero number gives true; "0" or an empty field gives false.
        order.setM_whatIf(f.readInt() != 0);
        IBOrderState state = new IBOrderState();
        // The order state follows the what-if flag directly.
        state.setM_status(f.readStr());
        state.setM_initMargin(f.readStr());
        state.setM_maintMargin(f.readStr());
        state.setM_equityWithLoan(f.readStr());
        state.setM_commission(f.readDouble());
        state.setM_minCommission(f.readDouble());
        state.setM_maxCommission(f.readDouble());
        state.setM_commissionCurrency(f.readStr());
        state.setM_warningText(f.readStr());
        wrapper.openOrder(order.getM_orderId(), c, order, state);
    }

    /**
     * Builds one outgoing message: the message id, then each field as text ended by a zero byte;
     * null and Double.MAX_VALUE go out empty, booleans as 1/0.
     */
    static class Message {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Message(int msgId) {
            add(msgId);
        }

        Message add(Object value) {
            String text;
            // Only a boxed Double equal to Double.MAX_VALUE is blanked; a Float or Integer maximum
            // goes out as its text.
            if (value == null || (value instanceof Double && (Double) value == Double.MAX_VALUE)) {
                text = "";
            } else if (value instanceof Boolean) {
                text = (Boolean) value ? "1" : "0";
            } else {
                text = value.toString();
            }
            // Each field is UTF-8 text plus a zero byte: add(true) writes "1\0" and add(null)
            // writes only "\0".
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            bytes.write(b, 0, b.length);
            bytes.write(0);
            return this;
        }

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    /**
     * Reads the zero-ended fields of one incoming message in order; a missing or empty numeric
     * field reads as 0.
     */
    static class Fields {
        private final String[] values;
        private int pos;

        Fields(byte[] payload) {
            // The -1 limit keeps empty fields, including the empty string after the final zero
            // byte: "9\01\05\0" splits into "9", "1", "5", "".
            values = new String(payload, StandardCharsets.UTF_8).split("\0", -1);
        }

        String readStr() {
            // Reading past the last field gives "" rather than throwing, so readers of a short
            // message see empty strings and zeros.
            return pos < values.length ? values[pos++] : "";
        }

        int readInt() {
            String s = readStr();
            // Non-numeric text throws NumberFormatException, which readLoop reports before going
            // on to the next message.
            return s.isEmpty() ? 0 : Integer.parseInt(s);
        }

        long readLong() {
            String s = readStr();
            return s.isEmpty() ? 0 : Long.parseLong(s);
        }

        double readDouble() {
            String s = readStr();
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        }

        /**
         * Only moves the position; if it passes the end, later reads give "" or 0.
         */
        void skip(int count) {
            pos += count;
        }
    }
}
