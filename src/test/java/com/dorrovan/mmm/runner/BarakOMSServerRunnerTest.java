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
    private static final String TEVA_STOCK_ID = "629014";
    /** sivronAccountNumber of the shipped GlobalProperties. */
    private static final String ACCOUNT = "1000";

    @Test(timeout = 120000)
    public void orderIsAcceptedReplacedAndCancelled() throws Exception {
        int port = MainRunnerProcess.freePort();
        try (MainRunnerProcess runner = new MainRunnerProcess("BarakOMSServer",
                Collections.singletonMap("SocketAcceptPort", String.valueOf(port)));
             MainRunnerProcess.FixClient client = new MainRunnerProcess.FixClient(port, "OMS_CLIENT", "OMS_SERVER")) {
            assertTrue(runner.logTail(), client.awaitLogon(60));

            Message readyToTrade = new Message();
            readyToTrade.getHeader().setField(new MsgType("RT"));
            readyToTrade.setField(new CharField(1233, 'Y'));
            client.send(readyToTrade);
            Message gateway = client.receive("CB", 20);
            assertNotNull(runner.logTail(), gateway);
            assertEquals("Gateway Open", gateway.getString(Text.FIELD));

            client.send(newOrder("1", TEVA_PRODUCT));
            Message report = client.receive("8", 20);
            assertNotNull(runner.logTail(), report);
            assertEquals(runner.logTail(), ExecType.NEW, report.getChar(ExecType.FIELD));
            String orderId = report.getString(OrderID.FIELD);

            OrderCancelReplaceRequest replace = new OrderCancelReplaceRequest();
            setOrderFields(replace, "2", TEVA_PRODUCT);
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
            cancel.set(new Account(ACCOUNT));
            cancel.set(new ClOrdID("3"));
            cancel.set(new Side(Side.BUY));
            cancel.set(new OrderID(report.getString(OrderID.FIELD)));
            client.send(cancel);
            report = client.receive("8", 20);
            assertNotNull(runner.logTail(), report);
            assertEquals(runner.logTail(), ExecType.CANCELED, report.getChar(ExecType.FIELD));

            client.send(newOrder("4", 9999));
            report = client.receive("8", 20);
            assertNotNull(runner.logTail(), report);
            assertEquals(ExecType.REJECTED, report.getChar(ExecType.FIELD));
        }
    }

    private static NewOrderSingle newOrder(String clOrdID, int product) {
        NewOrderSingle order = new NewOrderSingle();
        setOrderFields(order, clOrdID, product);
        order.set(new TimeInForce(TimeInForce.DAY));
        order.set(new OrderQty(10));
        order.set(new Price(100));
        return order;
    }

    private static void setOrderFields(Message message, String clOrdID, int product) {
        message.setField(new Product(product));
        message.setField(new SecurityID(TEVA_STOCK_ID));
        message.setField(new Account(ACCOUNT));
        message.setField(new ClOrdID(clOrdID));
        message.setField(new Side(Side.BUY));
        message.setField(new OrdType(OrdType.LIMIT));
    }
}
