/*
 * Starts the subscription server as a desktop process. It configures log4j from a local XML file,
 * builds the server, schedules a timed shutdown and adds a system tray icon with info and exit
 * entries. It then connects upstream and starts accepting clients. Both the timer task and the
 * confirmed tray exit end the process by calling shutdown and then System.exit(0).
 */
package com.dorrovan.mmm.api.interactivedata.server;

import com.dorrovan.mmm.api.interactivedata.server.ui.IDServerUI;
import com.dorrovan.mmm.modules.ui.util.MessageOptionPanelUI;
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
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.apache.log4j.xml.DOMConfigurator;

public class IDSubscriptionServerRunner {

	public static void main(String[] args) {

		DOMConfigurator.configure("./log4j.xml");

		final IDSubscriptionServer server = new IDSubscriptionServer();

		scheduleTimedRecorderShutdown(server);

		createServerIcon(server);

		// Order matters here: connect throws on failure, which ends main before startListen, so no
		// client port opens without an upstream connection.
		server.connect();

		server.startListen();

	}

	private static void scheduleTimedRecorderShutdown(final IDSubscriptionServer server) {
		Date shutdownDate = GlobalProperties.getInstance().getTimeToShutdown();

		// The delay is in milliseconds, counted from now to the configured shutdown time.
		long timeToTarget = shutdownDate.getTime() - System.currentTimeMillis();
		//if the shutdown time has already passed
		if (timeToTarget<0){
			//increase by 24h
			timeToTarget += 1000*3600*24;
		}

		// The hours figure converts ms to seconds, minutes and then hours, so 85800000 shows as
		// about 23.83 hours.
		System.out.println("Will shut down process in "+timeToTarget + " millis (" + (timeToTarget/1000.0f)/60.0f/60.0f + " hours)");
		GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
			public void onTimer() {
				// Sockets and feeds are closed through shutdown before the JVM is terminated.
				server.shutdown();
				System.exit(0);
			}
		},timeToTarget);

	}

	private static void createServerIcon(final IDSubscriptionServer server) {
		//Check the SystemTray support
		if (!SystemTray.isSupported()) {
			// Without tray support, no window or exit menu exists, so the process ends only
			// through the timed shutdown.
			System.out.println("SystemTray is not supported");
			return;
		}

		ImageIcon img = PlatformUIUtils.loadImageIcon("/images/IDServer.png");

		// The info window is built once and reused. Closing it only hides it, so the same frame
		// reappears on each click.
		final JFrame frame = createInfoPanel(server);

		final PopupMenu menu = new PopupMenu();

		MenuItem info = new MenuItem("ID Server Info");

		info.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(true);
			}
		});

		MenuItem exit = new MenuItem("exit");
		exit.addActionListener(new ActionListener() {//an anonymous class
			public void actionPerformed(ActionEvent e) {
				//confirm panel
				JFrame frame = new JFrame("MessageOptionPanelUI");
				MessageOptionPanelUI panel = new MessageOptionPanelUI("Are you sure you want to leave ? ", "Yes", "No");
				panel.setButtonAAction(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						server.shutdown();
						System.exit(0);
					}
				});
				panel.setButtonBAction(new ActionListener() {
					public void actionPerformed(ActionEvent a) {
						frame.setVisible(false);
					}
				});
				frame.setContentPane(panel.mainPanel);
				frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				frame.pack();
				frame.setLocation(400,400);
				frame.setVisible(true);
			}
		});

		menu.add(info);
		menu.addSeparator();
		menu.add(exit);

		//Initialize tray icon
		TrayIcon trayIcon = new TrayIcon(img.getImage(), "Interactive Data", menu);
		trayIcon.setToolTip("Subscription Server");

		try {
			SystemTray.getSystemTray().add(trayIcon);

		} catch (AWTException ex) {
			// A failure to add the icon is printed and ignored, and the server keeps running
			// without a tray entry.
			ex.printStackTrace();
		}
	}
	private static JFrame createInfoPanel(final IDSubscriptionServer server) {
		JFrame frame = new JFrame("IDServer data");
		IDServerUI panel = new IDServerUI(server);
		frame.setContentPane(panel.getMainPanel());
		frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		frame.pack();
		frame.setLocation(400,400);

		return frame;
	}
}
