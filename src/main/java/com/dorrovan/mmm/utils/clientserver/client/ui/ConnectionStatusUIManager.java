/*
 * Shows the client's link state as a system tray shield: yellow blinking with red while a
 * reconnect is pending, green once connected, steady red once reconnect attempts are exhausted.
 * The constructor keeps the feed's reconnect manager. Only where the platform supports a tray does
 * it build the icon, its "try again" menu and an IconListener registered last on the feed's
 * extended connection listeners. IconListener drives the icon from connection callbacks and starts
 * or stops a repeating GlobalTimer task. One flag guards that task, so at most one blink task is
 * scheduled at a time.
 */
package com.dorrovan.mmm.utils.clientserver.client.ui;

import com.dorrovan.mmm.api.clientserver.protocol.feed.live.CSLiveFeed;
import com.dorrovan.mmm.api.gen.ExtendedConnectionListener;
import com.dorrovan.mmm.api.gen.ReconnectManager;
import com.dorrovan.mmm.modules.utils.Stuff;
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

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class ConnectionStatusUIManager {
    private static final Logger log = Logger.getLogger(ConnectionStatusUIManager.class);
    private static final ImageIcon shieldGreen  = PlatformUIUtils.loadImageIcon("/images/Shield_Green.png");
    private static final ImageIcon shieldYellow = PlatformUIUtils.loadImageIcon("/images/Shield_Yellow.png");
    private static final ImageIcon shieldRed    = PlatformUIUtils.loadImageIcon("/images/Shield_Red.png");
    private final ReconnectManager reconnectManager;

    public ConnectionStatusUIManager(CSLiveFeed feed) {
        reconnectManager = feed.reconnectManager;
        // Without tray support no icon, menu or listener is created, and the manager only holds
        // the reconnect manager.
        if (SystemTray.isSupported())
            setupSystemTrayUI(feed);
    }

    private void setupSystemTrayUI(CSLiveFeed feed) {
        // icon
        TrayIcon trayIcon = new TrayIcon(shieldYellow.getImage(), "Server");
        try {
            // A failed add is only logged; the menu and the connection listener below are still
            // attached to the icon.
            SystemTray.getSystemTray().add(trayIcon);
        } catch (AWTException ex) {
            log.error(ex,ex);
        }
        // context menu
        MenuItem tryAgain = new MenuItem("try again");
        {
            tryAgain.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Only acts once retries have run out, so clicking while reconnects are still
                    // in progress does nothing. Resetting first lets the reconnect manager start a
                    // fresh round of attempts.
                    if (reconnectManager.isReconnectExhausted()) {
                        reconnectManager.resetReconnects();
                        reconnectManager.reconnect();
                    }
                }
            });
        }
        PopupMenu menu = new PopupMenu();
        menu.add(tryAgain);
        trayIcon.setPopupMenu(menu);

        feed.exdConnListeners.registerLast(new IconListener(trayIcon));
    }

    private class IconListener implements ExtendedConnectionListener {
        private final TrayIcon icon;
        private boolean reconnectingUIActivated = false;
        // blinks the icon between yellow and red while reconnecting
        private final ScheduledTask reconnectingUITask = new ScheduledTask() {
            @Override
            public void onTimer() {
                // Each phase re-checks the flag, so a deactivation after the yellow phase skips
                // the red one and does not overwrite the green or red set by connected or
                // reconnectExhausted.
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
            // Starts blinking at once, since no connection state is known before the first
            // callback arrives.
            activateReconnectingUI();
        }

        @Override
        public void connected() {
            deactivateReconnectingUI();
            icon.setImage(shieldGreen.getImage());
        }

        @Override
        public void disconnected() {
            // A disconnect after retries are used up goes straight to steady red instead of
            // restarting the blink.
            if (reconnectManager.isReconnectExhausted())
                reconnectExhausted();
            else
                activateReconnectingUI();
        }

        @Override
        public void reconnectExhausted() {
            deactivateReconnectingUI();
            icon.setImage(shieldRed.getImage());
        }

        private void activateReconnectingUI() {
            if (!reconnectingUIActivated) {
                reconnectingUIActivated = true;
                GlobalTimer.getInstance().scheduleTask(reconnectingUITask, 0, 500);
            }
        }

        private void deactivateReconnectingUI() {
            if (reconnectingUIActivated) {
                reconnectingUIActivated = false;
                GlobalTimer.getInstance().releaseIfTaskExist(reconnectingUITask);
            }
        }
    }
}
