/*
 * Runs a standalone tray application that logs in to the FMR HF server and lets the user send a
 * delete-all-orders request for one configured account and sug. main configures log4j, builds the
 * tray menu, then connects. The connector is held in a static field that both the login callbacks
 * and the menu's cancel action use. A successful login opens the account session and asks for
 * trade availability. A connect IOException or a failed login schedules another connect attempt
 * through the global timer, so attempts repeat until login succeeds, and each menu action asks for
 * Yes/No confirmation before acting.
 */
package com.dorrovan.mmm.api.fmr.oms;

import com.fmr.dataObject.OrderMessage;
import com.fmr.dataObject.PingMessage;
import com.fmr.listener.LoginListener;
import com.fmr.listener.PingListener;
import com.fmr.server.HfConnector;
import com.dorrovan.mmm.modules.ui.util.MessageOptionPanelUI;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * A Simple Class running FMR cancel all orders functionality
 */
public class FMRCancelAllOrders implements LoginListener, PingListener {

    /** Logger */
    private static final Logger log = Logger.getLogger(FMRCancelAllOrders.class);

    // Application parameters
    private static final String ip = FMRProperties.getInstance().getServerIP();
    /**
     * All connection settings come from the FMRProperties singleton and keep the values read once,
     * when the class loads.
     */
    private static final int port = FMRProperties.getInstance().getServerPort();
    protected static final String userName = FMRProperties.getInstance().getUserName();
    private static final String password = FMRProperties.getInstance().getPassword();
    private static final String appName = FMRProperties.getInstance().getAppName();
    private static final String appVersion = FMRProperties.getInstance().getAppVersion();
    private static final int account = FMRProperties.getInstance().getAccount();
    private static final int sug = FMRProperties.getInstance().getSug();
    /**
     * Shared by the login callbacks and the static cancelAllOrders. It is null until connectToFMR
     * runs, and each new connect attempt replaces it with a new connector.
     */
    private static HfConnector connector;

    /**
     * Run the Cancel all orders administrator
     *
     * @param args command line arguments
     */
    public static void main(String[] args) throws IOException {
        // Log4j is configured from log4j.xml in the working directory before anything else logs.
        DOMConfigurator.configure("./log4j.xml");
        FMRCancelAllOrders instance = new FMRCancelAllOrders();
        // The tray menu is built before connecting, so it appears even while connect attempts are
        // failing and being retried.
        instance.createIconMenu();
        instance.connectToFMR();
    }

    /**
     * Connect to FMR HF server
     */
    private void connectToFMR() {
        try {
            // A new connector is created on every attempt. The listeners are registered before
            // sendLogin, so they are in place when the login reply arrives.
            connector = new HfConnector(ip, port);
            connector.addLoginListener(this);
            connector.addPingListener(this);
            connector.sendLogin(userName, password, appName, appVersion);
        } catch (IOException e) {
            log.error("Could not connect to FMR", e);
            // Only an IOException from creating the connector or sending the login leads to a
            // retry; any other exception propagates to the caller.
            reconnectLater();
        }
    }

    /**
     * Send cancel all orders
     */
    private static void cancelAllOrders() {
        log.info("Sending cancel all orders");
        // Deletes orders for the configured sug and account with trade type Auto. It uses the
        // static connector, so it needs connectToFMR to have assigned that field first.
        connector.sendDeleteAllRequest(sug, account, OrderMessage.Order.OrderTradeType.Auto);
    }

    @Override
    public void loginSuccessful(long sessionId) {
        log.error("Logged in FMR");
        // Passes the class-level account and sug, which the parameters of initializeAccount
        // shadow.
        initializeAccount(account, sug);
    }

    @Override
    public void loginUnsuccessful(long sessionId) {
        log.error("Could not connect to FMR, loginUnsuccessful");
        reconnectLater();
    }

    /**
     * Reconnecting after time in case of a failure in connection or login
     */
    private void reconnectLater() {
        // Each call schedules one more connectToFMR on the GlobalTimer with a delay of 30000.
        // Because a failed attempt calls back here, attempts keep repeating until a login
        // succeeds.
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                connectToFMR();
            }
        }, 30000L);
    }

    /**
     * Ping messages are accepted and ignored.
     */
    @Override
    public void pingOccured(PingMessage.CtciPing ctciPing, long time) {
    }

    /**
     * Open session with given account and send initial requests
     * @param account account to start session with
     * @param sug sug
     */
    private void initializeAccount(int account, int sug) {
        log.info("Starting FMR account session");
        // The account session is opened first, then trade availability is requested for each of
        // the three trade types.
        connector.startAccountSession(sug, account);
        connector.sendTradeAvailabilityRequest(OrderMessage.Order.OrderTradeType.Maof);
        connector.sendTradeAvailabilityRequest(OrderMessage.Order.OrderTradeType.Rezef);
        connector.sendTradeAvailabilityRequest(OrderMessage.Order.OrderTradeType.Keren);
    }

    /**
     * Run the tray icon functionality
     */
    private void createIconMenu() {
        SystemTray.isSupported();
        // Without tray support the method returns with no menu, while the connection logic in main
        // still runs.
        if (!SystemTray.isSupported()) {
            log.error("SystemTray is not supported");
            return;
        }
        ImageIcon img = PlatformUIUtils.loadImageIcon("/images/SolverServer.png");
        final PopupMenu menu = new PopupMenu();
        MenuItem cancelAll = new MenuItem("Cancel All");
        cancelAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Each click builds a new confirmation frame: Yes sends the delete-all request and
                // hides the frame, while No only hides it.
                final JFrame frame = new JFrame("CancelAllFrame");
                MessageOptionPanelUI panel = new MessageOptionPanelUI("Are you sure you want to cancel all orders ? ", "Yes", "No");
                panel.setButtonAAction(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cancelAllOrders();
                        frame.setVisible(false);
                    }
                });

                panel.setButtonBAction(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        frame.setVisible(false);
                    }
                });

                frame.setContentPane(panel.mainPanel);
                // Closing the window hides it, the same as pressing No.
                frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                frame.pack();
                frame.setLocation(400, 400);
                frame.setVisible(true);
            }
        });

        MenuItem exit = new MenuItem("Exit");
        exit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                final JFrame frame = new JFrame("ExitFrame");
                MessageOptionPanelUI panel = new MessageOptionPanelUI("Are you sure you want to leave ? ", "Yes", "No");
                panel.setButtonAAction(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Yes ends the whole JVM with status 0 without calling anything on the
                        // connector first.
                        System.exit(0);
                    }
                });

                panel.setButtonBAction(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        frame.setVisible(false);
                    }
                });

                frame.setContentPane(panel.mainPanel);
                frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
                frame.pack();
                frame.setLocation(400, 400);
                frame.setVisible(true);
            }
        });

        menu.add(cancelAll);
        menu.addSeparator();
        menu.add(exit);

        // The tray icon carries both menu items. If adding it to the system tray fails, the stack
        // trace is printed and the application keeps running with no tray.
        TrayIcon trayIcon = new TrayIcon(img.getImage(), "FMR", menu);
        trayIcon.setToolTip("FMR");
        try {
            SystemTray.getSystemTray().add(trayIcon);
        } catch (AWTException ex) {
            ex.printStackTrace();
        }
    }

}
