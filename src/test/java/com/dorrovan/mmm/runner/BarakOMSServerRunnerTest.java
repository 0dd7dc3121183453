/*
 * Starts the OMS server through MainRunnerProcess with a settings profile and a free FIX accept
 * port, then logs a FIX client in as OMS_CLIENT to OMS_SERVER. Through that client it drives a
 * TEVA limit buy through new, replace and cancel, checking the ExecType of each execution report
 * in turn. Each test then sends one more order that must be rejected: an unknown product on the
 * plain profile, and an oversized quantity on the database profile. Failure messages carry the
 * runner's log tail. The client is closed before the runner because resources close in reverse
 * order.
 */
package com.dorrovan.mmm.runner;

import java.util.Collections;

import org.junit.Test;

import quickfix.CharField;
import quickfix.Message;
import quickfix.field.Account;
import quickfix.field.ClOrdID;
import quickfix.field.ExecType;
import quickfix.field.MsgType;
import quickfix.field.OrdType;
import quickfix.field.OrderID;
import quickfix.field.OrderQty;
import quickfix.field.Price;
import quickfix.field.Product;
import quickfix.field.SecurityID;
import quickfix.field.Side;
import quickfix.field.Text;
import quickfix.field.TimeInForce;
import quickfix.fix50.NewOrderSingle;
import quickfix.fix50.OrderCancelReplaceRequest;
import quickfix.fix50.OrderCancelRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BarakOMSServerRunnerTest {

    /** TEVA's product (pegasus id) and its stock in the shipped SavedData/marketManager.db4. */
    private static final int TEVA_PRODUCT = 11;
    /**
     * Every new order, replace and cancel carries this SecurityID, even the order naming product
     * 9999, so only the product number differs there.
     */
    private static final String TEVA_STOCK_ID = "629014";
    /** sivronAccountNumber of the shipped GlobalProperties. */
    private static final String ACCOUNT = "1000";

    /** sivronAccountNumber of settings/BarakOMSServerDB (account 12345 of the settings database). */
    private static final String DB_ACCOUNT = "12345";

    @Test(timeout = 120000)
    public void orderIsAcceptedReplacedAndCancelled() throws Exception {
        int port = MainRunnerProcess.freePort();
        // The same free port becomes the runner's SocketAcceptPort override and the port the
        // client dials.
        try (MainRunnerProcess runner = new MainRunnerProcess("BarakOMSServer",
                Collections.singletonMap("SocketAcceptPort", String.valueOf(port)));
             MainRunnerProcess.FixClient client = new MainRunnerProcess.FixClient(port, "OMS_CLIENT", "OMS_SERVER")) {
            ordersGoNewReplacedCancelled(runner, client, ACCOUNT);

            // Product 9999, with TEVA's SecurityID and 10 at 100, must come back as an execution
            // report with ExecType REJECTED.
            client.send(newOrder("4", 9999, ACCOUNT, 10));
            Message report = client.receive("8", 20);
            assertNotNull(runner.logTail(), report);
            assertEquals(ExecType.REJECTED, report.getChar(ExecType.FIELD));
        }
    }

    /**
     * settings/BarakOMSServerDB: the guards of the database profile 'Default' are active; TEVA is in
     * continuous trading, so the stock guard prices an order against maxSumValueOnNormal (1000000).
     */
    @Test(timeout = 120000)
    public void databaseProfileGuardsPassAnOrderAndRefuseOneAboveTheSumLimit() throws Exception {
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess runner = new MainRunnerProcess("BarakOMSServerDB",
                Collections.singletonMap("SocketAcceptPort", String.valueOf(port)));
             MainRunnerProcess.FixClient client = new MainRunnerProcess.FixClient(port, "OMS_CLIENT", "OMS_SERVER")) {
            ordersGoNewReplacedCancelled(runner, client, DB_ACCOUNT);

            // Quantity 20000 at price 100 gives 2000000, above the 1000000 limit. The first
            // round's 10 at 100 (1000) and 20 at 101 (2020) stay well below it.
            client.send(newOrder("4", TEVA_PRODUCT, DB_ACCOUNT, 20000));
            Message report = client.receive("8", 20);
            assertNotNull(runner.logTail(), report);
            assertEquals(runner.logTail(), ExecType.REJECTED, report.getChar(ExecType.FIELD));
            // The reject text must name the limit exactly as 1000000.0; the text itself is the
            // failure message.
            assertTrue(report.getString(Text.FIELD), report.getString(Text.FIELD).contains("Sum is greater than limit : 1000000.0"));
        }
    }

    /**
     * Shared first half of both tests. It waits for logon, opens the gateway, then sends new
     * (ClOrdID 1), replace (2) and cancel (3) for the same TEVA buy. It reads one execution report
     * after each request, in that order.
     */
    private static void ordersGoNewReplacedCancelled(MainRunnerProcess runner, MainRunnerProcess.FixClient client, String account) throws Exception {
        assertTrue(runner.logTail(), client.awaitLogon(60));

        // A custom RT message with tag 1233 = 'Y'; the test waits for a CB reply with text
        // "Gateway Open" before sending the first order.
        Message readyToTrade = new Message();
        readyToTrade.getHeader().setField(new MsgType("RT"));
        readyToTrade.setField(new CharField(1233, 'Y'));
        client.send(readyToTrade);
        Message gateway = client.receive("CB", 20);
        assertNotNull(runner.logTail(), gateway);
        assertEquals("Gateway Open", gateway.getString(Text.FIELD));

        client.send(newOrder("1", TEVA_PRODUCT, account, 10));
        Message report = client.receive("8", 20);
        assertNotNull(runner.logTail(), report);
        assertEquals(runner.logTail(), ExecType.NEW, report.getChar(ExecType.FIELD));
        // The server-assigned OrderID from the NEW report ties the replace to the resting order.
        String orderId = report.getString(OrderID.FIELD);

        OrderCancelReplaceRequest replace = new OrderCancelReplaceRequest();
        // The replace reuses the common fields under ClOrdID 2 and raises quantity from 10 to 20
        // and price from 100 to 101. Unlike newOrder, it sets no TimeInForce.
        setOrderFields(replace, "2", TEVA_PRODUCT, account);
        replace.set(new OrderID(orderId));
        replace.set(new OrderQty(20));
        replace.set(new Price(101));
        client.send(replace);
        report = client.receive("8", 20);
        assertNotNull(runner.logTail(), report);
        assertEquals(runner.logTail(), ExecType.REPLACE, report.getChar(ExecType.FIELD));

        OrderCancelRequest cancel = new OrderCancelRequest();
        cancel.set(new Product(TEVA_PRODUCT));
        cancel.set(new SecurityID(TEVA_STOCK_ID));
        cancel.set(new Account(account));
        cancel.set(new ClOrdID("3"));
        cancel.set(new Side(Side.BUY));
        // The cancel names the OrderID from the REPLACE report, not the first one. Its fields are
        // set one by one, without OrdType.
        cancel.set(new OrderID(report.getString(OrderID.FIELD)));
        client.send(cancel);
        report = client.receive("8", 20);
        assertNotNull(runner.logTail(), report);
        assertEquals(runner.logTail(), ExecType.CANCELED, report.getChar(ExecType.FIELD));
    }

    /**
     * Day limit buy at price 100 built on setOrderFields; only product and quantity vary, so a
     * test can provoke a product reject or a sum reject.
     */
    private static NewOrderSingle newOrder(String clOrdID, int product, String account, int quantity) {
        NewOrderSingle order = new NewOrderSingle();
        setOrderFields(order, clOrdID, product, account);
        order.set(new TimeInForce(TimeInForce.DAY));
        order.set(new OrderQty(quantity));
        order.set(new Price(100));
        return order;
    }

    /**
     * Fields common to new orders and replaces: Product, TEVA's SecurityID whatever the product,
     * Account, ClOrdID, buy side and limit type. It takes the base Message so both message classes
     * can share it.
     */
    private static void setOrderFields(Message message, String clOrdID, int product, String account) {
        message.setField(new Product(product));
        message.setField(new SecurityID(TEVA_STOCK_ID));
        message.setField(new Account(account));
        message.setField(new ClOrdID(clOrdID));
        message.setField(new Side(Side.BUY));
        message.setField(new OrdType(OrdType.LIMIT));
    }
}
