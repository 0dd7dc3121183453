package com.dorrovan.mmm.api.fmr;

import com.fmr.dataObject.BnoDataMessage.BnoData;
import com.fmr.dataObject.CancelOrderRequest;
import com.fmr.dataObject.NewOrderRequest;
import com.fmr.dataObject.OrderMessage.Order;
import com.fmr.dataObject.OrderMessage.Order.OrderTradeType;
import com.fmr.dataObject.OrderMessage.Order.OrderTypeEnum;
import com.fmr.dataObject.OrderRequest;
import com.fmr.dataObject.OrderWrapper;
import com.fmr.dataObject.PingMessage.CtciPing;
import com.fmr.dataObject.TradeAvailability;
import com.fmr.dataObject.UpdateOrderRequest;
import com.fmr.listener.ExceptionListener;
import com.fmr.listener.HoldingsListener;
import com.fmr.listener.LoginListener;
import com.fmr.listener.OrderHistoryListener;
import com.fmr.listener.OrderListener;
import com.fmr.listener.PingListener;
import com.fmr.listener.RequestEndListener;
import com.fmr.listener.TradeTypeAvailabilityListener;
import com.fmr.server.HfConnector;
import com.fmr.util.FmrTreadPoolExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

/**
*
* This class is an example of how to use FMR Api.
* The example connects to the FMR servers with the values given in the code fields,
* and will allow you to perform various actions using the sendXXX methods in the HfConnector class.
*
**/
public class HfClientExample implements LoginListener, OrderListener, TradeTypeAvailabilityListener, ExceptionListener, HoldingsListener, OrderHistoryListener, RequestEndListener, PingListener {

    //Change according to the tradetype you choose.
    private static final OrderTradeType ORDER_TRADE_TYPE = OrderTradeType.Rezef;
    //Our example order price
    private static final double PRICE = 5;
    //Our example order bno num
    private static final int BNO_NUM = 1111723;
    //Our example order amount
    private static final int AMOUNT = 20000;
    //account number and sug combination to trade with
    private static final int ACCOUNT_NUM = 107025;
    /**
     * Sug 0 is passed as is to the session, holdings and order requests.
     */
    private static final int ACCOUNT_SUG = 0;
    private static final String APPLICATION_VERSION = "1.0.0.1";
    private static final String APPLICATION = "APITESTER.EXE";
    private static final String USER_NAME = "demo_user";
    private static final String PASSWORD = "<PASSWORD>";
    private static final int SERVER_PORT = 14211;
    private static final String SERVER_IP = "172.25.2.186";
    //time the last order was sent, used to check the latency for order processing.
    private long sentTime;
    //Last seq number the server told us about. Used in the order history request
    private long fmrSeq;
    //login lock is used to make sure that we wait for the login confirmation from the server before we start doing other operations.
    private Object loginLock = new Object();
    //set when the server rejects the login, so the wait for the login confirmation can end.
    private volatile boolean loginFailed;

    public static void main(String[] args) {
        new HfClientExample();
    }

