package com.dorrovan.mmm.runner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import quickfix.Acceptor;
import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.MemoryStoreFactory;
import quickfix.ScreenLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.SocketInitiator;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.OrigClOrdID;
import quickfix.field.Price;
import quickfix.field.Product;
import quickfix.field.SecurityID;
import quickfix.field.Side;
import quickfix.field.TimeInForce;
import quickfix.field.TransactTime;

/**
 * Both ends around BarakOMSServer for the OMS tests: the order client that logs on to the server's
 * FIX acceptor, and loopback counterparts standing in for the exchange or broker each OMS dials.
 */
class OmsCounterparts {

    /**
     * QuickFIX/J initiator (FIXT.1.1 / FIX.5.0) logged on to the BarakOMSServer acceptor; keeps
     * every execution report it receives.
     */
    static class OrderClient implements AutoCloseable {
        private final SessionID sessionID = new SessionID("FIXT.1.1", "OMS_CLIENT", "OMS_SERVER");
        private final SocketInitiator initiator;
        private final CountDownLatch loggedOn = new CountDownLatch(1);
        final BlockingQueue<Message> reports = new LinkedBlockingQueue<Message>();
        /** every message the client received, for failure messages */
        final StringBuilder seen = new StringBuilder();

        OrderClient(int port) throws Exception {
            SessionSettings settings = MainRunnerProcess.loopbackInitiator(sessionID, port);
            initiator = new SocketInitiator(new ApplicationAdapter() {
                @Override
                public void onLogon(SessionID id) {
                    loggedOn.countDown();
                }

                @Override
                public void fromApp(Message message, SessionID id) {
                    seen.append(message).append('\n');
                    reports.add(message);
                }
            }, new MemoryStoreFactory(), settings, new ScreenLogFactory(false, false, false), new DefaultMessageFactory());
            initiator.start();
        }

        boolean awaitLogon(long seconds) throws InterruptedException {
            return loggedOn.await(seconds, TimeUnit.SECONDS);
        }

        void newOrder(String clOrdID, int product, String securityID, String account, int qty, double price) throws Exception {
            quickfix.fix50.NewOrderSingle order = new quickfix.fix50.NewOrderSingle(new ClOrdID(clOrdID), new Side(Side.BUY),
                    new TransactTime(), new OrdType(OrdType.LIMIT));
            order.set(new Product(product));
            order.set(new SecurityID(securityID));
            order.set(new Account(account));
            order.set(new OrderQty(qty));
            order.set(new Price(price));
            order.set(new TimeInForce(TimeInForce.DAY));
            Session.sendToTarget(order, sessionID);
        }

        void cancel(String clOrdID, String origClOrdID, int product, String securityID, String account, String orderID) throws Exception {
            quickfix.fix50.OrderCancelRequest cancel = new quickfix.fix50.OrderCancelRequest(new OrigClOrdID(origClOrdID),
                    new ClOrdID(clOrdID), new Side(Side.BUY), new TransactTime());
            cancel.set(new Product(product));
            cancel.set(new SecurityID(securityID));
            cancel.set(new Account(account));
            cancel.set(new OrderID(orderID));
            Session.sendToTarget(cancel, sessionID);
        }

        /**
         * Waits for the next execution report with the given OrdStatus (39), skipping others.
         */
        Message awaitOrdStatus(char ordStatus, long seconds) throws InterruptedException, FieldNotFound {
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
            Message report;
            while ((report = reports.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (report.isSetField(39) && report.getChar(39) == ordStatus) {
                    return report;
                }
            }
            return null;
        }

        @Override
        public void close() {
            initiator.stop(true);
        }
    }

    /**
     * QuickFIX/J acceptor (FIX.4.2 or FIXT.1.1, BROKER) standing in for the broker of a fix OMS: acknowledges
     * each NewOrderSingle, fills half of it, and cancels on an OrderCancelRequest.
     */
    static class FixBroker implements AutoCloseable {
        final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
        private final Acceptor acceptor;
        private final Map<String, Message> orders = new HashMap<String, Message>();
        private int execId;
        /** answers each NewOrderSingle with a BusinessMessageReject without Text instead */
        volatile boolean businessReject;

        FixBroker(int port) throws Exception {
            this(port, "FIX.4.2");
        }

