package com.dorrovan.mmm.api.fmr;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;
import com.fmr.dataObject.BnoDataMessage.BnoData;
import com.fmr.dataObject.CancelOrderRequest;
import com.fmr.dataObject.NewOrderRequest;
import com.fmr.dataObject.OrderMessage.Order;
import com.fmr.dataObject.OrderRequest;
import com.fmr.dataObject.OrderWrapper;
import com.fmr.dataObject.TradeAvailability;
import com.fmr.listener.ExceptionListener;
import com.fmr.listener.HoldingsListener;
import com.fmr.listener.LoginListener;
import com.fmr.listener.OrderHistoryListener;
import com.fmr.listener.OrderListener;
import com.fmr.listener.RequestEndListener;
import com.fmr.listener.TradeTypeAvailabilityListener;
import com.fmr.server.HfConnector;
import com.fmr.util.FmrTreadPoolExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 
 * This class is an example of how to use FMR Api.
 * The example connects to the FMR servers with the values given in the code fields,
 * and will allow you to perform various actions using the sendXXX methods in the HfConnector class.
 *
 **/

@SuppressWarnings("Duplicates")
public class FMRSample implements LoginListener, OrderListener, TradeTypeAvailabilityListener, ExceptionListener, HoldingsListener, OrderHistoryListener, RequestEndListener {

    //time the last order was sent, used to check the latency for order processing.
    private long sentTime;
    //Last seq number the server told us about. Used in the order history request
    private long fmrSeq;
    //login lock is used to make sure that we wait for the login confirmation from the server before we start doing other operations.
    private Object loginLock = new Object();
    //set when the server rejects the login, so the wait for login can end.
    private volatile boolean loginFailed = false;

    //fields needed to initiate the FMR connection
    private static final String userName = "demo_trader";
    private static final String ip = "172.25.151.11";
    private static final int port = 14211;
    private static final String password = "<PASSWORD>";
    private static final String appName = "PEGASUS";
    private Header<OrderWrapper> approvedOrders = new Header<>();

    /**
     * All the work happens in the constructor, so creating the object runs the whole session.
     */
    public static void main(String[] args) {
        new FMRSample();
    }