    public HfClientExample() {
        HfConnector connector = null;
        try {
            //initialize the connector with the server ip and port given
            connector = new HfConnector(SERVER_IP, SERVER_PORT);
            //add all the listeners
            connector.addLoginListener(this);
            connector.addOrderListener(this);
            connector.addExceptionListener(this);
            connector.addHoldingsListener(this);
            connector.addOrderHistoryListener(this);
            connector.addRequestEndListener(this);
            connector.addTradeTypeAvailabilityListener(this);
            connector.addPingListener(this);
            //Login with the values given above
            connector.sendLogin(USER_NAME, PASSWORD, APPLICATION, APPLICATION_VERSION);

            //wait until we are logged in
            synchronized (loginLock) {
                // The 50 ms timed wait lets this loop notice a login that finished before waiting
                // began, since the notify would otherwise be lost.
                while (!connector.isLoggedIn() && !loginFailed) {
                    System.out.println("waiting to login");
                    try {
                        loginLock.wait(50L);
                    } catch (InterruptedException e) {
                        //while
                    }
                }
            }

            if (loginFailed) {
                throw new IOException("Login failed");
            }

            /*
            Start an account session for this combination of sug and account number
             */
            connector.startAccountSession(ACCOUNT_SUG, ACCOUNT_NUM);

            /*
            This will return a TradeAvailability object in the "tradeAvailabilityReceived" method we have registered with the connector.
             */
            connector.sendTradeAvailabilityRequest(Order.OrderTradeType.Maof);
            connector.sendTradeAvailabilityRequest(Order.OrderTradeType.Rezef);
            connector.sendTradeAvailabilityRequest(Order.OrderTradeType.Keren);

            //this block of code allows testing on the console.
            Scanner scanner = new Scanner(System.in);
            int menuChoice = 0;
            while (menuChoice != 99) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("*********************************");
                showMenu();
                System.out.println("*********************************");

                // Non-numeric input throws InputMismatchException here and ends the constructor
                // without shutdown.
                menuChoice = scanner.nextInt();
                if (menuChoice == 1) {
                    sendOrders(USER_NAME, connector, scanner);
                }
                else if (menuChoice == 2) {
                    connector.sendAccountHoldingsRequest(ACCOUNT_SUG, ACCOUNT_NUM);
                }
                else if (menuChoice == 3) {
                    sentTime = System.nanoTime();
                    /* this requests a snapshot from the server of all orders for the user of the type given as parameter.
                       The orders are delivered to "orderReceived" of the registered OrderListener */
                    connector.snapUserOrders(ORDER_TRADE_TYPE);
                }
                else if (menuChoice == 4) {
                    sentTime = System.nanoTime();
                    /* This requests the order history from the last known fmrSeq.
                    Responses are returned to the OrderHistoryListener */
                    connector.sendOrderHistoryRequest(ORDER_TRADE_TYPE, fmrSeq);
                }
                else if (menuChoice == 5) {
                    sentTime = System.nanoTime();
                    sendCancel(connector, scanner);
                }
                else if (menuChoice == 6) {
                    sentTime = System.nanoTime();
                    /* This requests the orders of the account and sug of the trade type */
                    connector.sendAccountOrdersRequest(ACCOUNT_SUG, ACCOUNT_NUM, ORDER_TRADE_TYPE);
                }
                else if (menuChoice == 7) {
                    sentTime = System.nanoTime();
                    //deletes all orders on the account and sug of type 'tradetype'
                    connector.sendDeleteAllRequest(ACCOUNT_SUG, ACCOUNT_NUM, ORDER_TRADE_TYPE);
                }
                else if (menuChoice == 8) {
                    sentTime = System.nanoTime();
                    sendUpdate(USER_NAME, connector, scanner);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connector != null) {
            connector.shutdown();
        }
        FmrTreadPoolExecutor.shutdownPool();
    }

    private void sendOrders(String userName, HfConnector connector, Scanner scanner) {
        List<OrderRequest> clientOrders = new ArrayList<>();

        //this block of code sends orders based on user input on the console.
        System.out.println("How many Orders would you like to send?");
        int times = scanner.nextInt();

        long start = System.nanoTime();
        for (int i = 0; i < times; i++) {
            NewOrderRequest nor = new NewOrderRequest();
            nor.setOrderTradeType(ORDER_TRADE_TYPE);
            //account number
            nor.setAccountId(ACCOUNT_NUM);
            //sug number
            nor.setSugId(ACCOUNT_SUG);
            //order amount
            nor.setAmount(AMOUNT);
            //bno number of the instrument.
            nor.setBno(BNO_NUM);
            //our defined price
            nor.setPrice(PRICE);
            //Buy / Sell
            nor.setOperation(Order.Operation.Buy);
            // The jumbo code is a single space, not an empty string.
            nor.setJumboCode(" ");
            //username associated with the account.
            nor.setUserName(userName);
            //LMT or MKT (market order)
            nor.setOrderType(Order.OrderTypeEnum.LMT);
            //an inner identifier for this order.
            nor.setClientSeq(i);
            nor.setClientTag(i + 1);
            clientOrders.add(nor);
        }
        long end = System.nanoTime();
        System.out.println(((end - start)/1000000d) + "ms");

        //all the orders are sent in a single batch between "start" and "end"
        start = System.nanoTime();
        // sendStart, performOrders and sendEnd frame a single batch; keep them in this order.
        connector.sendStart();
        System.out.println(clientOrders.size());
        // Latency in orderReceived is measured from this moment, just before the batch is sent.
        sentTime = System.nanoTime();
        boolean keepOrder = false;
        connector.performOrders(clientOrders, ORDER_TRADE_TYPE, keepOrder);
        //letting the server know we are actually done sending orders
        connector.sendEnd();
        end = System.nanoTime();
        //Note that this only shows the time it takes to send the order from your application.
        System.out.println(((end - start)/1000000d) + "ms");
    }

    private void sendUpdate(String userName, HfConnector connector, Scanner scanner) {
        List<OrderRequest> clientOrders = new ArrayList<>();

        System.out.println("Enter order number to update");
        int orderNum = scanner.nextInt();
        System.out.println("What would you like the new price to be?");
        double price = scanner.nextDouble();
        long start = System.nanoTime();
        UpdateOrderRequest uor = new UpdateOrderRequest();
        //amount
        uor.setAmount(AMOUNT);
        //client sequence of the order to update
        uor.setClientSeq(orderNum);
        uor.setClientTag(0);
        uor.setFmrMessageSeq(0);
        //the order to update
        uor.setFmrSeq(orderNum);
        uor.setGenerator(0);
        //trade type of the order
        uor.setOrderTradeType(ORDER_TRADE_TYPE);
        //limit order
        uor.setOrderType(OrderTypeEnum.LMT);
        // The update is flagged to override amends that are still pending.
        uor.setOverridePendingAmends(true);
        //the new price
        uor.setPrice(price);

        clientOrders.add(uor);
        long end = System.nanoTime();
        System.out.println(((end - start)/1000000d) + "ms");

        start = System.nanoTime();
        System.out.println(clientOrders.size());
        sentTime = System.nanoTime();
        // Sent without sendStart or sendEnd, unlike new orders.
        connector.performOrders(clientOrders, ORDER_TRADE_TYPE, false);
        end = System.nanoTime();
        //Note that this only shows the time it takes to send the order from your application.
        System.out.println(((end - start)/1000000d) + "ms");
    }

    private void sendCancel(HfConnector connector, Scanner scanner) {
        List<OrderRequest> clientOrders = new ArrayList<>();

        System.out.println("Enter order number to cancel");
        int orderNum = scanner.nextInt();

        long start = System.nanoTime();

        //cancel request for the given order number
        clientOrders.add(new CancelOrderRequest(orderNum, ORDER_TRADE_TYPE));

        // The cancel is sent without sendStart but is followed by sendEnd.
        connector.performOrders(clientOrders, ORDER_TRADE_TYPE, false);
        connector.sendEnd();

        long end = System.nanoTime();
        //Note that this only shows the time it takes to send the order from your application.
        System.out.println(((end - start) / 1000000d) + "ms");
    }

    private void showMenu() {
        System.out.println("1. Send Order(s)");
        System.out.println("2. Get Account Holdings");
        System.out.println("3. Get user's orders");
        System.out.println("4. Get Order history");
        System.out.println("5. Cancel");
        System.out.println("6. Send Account Orders Request");
        System.out.println("7. send Delete All Requests");
        System.out.println("8. send price update");
        System.out.println("99. Exit");
    }

    @Override
    public void loginSuccessful(long nanoTime) {
        System.out.println("Login successful");
        synchronized (loginLock) {
            loginLock.notifyAll();
        }
    }

    @Override
    public void loginUnsuccessful(long nanoTime) {
        System.out.println("Login failed");
        synchronized (loginLock) {
            loginFailed = true;
            loginLock.notifyAll();
        }
    }


    @Override
    public void orderReceived(OrderWrapper order, long nanoTime) {
        // Latency here is divided by 1000, so it prints in microseconds: 2,500,000 ns prints as
        // 2500.0.
        System.out.println(order.getOrderStatus() + " " + ((nanoTime - sentTime) / 1000d) + "\t" + order.getFmrSeq() + " " + order.getErrorStr());
        // Each message overwrites fmrSeq with the sequence of that order.
        fmrSeq = order.getFmrSeq();
        System.out.println(order.getPrice());
    }

    @Override
    public void tradeAvailabilityReceived(TradeAvailability tradeAvailability, long nanoTime) {
        System.out.println(tradeAvailability);
    }

    @Override
    public boolean exceptionOccured(Exception exception, long nanoTime) {
        System.out.println("Exception occured " + exception.getMessage());
        exception.printStackTrace();
        return true;
    }

    @Override
    public void bnoDataReceived(BnoData bnoData, long nanoTime) {
        String s = String.format(
                "bno: %d, orderedAmount: %.2f, amount: %.2f, bnoType: %d, rating: %d, multiplier: %.2f, account: %d, sug: %d",
                bnoData.getBno(), bnoData.getOrderedAmount(), bnoData.getAmount(), bnoData.getBnoType(), bnoData.getRating(), bnoData.getMultiplier(),
                bnoData.getAccount(), bnoData.getSug());
        System.out.println(s);
    }

    @Override
    public void orderHistoryReceived(OrderWrapper order, long nanoTime) {
        // Also in microseconds, matching orderReceived in this class.
        System.out.println(order.getOrderStatus() + " " + ((nanoTime - sentTime) / 1000d));
    }

    @Override
    public void requestEnded(int reqNum, long nanoTime) {
    }

    @Override
    public void pingOccured(CtciPing ctciPing, long nanoTime) {
        // The ping time is converted into a Calendar but not used any further.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ctciPing.getPingTime().getValue());
    }
}
