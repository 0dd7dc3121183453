/*
 * Logs in to a market-data server at a fixed address and prints whatever comes back. main builds a
 * connector, registers one instance of this class as its exception, login and market-data
 * listener, starts the connector's logger, then sends the login. main does not wait for a reply,
 * so every result reaches standard output only through the callbacks.
 */
package com.dorrovan.mmm.api.fmr;

import com.fmr.listener.ExceptionListener;
import com.fmr.listener.LoginListener;
import com.fmr.listener.MarketDataListener;
import com.fmr.server.DragonConnector;
import com.fmr.util.GeneralUtils;

import java.io.IOException;

public class DragonExample implements ExceptionListener, LoginListener, MarketDataListener {

    private final static int START_SPIDER_ID = 0;
    private final static String USER_NAME = "demo_user";
    private final static String PASSWORD = "<PASSWORD>"; // Password
    private final static int SERVER_PORT = 14211; // change to production port
    private final static String SERVER_IP = "172.25.2.186"; // change to production
                                                            // ip address

    public static void main(String args[]) throws IOException {
        DragonExample example = new DragonExample();
        DragonConnector connector = new DragonConnector(SERVER_IP, SERVER_PORT);
        connector.addExceptionListener(example);
        connector.addLoginListener(example);
        connector.addMarketDataListener(example);
        connector.startLogger();
        // The listeners are added before sendLogin, so the login result can reach loginSuccessful
        // or loginUnsuccessful.
        connector.sendLogin(USER_NAME, PASSWORD, START_SPIDER_ID);
    }

    @Override
    public boolean exceptionOccured(Exception e, long nanoTime) {
        System.out.println("Exception : " + e.getMessage());
        return true;
    }

    @Override
    public void loginUnsuccessful(long nanoTime) {
        System.out.println("Login was unsuccessful");

    }

    @Override
    public void loginSuccessful(long nanoTime) {
        System.out.println("Login was successful");
    }

    @Override
    public void marketDataReceived(int ackNumber, byte[] data, long nanoTime) {
        // The payload bytes are turned into text by GeneralUtils.createStringFromAscii and printed
        // after the ack number.
        System.out.println("Market data received: " + ackNumber + " - " + GeneralUtils.createStringFromAscii(data));
    }
}