    public FMRSample() {
        // Kept outside the try so that shutdown can still run after an IOException.
        HfConnector connector = null;
        try {
            //initialize the connector with the server ip and port given
            connector = new HfConnector(ip, port);
            //add all the listeners
            connector.addLoginListener(this);
            connector.addOrderListener(this);
            connector.addExceptionListener(this);

            connector.addHoldingsListener(this);
            connector.addOrderHistoryListener(this);
            connector.addRequestEndListener(this);
            connector.addTradeTypeAvailabilityListener(this);
            //Login with the values given above
            connector.sendLogin(userName, password, appName, "2.1");

            //wait until we are logged in
            synchronized (loginLock) {
                // Login is polled with a 50 ms timed wait rather than relying only on notifyAll,
                // so a notify sent before this wait started cannot leave the thread blocked.
                while (!connector.isLoggedIn() && !loginFailed) {
                    System.out.println("waiting to login");
                    try {
                        // An interrupt is ignored here and the loop checks the login state again.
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
            int account = 62237;
            int sug = 63;
            // The argument order here is sug first, then account.
            connector.startAccountSession(sug, account);

            /*
              This will return a TradeAvailability object in the "tradeAvailabilityReceived" method we have registered with the connector.
             */
            connector.sendTradeAvailabilityRequest(Order.OrderTradeType.Maof);
            connector.sendTradeAvailabilityRequest(Order.OrderTradeType.Rezef);
            connector.sendTradeAvailabilityRequest(Order.OrderTradeType.Keren);


            //this block of code allows testing on the console.
            Scanner scanner = new Scanner(System.in);
            int menuChoice = 0;
            // Entering 99 ends the loop and leads to shutdown; any other number not in the menu
            // just shows the menu again.
            while (menuChoice != 99) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.out.println("*********************************");
                showMenu();
                System.out.println("*********************************");

                // nextInt throws InputMismatchException on non-numeric input, and that exception
                // is not caught here.
                menuChoice = scanner.nextInt();
                if (menuChoice == 1) {
                    sendOrders(connector, scanner, account, sug);
                } else if (menuChoice == 2) {
                    connector.sendAccountHoldingsRequest(sug, account);
                } else if (menuChoice == 3) {
                    sentTime = System.nanoTime();
                    /* this requests a snapshot from the server of all orders for the user of the type given as parameter.
                       The orders are delivered to "orderReceived" of the registered OrderListener */
                    connector.snapUserOrders(Order.OrderTradeType.Maof);
                } else if (menuChoice == 4) {
                    sentTime = System.nanoTime();
                    /* This requests the order history from the last known fmrSeq.
                    Responses are returned to the OrderHistoryListener */
                    connector.sendOrderHistoryRequest(Order.OrderTradeType.Maof, (int) fmrSeq);
                } else if (menuChoice == 5) {
                    sentTime = System.nanoTime();
                    cancelAllOrders(connector);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Shutdown runs after a normal exit and after an IOException, but not when a runtime
        // exception escapes.
        if (connector != null) {
            connector.shutdown();
        }
        // The connector's shared thread pool is shut down last, after the connector itself.
        FmrTreadPoolExecutor.shutdownPool();
    }

    private void sendOrders(HfConnector connector, Scanner scanner, int account, int sug) {

        List<OrderRequest> clientOrders = new ArrayList<>();
        //this block of code sends orders based on user input on the console.
        System.out.println("How many Orders would you like to send?");
        // Zero or a negative count builds no orders, but an empty batch is still sent between
        // sendStart and sendEnd.
        int times = scanner.nextInt();
        // This prompt reads no input; the trade type is always Maof.
        System.out.println("Maof(M)?");

        long start = System.nanoTime();
        for (int i = 0; i < times; i++) {
            NewOrderRequest nor = new NewOrderRequest();
            nor.setOrderTradeType(Order.OrderTradeType.Maof);
            //bno number of the instrument.
            nor.setBno(81010068);
            nor.setAmount(1);
            nor.setPrice(1);
            nor.setAccountId(account);
            nor.setSugId(sug);
            nor.setOperation(Order.Operation.Buy);
            nor.setJumboCode("");
            //username associated with the account.
            nor.setUserName("demo_trader");
            //LMT or MKT (market order)
            nor.setOrderType(Order.OrderTypeEnum.LMT);
            //an inner identifier for this order.
            nor.setClientSeq(i);
            clientOrders.add(nor);
        }
        long end = System.nanoTime();
        System.out.println(((end - start)/1000000d) + " ms");

        //all the orders are sent in a single batch between "start" and "end"
        start = System.nanoTime();
        // sendStart and sendEnd bracket performOrders so the server treats the orders as one
        // batch.
        connector.sendStart();
        System.out.println(clientOrders.size());
        // sentTime is set right before sending, so the latency printed in orderReceived is
        // measured from the batch send.
        sentTime = System.nanoTime();
        boolean keepOrder = false;
        // The batch is sent with trade type Auto even though each order sets Maof.
        connector.performOrders(clientOrders, Order.OrderTradeType.Auto, keepOrder);
        //letting the server know we are actually done sending orders
        connector.sendEnd();
        end = System.nanoTime();
        //Note that this only shows the time it takes to send the order from your application.
        System.out.println(((end - start) / 1000000d) + " ms");
    }

    /**
     * Cancels every order recorded as approved in approvedOrders and empties that list while doing
     * so.
     */
    private void cancelAllOrders(HfConnector connector) {

        List<OrderRequest> clientOrders = new ArrayList<>();
        //In this case we keep all active orders in a list

        Node<OrderWrapper> node = approvedOrders.next();
        //while the order is still active, we send a cancellation request.
        while(node.isNotHeader()) {
            CancelOrderRequest cancelOrder = new CancelOrderRequest((int) node.value.getFmrSeq(), node.value.getOrderTradeType());
            clientOrders.add(cancelOrder);
            // next() is called on the node after remove(), so the walk depends on a removed node
            // still keeping its forward link.
            node.remove();
            node = node.next();
        }

        //If there are orders to send, get them out as soon as possible.
        if (clientOrders.size() > 0) {
            connector.sendStart();
            connector.performOrders(clientOrders, Order.OrderTradeType.Auto, false);
            connector.sendEnd();
        }
    }

    private void showMenu() {
        System.out.println("1. Send Order(s)");
        System.out.println("2. Get Account Holdings");
        System.out.println("3. Get user's orders");
        System.out.println("4. Get Order history");
        System.out.println("5. Cancel all orders");
        System.out.println("99. Exit");
    }

    @Override
    public void loginSuccessful(long nanoTime) {
        System.out.println("Login successful");
        // The monitor must be held to call notifyAll, otherwise IllegalMonitorStateException is
        // thrown.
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
        // Latency is in milliseconds: a difference of 2,500,000 ns prints as 2.5 ms.
        System.out.println(order.getOrderStatus() + " " + ((nanoTime - sentTime) / 1000000d) + " ms (" + order.getErrorCode() + ")");
        // Every order message overwrites fmrSeq, so history requests start from the last order
        // seen, not the highest one.
        fmrSeq = order.getFmrSeq();
        // Status is matched by its string name, so renaming the enum constant silently stops
        // orders from being tracked.
        if(order.getOrderStatus().toString().equals("TS_RecievedNew")){
            System.out.println("Order approved, id=" + order.getFmrSeq());
            // The received order itself is stored, so the later cancel reads its fmrSeq and trade
            // type.
            approvedOrders.addLast(order);
        }

    }

    @Override
    public void tradeAvailabilityReceived(TradeAvailability tradeAvailability, long nanoTime) {
        System.out.println(tradeAvailability);
    }

    @Override
    public boolean exceptionOccured(Exception exception, long nanoTime) {
        // Exceptions are swallowed without logging.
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
        System.out.println(order.getOrderStatus() + " " + ((nanoTime - sentTime) / 1000000d) + " ms");
    }

    @Override
    public void requestEnded(int reqNum, long nanoTime) {
    }
}
