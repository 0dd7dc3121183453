/*
 * Keeps a TCP link from this process to every configured app port on one host and shows the
 * combined state in a system tray icon. Each port gets a RemoteAppData record, and reconnectApp
 * opens a blocking channel for it. On success a repeating timer task writes a length-prefixed
 * keep-alive; any failure marks the app disconnected and schedules another attempt after a fixed
 * delay. State changes go to a Listener, which here is IconListener driving the tray icon's
 * colour, and the tray menu can also broadcast two command messages to every connected app.
 */
package com.dorrovan.mmm.utils.guardian;

import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.ByteBufferWrapper;
import com.dorrovan.mmm.utils.GlobalProperties;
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
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class GuardianClientMultiApps {
    private static final Logger log = Logger.getLogger(ApplicationGuardian.class);

    private static final String serverIP = GlobalProperties.getInstance().getAppGuardianIP();
    /**
     * Port list is comma separated with no spaces; the constructor parses each entry with
     * Integer.parseInt, so an entry such as " 8081" throws NumberFormatException.
     */
    private static final String[] serverPorts = GlobalProperties.getInstance().getAppGuardianPorts().split(",");
    /**
     * Keep-alive period in seconds, may be fractional; reconnectApp converts it to milliseconds.
     */
    private static final float keepAlive = GlobalProperties.getInstance().getAppGuardianKeepAliveInterval();
    /**
     * Compared against noOfReconnects with >, so a value of 3 allows three connection attempts in
     * a row before giving up.
     */
    private static final int maxNoOfReconnects = GlobalProperties.getInstance().getAppGuardianNoOfReconnects();
    private static final long delayBetweenReconnects = GlobalProperties.getInstance().getAppGuardianDelayBetweenReconnects();

    private static final ImageIcon shieldGreen = PlatformUIUtils.loadImageIcon("/images/Shield_Green.png");
    private static final ImageIcon shieldYellow = PlatformUIUtils.loadImageIcon("/images/Shield_Yellow.png");
    private static final ImageIcon shieldRed = PlatformUIUtils.loadImageIcon("/images/Shield_Red.png");

    /**
     * One entry per configured port, in list order; the array keeps its size after construction.
     */
    private RemoteAppData[] remoteApps;
    public final Listener listener;

    /**
     * Per-port connection state, changed from timer callbacks and the tray menu; noOfReconnects
     * counts attempts since the last success or reset, and stopReconnect is set only by
     * disconnect.
     */
    private static class RemoteAppData {
        public int port;
        public SocketChannel channel;
        public int noOfReconnects = 0;
        public boolean connected = false;
        public boolean stopReconnect = false;

        private RemoteAppData(int port) {
            this.port = port;
        }

    }

    public GuardianClientMultiApps(Listener listener) {
        this.listener = listener;

        remoteApps = new RemoteAppData[serverPorts.length];
        for (int i = 0; i < serverPorts.length; i++) {
            String serverPort = serverPorts[i];
            remoteApps[i] = new RemoteAppData(Integer.parseInt(serverPort));
        }
    }

    /**
     * Starts a connect attempt for each app not marked connected; resetConnection true lets an app
     * that ran out of attempts, or was stopped, try again with its counter cleared.
     */
    public void reconnect(boolean resetConnection) {
        //if we are not connected then go ahead and connect
        for (RemoteAppData remoteApp : remoteApps) {
            if (!remoteApp.connected) {
                reconnectApp(remoteApp, resetConnection);
            }
        }
    }

    private void reconnectApp(final RemoteAppData remoteApp, final boolean resetConnection) {
        // Counting before the exhaustion check means, with maxNoOfReconnects 3, calls 1 to 3 try
        // to connect and call 4 gives up because 4 > 3.
        remoteApp.noOfReconnects++;

        if (isReconnectExhausted(remoteApp)) { //are we out of reconnect attempts?
            if (!resetConnection) {
                log.info("Reached max reconnects Or user stopped reconnect. Will not try again for port " + remoteApp.port);
                disconnected(remoteApp);
                return;
            } else { //if resetConnection is on then set the connection count to 0 before proceeding
                // Only the counter is cleared; stopReconnect stays set, yet the attempt below
                // still proceeds because the check is not repeated.
                resetReconnects(remoteApp);
            }
        }

        //try to connect to the port
        try {
            log.info("Trying to connect to app port " + remoteApp.port);
            remoteApp.channel = connectToApp(remoteApp.port);
        } catch (Exception ex) {
            log.error("Error connecting to app port " + remoteApp.port);
            // Marking disconnected here notifies the listener on every failed attempt, so the tray
            // icon is re-evaluated after each try.
            disconnected(remoteApp);
            //set a timer to try to connect again
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                public void onTimer() {
                    // Timer retries always pass false, so a run of failures ends once the counter
                    // passes the maximum.
                    reconnectApp(remoteApp, false);
                }
            }, delayBetweenReconnects);
            return;
        }

        // A successful connect clears the counter so the next outage gets the full number of
        // attempts.
        resetReconnects(remoteApp);
        connected(remoteApp);

        //send keep-alive message to this remote app every 'keepAlive' seconds. If we get exception here then disconnect and repeat the reconnect session
        final ByteBufferWrapper bbw = new ByteBufferWrapper(100);
        // A keepAlive of 2.5 seconds becomes 2500 ms; the task first runs with no delay.
        long keepAliveCheckInterval = Math.round(keepAlive * 1000); //compute number of milliseconds
        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            public void onTimer() {
                try {
                    sendMessage(remoteApp, bbw, "Gng3294862dAETRFS");
                } catch (Exception ex) {
                    log.error("Error Sending Keep Alive. Guardian Error. Disconnecting app port " + remoteApp.port);
                    disconnected(remoteApp);
                    try { remoteApp.channel.close(); } catch (Exception e) {}
                    // The failing task unschedules itself so the dead channel stops raising
                    // errors; a later successful reconnect creates a fresh keep-alive task.
                    try { GlobalTimer.getInstance().releaseIfTaskExist(this); } catch (Exception e) {}
                    //set a timer to try to reconnect again
                    GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                        public void onTimer() {
                            // Passes the original resetConnection on, so a session started from
                            // the menu's try again keeps clearing the counter whenever it runs
                            // out.
                            reconnectApp(remoteApp, resetConnection);
                        }
                    }, delayBetweenReconnects);
                }
            }
        }, 0, keepAliveCheckInterval);
    }

    /**
     * Sends to apps marked connected one after another, so one buffer is reused; the first
     * IOException ends the loop and apps after the failing one get nothing.
     */
    private void sendMessageToAllApps(String messagePrefix) throws IOException {
        ByteBufferWrapper bbw = new ByteBufferWrapper(100);
        for (RemoteAppData remoteApp : remoteApps) {
            if (remoteApp.connected) {
                sendMessage(remoteApp, bbw, messagePrefix);
            }
        }

    }

    /**
     * Frame is a 4-byte length followed by the message bytes in the default charset; the length is
     * the char count, which equals the byte count only for single-byte characters.
     */
    private void sendMessage(RemoteAppData remoteApp, ByteBufferWrapper bbw, String messagePrefix) throws IOException {
        bbw.bb.clear();
        String keepAliveMsg = messagePrefix + '_' + System.currentTimeMillis();
        bbw.bb.putInt(keepAliveMsg.length()).put(keepAliveMsg.getBytes());
        // flip sets the limit to the bytes just written so write sends only this frame and not the
        // rest of the 100-byte capacity.
        bbw.bb.flip();
        remoteApp.channel.write(bbw.bb);
    }

    private SocketChannel connectToApp(int port) throws IOException {
        SocketChannel channel = SocketChannel.open();
        // In blocking mode connect waits until the connection is made or throws IOException, which
        // reconnectApp treats as a failed attempt.
        channel.configureBlocking(true);

        channel.connect(new InetSocketAddress(serverIP, port));

        while (channel.isConnectionPending()) {
            channel.finishConnect();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                log.error(e, e);
            }
        }

        return channel;
    }

    /**
     * The listener hears connected only once every app is up, so the icon turns green only when
     * all ports are linked.
     */
    private void connected(RemoteAppData remoteApp) {
        remoteApp.connected = true;
        if ((listener != null) && (areAllAppsConnected()))
            listener.connected(this);
    }

    /**
     * Returns true for an empty port list.
     */
    private boolean areAllAppsConnected() {
        for (RemoteAppData remoteAppData : remoteApps) {
            if (!remoteAppData.connected)
                return false;
        }
        return true;
    }

    /**
     * Unlike connected, the listener is told each time a single app goes down.
     */
    private void disconnected(RemoteAppData remoteApp) {
        remoteApp.connected = false;
        if (listener != null)
            listener.disconnected(this);
    }

    public void resetReconnects(RemoteAppData remoteApp) {
        remoteApp.noOfReconnects = 0;
    }

    /**
     * Setting stopReconnect before closing makes the next attempt count as exhausted, so the
     * keep-alive failure that follows does not reconnect unless a reset is requested.
     */
    private void disconnect(RemoteAppData remoteApp) {
        remoteApp.stopReconnect = true;
        if (remoteApp.channel != null) {
            try { remoteApp.channel.close(); } catch (Exception e) {}
        }
    }

    /**
     * Called from the exit menu item before the process ends.
     */
    public void disconnectAll() {
        for (RemoteAppData remoteApp : remoteApps) {
            disconnect(remoteApp);
        }
    }

    /**
     * Exhausted when reconnects were stopped or the counter went past the maximum.
     */
    private boolean isReconnectExhausted(RemoteAppData remoteAppData) {
        return remoteAppData.stopReconnect || remoteAppData.noOfReconnects > maxNoOfReconnects;
    }

    /**
     * IconListener uses this to choose between the steady red icon and the blinking reconnect
     * state.
     */
    private boolean isReconnectExhaustedForAnyApp() {
        for (RemoteAppData remoteApp : remoteApps) {
            if (isReconnectExhausted(remoteApp))
                return true;
        }
        return false;
    }

    /**
     * Loads log4j settings from ./log4j.xml in the working directory, shows a yellow tray icon,
     * connects once without reset, then builds the popup menu.
     */
    public static void main(String[] args) throws IOException {
        DOMConfigurator.configure("./log4j.xml");

        final TrayIcon icon = new TrayIcon(shieldYellow.getImage(), "Guardian");
        try {
            SystemTray.getSystemTray().add(icon);
        } catch (AWTException ex) {
            // A tray failure is only logged; the guardian still connects but the icon and its menu
            // are not shown.
            log.error(ex, ex);
        }

        final GuardianClientMultiApps guardian = new GuardianClientMultiApps(new IconListener(icon));
        //connect to remote apps
        guardian.reconnect(false);


        /** Creation of a Popup Menu Component */
        final PopupMenu menu = new PopupMenu();
        MenuItem exit = new MenuItem("exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                guardian.disconnectAll();
                try {
                    SystemTray.getSystemTray().remove(icon);
                } catch (Exception e1) {
                }
                // disconnectAll has already closed every channel by this point.
                System.exit(0);
            }
        });
        MenuItem tryAgain = new MenuItem("try again");
        tryAgain.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The reset flag lets apps that used up their attempts try again.
                guardian.reconnect(true);
            }
        });

        MenuItem closeAllModules = new MenuItem("close all modules");
        closeAllModules.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    log.info("Sending close all modules message to all apps");
                    // Uses the same framing as the keep-alive and reaches only apps marked
                    // connected; an IOException is logged and the remaining apps are skipped.
                    guardian.sendMessageToAllApps("RbtYSdfhfg2346456A");
                } catch (IOException e1) {
                    log.error("Error trying to send close all modules message", e1);
                }
            }
        });

        MenuItem closeAndCancelOrders = new MenuItem("close and cancel orders");
        closeAndCancelOrders.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Same broadcast path with a different fixed prefix; failure handling matches
                    // close all modules.
                    guardian.sendMessageToAllApps("CacAOqwert9876432B");
                } catch (IOException e1) {
                    log.error("Error trying to send close all modules and cancel orders message", e1);
                }
            }
        });


        //adding components to the popup menu
        menu.add(closeAllModules);
        menu.add(closeAndCancelOrders);
        menu.add(tryAgain);
        menu.add(exit);

        //Adding the popup menu to the tray icon
        icon.setPopupMenu(menu);
    }

    /**
     * Maps guardian events to the tray image: green when all apps are up, blinking yellow and red
     * while reconnecting, steady red once any app has run out of attempts.
     */
    private static class IconListener implements Listener {
        private final TrayIcon icon;

        /**
         * Guards the flag check and scheduling together so the blink task is scheduled at most
         * once at a time.
         */
        private ReentrantLock lock = new ReentrantLock();
        private boolean reconnectingUIActivated = false;
        /**
         * Scheduled every 500 ms; the flag is checked before each image change so a deactivation
         * between steps stops further changes.
         */
        private final ScheduledTask reconnectingUITask = new ScheduledTask() {
            public void onTimer() {
                if (reconnectingUIActivated) {
                    icon.setImage(shieldYellow.getImage());
                    Stuff.zzz(500);
                }
                if (reconnectingUIActivated) {
                    icon.setImage(shieldRed.getImage());
                    Stuff.zzz(500);
                }
            }
        };

        public IconListener(TrayIcon icon) {
            this.icon = icon;
            // Starts blinking at once, before any connect result arrives.
            activateReconnectingUI();
        }

        public void connected(GuardianClientMultiApps guardian) {
            deactivateReconnectingUI();
            icon.setImage(shieldGreen.getImage());
        }

        public void disconnected(GuardianClientMultiApps guardian) {
            // A single exhausted app turns the whole icon red even while others are connected or
            // retrying.
            if (guardian.isReconnectExhaustedForAnyApp()) {
                deactivateReconnectingUI();
                icon.setImage(shieldRed.getImage());
            } else {
                activateReconnectingUI();
            }
        }

        private void activateReconnectingUI() {
            lock.lock();
            try {
                if (!reconnectingUIActivated) {
                    reconnectingUIActivated = true;
                    GlobalTimer.getInstance().scheduleTask(reconnectingUITask, 0, 500);
                }
            } finally {
                lock.unlock();
            }
        }

        private void deactivateReconnectingUI() {
            lock.lock();
            try {
                if (reconnectingUIActivated) {
                    reconnectingUIActivated = false;
                    GlobalTimer.getInstance().releaseIfTaskExist(reconnectingUITask);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    public interface Listener {
        void connected(GuardianClientMultiApps guardian);
        void disconnected(GuardianClientMultiApps guardian);
    }
}
