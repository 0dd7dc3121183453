package com.dorrovan.mmm.runner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

        OrderClient(int port) throws Exception {
            SessionSettings settings = new SessionSettings();
            settings.setString("ConnectionType", "initiator");
            settings.setString("StartTime", "00:00:00");
            settings.setString("EndTime", "00:00:00");
            settings.setString("HeartBtInt", "30");
            settings.setString("ReconnectInterval", "1");
            settings.setString("SocketConnectHost", "127.0.0.1");
            settings.setString("SocketConnectPort", String.valueOf(port));
            settings.setString("DefaultApplVerID", "FIX.5.0");
            settings.setString(sessionID, "BeginString", "FIXT.1.1");
            initiator = new SocketInitiator(new ApplicationAdapter() {
                @Override
                public void onLogon(SessionID id) {
                    loggedOn.countDown();
                }

                @Override
                public void fromApp(Message message, SessionID id) {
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
     * QuickFIX/J acceptor (FIX.4.2, BROKER) standing in for the broker of a fix OMS: acknowledges
     * each NewOrderSingle, fills half of it, and cancels on an OrderCancelRequest.
     */
    static class FixBroker implements AutoCloseable {
        final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
        private final Acceptor acceptor;
        private int execId;

        FixBroker(int port) throws Exception {
            SessionID sessionID = new SessionID("FIX.4.2", "BROKER", "BARAK");
            SessionSettings settings = new SessionSettings();
            settings.setString("ConnectionType", "acceptor");
            settings.setString("StartTime", "00:00:00");
            settings.setString("EndTime", "00:00:00");
            settings.setString("SocketAcceptAddress", "127.0.0.1");
            settings.setString("SocketAcceptPort", String.valueOf(port));
            settings.setString(sessionID, "BeginString", "FIX.4.2");
            settings.setString(sessionID, "UseDataDictionary", "N");
            acceptor = new SocketAcceptor(new ApplicationAdapter() {
                @Override
                public void fromApp(Message message, SessionID id) {
                    received.add(message);
                    try {
                        String type = message.getHeader().getString(35);
                        if (type.equals("D")) {
                            String orderID = "B" + message.getString(11);
                            send(report(message, message.getString(11), orderID, '0', '0', 0, 0), id);
                            send(report(message, message.getString(11), orderID, '1', '1', (int) message.getDouble(38) / 2, message.getDouble(44)), id);
                        } else if (type.equals("F")) {
                            Message cancelled = report(message, message.getString(11), message.getString(37), '4', '4', 0, 0);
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
            report.setString(55, request.getString(55));
            report.setChar(54, request.getChar(54));
            report.setString(1, request.isSetField(1) ? request.getString(1) : "");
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
            b.position(b.position() + 20).putLong(0).putInt(0).position(b.position() + 5);
            b.putInt(0).putInt(price).putInt(price).putInt(0).putInt(0).putInt(0);
            b.putInt(cumQty).putInt(lastQty).putInt(orderQty).putInt(0).putInt(ordStatus == '4' ? 0 : orderQty - cumQty).putInt(0);
            b.putShort((short) 0).put((byte) 0).put((byte) 0).put((byte) 0).position(b.position() + 40).putInt(0).position(b.position() + 16);
            b.put((byte) '8').put(securityID.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), 0, 15);
            b.position(b.position() + 12 + 8 + 5 + 3 + 3 + 3);
            b.put((byte) ordStatus).put((byte) '2').put((byte) side).put((byte) '0').put((byte) ordStatus);
            // the rest (origin, capacity, clearing, parties, other leg) stays zero; no legs
            return b;
        }
    }
}