        /**
         * With beginString FIXT.1.1 the session's application version is FIX.5.0SP2.
         */
        FixBroker(int port, String beginString) throws Exception {
            SessionID sessionID = new SessionID(beginString, "BROKER", "BARAK");
            SessionSettings settings = new SessionSettings();
            settings.setString("ConnectionType", "acceptor");
            settings.setString("StartTime", "00:00:00");
            settings.setString("EndTime", "00:00:00");
            settings.setString("SocketAcceptAddress", "127.0.0.1");
            settings.setString("SocketAcceptPort", String.valueOf(port));
            settings.setString(sessionID, "BeginString", beginString);
            if (beginString.equals("FIXT.1.1")) {
                settings.setString(sessionID, "DefaultApplVerID", "FIX.5.0SP2");
            }
            settings.setString(sessionID, "UseDataDictionary", "N");
            acceptor = new SocketAcceptor(new ApplicationAdapter() {
                @Override
                public void fromApp(Message message, SessionID id) {
                    received.add(message);
                    try {
                        String type = message.getHeader().getString(35);
                        if (type.equals("D") && businessReject) {
                            Message reject = new quickfix.fix42.BusinessMessageReject();
                            reject.setString(372, "D");
                            reject.setString(379, message.getString(11));
                            reject.setInt(380, 0);
                            send(reject, id);
                        } else if (type.equals("D")) {
                            orders.put(message.getString(11), message);
                            String orderID = "B" + message.getString(11);
                            send(report(message, message.getString(11), orderID, '0', '0', 0, 0), id);
                            send(report(message, message.getString(11), orderID, '1', '1', (int) message.getDouble(38) / 2, message.getDouble(44)), id);
                        } else if (type.equals("F")) {
                            Message order = orders.get(message.getString(41));
                            Message cancelled = report(order, message.getString(11), "B" + message.getString(41), '4', '4',
                                    (int) order.getDouble(38) / 2, 0);
                            cancelled.setString(41, message.getString(41));
                            send(cancelled, id);
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }, new MemoryStoreFactory(), settings, new ScreenLogFactory(false, false, false), new DefaultMessageFactory());
            acceptor.start();
        }

        private Message report(Message request, String clOrdID, String orderID, char execType, char ordStatus, int cumQty,
                double lastPx) throws FieldNotFound {
            Message report = new quickfix.fix42.ExecutionReport();
            report.setString(37, orderID);
            report.setString(11, clOrdID);
            report.setString(17, "E" + (++execId));
            report.setChar(20, '0');
            report.setChar(150, execType);
            report.setChar(39, ordStatus);
            if (request.isSetField(55)) {
                report.setString(55, request.getString(55));
            }
            report.setChar(54, request.getChar(54));
            if (request.isSetField(40)) {
                report.setChar(40, request.getChar(40));
            }
            if (request.isSetField(1)) {
                report.setString(1, request.getString(1));
            }
            double orderQty = request.isSetField(38) ? request.getDouble(38) : 0;
            report.setDouble(38, orderQty);
            if (request.isSetField(44)) {
                report.setDouble(44, request.getDouble(44));
            }
            report.setDouble(14, cumQty);
            report.setDouble(151, execType == '4' ? 0 : orderQty - cumQty);
            report.setDouble(32, cumQty);
            report.setDouble(31, lastPx);
            report.setDouble(6, lastPx);
            return report;
        }

        private static void send(Message message, SessionID id) throws Exception {
            Session.sendToTarget(message, id);
        }

        Message await(String msgType, long seconds) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
            Message message;
            while ((message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
                if (message.getHeader().getString(35).equals(msgType)) {
                    return message;
                }
            }
            return null;
        }

        @Override
        public void close() {
            acceptor.stop(true);
        }
    }

    /**
     * Loopback TCP server for the OMSs that speak their own formats: accepts one connection and
     * hands the streams to the protocol's handler on its own thread.
     */
    abstract static class TcpCounterpart implements AutoCloseable {
        private final ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final CountDownLatch dialed = new CountDownLatch(1);
        private volatile Socket socket;

        TcpCounterpart() throws IOException {
            Thread thread = new Thread(() -> {
                try {
                    socket = serverSocket.accept();
                    dialed.countDown();
                    serve(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException closed) {
                    // closed by close()
                }
            }, getClass().getSimpleName());
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        abstract void serve(InputStream in, OutputStream out) throws IOException;

        static byte[] readFully(InputStream in, int length) throws IOException {
            byte[] bytes = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(bytes, read, length - read);
                if (n < 0) {
                    throw new IOException("closed");
                }
                read += n;
            }
            return bytes;
        }

        @Override
        public void close() throws IOException {
            serverSocket.close();
            if (socket != null) {
                socket.close();
            }
        }
    }

    /**
     * Euronext binary counterpart: answers the logon, acknowledges a NewOrderSingle and reports it
     * new and half filled, and reports a cancelled order on an OrderCancelRequest. Messages are an
     * 8-byte header (type id in two bytes, body length including the header, sequence number) and
     * the body.
     */
    static class EuronextExchange extends TcpCounterpart {
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

        EuronextExchange() throws IOException {
        }

        @Override
        void serve(InputStream in, OutputStream out) throws IOException {
            while (true) {
                java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(readFully(in, 8));
                String type = new String(new byte[] {header.get(0)}) + (header.get(1) == 0 ? "" : (char) header.get(1));
                java.nio.ByteBuffer body = java.nio.ByteBuffer.wrap(readFully(in, header.getShort(2) - 8));
                received.add(type);
                if (type.equals("A")) {
                    out.write(message("A", java.nio.ByteBuffer.allocate(58).putInt(0)));
                } else if (type.equals("D")) {
                    int clOrdID = body.getInt(0);
                    int price = body.getInt(4);
                    int qty = body.getInt(16);
                    String securityID = new String(body.array(), 42, 15, java.nio.charset.StandardCharsets.ISO_8859_1);
                    char side = (char) body.get(76);
                    long orderID = 7000 + clOrdID % 1000;
                    out.write(message("a", java.nio.ByteBuffer.allocate(12).putLong(orderID).putInt(clOrdID)));
                    out.write(message("8", executionReport(clOrdID, orderID, securityID, side, '0', price, qty, 0, 0)));
                    out.write(message("8", executionReport(clOrdID, orderID, securityID, side, '1', price, qty, qty / 2, qty / 2)));
                    orders.put(orderID, new int[] {clOrdID, price, qty, side});
                } else if (type.equals("F")) {
                    long orderID = body.getLong(8);
                    String securityID = new String(body.array(), 17, 15, java.nio.charset.StandardCharsets.ISO_8859_1);
                    int[] order = orders.get(orderID);
                    out.write(message("8", executionReport(order[0], orderID, securityID, (char) order[3], '4', order[1], order[2], order[2] / 2, 0)));
                }
                out.flush();
            }
        }

        private final java.util.Map<Long, int[]> orders = new java.util.concurrent.ConcurrentHashMap<Long, int[]>();

        private static byte[] message(String type, java.nio.ByteBuffer body) {
            java.nio.ByteBuffer message = java.nio.ByteBuffer.allocate(8 + body.capacity());
            message.put((byte) type.charAt(0)).put(type.length() > 1 ? (byte) type.charAt(1) : 0);
            message.putShort((short) (8 + body.capacity())).putInt(0).put(body.array());
            return message.array();
        }

        /**
         * The execution report body in the field order EuronextExecutionReport reads it.
         */
        private static java.nio.ByteBuffer executionReport(int clOrdID, long orderID, String securityID, char side, char ordStatus,
                int price, int orderQty, int cumQty, int lastQty) {
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(302);
            b.putInt(clOrdID).putInt(0).putLong(orderID).putInt(0).putInt(0).putLong(orderID * 10 + cumQty);
            b.put(new byte[20]).putLong(0).putInt(0).put(new byte[5]);
            b.putInt(0).putInt(price).putInt(price).putInt(0).putInt(0).putInt(0);
            b.putInt(cumQty).putInt(lastQty).putInt(orderQty).putInt(0).putInt(ordStatus == '4' ? 0 : orderQty - cumQty).putInt(0);
            b.putShort((short) 0).put((byte) 0).put((byte) 0).put((byte) 0).put(new byte[40]).putInt(0).put(new byte[16]);
            b.put((byte) '8').put(securityID.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, 15);
            b.put(new byte[12 + 8 + 5 + 3 + 3 + 3]);
            b.put((byte) ordStatus).put((byte) '2').put((byte) side).put((byte) '0').put((byte) ordStatus);
            // the rest (origin, capacity, clearing, parties, other leg) stays zero; no legs
            return b;
        }
    }

    /**
     * KRX counterpart in the fixed-width text format: a 36-byte header (SOH, message id, user id,
     * client char, message kind, sequence, time, block count, 3-byte body size) and the body. It
     * acknowledges the login (G002 "000") and answers each order message (G100) with an F102
     * confirmation block, and a new order also with an execution of half its quantity.
     */
    static class KrxExchange extends TcpCounterpart {
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

        KrxExchange() throws IOException {
        }

        @Override
        void serve(InputStream in, OutputStream out) throws IOException {
            while (true) {
                String header = new String(readFully(in, 36), java.nio.charset.StandardCharsets.ISO_8859_1);
                int size = (header.charAt(33) << 16) + (header.charAt(34) << 8) + header.charAt(35);
                String body = new String(readFully(in, size), java.nio.charset.StandardCharsets.ISO_8859_1);
                String kind = header.substring(10, 14);
                received.add(kind);
                if (kind.equals("G001")) {
                    out.write(message(header, "G002", 1, "000"));
                } else if (kind.equals("G100")) {
                    // body from offset 34: order number, original order number, issue code, side,
                    // new/modify/cancel code, account, quantity, price, order type, condition
                    String order = body.substring(34, 103);
                    boolean cancel = body.charAt(67) == '3';
                    String confirmation = pad(pad("00000000001TTRODP11301", 36) + order + pad("", 166)
                            + (cancel ? body.substring(80, 90) : "0000000000") + " 0000", 287);
                    if (cancel) {
                        out.write(message(header, "F102", 1, confirmation));
                    } else {
                        // one message of two blocks: the confirmation and an execution of half
                        String quantity = String.format("%010d", Long.parseLong(body.substring(80, 90)) / 2);
                        String execution = pad(pad("00000000002TTRTDP21301", 36) + body.substring(34, 66) + "00000000001"
                                + body.substring(90, 101) + quantity + pad("", 19) + body.substring(90, 101)
                                + body.substring(90, 101) + body.charAt(66) + body.substring(68, 80), 242);
                        out.write(message(header, "F102", 2, confirmation + execution));
                    }
                }
                out.flush();
            }
        }

        private static String pad(String text, int length) {
            StringBuilder padded = new StringBuilder(text);
            while (padded.length() < length) {
                padded.append(' ');
            }
            return padded.toString();
        }

        private static byte[] message(String requestHeader, String kind, int blocks, String body) {
            String header = requestHeader.substring(0, 10) + kind + "0000000" + requestHeader.substring(21, 32) + (char) blocks
                    + (char) (body.length() >> 16) + (char) ((body.length() >> 8) & 0xff) + (char) (body.length() & 0xff);
            return (header + body).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * JPM counterpart speaking FIX 4.4 tag=value over plain TCP: answers the logon and sends a
     * heartbeat, reports each NewOrderSingle new and half filled, and an OrderCancelRequest
     * cancelled.
     */
    static class JpmServer extends TcpCounterpart {
        final BlockingQueue<Map<String, String>> received = new LinkedBlockingQueue<Map<String, String>>();

        JpmServer() throws IOException {
        }

        @Override
        void serve(InputStream in, OutputStream out) throws IOException {
            while (true) {
                readFully(in, 12); // 8=FIX.4.4|9=
                StringBuilder length = new StringBuilder();
                for (int b = in.read(); b != 1; b = in.read()) {
                    if (b < 0) {
                        throw new IOException("closed");
                    }
                    length.append((char) b);
                }
                String body = new String(readFully(in, Integer.parseInt(length.toString())), java.nio.charset.StandardCharsets.ISO_8859_1);
                String trailer = new String(readFully(in, 7), java.nio.charset.StandardCharsets.ISO_8859_1); // 10=nnn|
                Map<String, String> fields = new HashMap<String, String>();
                for (String field : body.split("\u0001")) {
                    fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                }
                received.add(fields);
                String type = fields.get("35");
                if (!new String(message(body), java.nio.charset.StandardCharsets.ISO_8859_1).endsWith(trailer)) {
                    // a message whose body length or checksum is off goes unanswered
                } else if (type.equals("A")) {
                    out.write(message("35=A\u000198=0\u0001108=30\u0001"));
                    out.write(message("35=0\u0001"));
                } else if (type.equals("D")) {
                    orders.put(fields.get("11"), fields);
                    int qty = Integer.parseInt(fields.get("38"));
                    out.write(message(executionReport(fields, fields.get("11"), '0', 0, "")));
                    out.write(message(executionReport(fields, fields.get("11"), '1', qty / 2, "")));
                } else if (type.equals("F")) {
                    Map<String, String> order = orders.get(fields.get("41"));
                    int qty = Integer.parseInt(order.get("38"));
                    out.write(message(executionReport(order, fields.get("11"), '4', qty / 2, "41=" + fields.get("41") + "\u0001")));
                }
                out.flush();
            }
        }

        private final Map<String, Map<String, String>> orders = new java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>();

        /**
         * An execution report (35=8) on the order, with the order id the counterpart gives it.
         */
        private static String executionReport(Map<String, String> order, String clOrdID, char ordStatus, int cumQty, String more) {
            return "35=8\u000137=J" + order.get("11") + "\u000111=" + clOrdID + "\u0001" + more + "17=E" + ordStatus + cumQty
                    + "\u0001150=" + ordStatus + "\u000139=" + ordStatus + "\u000155=" + order.get("55") + "\u000154=" + order.get("54")
                    + "\u00011=" + order.get("1") + "\u000138=" + order.get("38") + "\u000144=" + order.get("44") + "\u000114=" + cumQty
                    + "\u00016=" + (cumQty > 0 ? order.get("44") : "0") + "\u0001";
        }

        private static byte[] message(String body) {
            String message = "8=FIX.4.4\u00019=" + body.length() + "\u0001" + body;
            int sum = 0;
            for (char c : message.toCharArray()) {
                sum += c;
            }
            return (message + String.format("10=%03d\u0001", sum % 256)).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
    }
}
